/*
 * Provides an app-wide publish and subscribe channel keyed by integer event codes, built on one
 * RxJava PublishSubject per code. Subscribers are grouped by a key object so that one unsubscribe
 * call drops all of that key's subscriptions across codes. A PublishSubject only delivers to
 * current subscribers, so events posted before subscribe are lost.
 */
package com.norvavan.irecordscreen.screenshot.util;

import android.support.annotation.NonNull;
import android.util.SparseArray;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;

import java.util.HashMap;
import java.util.Map;

public final class EventBus {
    /**
     * Shared static state: all callers with the same code use one subject.
     */
    private static SparseArray<PublishSubject<Object>> subjects = new SparseArray<>();
    private static Map<Object, CompositeDisposable> disposables = new HashMap<>();

    // One subject per event code, created on first use
    @NonNull
    private static PublishSubject<Object> getSubject(int code) {
        PublishSubject<Object> subject = subjects.get(code);
        if (subject == null) {
            subject = PublishSubject.create();
            subjects.put(code, subject);
        }

        return subject;
    }

    public static void post(int code, @NonNull Object object) {
        PublishSubject<Object> subject = getSubject(code);
        subject.onNext(object);
    }

    public static void subscribe(int code, @NonNull Object key, @NonNull Consumer<Object> consumer) {
        PublishSubject<Object> subject = getSubject(code);
        // Consumers always run on the Android main thread, whatever thread posts.
        Disposable disposable = subject.observeOn(AndroidSchedulers.mainThread()).subscribe(consumer);
        CompositeDisposable compositeDisposable = getDisposables(key);
        // Repeated subscribe calls with the same key add to one group; nothing removes duplicates.
        compositeDisposable.add(disposable);
    }

    public static void unsubscribe(@NonNull Object key) {
        // Removing the group before disposing means a later subscribe with this key starts a fresh
        // group.
        CompositeDisposable compositeDisposable = disposables.remove(key);
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
    }

    @NonNull
    private static CompositeDisposable getDisposables(Object key) {
        CompositeDisposable compositeDisposable = disposables.get(key);
        if (compositeDisposable == null) {
            compositeDisposable = new CompositeDisposable();
            disposables.put(key, compositeDisposable);
        }

        return compositeDisposable;
    }
}
