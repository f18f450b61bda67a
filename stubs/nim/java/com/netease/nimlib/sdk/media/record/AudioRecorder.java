/* Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk), which needs NetEase's cloud: only the members the plug-in calls. */
package com.netease.nimlib.sdk.media.record;

import android.content.Context;

import java.io.File;

/** The microphone: a plain stand-in. */
public class AudioRecorder {
    private File audioFile;

    public AudioRecorder(Context context, RecordType recordType, int maxDuration, IAudioRecordCallback callback) {
    }

    public boolean startRecord() {
        return false;
    }

    public void completeRecord(boolean cancel) {
    }
}
