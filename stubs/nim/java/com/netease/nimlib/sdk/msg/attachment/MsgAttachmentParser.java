/* Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk), which needs NetEase's cloud: only the members the plug-in calls. */
package com.netease.nimlib.sdk.msg.attachment;

public interface MsgAttachmentParser {
    /** Turns the text of a received custom attachment back into the attachment. */
    MsgAttachment parse(String attach);
}
