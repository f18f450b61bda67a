/*
 * Wraps a JSON object as a message attachment. toJson returns its text unchanged for either value
 * of send, so CustomAttachmentParser can rebuild the same object.
 */
package com.lorvinor.plugin.im;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

import org.json.JSONObject;

/**
 * 自定义消息附件：JS 给出的 customJson，原样收发。
 */
public class CustomAttachment implements MsgAttachment {

    private final JSONObject customJson;

    public CustomAttachment(JSONObject customJson) {
        this.customJson = customJson;
    }

    public JSONObject getCustomJson() {
        return customJson;
    }

    @Override
    public String toJson(boolean send) {
        return customJson.toString();
    }
}
