/*
 * React Native native module registered under the bridge name AudioManager, the key JavaScript
 * uses to look it up; the constructor only passes the context up.
 */
package com.renmelio.soundrecorderlibrary;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

public class AudioManagerModule extends ReactContextBaseJavaModule {

    public AudioManagerModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "AudioManager";
    }
}
