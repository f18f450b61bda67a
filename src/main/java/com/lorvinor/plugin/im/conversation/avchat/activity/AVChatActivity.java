package com.lorvinor.plugin.im.conversation.avchat.activity;

import android.app.Activity;
import android.content.Context;

/**
 * 音视频通话界面
 */
public class AVChatActivity extends Activity {

    public static void start(Context context, String account, String extend, int callType, int source) {
    }
}
