package com.syvaria.example;

import android.app.Application;

import com.facebook.react.ReactPackage;
import com.lorvinor.plugin.im.ImHostCallDx;
import com.reactlibrary.RNCookieInjectorPackage;
import com.renmelio.soundrecorderlibrary.SoundRecorderPackage;
import com.syvaria.android.RNReactNativeAndroidPackage;

import java.util.Arrays;
import java.util.List;

/** The host app's Application, as a React Native app's MainApplication: its package list. */
public class ExampleApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ImHostCallDx.initWithApp(this, ExampleActivity.class, android.R.drawable.stat_notify_chat, ImHostCallDx.APP_ID);
    }

    public List<ReactPackage> getPackages() {
        return Arrays.<ReactPackage>asList(
                new RNCookieInjectorPackage(),
                new SoundRecorderPackage(),
                new RNReactNativeAndroidPackage());
    }
}
