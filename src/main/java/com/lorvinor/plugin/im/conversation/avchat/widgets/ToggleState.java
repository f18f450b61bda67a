/*
 * Three toggle states, declared as disable, off, then on.
 */
package com.lorvinor.plugin.im.conversation.avchat.widgets;

public enum ToggleState {
    
    DISABLE,
    
    OFF,
    
    ON
}
