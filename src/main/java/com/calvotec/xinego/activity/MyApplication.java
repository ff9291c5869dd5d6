/*
 * Process-wide setup that runs before any activity: it stores the instance for getInstance,
 * initializes the image loader and Sprinkles, and passes the xinego.host system property to
 * HttpApiUtil.
 */
package com.calvotec.xinego.activity;

import android.app.Application;

import com.calvotec.xinego.util.HttpApiUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import se.emilsjolander.sprinkles.Sprinkles;

public class MyApplication extends Application {

    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, so code reached from the later init calls can already use getInstance.
        instance = this;
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        Sprinkles.init(this);
        // 接口地址：系统属性 xinego.host，未设置时用 HttpApiUtil.HOST
        HttpApiUtil.getInstance(System.getProperty("xinego.host", ""));
    }
}
