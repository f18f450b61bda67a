/*
 * Rebuilds the JSON object that CustomAttachment.toJson wrote and wraps it again, so a received
 * message carries the object as sent.
 */
package com.lorvinor.plugin.im;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义消息附件解析器：CustomAttachment.toJson 的文本还原成 CustomAttachment；不是 JSON 对象时为 null。
 */
public class CustomAttachmentParser implements MsgAttachmentParser {

    @Override
    public MsgAttachment parse(String attach) {
        // Only JSONException is caught, so text such as a JSON array or plain words yields null.
        try {
            return new CustomAttachment(new JSONObject(attach));
        } catch (JSONException e) {
            return null;
        }
    }
}
