package com.common;

import android.app.Application;
import android.content.Context;

/**
 * 应用入口, 为 com.common 中不带 Context 的工具类提供全局 Context
 */
public class BaseApplication extends Application {

    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }
}
