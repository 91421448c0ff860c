/*
 * Interface for any object that can hand out an Android Context on request.
 */
package com.norvavan.irecordscreen.screenshot.base.callback;

import android.content.Context;

/**
 * 上下文提供者接口
 */
public interface ContextProvider {
  Context getContext();
}
