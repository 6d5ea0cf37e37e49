/*
 * Holds one chat message, both as it is sent to and read from the server by Gson and as a local
 * record whose type field tracks its status. The annotated fields map server keys to fields, while
 * type holds one of the MESSAGE_TYPE constants. isSendMessage and isReceiveMessage group those
 * statuses, and getOtherUid relies on them.
 */
package com.cydelor.common.push.im.server;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ChatMessageModel implements Serializable {
    public static final int MESSAGE_TYPE_INTRODUCE = 0x0;
    public static final int MESSAGE_TYPE_SEND_ING = 0x1;//消息正在发送
    public static final int MESSAGE_TYPE_SEND_SUCCESS = 0x2;// 自己的消息发出去了
    public static final int MESSAGE_TYPE_SEND_FAIL = 0x3;// 自己的消息发出去失败
    public static final int MESSAGE_TYPE_NOTIFY = 0x4;
    public static final int MESSAGE_TYPE_UNREAD = 0x5;// 别人的消息
    public static final int MESSAGE_TYPE_RECEIVE = 0x6;// 别人的消息
    public static final int MESSAGE_TYPE_TIME = 0x7;// 时间标记
    public static final int MESSAGE_TYPE_NOT_FRIENDS = 0x8;//不是好友
    public static final int MESSAGE_TYPE_UNKNOW_MESSAGE_TYPE = 0x8;//未知的消息类型

    /**
     * Content kind sent to the server as the msgType form field; it is separate from the local
     * status kept in type.
     */
    @SerializedName("msgType")
    public int msgType;

    /**
     * Gson reads either "msg" or "body" into this field and writes it as "msg"; the same pattern
     * holds for the fields below.
     */
    @SerializedName(value = "msg", alternate = {"body"})
    public String body = "";

    @SerializedName(value = "fuid", alternate = {"fromUid"})
    public String fromUid = "";

    @SerializedName(value = "tuid", alternate = {"toUid"})
    public String toUid = "";

    /**
     * Defaults to seconds since the epoch, not milliseconds; for example 1700000000123 ms becomes
     * 1700000000.
     */
    @SerializedName(value = "createTime", alternate = {"sendTime"})
    public long sendTime = System.currentTimeMillis() / 1000;
    public String imageUrl = "";
    public String bigPhoto = "";

    private final static long serialVersionUID = 0x01;

    public int type;

    //type  参考MESSAGE_TYPE
    public ChatMessageModel(int type) {
        this.type = type;
    }

    public boolean isSendMessage() {
        return type == MESSAGE_TYPE_SEND_ING || type == MESSAGE_TYPE_SEND_SUCCESS || type == MESSAGE_TYPE_SEND_FAIL || type == MESSAGE_TYPE_NOT_FRIENDS;
    }

    public boolean isReceiveMessage() {
        return type == MESSAGE_TYPE_UNREAD || type == MESSAGE_TYPE_RECEIVE;
    }

    /**
     * Copies field by field into a new instance, and the type is passed through the constructor.
     */
    public ChatMessageModel copy() {
        ChatMessageModel msg = new ChatMessageModel(this.type);
        msg.body = this.body;
        msg.fromUid = this.fromUid;
        msg.toUid = this.toUid;
        msg.sendTime = this.sendTime;
        msg.imageUrl = this.imageUrl;
        msg.bigPhoto = this.bigPhoto;
        msg.msgType = this.msgType;
        return msg;
    }


    /**
     * Sent messages return toUid; received messages and every other type fall back to fromUid.
     */
    public String getOtherUid() {
        if (this.isSendMessage()) {
            return this.toUid;
        } else if (this.isReceiveMessage()) {
            return this.fromUid;
        } else {
            return this.fromUid;
        }
    }


    @Override
    public String toString() {
        return this.type + " " + this.sendTime + " " + fromUid + " to " + toUid + ":" + body;
    }
}
