/*
 * Maps the IM library's message status onto the numbers JS reads through getValue: -1 invalid, 0
 * failed, 1 delivering, 2 delivered.
 */
package com.lorvinor.plugin.im;

import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;

/**
 * 消息投递状态：JS 看到的数值。A message that is not on its way (a draft) is invalid.
 */
public enum DeliveryStatusEnum {

    invalid(-1),

    failed(0),

    delivering(1),

    delivered(2);

    private final int value;

    DeliveryStatusEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static DeliveryStatusEnum fromMsgStatus(MsgStatusEnum status) {
        // Success, read and unread all mean the message arrived, so all three count as delivered;
        // any status not listed is invalid.
        switch (status) {
            case sending:
                return delivering;
            case success:
            case read:
            case unread:
                return delivered;
            case fail:
                return failed;
            default:
                return invalid;
        }
    }
}
