/*
 * Provides a real-time ECG view. When built, it looks up the recorder native module from its React
 * context and hands itself to that module through setEcgBrowser.
 */
package com.syvaria.rn.plugins.snapecg;

import com.facebook.react.uimanager.ThemedReactContext;
import com.mhealth365.osdk.ecgbrowser.RealTimeEcgBrowser;

public class RNEcgBrowser extends RealTimeEcgBrowser {
    private RNSnapecgRecorderModule mEcgModule = null;

    public RNEcgBrowser(ThemedReactContext context) {
        super(context);
        mEcgModule = context.getNativeModule(RNSnapecgRecorderModule.class);
        mEcgModule.setEcgBrowser(this);
    }

}
