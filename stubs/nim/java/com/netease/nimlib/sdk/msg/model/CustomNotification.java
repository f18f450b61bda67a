/* Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk), which needs NetEase's cloud: only the members the plug-in calls. */
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.util.Map;

/** A notification that JS defines, not kept in history; by default only an account that is online gets it. */
public class CustomNotification implements Cloneable {
    public String sessionId;
    public SessionTypeEnum sessionType;
    public String fromAccount;
    public long time;
    private String content;
    private CustomNotificationConfig config;
    public boolean sendToOnlineUserOnly = true;
    private String apnsText;
    private Map<String, Object> pushPayload;

    public CustomNotification copy() {
        try {
            return (CustomNotification) clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    public void setSessionType(SessionTypeEnum sessionType) {
        this.sessionType = sessionType;
    }

    public String getFromAccount() {
        return fromAccount;
    }

    public long getTime() {
        return time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * The config is stored, but no method of this stub returns it, unlike the NetEase IM SDK,
     * which also offers getConfig.
     */
    public void setConfig(CustomNotificationConfig config) {
        this.config = config;
    }

    public void setSendToOnlineUserOnly(boolean sendToOnlineUserOnly) {
        this.sendToOnlineUserOnly = sendToOnlineUserOnly;
    }

    public String getApnsText() {
        return apnsText;
    }

    public void setApnsText(String apnsText) {
        this.apnsText = apnsText;
    }

    public Map<String, Object> getPushPayload() {
        return pushPayload;
    }

    public void setPushPayload(Map<String, Object> pushPayload) {
        this.pushPayload = pushPayload;
    }
}
