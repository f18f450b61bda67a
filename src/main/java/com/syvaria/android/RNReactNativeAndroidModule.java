/*
 * React Native native module whose bridge name, RNReactNativeAndroid, is how JavaScript finds it;
 * the constructor only passes the context to the base class.
 */
package com.syvaria.android;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

public class RNReactNativeAndroidModule extends ReactContextBaseJavaModule {

    public RNReactNativeAndroidModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "RNReactNativeAndroid";
    }
}
