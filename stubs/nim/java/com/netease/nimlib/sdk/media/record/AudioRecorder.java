/* Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk), which needs NetEase's cloud: only the members the plug-in calls. */
package com.netease.nimlib.sdk.media.record;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The microphone: a plain stand-in that records silence. The file it writes is a real AMR or AAC (ADTS) file of
 * the recorded length; the callbacks come on the main thread, a recording ends at maxDuration seconds by itself.
 */
public class AudioRecorder {
    private static final byte[] AMR_HEADER = "#!AMR\n".getBytes();
    /** A NO_DATA frame: 20 ms. */
    private static final byte[] AMR_FRAME = {0x7C};
    /** An AAC-LC mono 16 kHz frame of silence with its ADTS header: 1024 samples, 64 ms. */
    private static final byte[] AAC_FRAME = {(byte) 0xFF, (byte) 0xF1, 0x60, 0x40, 0x01, 0x7F, (byte) 0xFC, 0, 0, 0, 7};

    private final Context context;
    private final RecordType recordType;
    private final int maxDuration;
    private final IAudioRecordCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable maxTimeReached = () -> finish(false, true);
    private File audioFile;
    private long startTime;

    public AudioRecorder(Context context, RecordType recordType, int maxDuration, IAudioRecordCallback callback) {
        this.context = context;
        this.recordType = recordType;
        this.maxDuration = maxDuration;
        this.callback = callback;
    }

    public boolean startRecord() {
        File dir = new File(context.getCacheDir(), "audio");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        audioFile = new File(dir, System.currentTimeMillis() + (recordType == RecordType.AAC ? ".aac" : ".amr"));
        startTime = System.currentTimeMillis();
        callback.onRecordReady();
        callback.onRecordStart(audioFile, recordType);
        handler.postDelayed(maxTimeReached, maxDuration * 1000L);
        return true;
    }

    public void completeRecord(boolean cancel) {
        finish(cancel, false);
    }

    private void finish(boolean cancel, boolean maxTime) {
        handler.removeCallbacks(maxTimeReached);
        long length = maxTime ? maxDuration * 1000L : System.currentTimeMillis() - startTime;
        if (cancel) {
            callback.onRecordCancel();
            return;
        }
        try (OutputStream out = new FileOutputStream(audioFile)) {
            boolean amr = recordType == RecordType.AMR;
            if (amr) {
                out.write(AMR_HEADER);
            }
            for (long t = 0; t < length; t += amr ? 20 : 64) {
                out.write(amr ? AMR_FRAME : AAC_FRAME);
            }
        } catch (IOException e) {
            callback.onRecordFail();
            return;
        }
        if (maxTime) {
            callback.onRecordReachedMaxTime((int) length);
        } else {
            callback.onRecordSuccess(audioFile, length, recordType);
        }
    }
}
