/*
 * Single-method callback interface that is invoked through onComplete when some work finishes.
 */
package com.norvavan.irecordscreen.screenshot.base.callback;

/**
 * 回调接口
 */
public interface Callback {
  void onComplete();
}
