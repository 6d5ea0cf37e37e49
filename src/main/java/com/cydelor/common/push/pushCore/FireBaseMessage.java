/*
 * Holds one push message as public mutable fields: a numeric type for chat, super like, match or
 * image, the sender and receiver uids, the body, the sender's name, an icon url and a send time.
 * isChatMessage treats text and image messages as the same chat group. The class is Serializable
 * with a fixed serialVersionUID.
 */
package com.cydelor.common.push.pushCore;

import java.io.Serializable;

/**
 * chat message
 * type 1 are text message<br>
 * <p>
 * type 2 is super like,3 is match
 * </p>
 * 
 */
public class FireBaseMessage implements Serializable {

    public static final String USER_TYPE_DEFAULT = "-1";
    public int type;

    /**
     * 消息类型
     */
    public static final int MESSAGE_TYPE_ = 0;
    /**
     * 文字聊天
     */
    public static final int MESSAGE_TYPE_CHAT = 1;
    /**
     * superLike
     */
    public static final int MESSAGE_TYPE_SUPER_LIKE = 2;
    /**
     * match
     */
    public static final int MESSAGE_TYPE_LIKE = 3;
    /**
     * image<br>
     *当消息为图片时,body为图片的url,iconUrl也为图片的uel
     */
    public static final int MESSAGE_TYPE_IMAGE = 4;

    private static final long serialVersionUID = 1L;

    /**
     * Returns true only for 1 (text) or 4 (image); 0, 2, 3 and any other value give false.
     */
    public static boolean isChatMessage(int messageType) {
        return messageType == MESSAGE_TYPE_CHAT || messageType == MESSAGE_TYPE_IMAGE;
    }

    public String body = "";
    public String fromUid = "";
    public String toUid = "";
    public long sendTime;

    public String fromUserName = "";
    public String iconUrl = "";

    public FireBaseMessage() {
        // sendTime is in whole seconds, because the millisecond clock is divided by 1000 and
        // truncated; for example 1999 ms becomes 1.
        sendTime = System.currentTimeMillis() / 1000;
    }
    @Override
    public String toString() {
        return type + " " + sendTime + " " + fromUid + " to " + toUid + ":" + body;
    }
}
