/*
 * Exercises voice notes and the video-call screen through the plug-in's bridge methods, then the
 * two singletons underneath. Those are ImAvChatManager's per-account name and avatar rules and
 * IMAudioManager's one-at-a-time guard. Each test inherits the base setup, so the plug-in is
 * initialised and initial has run first. The call tests take the activity Robolectric recorded as
 * started and build it from that intent, so the screen can be clicked.
 */
package com.lorvinor.plugin.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.react.bridge.ReadableMap;
import com.lorvinor.plugin.im.conversation.avchat.activity.AVChatActivity;
import com.netease.nimlib.sdk.media.record.RecordType;
import com.syvaria.android.R;
import com.syvaria.testing.Bridge;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** Voice notes and the video-call screen, then the rules they rest on. */
public class ImVoiceAndCallTest extends ImPluginTestBase {
    /**
     * Callee sent with every video call. Its nick and hospital are expected back on screen as two
     * lines, with an empty avatar string and role yisheng.
     */
    private static final String CALL = "{account:{token:'doctor_wang',nick:'王医生',gender:'Male',avatar:'',role:'yisheng',hospital:'一院'},extend:''}";

    @Test
    public void recordsANoteAndPlaysItBack() throws Exception {
        // The startRecord promise is held open and read only after stopRecord, when its result map
        // with file and length is expected.
        Bridge.Result recording = call("startRecord", "{recordType:2,maxDuration:60}");
        // About 500 ms of real time passes here, which is why the length check accepts 0.5 up to,
        // but not including, 1.5 seconds.
        bridge.waitFor(500);
        call("stopRecord", "{cancel:false}");
        ReadableMap note = recording.map().getMap("result");
        double length = note.getDouble("length");
        assertTrue(String.valueOf(length), length >= 0.5 && length < 1.5);

        // Plays the file the recording just produced, taken from the note's file field.
        Bridge.Result playing = call("playAudio", "{streamType:0,filePath:'" + note.getString("file") + "'}");
        assertTrue(call("isPlaying", null).map().getBoolean("isPlaying"));
        // Waits the note's length plus 100 ms, e.g. 0.6 s gives 700 ms, so playback has ended and
        // the playAudio promise has resolved with an empty map.
        bridge.waitFor((long) (length * 1000) + 100);
        assertEquals("{}", json(playing.map()));
        assertFalse(call("isPlaying", null).map().getBoolean("isPlaying"));
    }

    @Test
    public void videoCallShowsTheCalleeAndResolvesOnHangUp() throws Exception {
        login("patient_li", "li-5d08");
        Bridge.Result call = call("sendVideoCall", CALL);
        // sendVideoCall starts AVChatActivity by intent, and the screen is built and set up from
        // that same recorded intent.
        AVChatActivity screen = Robolectric.buildActivity(AVChatActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        assertEquals("王医生\n一院", ((TextView) screen.findViewById(R.id.avchat_name)).getText().toString());
        // The avatar drawable is only checked after 300 ms of real and looper time.
        bridge.waitFor(300);
        assertNotNull(((ImageView) screen.findViewById(R.id.avchat_avatar)).getDrawable());
        // The promise stays pending while the screen is up and resolves only once hang-up is
        // clicked.
        assertFalse(call.settled);
        screen.findViewById(R.id.avchat_hangup).performClick();
        assertTrue(call.resolved && screen.isFinishing());
    }

    @Test
    public void videoCallThatFailsRejectsWithItsCode() throws Exception {
        // As when the call comes before initial has started ImAvChatManager
        Field instance = ImAvChatManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        // A null target sets the static field, leaving no manager instance when sendVideoCall
        // runs.
        instance.set(null, null);
        Bridge.Result call = call("sendVideoCall", CALL);
        AVChatActivity screen = Robolectric.buildActivity(AVChatActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // The promise rejects with code 403, and the screen that was still started is already
        // finishing.
        assertEquals("403", call.code);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void userNameAndAvatarFollowRoleAndGender() {
        // Six accounts cover each role and gender branch, with the avatar empty, null or a path.
        ImAvChatManager manager = ImAvChatManager.getInstance();
        manager.setUserInfo("k", "Cardiology", "Male", "", "keshi", "H");
        manager.setUserInfo("dm", "Dr M", "Male", null, "yisheng", "H");
        manager.setUserInfo("df", "Dr F", "Female", "", "yisheng", "H");
        manager.setUserInfo("pm", "Li", "Male", "", "huanzhe", "H");
        manager.setUserInfo("pf", "Zhao", "unknown", "", "huanzhe", "H");
        manager.setUserInfo("own", "Own", "Male", "/sdcard/a.png", "yisheng", "H");
        // getUserName joins nick and hospital with a newline for keshi and yisheng, gives only the
        // nick for huanzhe and gives null for an account never set.
        assertEquals("Cardiology\nH|Dr F\nH|Li|null", manager.getUserName("k") + "|" + manager.getUserName("df") + "|"
                + manager.getUserName("pm") + "|" + manager.getUserName("nobody"));
        // With no avatar, role and gender pick a default name: keshi gives department, yisheng
        // gives doctor-male or doctor-female, and huanzhe gives male or female, with gender
        // unknown giving female. A given path comes back unchanged, and an unknown account gives
        // null.
        assertEquals("department|doctor-male|doctor-female|male|female|/sdcard/a.png|null",
                String.join("|", manager.getUserAvatar("k"), manager.getUserAvatar("dm"), manager.getUserAvatar("df"),
                        manager.getUserAvatar("pm"), manager.getUserAvatar("pf"), manager.getUserAvatar("own"),
                        manager.getUserAvatar("nobody")));
    }

    @Test
    public void audioManagerRefusesASecondRecordingOrPlayback() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        IMAudioManager audio = IMAudioManager.getInstance();
        // A one-slot array lets the anonymous callback pass the recorded path out.
        String[] file = new String[1];
        IMAudioManager.RecordCallback recorded = new IMAudioManager.RecordCallback() {
            @Override public void onSucceed(String filePath, double length) { file[0] = filePath; }
            @Override public void onError(boolean canceled) { }
        };
        assertTrue(audio.startRecord(context, RecordType.AAC, 60, recorded));
        // A second start while a recording runs returns false.
        assertFalse(audio.startRecord(context, RecordType.AAC, 60, recorded));
        bridge.waitFor(200);
        // stopRecord(false) keeps the recording, and onSucceed is expected to have put its path in
        // file[0] before playback below uses it.
        audio.stopRecord(false);
        assertFalse(audio.isRecording());

        IMAudioManager.PlayCallback played = new IMAudioManager.PlayCallback() {
            @Override public void onCompleted() { }
            @Override public void onError(String errorMsg) { }
        };
        // A null path is refused.
        assertFalse(audio.playAudio(context, AudioManager.STREAM_MUSIC, null, played));
        assertTrue(audio.playAudio(context, AudioManager.STREAM_MUSIC, file[0], played));
        // Runs posted main-looper work so playback is under way, and a second playAudio while
        // playing is refused.
        bridge.idle();
        assertFalse(audio.playAudio(context, AudioManager.STREAM_MUSIC, file[0], played));
        audio.stopAudio();
        assertFalse(audio.isPlaying());
    }
}
