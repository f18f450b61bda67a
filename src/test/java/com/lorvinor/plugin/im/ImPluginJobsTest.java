/*
 * Runs each chat job through the bridge while the base class helpers log accounts in and out, then
 * checks resolved payloads, reject codes and emitted events. Message uuids count up from msg-1
 * within each test in send order, including a send that was rejected; the uuid-based checks rely
 * on this. Messages and custom notifications aimed at an account that is not logged in arrive as
 * events when that account logs in.
 */
package com.lorvinor.plugin.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.syvaria.testing.Bridge;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** One test per chat job, through RNReactNativeAndroidPackage → ImPluginModule. */
public class ImPluginJobsTest extends ImPluginTestBase {

    @Test
    public void initialResolvesAndListensToTheSdk() throws Exception {
        // The initial job resolves with an empty map and stores the application context in
        // ImBasic.
        assertEquals(0, initial.map().toHashMap().size());
        assertSame(RuntimeEnvironment.getApplication(), ImBasic.appContext);
        login("patient_li", "li-5d08");
        // A successful login emits three online-status events; the next test lists their codes.
        assertEquals(3, events("OnlineStatusEvent").size());
    }

    @Test
    public void loginLogoutAndLocalCache() throws Exception {
        // A wrong password rejects with 401.
        assertEquals("401", login("patient_li", "wrong").code);
        assertTrue(login("patient_li", "li-5d08").resolved);
        List<Integer> statuses = new ArrayList<>();
        for (ReadableMap event : events("OnlineStatusEvent")) {
            statuses.add(event.getMap("payload").getInt("statusCode"));
        }
        // The failed login emits two statuses, 4 and 11, and the successful one emits three: 4, 5
        // and 6.
        assertEquals(Arrays.asList(4, 11, 4, 5, 6), statuses);
        assertTrue(call("logout", null).resolved);
        // Opening the local cache resolves for the account that just logged out, while another
        // account and role rejects with -1.
        assertTrue(call("openLocalCache", "{account:'patient_li',role:'huanzhe'}").resolved);
        assertEquals("-1", call("openLocalCache", "{account:'doctor_chen',role:'yisheng'}").code);
    }

    @Test
    public void sendMessageOfEachKind() throws Exception {
        login("patient_li", "li-5d08");
        // One spec per kind; the types 0 to 3 and 100 are checked against the returned msgType
        // below.
        String[] specs = {"{msgType:0,content:'hi'}", "{msgType:1,imageData:'" + PNG + "'}",
                "{msgType:2,audioPath:'example/chat-media/note.amr',duration:'1000'}",
                "{msgType:3,videoPath:'example/chat-media/clip.mp4',duration:'2000',width:32,height:18,thumbPath:'example/chat-media/clip-thumb.png'}",
                "{msgType:100,customJson:{kind:'bp'}}"};
        int[] types = {0, 1, 2, 3, 100};
        for (int i = 0; i < specs.length; i++) {
            ReadableMap message = call("sendMessage", "{sessionId:'doctor_wang',sessionType:0,messageSpecJson:" + specs[i]
                    + ",configJson:{enableHistory:false},otherOptsJson:{apnsContent:'push'}}").map().getMap("message");
            assertEquals(types[i], message.getInt("msgType"));
            // Delivery status 2 is what a successful send maps to, and the push text from
            // otherOptsJson is echoed back.
            assertEquals(2, message.getInt("deliveryStatus"));
            assertEquals("push", message.getString("apnsContent"));
        }
        assertEquals(5, events("WillSendMessageEvent").size());
        // Ten status events for five sends means two per send.
        assertEquals(10, events("MsgStatusEvent").size());
        assertEquals(4, events("MsgAttachmentProgressEvent").size());
        // The unknown msgType 42 rejects with code 0 from sendMessage, and saveMessageToLocal also
        // puts the reason into its message.
        assertEquals("0", send("doctor_wang", 0, "{msgType:42}").code);
        Bridge.Result unsaved = call("saveMessageToLocal", "{sessionId:'doctor_wang',sessionType:0,messageSpecJson:{msgType:42}}");
        assertTrue(unsaved.message, "0".equals(unsaved.code) && unsaved.message.contains("unknown msg type"));
    }

    @Test
    public void resendDownloadAndSaveByUuid() throws Exception {
        login("patient_li", "li-5d08");
        // After logout, opening the local cache lets the send run, but it rejects with 403 while
        // offline. The message is still stored as msg-1, which resendMessage finds after the next
        // login.
        call("logout", null);
        call("openLocalCache", "{account:'patient_li',role:'huanzhe'}");
        assertEquals("403", text("doctor_wang", 0, "offline").code);
        login("patient_li", "li-5d08");
        assertTrue(call("resendMessage", "{uuid:'msg-1'}").resolved);
        // This image becomes msg-2; logging in as the recipient lets that side download its
        // attachment.
        send("doctor_wang", 0, "{msgType:1,imageData:'" + PNG + "'}");
        login("doctor_wang", "wang-7f3a");
        assertTrue(call("downloadAttachment", "{uuid:'msg-2',thumb:false}").resolved);
        String path = call("queryMessageByUuid", "{uuid:'msg-2'}").map().getMap("message").getMap("image").getString("path");
        // The queried message's image path points at the downloaded file.
        assertEquals(74, new File(path).length());
        ReadableMap saved = call("saveMessageToLocal", "{sessionId:'patient_li',sessionType:0,messageSpecJson:{msgType:0,content:'note'}}").map().getMap("message");
        // A locally saved message gets its own uuid and can be found by it.
        assertEquals("note", call("queryMessageByUuid", "{uuid:'" + saved.getString("uuid") + "'}").map().getMap("message").getString("content"));
        // Unknown uuids reject with -1 for both resend and download.
        assertEquals("-1", call("resendMessage", "{uuid:'msg-9'}").code);
        assertEquals("-1", call("downloadAttachment", "{uuid:'msg-9',thumb:true}").code);
    }

    @Test
    public void queriesReturnAndChangeTheStoredMessages() throws Exception {
        login("patient_li", "li-5d08");
        text("doctor_wang", 0, "a1");
        text("doctor_wang", 0, "b2");
        text("doctor_wang", 0, "a3");
        // A time far in the future anchors the history queries after all three messages.
        String session = "sessionId:'doctor_wang',sessionType:0,time:'9999999999999'";
        assertEquals("b2", call("queryMessageByUuid", "{uuid:'msg-2'}").map().getMap("message").getString("content"));
        // Results run newest first and stop at the limit.
        assertEquals("msg-3,msg-2", uuids(call("queryMessageListLast", "{" + session + ",limit:2}")));
        // The anchor message itself is left out; only older ones come back.
        assertEquals("msg-2,msg-1", uuids(call("queryMessageListByUuid", "{uuid:'msg-3',limit:5}")));
        // The keyword a matches a1 and a3 but not b2.
        assertEquals("msg-3,msg-1", uuids(call("searchMessageHistory", "{keyword:'a'," + session + ",limit:10}")));
        assertEquals("msg-3", uuids(call("pullMessageHistory", "{" + session + ",limit:1}")));
        assertTrue(call("deleteMessage", "{uuid:'msg-2'}").resolved);
        // A deleted message is no longer found and rejects with -1.
        assertEquals("-1", call("queryMessageByUuid", "{uuid:'msg-2'}").code);
    }

    @Test
    public void messagesReachTheAccountWhenItLogsIn() throws Exception {
        login("patient_li", "li-5d08");
        text("doctor_wang", 0, "hello");
        send("doctor_wang", 0, "{msgType:100,customJson:{kind:'bp',values:{systolic:135}}}");
        call("logout", null);
        // The sender gets no receive event for its own messages, and the recipient has not logged
        // in yet.
        assertTrue(events("ReceiveMessageEvent").isEmpty());
        login("doctor_wang", "wang-7f3a");
        // Both pending messages arrive in one event at login, with the sender's account as
        // sessionId and direct set to 1.
        ReadableArray received = events("ReceiveMessageEvent").get(0).getMap("payload").getArray("messages");
        assertEquals(2, received.size());
        assertEquals("patient_li", received.getMap(0).getString("sessionId"));
        assertEquals(1, received.getMap(0).getInt("direct"));
        // Nested custom JSON survives delivery unchanged.
        assertEquals("{\"kind\":\"bp\",\"values\":{\"systolic\":135}}", json(received.getMap(1).getMap("customJson")));
        List<ReadableMap> recents = events("RecentContactEvent");
        // The last recent-contact event counts both messages as unread in the first contact.
        assertEquals(2, recents.get(recents.size() - 1).getMap("payload").getArray("recentContacts").getMap(0).getInt("unreadCount"));
    }

    @Test
    public void recentContactsCountUnreadUntilClearedOrDeleted() throws Exception {
        login("patient_li", "li-5d08");
        text("doctor_wang", 0, "one");
        text("doctor_wang", 0, "two");
        text("t_heart", 1, "team");
        login("doctor_wang", "wang-7f3a");
        ReadableArray recents = call("queryRecentContacts", null).map().getArray("recentContacts");
        // The team session, messaged last, comes first; the P2P entry shows its latest text.
        assertEquals("t_heart", recents.getMap(0).getString("sessionId"));
        assertEquals("two", recents.getMap(1).getString("msgContent"));
        // Three unread: two P2P messages and one team message. Clearing the P2P session leaves the
        // team's one.
        assertEquals(3, call("getTotalUnreadCount", null).map().getInt("totalUnreadCount"));
        call("clearUnreadCount", "{sessionId:'patient_li',sessionType:0}");
        assertEquals(1, call("getTotalUnreadCount", null).map().getInt("totalUnreadCount"));
        call("deleteRecentContact", "{sessionId:'t_heart',sessionType:1}");
        // Deleting the team contact emits an event carrying it and leaves one recent contact.
        assertEquals("t_heart", events("RecentContactDeletedEvent").get(0).getMap("payload").getMap("recentContact").getString("sessionId"));
        assertEquals(1, call("queryRecentContacts", null).map().getArray("recentContacts").size());
    }

    @Test
    public void teamsOfTheServerData() throws Exception {
        login("doctor_wang", "wang-7f3a");
        // The team is compared as a string, so key order and every field value of the serialized
        // team must match.
        assertEquals("{\"teamId\":\"t_heart\",\"teamType\":1,\"teamName\":\"心内科随访群\",\"creator\":\"doctor_wang\",\"createTime\":\"1704067200000\","
                        + "\"introduce\":\"心内科患者随访\",\"announcement\":\"每周三下午答疑\",\"memberCount\":3,\"mute\":false,\"isMyTeam\":true}",
                json(call("queryTeamList", null).map().getArray("teams").getMap(0)));
        ReadableArray members = call("queryTeamMemberList", "{teamId:'t_heart'}").map().getArray("teamMembers");
        // Members carry their team nick and type; muting the team is then seen by queryTeam.
        assertEquals(3, members.size());
        assertEquals("{\"teamId\":\"t_heart\",\"account\":\"doctor_wang\",\"teamMemberType\":1,\"teamNick\":\"王主任\",\"isInTeam\":true}", json(members.getMap(0)));
        assertTrue(call("muteTeam", "{teamId:'t_heart',mute:true}").resolved);
        assertTrue(call("queryTeam", "{teamId:'t_heart'}").map().getMap("team").getBoolean("mute"));
    }

    @Test
    public void userInfosFetchedThenKnownLocally() throws Exception {
        login("doctor_wang", "wang-7f3a");
        // User info is queried locally, so an account not yet fetched rejects with -1.
        assertEquals("-1", call("queryUserInfo", "{account:'patient_zhao'}").code);
        ReadableArray infos = call("fetchUserInfos", "{accounts:['patient_zhao','nobody']}").map().getArray("userInfos");
        // Fetching two accounts returns only the one the server data knows; afterwards the local
        // query finds it.
        assertEquals(1, infos.size());
        assertEquals("{\"account\":\"patient_zhao\",\"name\":\"赵芳\",\"mobile\":\"13900000002\",\"email\":\"\",\"gender\":2,"
                        + "\"birthday\":\"1968-11-20\",\"signature\":\"\",\"avatar\":\"\",\"mute\":false}",
                json(call("queryUserInfo", "{account:'patient_zhao'}").map().getMap("userInfo")));
    }

    @Test
    public void customNotificationsForOfflineAccountsWaitUnlessOnlineOnly() throws Exception {
        login("patient_li", "li-5d08");
        // Sent with default options, this one never reaches the offline recipient: only one
        // notification arrives at login.
        assertTrue(call("sendCustomNotification", "{sessionId:'doctor_wang',sessionType:0,content:'typing'}").resolved);
        // With isSendToOnlineUserOnly false, the notification is kept until the recipient logs in.
        Bridge.Result kept = call("sendCustomNotification", "{sessionId:'doctor_wang',sessionType:0,content:'follow-up',"
                + "configJson:{enableUnreadCount:false},otherOptsJson:{isSendToOnlineUserOnly:false,apnsContent:'push'}}");
        assertTrue(kept.resolved);
        login("doctor_wang", "wang-7f3a");
        List<ReadableMap> received = events("ReceiveCustomNotificationEvent");
        assertEquals(1, received.size());
        ReadableMap notification = received.get(0).getMap("payload").getMap("customNotification");
        assertEquals("follow-up", notification.getString("content"));
        assertEquals("patient_li", notification.getString("sessionId"));
        assertEquals("push", notification.getString("apnsContent"));
        // An unknown recipient rejects.
        assertFalse(call("sendCustomNotification", "{sessionId:'nobody',sessionType:0,content:'x'}").resolved);
    }
}
