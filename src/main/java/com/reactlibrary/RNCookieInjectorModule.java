/*
 * Exposes a React Native module named RNCookieInjector whose one method writes WebView cookies to
 * storage and then settles the JavaScript promise. It chooses between CookieManager.flush and the
 * older CookieSyncManager based on the device's API level.
 */
package com.reactlibrary;

import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class RNCookieInjectorModule extends ReactContextBaseJavaModule {

  private final ReactApplicationContext reactContext;

  public RNCookieInjectorModule(ReactApplicationContext reactContext) {
    super(reactContext);
    this.reactContext = reactContext;
  }

  @Override
  public String getName() {
    return "RNCookieInjector";
  }


  @SuppressWarnings("deprecation")
  @ReactMethod
  public void syncCookies(Promise promise) {
      try {
        // flush exists from Lollipop (API 21) onward; older devices use CookieSyncManager, which
        // must be created with a context before sync.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          CookieManager.getInstance().flush();
        } else {
          CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(getReactApplicationContext());
          cookieSyncManager.sync();
        }

        // Resolves with null on success; an exception from either branch rejects the promise
        // instead.
        promise.resolve(null);
      } catch (Exception e) {
        promise.reject(e);
      }
  }
}
