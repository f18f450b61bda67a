/*
 * Wraps the NIM SDK's AudioRecorder and AudioPlayer behind a lazily created singleton, so the
 * manager runs at most one recording and one playback at a time. A non-null mAudioRecorder or
 * mAudioPlayer field marks an operation as in progress. startRecord and playAudio set that field,
 * and the SDK listener callbacks clear it after passing the outcome to the caller's RecordCallback
 * or PlayCallback. stopRecord and stopAudio only ask the SDK to finish, and the field is released
 * later by a callback. Two private reflection helpers read a recording's file path and set a flag
 * on the player.
 */
package com.lorvinor.plugin.im;

import android.content.Context;
import android.util.Log;

import com.netease.nimlib.sdk.media.player.AudioPlayer;
import com.netease.nimlib.sdk.media.player.OnPlayListener;
import com.netease.nimlib.sdk.media.record.AudioRecorder;
import com.netease.nimlib.sdk.media.record.IAudioRecordCallback;
import com.netease.nimlib.sdk.media.record.RecordType;

import java.io.File;
import java.lang.reflect.Field;

public class IMAudioManager {

    /**
     * Receives a finished recording's absolute path and length in seconds, or onError with
     * canceled true after a cancel and false after an SDK failure.
     */
    public interface RecordCallback {
        void onSucceed(String filePath, double length);
        void onError(boolean canceled);
    }

    public interface PlayCallback {
        void onCompleted();
        void onError(String errorMsg);
    }

    private static Object _instanceLocker = new Object();
    private static IMAudioManager _instance = null;
    /**
     * Double-checked creation: the unlocked check skips the lock once the instance exists, and the
     * second check inside the lock stops two racing threads from each creating one.
     */
    public static IMAudioManager getInstance() {
        if (_instance == null) {
            synchronized (_instanceLocker) {
                if (_instance == null) {
                    _instance = new IMAudioManager();
                }
            }
        }
        return _instance;
    }

    private IMAudioManager() {
    }

    private AudioRecorder mAudioRecorder = null;
    private AudioPlayer mAudioPlayer = null;

    /**
     * True from a successful startRecord until a record callback nulls the field, so this stays
     * true after stopRecord until the SDK reports back.
     */
    public synchronized boolean isRecording() {
        return mAudioRecorder != null;
    }

    public synchronized boolean isPlaying() {
        return mAudioPlayer != null;
    }

    /**
     * 开始录音
     */
    public synchronized boolean startRecord(Context c, RecordType type, int maxDuration, final RecordCallback callback) {
        // Refuses a second recording while one is active; the caller gets false and the existing
        // recorder is left untouched.
        if (isRecording()) {
            return false;
        }
        IAudioRecordCallback recordCallback = new IAudioRecordCallback() {
            @Override
            public void onRecordReady() {
                // 录音准备
            }

            @Override
            public void onRecordStart(File file, RecordType recordType) {
                // start record
            }

            @Override
            public void onRecordSuccess(File file, long l, RecordType recordType) {
                if (callback != null) {
                    // The SDK length is divided by 1000 before reaching the caller, so 2500
                    // becomes 2.5.
                    callback.onSucceed(file.getAbsolutePath(), l / 1000d);
                }
                // Clearing the field lets the next startRecord proceed; every terminal callback
                // below does the same.
                mAudioRecorder = null;
            }

            @Override
            public void onRecordFail() {
                if (callback != null) {
                    callback.onError(false);
                }
                mAudioRecorder = null;
            }

            @Override
            public void onRecordCancel() {
                if (callback != null) {
                    callback.onError(true);
                }
                mAudioRecorder = null;
            }

            @Override
            public void onRecordReachedMaxTime(int time) {
                if (callback != null) {
                    // This callback gets no File, so the path is read from the recorder by
                    // reflection and can be null if that lookup fails; time is divided by 1000 as
                    // in the success case.
                    callback.onSucceed(getAudioFile(mAudioRecorder), time / 1000d);
                }
                mAudioRecorder = null;
            }
        };

        // The field is set before startRecord so isRecording already sees the recorder, and it is
        // cleared again if the SDK refuses to start, which lets the caller retry.
        mAudioRecorder = new AudioRecorder(c, type, maxDuration, recordCallback);
        if (mAudioRecorder.startRecord()) {
            return true;
        } else {
            mAudioRecorder = null;
        }
        return false;
    }

    /**
     * 关闭录音
     */
    public synchronized boolean stopRecord(boolean cancel) {
        if (!isRecording()) {
            return false;
        }
        // Only asks the SDK to finish or discard the recording; true means the request was sent,
        // and mAudioRecorder stays set until a record callback clears it.
        mAudioRecorder.completeRecord(cancel);
        return true;
    }

    /**
     * 播放录音
     */
    public synchronized boolean playAudio(Context c, int streamType, String filePath, final PlayCallback callback) {
        // A null path or an active playback makes this return false without touching the current
        // player.
        if (isPlaying() || filePath==null) {
            return false;
        }
        OnPlayListener listener = new OnPlayListener() {
            @Override
            public void onPrepared() {
                Log.e("ImAudioManager", "onPrepared");
            }

            @Override
            public void onCompletion() {
                if (callback != null) {
                    callback.onCompleted();
                }
                mAudioPlayer = null;
            }

            @Override
            public void onInterrupt() {
                // An interrupted playback is reported to the caller as completed, so PlayCallback
                // cannot tell the two cases apart.
                if (callback != null) {
                    callback.onCompleted();
                }
                mAudioPlayer = null;
            }

            @Override
            public void onError(String s) {
                if (callback != null) {
                    callback.onError(s);
                }
                mAudioPlayer = null;
            }

            @Override
            public void onPlaying(long l) {
                Log.e("ImAudioManager", "onPlaying l=" + l);
            }
        };
        mAudioPlayer = new AudioPlayer(c, filePath, listener);
        // Forces the player's mCanPlay field to true by reflection before start; if that fails,
        // the error is swallowed and start runs anyway.
        setCanPlay(mAudioPlayer);
        mAudioPlayer.start(streamType);
        // True only means start was called; playback errors arrive later through
        // PlayCallback.onError.
        return true;
    }

    /**
     * 停止播放录音
     */
    public synchronized boolean stopAudio() {
        if (!isPlaying()) {
            return false;
        }
        // mAudioPlayer stays set until a listener callback clears it, so isPlaying remains true
        // until then.
        mAudioPlayer.stop();
        return true;
    }


    // 获取录音完整路径
    private String getAudioFile(AudioRecorder audioRecorder) {
        // Returned from the finally block, so a null recorder, a missing field, an access failure
        // or any other Throwable yields null instead of propagating.
        String audioFilePath = null;
        try {
            Field _audioFile = audioRecorder.getClass().getDeclaredField("audioFile");
            _audioFile.setAccessible(true);
            Object o = _audioFile.get(audioRecorder);
            if (o != null) {
                audioFilePath = o.toString();
            }
        } catch (Throwable t) {

        } finally {
            return audioFilePath;
        }
    }

    private void setCanPlay(AudioPlayer audioPlayer) {
        try {
            Field mCanPlay = audioPlayer.getClass().getDeclaredField("mCanPlay");
            mCanPlay.setAccessible(true);
            mCanPlay.setBoolean(audioPlayer, true);
        } catch (Throwable t) {

        }
    }
}
