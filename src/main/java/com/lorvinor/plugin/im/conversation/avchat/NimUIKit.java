package com.lorvinor.plugin.im.conversation.avchat;

import android.content.Context;

/**
 * 音视频界面组件：holds the application context that the call screen works in.
 */
public class NimUIKit {

    private static Context context;

    public static void init(Context context) {
        NimUIKit.context = context.getApplicationContext();
    }
}
