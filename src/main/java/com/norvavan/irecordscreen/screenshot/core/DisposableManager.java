/*
 * Collects RxJava Disposable subscriptions in a list so they can be disposed together; disposeAll
 * hands the whole list to AppUtils.disposeAll.
 */
package com.norvavan.irecordscreen.screenshot.core;

import com.norvavan.irecordscreen.screenshot.util.AppUtils;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * 一次性数据管理类
 */
public class DisposableManager {
  protected List<Disposable> disposables;

  public DisposableManager() {
    disposables = new ArrayList<>();
  }

  /**
   * 添加新的一次性数据
   *
   * @param disposable 一次性数据
   */
  public void add(Disposable disposable) {
    disposables.add(disposable);
  }

  /**
   * 弃用所有一次性数据
   */
  public void disposeAll() {
    AppUtils.disposeAll(disposables);
  }
}
