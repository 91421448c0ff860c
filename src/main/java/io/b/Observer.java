/*
 * onSubscribe hands over a Disposable; onNext, onError and onComplete deliver values and the
 * stream's end.
 */
package io.b;

import io.reactivex.disposables.Disposable;

public interface Observer<T> {
  void onSubscribe(Disposable disposable);
  
  void onError(Throwable throwable);
  
  void onNext(T value);
  
  void onComplete();
}
