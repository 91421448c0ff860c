package io.b;

import io.reactivex.disposables.Disposable;

/**
 * Callbacks for a Disposable handle, an error, each value of type T, and a no-argument signal.
 */
public interface Observer<T> {
  void a(Disposable disposable);
  
  void a(Throwable throwable);
  
  void a_(T value);
  
  void h_();
}
