package com.norvavan.irecordscreen.screenshot.util;

import android.support.annotation.NonNull;
import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

/**
 * Static registry keyed by event code. Subscriptions are grouped by an owner key, so one
 * unsubscribe call releases every subscription that key made. The maps are not synchronized, so
 * all calls must come from one thread.
 */
public final class EventBus {
    private static SparseArray<io.b.h.a_2<Object>> subjects = new SparseArray<>();
    private static Map<Object, io.b.b.a_2> disposables = new HashMap<>();

    // One subject per event code, created on first use
    @NonNull
    private static io.b.h.a_2<Object> getSubject(int code) {
        io.b.h.a_2<Object> subject = subjects.get(code);
        if (subject == null) {
            subject = io.b.h.a_2.b();
            subject.b(io.b.a.b.a_2.a());
            subjects.put(code, subject);
        }

        return subject;
    }

    public static void post(int code, @NonNull Object object) {
        io.b.h.a_2<Object> subject = getSubject(code);
        subject.a_(object);
    }

    public static void subscribe(int code, @NonNull Object key, @NonNull io.b.d.d<Object> consumer) {
        io.b.h.a_2<Object> subject = getSubject(code);
        io.b.b.b_2 disposable = subject.a(consumer);
        io.b.b.a_2 compositeDisposable = getDisposables(key);
        // One key may subscribe to several codes. Its group grows until unsubscribe is called.
        compositeDisposable.a(disposable);
    }

    public static void unsubscribe(@NonNull Object key) {
        // The group is removed before it is released, so a later subscribe with the same key
        // starts a fresh group. An unknown key does nothing.
        io.b.b.a_2 compositeDisposable = disposables.remove(key);
        if (compositeDisposable != null) {
            compositeDisposable.a();
        }
    }

    @NonNull
    private static io.b.b.a_2 getDisposables(Object key) {
        io.b.b.a_2 compositeDisposable = disposables.get(key);
        if (compositeDisposable == null) {
            compositeDisposable = new io.b.b.a_2();
            disposables.put(key, compositeDisposable);
        }

        return compositeDisposable;
    }
}
