/*
 * Exposes RNEcgBrowser to JavaScript under the name from getName. Each instance it creates
 * registers itself with the recorder module. Props are passed straight to the view's setters.
 * Colour props are strings parsed by Color.parseColor, for example "#FF0000", and a null string or
 * map leaves the view unchanged. One command, clearECG, is dispatched through receiveCommand.
 */
package com.syvaria.rn.plugins.snapecg;

import android.graphics.Color;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.annotations.VisibleForTesting;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

@ReactModule(name = "RCTView")
public class RNEcgBrowserViewManager extends SimpleViewManager<RNEcgBrowser> {

    /**
     * This value is both the id JavaScript gets for "clearECG" from getCommandsMap and the case
     * receiveCommand matches, so both places use this one constant.
     */
    public static final int COMMAND_CLEAR_ECG = 10485761;


    @VisibleForTesting public static final String REACT_CLASS = "RNEcgBrowser";

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected RNEcgBrowser createViewInstance(ThemedReactContext reactContext) {
        return new RNEcgBrowser(reactContext);
    }


    @Override
    public Map<String, Integer> getCommandsMap() {
        Map<String, Integer> commandMap = new HashMap<>();
        commandMap.put("clearECG", COMMAND_CLEAR_ECG);
        return commandMap;
    }

    @Override
    public void receiveCommand(RNEcgBrowser view, int commandId, @Nullable ReadableArray args) {
        // Any id other than the clear command goes to the base class.
        switch (commandId) {
            case COMMAND_CLEAR_ECG:
                clearECG(view);
                break;
            default:
                super.receiveCommand(view, commandId, args);
                break;
        }
    }

    public void clearECG(RNEcgBrowser view) {
        view.clearEcg();
    }

    @ReactProp(name = "sample")
    public void setSample(RNEcgBrowser view, @Nullable int sample) {
        view.setSample(sample);
    }

    @ReactProp(name = "fps")
    public void setFps(RNEcgBrowser view, @Nullable int fps) {
        view.setFPS(fps);
    }

    /**
     * Both keys must be present. They are read as integers and widened to float, so speed 25
     * becomes 25.0f. A removed prop (null) leaves the view as it is, as for the colours below.
     */
    @ReactProp(name = "speedGain")
    public void setSpeedAndGain(RNEcgBrowser view, @Nullable ReadableMap map) {
        if (map == null) return;
        float speed = map.getInt("speed");
        float gain = map.getInt("gain");
        view.setSpeedAndGain(speed, gain);
    }

    @ReactProp(name = "openTouch", defaultBoolean = false)
    public void setOpenTouch(RNEcgBrowser view, @Nullable boolean isOpenTouch) {
        view.setOpenTouch(isOpenTouch);
    }

    @ReactProp(name = "ecgColor")
    public void setEcgColor(RNEcgBrowser view, @Nullable String ecgColor) {
        if (ecgColor == null) return;
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, such as
        // "redd".
        view.setEcgColor(Color.parseColor(ecgColor));
    }

    @ReactProp(name = "tagColor")
    public void setTagColor(RNEcgBrowser view, @Nullable String tagColor) {
        if (tagColor == null) return;
        view.setTagColor(Color.parseColor(tagColor));
    }

    @ReactProp(name = "gridColor")
    public void setGridColor(RNEcgBrowser view, @Nullable ReadableMap map) {
        if (map == null) return;
        int line1 = Color.parseColor(map.getString("ling1Color"));
        int line2 = Color.parseColor(map.getString("ling2Color"));
        view.setGridColor(line1, line2);
    }

    @ReactProp(name = "speedGainVisible")
    public void setSpeedGainVisible(RNEcgBrowser view, @Nullable boolean speedGainVisible) {
        view.setSpeedGainVisible(speedGainVisible);
    }

    @ReactProp(name = "speedGridFontSize")
    public void setSpeedGainFontSize(RNEcgBrowser view, @Nullable double speedGainFontSize) {
        // The JavaScript number is narrowed to float, so 12.5 becomes 12.5f.
        view.setSpeedGainFontSize((float) speedGainFontSize);
    }

    @ReactProp(name = "standRectVisible")
    public void setStandRectVisible(RNEcgBrowser view, @Nullable boolean standRectVisible) {
        // An unset prop arrives as false, because there is no defaultBoolean.
        view.setStandRectVisible(standRectVisible);
    }

    @ReactProp(name = "standLineColor")
    public void setStandLineColor(RNEcgBrowser view, @Nullable String standLineColor) {
        if (standLineColor == null) return;
        view.setStandLineColor(Color.parseColor(standLineColor));
    }

    @ReactProp(name = "gridVisible")
    public void setGridVisible(RNEcgBrowser view, @Nullable boolean gridVisible) {
        view.setGridVisible(gridVisible);
    }
}
