/*
 * Pushes native IM events to JavaScript through the React context passed to the constructor. Every
 * event goes out under the one emitter name "ImPluginEvent" as {eventType, payload}, and the
 * payload holds a single named entry. Each public fire method picks an event type and entry name
 * and turns its SDK object into JSON through ImBasic. The two private overloads then turn that
 * JSON into React writable maps or arrays.
 */
package com.lorvinor.plugin.im;

import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.RCTNativeAppEventEmitter;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.lorvinor.plugin.im.std.XUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImCallingWin {

    /**
     * Its getJSModule is used for every emit, so a null context here makes each fire call fail.
     */
    private ReactApplicationContext owner = null;

    protected ImCallingWin(ReactApplicationContext _owner) {
        this.owner = _owner;
    }

    /**
     * Sends the status as its enum position from ImBasic.statusCodeToValue, not as a name.
     */
    public void fireOnlineStatusEvent(StatusCode statusCode) {
        WritableMap json = new WritableNativeMap();
        json.putString("eventType", "OnlineStatusEvent");

        WritableMap payload = new WritableNativeMap();
        {
            payload.putInt("statusCode", ImBasic.statusCodeToValue(statusCode));
        }

        json.putMap("payload", payload);
        this.owner.getJSModule(RCTNativeAppEventEmitter.class).emit("ImPluginEvent", json);
    }

    public void fireWillSendMessageEvent(IMMessage message) {
        this.fireSendEventToJs("WillSendMessageEvent", "message", ImBasic.messageToJson(message));
    }

    public void fireMsgStatusEvent(IMMessage message) {
        this.fireSendEventToJs("MsgStatusEvent", "message", ImBasic.messageToJson(message));
    }

    public void fireMsgAttachmentProgressEvent(AttachmentProgress attachmentProgress) {
        this.fireSendEventToJs("MsgAttachmentProgressEvent", "progress", ImBasic.makeAttachmentProgressJson(attachmentProgress));
    }

    public void fireReceiveMessageEvent(List<IMMessage> messages) {
        this.fireSendEventToJs("ReceiveMessageEvent", "messages", ImBasic.messagesToJsonArray(messages));
    }

    public void fireRecentContactEvent(List<RecentContact> recentContacts) {
        this.fireSendEventToJs("RecentContactEvent", "recentContacts", ImBasic.recentContactsToJsonArray(recentContacts));
    }

    public void fireRecentContactDeletedEvent(RecentContact recentContact) {
        this.fireSendEventToJs("RecentContactDeletedEvent", "recentContact", ImBasic.recentContactToJson(recentContact));
    }

    public void fireReceiveCustomNotificationEvent(CustomNotification customNotification) {
        this.fireSendEventToJs("ReceiveCustomNotificationEvent", "customNotification", ImBasic.customNotificationToJson(customNotification));
    }

    /**
     * Logs each event at info level with the full value, then wraps the converted object under
     * payload[name]; a null name sends an empty payload.
     */
    private void fireSendEventToJs(String eventType, String name, JSONObject value) {
        Log.i("ImPluginModule", String.format("win(eventType='%s', name='%s', value='%s')", eventType, name, value));
        WritableMap json = new WritableNativeMap();
        json.putString("eventType", eventType);

        WritableMap payload = new WritableNativeMap();
        {
            if (name != null) {
                payload.putMap(name, XUtil.convertToWritableMap(value));
            }
        }

        json.putMap("payload", payload);
        this.owner.getJSModule(RCTNativeAppEventEmitter.class).emit("ImPluginEvent", json);
    }

    /**
     * Array form: each element must be a JSON object. A failing element ends the loop, but the
     * event still goes out with the elements converted so far.
     */
    private void fireSendEventToJs(String eventType, String name, JSONArray value) {
        Log.i("ImPluginModule", String.format("win(eventType='%s', name='%s', value='%s')", eventType, name, value));

        WritableArray writableArray = new WritableNativeArray();

        try {
            if (value.length() > 0) {
                for (int i = 0; i < value.length(); i++) {
                    JSONObject obj = value.getJSONObject(i);
                    writableArray.pushMap(XUtil.convertToWritableMap(obj));
                }
            }
        } catch (Exception e) {
            // Errors are printed and not rethrown, so JavaScript still gets an event even when
            // conversion stopped early.
            e.printStackTrace();
        }

        WritableMap json = new WritableNativeMap();
        json.putString("eventType", eventType);

        WritableMap payload = new WritableNativeMap();
        {
            if (name != null) {
                payload.putArray(name, writableArray);
            }
        }

        json.putMap("payload", payload);
        this.owner.getJSModule(RCTNativeAppEventEmitter.class).emit("ImPluginEvent", json);
    }

}
