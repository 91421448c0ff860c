package com.norvavan.irecordscreen.screenshot.base.mvp;

/**
 * 基础展示者接口
 */
public interface Presenter<C extends Lifecycle, T extends BasePresenter> {

  /**
   * Posts the message; T must extend BasePresenter, as the type bound requires.
   */
  void post(T message);

  /**
   * 当事件发生时执行
   */
  void unregister(Object subscriber);

  /**
   * 当事件发生时执行
   */
  void register(Object subscriber, C listener);
}
