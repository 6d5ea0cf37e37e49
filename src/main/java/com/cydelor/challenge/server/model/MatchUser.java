/*
 * Serializable profile of a matched user as shown in lists, carrying a top flag, a like state and
 * the last chat message exchanged with that user. The static helper turns a ChatMessageModel into
 * the nested LastMessage so that it can be stored in recentMsg.
 */
package com.cydelor.challenge.server.model;

import com.cydelor.common.push.im.server.ChatMessageModel;

import java.io.Serializable;

public class MatchUser implements Serializable {

    private static long serialVersionUID = 1L;

    public static final int FRIEND_TYPE_NEW = 0;
    public static final int FRIEND_TYPE_OLD = 1;

    public static final int LIKE_STATE_DEFALUT = 0;
    public static final int LIKE_STATE_LIKE = 1;
    public static final int LIKE_STATE_SUPER_LIKE = 2;

    public long isNew = 0;
    public int isTop = 0;
    public String uid;
    public String userName = "";
    public String headImg = "";
    public String description = "";
    /**
     * Long.MIN_VALUE marks a time that has not been set, here and in createTime; distance uses -1
     * the same way.
     */
    public long birthTime = Long.MIN_VALUE;
    public long createTime = Long.MIN_VALUE;
    public int distance = -1;
    public int headImgNum = 1;
    public int gender;
    public LastMessage recentMsg = new LastMessage();
    /**
     * Holds one of the LIKE_STATE constants and starts at 0, which is LIKE_STATE_DEFALUT.
     */
    public int likeState;

    /**
     * Flips isTop between 0 and 1; any value other than 1 becomes 1.
     */
    public void changeTop() {
        if (isTop == 1) {
            isTop = 0;
        } else {
            isTop = 1;
        }
    }

    public String getHeadImageUrl() {
        return headImg;
    }

    /**
     * Builds a LastMessage from a chat message; an unread message is marked as new. A null
     * argument throws.
     */
    public static LastMessage getRecentMsgFromChatMessage(ChatMessageModel chatMessageModel) {
        LastMessage lastMessage = new LastMessage();
        if (chatMessageModel.type == ChatMessageModel.MESSAGE_TYPE_UNREAD) {
            lastMessage.isNew = true;
        }
        lastMessage.fuid = chatMessageModel.fromUid;
        lastMessage.tuid = chatMessageModel.toUid;
        lastMessage.createTime = chatMessageModel.sendTime;
        lastMessage.msg = chatMessageModel.body;

        return lastMessage;
    }

    /**
     * Summary of the latest message with a user: sender and receiver ids, body, send time and
     * whether it is unread; msgType starts at 1.
     */
    public static class LastMessage implements Serializable {

        private static final long serialVersionUID = 1L;

        public String msg = "";
        public long createTime = Long.MIN_VALUE;
        public int msgType = 1;
        public String fuid = "";

        public String tuid = "";
        public boolean isNew = false;
    }
}
