package com.norvavan.irecordscreen.screenshot.base.mvp;

/**
 * 基础展示者接口
 */
public interface Presenter<C extends Lifecycle, T extends BasePresenter> {

  /**
   * Binds the view; T must extend BasePresenter, as the type bound requires.
   */
  void post(T view);

  /**
   * 当事件发生时执行
   */
  void unregister(Object event);

  /**
   * 当事件发生时执行
   */
  void register(Object event, C lifecycle);
}
