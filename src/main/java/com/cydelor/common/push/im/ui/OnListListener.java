/*
 * Callbacks the chat list fires for photo taps, resend requests and avatar taps.
 */
package com.cydelor.common.push.im.ui;

import com.cydelor.common.push.im.server.ChatMessageModel;

public interface OnListListener {

  void openBigPhoto(String photoUrl);

  void retrySend(ChatMessageModel model);

  void openOtherPage();

  void openMyPage();
}
