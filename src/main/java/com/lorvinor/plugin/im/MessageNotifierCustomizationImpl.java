/*
 * Builds the notification text for an incoming message. Push content comes first; otherwise a text
 * message shows its body, image, audio and video show bracketed labels, and any other kind shows a
 * generic label.
 */
package com.lorvinor.plugin.im;

import com.netease.nimlib.sdk.msg.MessageNotifierCustomization;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import android.text.TextUtils;

/**
 * 通知栏提醒文案：the message's push text (apnsContent) when it has one, else its text or kind; in a team the
 * sender's name comes first.
 */
public class MessageNotifierCustomizationImpl implements MessageNotifierCustomization {

    @Override
    public String makeNotifyContent(String nick, IMMessage message) {
        String content;
        // TextUtils.isEmpty covers both null and "", so either one falls through to the message
        // kind.
        if (!TextUtils.isEmpty(message.getPushContent())) {
            content = message.getPushContent();
        } else {
            switch (message.getMsgType()) {
                case text:
                    content = message.getContent();
                    break;
                case image:
                    content = "[图片]";
                    break;
                case audio:
                    content = "[语音]";
                    break;
                case video:
                    content = "[视频]";
                    break;
                default:
                    content = "[消息]";
                    break;
            }
        }
        // Example: nick "A" and a text "hi" give "A: hi" in a team session, and just "hi" in a
        // one-to-one chat.
        return message.getSessionType() == SessionTypeEnum.Team ? nick + ": " + content : content;
    }
}
