/*
 * Checks the rules the chat jobs build on: how each message kind becomes JSON, how SDK statuses
 * map to delivery statuses, where history queries anchor, which messages count as unread, and when
 * a notification is posted. Most tests run on logged-in accounts through the base helpers. The
 * JSON test builds messages directly with MessageBuilder.
 */
package com.lorvinor.plugin.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;
import java.util.List;

/** The rules the chat jobs rest on. */
public class ImPluginRulesTest extends ImPluginTestBase {

    @Test
    public void messageToJsonPerKind() throws Exception {
        SessionTypeEnum p2p = SessionTypeEnum.P2P;
        JSONObject text = ImBasic.messageToJson(MessageBuilder.createTextMessage("doctor_wang", p2p, "hi"));
        assertEquals("hi", text.getString("content"));
        // A message built but never sent is in draft state, which maps to delivery status -1.
        assertEquals(-1, text.getInt("deliveryStatus"));
        File png = new File(ImFileUtil.getCatFilesDir(RuntimeEnvironment.getApplication()), "x.png");
        // Copies the sample thumbnail into the plugin's files directory, so the image, audio and
        // video messages all point at a real file.
        ImFileUtil.copyFileTo(RuntimeEnvironment.getApplication(), "example/chat-media/clip-thumb.png", png.getPath());
        JSONObject image = ImBasic.messageToJson(MessageBuilder.createImageMessage("doctor_wang", p2p, png)).getJSONObject("image");
        // Width, height and the size 88 are read from that file, and the path is the one passed
        // in.
        assertEquals("32x18 88 " + png.getPath(), image.getInt("width") + "x" + image.getInt("height") + " " + image.getLong("size") + " " + image.getString("path"));
        JSONObject audio = ImBasic.messageToJson(MessageBuilder.createAudioMessage("doctor_wang", p2p, png, 1500)).getJSONObject("audio");
        assertEquals(1500, audio.getLong("duration"));
        IMMessage video = MessageBuilder.createVideoMessage("doctor_wang", p2p, png, 2000, 32, 18, "");
        // The cover path comes from thumbPath in the push payload; its file has the same 88 bytes
        // as the thumbnail.
        video.setPushPayload(Collections.<String, Object>singletonMap("thumbPath", png.getPath()));
        String coverPath = ImBasic.messageToJson(video).getJSONObject("video").getString("coverPath");
        assertEquals(88, new File(coverPath).length());
        JSONObject custom = ImBasic.messageToJson(MessageBuilder.createCustomMessage("doctor_wang", p2p, new CustomAttachment(new JSONObject("{kind:'bp'}"))));
        assertEquals("bp", custom.getJSONObject("customJson").getString("kind"));
        // The custom attachment's JSON comes back as customJson, and the message reports
        // hasAttach.
        assertTrue(custom.getBoolean("hasAttach"));
    }

    @Test
    public void deliveryStatusOfEachMessageStatus() {
        String values = "";
        for (MsgStatusEnum status : MsgStatusEnum.values()) {
            // Concatenated in MsgStatusEnum declaration order, so the expected string follows that
            // order; read and unread both map to 2, like success.
            values += status + "=" + DeliveryStatusEnum.fromMsgStatus(status).getValue() + " ";
        }
        assertEquals("draft=-1 sending=1 success=2 fail=0 read=2 unread=2 ", values);
    }

    @Test
    public void historyAnchorsSitOneBeforeTheGivenTime() throws Exception {
        login("patient_li", "li-5d08");
        text("doctor_wang", 0, "first");
        // The second message's time is used as the anchor.
        String time = text("doctor_wang", 0, "second").map().getMap("message").getString("time");
        text("doctor_wang", 0, "third");
        String session = "sessionId:'doctor_wang',sessionType:0,limit:10,time:'" + time + "'";
        // Both queries return only msg-1, so the message stamped exactly at the anchor time is
        // excluded; the empty keyword filters nothing.
        assertEquals("msg-1", uuids(call("searchMessageHistory", "{keyword:''," + session + "}")));
        assertEquals("msg-1", uuids(call("pullMessageHistory", "{" + session + "}")));
    }

    @Test
    public void unreadCountsOnlyReceivedMessagesThatCount() throws Exception {
        login("patient_li", "li-5d08");
        text("doctor_wang", 0, "counted");
        call("sendMessage", "{sessionId:'doctor_wang',sessionType:0,messageSpecJson:{msgType:0,content:'quiet'},configJson:{enableUnreadCount:false}}");
        // The sender's own messages never count as unread.
        assertEquals(0, call("getTotalUnreadCount", null).map().getInt("totalUnreadCount"));
        login("doctor_wang", "wang-7f3a");
        text("patient_li", 0, "reply");
        // The doctor received two messages, but the one sent with enableUnreadCount false does not
        // count, and neither does the doctor's own reply, which leaves 1.
        assertEquals(1, call("getTotalUnreadCount", null).map().getInt("totalUnreadCount"));
    }

    @Test
    public void notificationsOnlyWhenOnAndNotTheChattingOrAMutedSession() throws Exception {
        login("doctor_wang", "wang-7f3a");
        call("muteTeam", "{teamId:'t_heart',mute:true}");
        // Notifications are not switched on yet, so this delivery must post nothing; the later
        // count of one covers it.
        deliverToDoctor("notifications are off");
        call("toggleNotification", "{on:true}");
        call("setChattingAccount", "{sessionId:'patient_li',sessionType:0}");
        // The P2P message comes from the session being chatted in and the team is muted, so
        // neither is posted.
        deliverToDoctor("chatting");
        assertEquals(0, notifications().size());
        call("setChattingAccount", "{sessionId:'doctor_chen',sessionType:0}");
        deliverToDoctor("shown");
        Notification shown = notifications().get(0);
        // Only the P2P message from the last round is posted, titled with the sender's display
        // name and given a content intent.
        assertEquals(1, notifications().size());
        assertEquals("李明", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("shown", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(shown.contentIntent);
    }

    /**
     * Sends one P2P and one team message as the patient, then logs the doctor in so both are
     * received.
     */
    private void deliverToDoctor(String content) throws Exception {
        login("patient_li", "li-5d08");
        text("doctor_wang", 0, content);
        text("t_heart", 1, content);
        login("doctor_wang", "wang-7f3a");
    }

    private List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Robolectric's shadow lists every notification posted so far.
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void queryTeamMemberRejectsWhoLeftOrIsUnknown() throws Exception {
        login("doctor_wang", "wang-7f3a");
        assertEquals(2, call("queryTeamMember", "{teamId:'t_heart',account:'doctor_chen'}").map().getMap("teamMember").getInt("teamMemberType"));
        assertEquals("-1", call("queryTeamMember", "{teamId:'t_heart',account:'patient_zhao'}").code);
        // A known account that is not a current member rejects with -1; an unknown account rejects
        // with 404.
        assertEquals("404", call("queryTeamMember", "{teamId:'t_heart',account:'nobody'}").code);
    }
}
