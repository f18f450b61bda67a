/* Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk), which needs NetEase's cloud: only the members the plug-in calls. */
package com.netease.nimlib.sdk.media.player;

import android.content.Context;

/** The speaker: a plain stand-in. */
public class AudioPlayer {
    private boolean mCanPlay;

    public AudioPlayer(Context context, String audioFile, OnPlayListener listener) {
    }

    public void start(int audioStreamType) {
    }

    public void stop() {
    }
}
