package com.zenroto.loan;

import android.app.Application;

import cn.a.a.a.util.ContextHolder;
import cn.a.a.a.util.ScreenAdapter;
import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zenroto.loan.storage.InstallationInfo;

/**
 * Starts the app's shared parts before any screen: the context holder the network layer reads,
 * the screen adapter, the image loader and the push service, whose registration id becomes the
 * installation's session id.
 */
public class LoanApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ContextHolder.setContext(this);
        ScreenAdapter.init(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        JPushInterface.init(this);
        InstallationInfo.getInstance(this).setSessionId(JPushInterface.getRegistrationID(this));
    }
}
