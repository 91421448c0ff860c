package com.norvavan.irecordscreen.screenshot.base.mvp;

/**
 * 基础展示者类
 */
public class BasePresenter {
}
