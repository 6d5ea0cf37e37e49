/*
 * Callbacks for a chat view: which chat uid it shows, incoming push messages, and send success or
 * failure.
 */
package com.cydelor.common.push.im;

import com.cydelor.common.push.im.server.ChatMessageModel;
import com.cydelor.common.push.pushCore.FireBaseMessage;

public interface OnMessageListener {

    String getChatUid();

    void onReceive(FireBaseMessage msg);

    void onSendSuccess(ChatMessageModel message);

    void onError(int code, ChatMessageModel message);
}
