/* Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk), which needs NetEase's cloud: only the members the plug-in calls. */
package com.netease.nimlib.sdk.media.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The speaker: a plain stand-in that plays an AMR or AAC (ADTS) file for its length, read from its frames. It plays
 * only once mCanPlay is set; the callbacks come on the main thread.
 */
public class AudioPlayer {
    /** Bytes after the header byte of each AMR-NB frame type. */
    private static final int[] AMR_FRAME_SIZES = {12, 13, 15, 17, 19, 20, 26, 31, 5, 6, 5, 5, 0, 0, 0, 0};
    private static final int[] AAC_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};

    private final String audioFile;
    private final OnPlayListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable completion = this::complete;
    private boolean mCanPlay;
    private boolean playing;

    public AudioPlayer(Context context, String audioFile, OnPlayListener listener) {
        this.audioFile = audioFile;
        this.listener = listener;
    }

    public void start(int audioStreamType) {
        handler.post(() -> {
            long length;
            try {
                length = length(Files.readAllBytes(Paths.get(audioFile)));
            } catch (IOException | RuntimeException e) {
                listener.onError("cannot play " + audioFile + ": " + e.getMessage());
                return;
            }
            if (!mCanPlay) {
                listener.onError("cannot play now");
                return;
            }
            playing = true;
            listener.onPrepared();
            listener.onPlaying(0);
            handler.postDelayed(completion, length);
        });
    }

    public void stop() {
        if (playing) {
            handler.removeCallbacks(completion);
            playing = mCanPlay = false;
            listener.onInterrupt();
        }
    }

    private void complete() {
        playing = mCanPlay = false;
        listener.onCompletion();
    }

    /** The length in milliseconds, or an exception for a file that is neither AMR nor AAC. */
    private static long length(byte[] data) throws IOException {
        long millis = 0;
        if (new String(data, 0, Math.min(6, data.length)).equals("#!AMR\n")) {
            for (int i = 6; i < data.length; i += 1 + AMR_FRAME_SIZES[(data[i] >> 3) & 0xF]) {
                millis += 20;
            }
            return millis;
        }
        int i = 0;
        while (i + 7 <= data.length && (data[i] & 0xFF) == 0xFF && (data[i + 1] & 0xF6) == 0xF0) {
            int frame = ((data[i + 3] & 3) << 11) | ((data[i + 4] & 0xFF) << 3) | ((data[i + 5] & 0xFF) >> 5);
            if (frame < 7) {
                break;
            }
            millis += 1024 * 1000L / AAC_RATES[(data[i + 2] >> 2) & 0xF];
            i += frame;
        }
        if (i == 0 || i != data.length) {
            throw new IOException("not an AMR or AAC file");
        }
        return millis;
    }
}
