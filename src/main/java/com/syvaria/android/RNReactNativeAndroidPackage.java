/*
 * Registers this library's native modules with React Native. Four modules are created for each
 * React context, and the package adds no view managers.
 */
package com.syvaria.android;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.garlanor.htmltopdf.RNHTMLtoPDFModule;
import com.lorvinor.plugin.im.ImPluginModule;
import com.syvaria.plugin.creativehealth.CreativeHealthModule;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RNReactNativeAndroidPackage implements ReactPackage{

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // The order of this list does not matter. Each module is found by the name its getName
        // returns.
        return Arrays.<NativeModule>asList(new RNReactNativeAndroidModule(reactContext), new CreativeHealthModule(reactContext),
                new ImPluginModule(reactContext), new RNHTMLtoPDFModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }


}
