/*
 * Callbacks a toggle control fires for the view entering its on, off or disabled state.
 */
package com.lorvinor.plugin.im.conversation.avchat.widgets;

import android.view.View;

public interface ToggleListener {
    
    void toggleOn(View v);
    
    void toggleOff(View v);
    
    void toggleDisable(View v);
}
