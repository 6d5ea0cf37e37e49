/*
 * Shows a chat conversation in a RecyclerView. getItemViewType maps each ChatMessageModel to one
 * of four row kinds: time separator, sent message, received message or introduction card.
 * onCreateViewHolder inflates the layout for that kind, and onBindViewHolder sends the holder to
 * the bind method that fills it. Images load asynchronously through GlideUtil: a placeholder is
 * set first, and the callback applies the bitmap only when its URL matches the one expected. Taps
 * go to the optional OnListListener, and most click handlers are attached only if a listener is
 * set when the row binds. The super-like flag and a single rotation animation are adapter-wide
 * state that the bind methods read.
 */
package com.cydelor.common.push.im.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydelor.common.push.R;
import com.cydelor.common.push.im.emoji.ExpressionUtils;
import com.cydelor.common.push.im.server.ChatMessageModel;
import com.cydelor.common.push.pushCore.FireBaseMessage;
import com.cydelor.common.utils.ArrayUtils;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.StringUtils;
import com.cydelor.common.utils.UIUtils;
import com.cydelor.common.utils.bitmap.BitmapServerUtil;
import com.cydelor.common.utils.bitmap.BitmapUtils;
import com.cydelor.common.utils.glide.GlideUtil;

import java.util.List;

public class ChatListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /**
   * These ids are returned by getItemViewType and switched on by both onCreateViewHolder and
   * onBindViewHolder, so the holder created for an id is always the one cast to when binding; any
   * other value ends up as a TimeHolder.
   */
  private static final int TYPE_DEFAULT = 0;
  private static final int TYPE_SEND = 1;
  private static final int TYPE_RECEIVE = 2;
  private static final int TYPE_INTRODUCE = 3;

  private Context mContext;
  /**
   * Held by reference from the constructor or setData, not copied, so changes the caller makes to
   * the list appear after the next notify.
   */
  private List<ChatMessageModel> mData;
  /**
   * Optional. Most click handlers test it at bind time, so setting it later only affects rows
   * bound afterwards; the resend handler tests it at click time.
   */
  private OnListListener onListListener;
  /**
   * Created lazily by the first bind of a message still being sent, then shared by every loading
   * icon.
   */
  private RotateAnimation animation;

  /**
   * Controls the badge on received and introduction rows; it is read only while binding.
   */
  private boolean mIsSuperLikeUser = false;

  public ChatListAdapter(Context context, List<ChatMessageModel> data) {
    mData = data;
    mContext = context;
  }

  @Override
  public long getItemId(int position) {
    // The id is just the adapter position, so it changes whenever items are inserted or removed
    // ahead of it.
    return position;
  }

  @Override
  public int getItemCount() {
    return ArrayUtils.isEmpty(mData) ? 0 : mData.size();
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    RecyclerView.ViewHolder vh;
    // Each branch wraps inflation in LogUtils timing calls, passing the same label to start and
    // stop.
    switch (viewType) {
      case TYPE_SEND:
        LogUtils.startLogTime("SendMessageHolder init");
        vh = new SendMessageHolder(
            LayoutInflater.from(mContext).inflate(R.layout.item_message_send_in_chat_list, parent, false));
        LogUtils.stopLogTime("SendMessageHolder init");
        break;
      case TYPE_INTRODUCE:
        LogUtils.startLogTime("IntroduceHolder init");
        vh = new IntroduceHolder(
            LayoutInflater.from(mContext).inflate(R.layout.item_message_introduce_in_chat_list, parent, false));
        LogUtils.stopLogTime("IntroduceHolder init");
        break;
      case TYPE_RECEIVE:
        LogUtils.startLogTime("ReceiveMessageHolder init");
        vh = new ReceiveMessageHolder(
            LayoutInflater.from(mContext).inflate(R.layout.item_message_recive_in_chat_list, parent, false));
        LogUtils.stopLogTime("ReceiveMessageHolder init");
        break;
      // Handles TYPE_DEFAULT and also any unexpected view type, so creation never leaves vh
      // unassigned.
      default:
        LogUtils.startLogTime("TimeHolder init");
        vh = new TimeHolder(
            LayoutInflater.from(mContext).inflate(R.layout.item_message_time_in_chat_list, parent, false));
        LogUtils.stopLogTime("TimeHolder init");
        break;
    }

    return vh;
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    // The default label is listed first, but switch matching ignores order; TYPE_DEFAULT and
    // anything unmatched bind as a time row.
    switch (getItemViewType(position)) {
      default:
        bindDefaultHolder((TimeHolder) holder, position);
        break;
      case TYPE_SEND:
        bindSendHolder((SendMessageHolder) holder, position);
        break;
      case TYPE_INTRODUCE:
        bindIntroduceHolder((IntroduceHolder) holder, position);
        break;
      case TYPE_RECEIVE:
        bindReceiveHolder((ReceiveMessageHolder) holder, position);
        break;
    }
  }

  @Override
  public int getItemViewType(int position) {
    int type = TYPE_DEFAULT;
    // A null list or an out-of-range position yields TYPE_DEFAULT instead of throwing. The checks
    // run in order, so a sent message wins over any type value. Example: a model that is neither
    // sent nor received, with type MESSAGE_TYPE_INTRODUCE, returns 3.
    if (mData != null && position < mData.size()) {
      ChatMessageModel model = mData.get(position);
      if (model.isSendMessage()) {
        type = TYPE_SEND;
      } else if (model.isReceiveMessage()) {
        type = TYPE_RECEIVE;
      } else if (model.type == ChatMessageModel.MESSAGE_TYPE_INTRODUCE) {
        type = TYPE_INTRODUCE;
      } else if (model.type == ChatMessageModel.MESSAGE_TYPE_TIME) {
        // The time type gives the same result as the default and is listed only to make the
        // mapping explicit.
        type = TYPE_DEFAULT;
      }
    }
    return type;
  }

  private void bindReceiveHolder(ReceiveMessageHolder holder, int position) {
    final ChatMessageModel model = mData.get(position);

    // set user photo
    holder.userPhoto.setImageResource(R.drawable.default_placehold_image_150);
    GlideUtil.getInstance(mContext).setImageUrl(model.imageUrl)
        .setScaleType(BitmapServerUtil.Scale.C_100_100)
        .addListener(new GlideUtil.Callback() {
          @Override
          public void onResourceReady(Bitmap bitmap, String url) {
            // The bitmap is applied only when the delivered URL equals the model's imageUrl; other
            // deliveries are ignored.
            if (url.equals(model.imageUrl)) {
              holder.userPhoto.setImageBitmap(bitmap);
            }
          }

          @Override
          public void onLoadFailed() {

          }
        })
        .download();

    // INVISIBLE rather than GONE keeps the badge's space in the layout, so the row does not shift
    // when the flag changes.
    if (mIsSuperLikeUser) {
      holder.superLike.setVisibility(View.VISIBLE);
    } else {
      holder.superLike.setVisibility(View.INVISIBLE);
    }

    if (onListListener != null) {
      holder.userPhoto.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          onListListener.openOtherPage();
        }
      });
    }

    // Each of the three branches sets the visibility of messageLayout, userImage and fail, so no
    // state carries over from the row this holder last showed. Image messages show the photo, chat
    // messages show text, and anything else shows the unknown-type label.
    if (model.msgType == FireBaseMessage.MESSAGE_TYPE_IMAGE) {
      holder.messageLayout.setVisibility(View.GONE);
      holder.userImage.setVisibility(View.VISIBLE);
      // For received photos the body is preferred and bigPhoto is the fallback; e.g. an empty body
      // with bigPhoto set loads bigPhoto.
      String bigPhoto = model.body;
      if (StringUtils.isEmpty(bigPhoto)) {
        bigPhoto = model.bigPhoto;
      }
      if (onListListener != null) {
        final String photoUrl = bigPhoto;
        holder.userImage.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            onListListener.openBigPhoto(photoUrl);
          }
        });
      }
      final String photoUrl = bigPhoto;
      // The view tag records the URL this view wants now; a later bind overwrites it, so the
      // callback below can drop a bitmap meant for an earlier row.
      holder.userImage.setTag(R.id.iv_user_image, photoUrl);
      holder.userImage.setImageResource(R.drawable.defalut_placehold_image_432);
      GlideUtil.getInstance(mContext).setImageUrl(bigPhoto)
          .setScaleType(BitmapServerUtil.Scale.C_300_300)
          .addListener(new GlideUtil.Callback() {

            @Override
            public void onResourceReady(Bitmap bitmap, String url) {
              if (url.equals(holder.userImage.getTag(R.id.iv_user_image))) {
                holder.userImage.setImageBitmap(bitmap);
              }
            }

            @Override
            public void onLoadFailed() {
              holder.userImage.setImageResource(R.drawable.backgroud_download_image_fail);
            }
          })
          .download();
      holder.fail.setVisibility(View.GONE);
    } else if (model.msgType == FireBaseMessage.MESSAGE_TYPE_CHAT) {
      holder.userImage.setVisibility(View.GONE);
      holder.messageLayout.setVisibility(View.VISIBLE);
      holder.fail.setVisibility(View.GONE);
      holder.message.setText(ExpressionUtils.unicodeToImage(mContext, holder.message, model.body),
          TextView.BufferType.SPANNABLE);
    } else {
      holder.userImage.setVisibility(View.GONE);
      holder.messageLayout.setVisibility(View.VISIBLE);
      holder.fail.setVisibility(View.VISIBLE);
      holder.fail.setText(UIUtils.getString(mContext, R.string.text_unknown_message_type));
      // With an empty body the unknown-type text appears both as the message and as the fail
      // label.
      if (StringUtils.isEmpty(model.body)) {
        holder.message.setText(UIUtils.getString(mContext, R.string.text_unknown_message_type));
      } else {
        holder.message
            .setText(ExpressionUtils.unicodeToImage(mContext, holder.message, model.body),
                TextView.BufferType.SPANNABLE);
      }
    }
  }

  private void bindSendHolder(SendMessageHolder holder, int position) {
    final ChatMessageModel model = mData.get(position);
    // The bubble is capped at the screen width minus 152dp; e.g. a 1080px screen where dp2px gives
    // 456px for 152dp leaves 624px.
    holder.message.setMaxWidth(UIUtils.getScreenWidth(mContext) - UIUtils.dp2px(mContext, 152));
    holder.userPhoto.setImageResource(R.drawable.default_placehold_image_150);
    GlideUtil.getInstance(mContext).setImageUrl(model.imageUrl)
        .setScaleType(BitmapServerUtil.Scale.C_100_100)
        .addListener(new GlideUtil.Callback() {
          @Override
          public void onResourceReady(Bitmap bitmap, String url) {
            if (url.equals(model.imageUrl)) {
              holder.userPhoto.setImageBitmap(bitmap);
            }
          }

          @Override
          public void onLoadFailed() {

          }
        })
        .download();
    // Each status branch sets the visibility of fail, sendFail and loading. Send-failed and
    // not-friends show the error icon with their own text, sending shows only the spinner, and
    // every other status hides all three.
    if (model.type == ChatMessageModel.MESSAGE_TYPE_SEND_FAIL
        || model.type == ChatMessageModel.MESSAGE_TYPE_NOT_FRIENDS) {
      holder.sendFail.setVisibility(View.VISIBLE);
      holder.loading.setVisibility(View.GONE);
      holder.fail.setVisibility(View.VISIBLE);
      if (model.type == ChatMessageModel.MESSAGE_TYPE_SEND_FAIL) {
        holder.fail.setText(UIUtils.getString(mContext, R.string.text_send_retry));
      } else {
        holder.fail.setText(UIUtils.getString(mContext, R.string.text_not_friend));
      }

      // The click captures this row's model, so a retry resends exactly the message that was bound
      // here.
      holder.sendFail.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (onListListener != null) {
            onListListener.retrySend(model);
          }

        }
      });
    } else if (model.type == ChatMessageModel.MESSAGE_TYPE_SEND_ING) {
      holder.fail.setVisibility(View.GONE);
      holder.sendFail.setVisibility(View.GONE);
      holder.loading.setVisibility(View.VISIBLE);

      if (animation == null) {
        // The pivot is 0.5 of the view's own width and height, so the icon spins about its centre:
        // one full turn per 1500 ms at constant speed (linear interpolator), repeating forever.
        animation = new RotateAnimation(0f, 360f,
            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator lin = new LinearInterpolator();
        animation.setInterpolator(lin);
        animation.setDuration(1500);// 设置动画持续时间
        animation.setRepeatCount(Animation.INFINITE);// 设置重复次数
        animation.setFillAfter(true);
      }

      // Started on every bind of a sending row, so a recycled holder's spinner restarts with the
      // shared animation.
      holder.loading.startAnimation(animation);

    } else {
      holder.fail.setVisibility(View.GONE);
      holder.sendFail.setVisibility(View.GONE);
      holder.loading.setVisibility(View.GONE);
    }

    if (onListListener != null) {
      holder.userPhoto.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // On a sent row the avatar belongs to the local user, so it opens the user's own page
          // rather than the other party's.
          onListListener.openMyPage();
        }
      });
    }

    // Image messages prefer a local bigPhoto, decoded inline during bind, and fall back to
    // downloading the body URL. photoUrl records which source was used so a tap opens the same
    // one. If both are empty the placeholder stays and the tap passes an empty string.
    if (model.msgType == FireBaseMessage.MESSAGE_TYPE_IMAGE) {
      holder.imageLayout.setVisibility(View.VISIBLE);
      holder.sendInfo.setVisibility(View.GONE);
      holder.image.setVisibility(View.VISIBLE);
      holder.iconRight.setVisibility(View.GONE);
      Bitmap bitmap;
      holder.image.setImageResource(R.drawable.defalut_placehold_image_432);
      // Tagged with the body URL so the Glide callback can confirm this view still wants that URL
      // after recycling.
      holder.image.setTag(R.id.iv_image, model.body);
      String photoUrl = "";
      if (!StringUtils.isEmpty(model.bigPhoto)) {
        photoUrl = model.bigPhoto;
        bitmap = BitmapUtils.getBitmap(model.bigPhoto, 300, 300);
        holder.image.setImageBitmap(bitmap);
      } else if (!StringUtils.isEmpty(model.body)) {
        photoUrl = model.body;
        GlideUtil.getInstance(mContext).setImageUrl(model.body)
            .setScaleType(BitmapServerUtil.Scale.C_300_300)
            .addListener(new GlideUtil.Callback() {

              @Override
              public void onResourceReady(Bitmap bitmap, String url) {
                if (url.equals(holder.image.getTag(R.id.iv_image))) {
                  holder.image.setImageBitmap(bitmap);
                }
              }

              @Override
              public void onLoadFailed() {
                holder.image.setImageResource(R.drawable.backgroud_download_image_fail);
              }
            })
            .download();
      }

      if (onListListener != null) {
        // A final copy is needed because photoUrl is reassigned above, and the anonymous listener
        // can capture only effectively final locals.
        final String finalPhotoUrl = photoUrl;
        holder.image.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            onListListener.openBigPhoto(finalPhotoUrl);
          }
        });
      }

      // The dark cover is drawn over the photo only while the message is still sending.
      holder.image.setHasCovered(model.type == ChatMessageModel.MESSAGE_TYPE_SEND_ING);
    } else if (model.msgType == FireBaseMessage.MESSAGE_TYPE_CHAT) {
      holder.imageLayout.setVisibility(View.GONE);
      holder.image.setVisibility(View.GONE);
      holder.sendInfo.setVisibility(View.VISIBLE);
      holder.iconRight.setVisibility(View.VISIBLE);
      holder.message.setVisibility(View.VISIBLE);
      holder.message
          .setText(ExpressionUtils.unicodeToImage(mContext, holder.message, model.body),
              TextView.BufferType.SPANNABLE);
      // Returning false leaves the long press unconsumed, so the default long-click handling still
      // runs after text selection is enabled.
      holder.message.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
          holder.message.setSelectAllOnFocus(true);
          holder.message.setSelected(true);
          return false;
        }
      });

    } else {
      // Unknown message types show their body text if there is one, otherwise the unknown-type
      // label, and always show the fail label beneath it.
      holder.imageLayout.setVisibility(View.GONE);
      holder.image.setVisibility(View.GONE);
      holder.loading.setVisibility(View.GONE);
      holder.message.setVisibility(View.VISIBLE);
      if (StringUtils.isEmpty(model.body)) {
        holder.message.setText(UIUtils.getString(mContext, R.string.text_unknown_message_type));
      } else {
        holder.message
            .setText(ExpressionUtils.unicodeToImage(mContext, holder.message, model.body),
                TextView.BufferType.SPANNABLE);
      }

      holder.fail.setText(UIUtils.getString(mContext, R.string.text_unknown_message_type));
      holder.fail.setVisibility(View.VISIBLE);
    }
  }

  private void bindIntroduceHolder(IntroduceHolder holder, int position) {
    final ChatMessageModel model = mData.get(position);
    // The card image falls back to the avatar URL when there is no bigPhoto, so the same URL may
    // load into both views.
    String bigPhoto = model.bigPhoto;
    if (StringUtils.isEmpty(bigPhoto)) {
      bigPhoto = model.imageUrl;
    }
    holder.userImage.setImageResource(R.drawable.defalut_placehold_image_432);
    final String photoUrl = bigPhoto;
    // Unlike the other loads, this one sets no scale type.
    GlideUtil.getInstance(mContext).setImageUrl(bigPhoto)
        .addListener(new GlideUtil.Callback() {

          @Override
          public void onResourceReady(Bitmap bitmap, String url) {
            if (url.equals(photoUrl)) {
              holder.userImage.setImageBitmap(bitmap);
            }
          }

          @Override
          public void onLoadFailed() {
            holder.userImage.setImageResource(R.drawable.backgroud_download_image_fail);
          }
        })
        .download();
    holder.userPhoto.setImageResource(R.drawable.default_placehold_image_150);
    GlideUtil.getInstance(mContext).setImageUrl(model.imageUrl)
        .setScaleType(BitmapServerUtil.Scale.C_100_100)
        .addListener(new GlideUtil.Callback() {
          @Override
          public void onResourceReady(Bitmap bitmap, String url) {
            if (url.equals(model.imageUrl)) {
              holder.userPhoto.setImageBitmap(bitmap);
            }
          }

          @Override
          public void onLoadFailed() {

          }
        })
        .download();

    // Both the avatar and the card image open the other user's page.
    if (onListListener != null) {
      holder.userPhoto.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          onListListener.openOtherPage();
        }
      });
      holder.userImage.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          onListListener.openOtherPage();
        }
      });
    }
    holder.introduce.setText(ExpressionUtils.unicodeToImage(mContext, holder.introduce, model.body),
        TextView.BufferType.SPANNABLE);
    holder.introduce.setVisibility(View.VISIBLE);

    if (mIsSuperLikeUser) {
      holder.superLike.setVisibility(View.VISIBLE);
    } else {
      holder.superLike.setVisibility(View.INVISIBLE);
    }
  }

  private void bindDefaultHolder(TimeHolder holder, int position) {
    final ChatMessageModel model = mData.get(position);
    // An empty body hides the label entirely, so the time row shows no text.
    if (StringUtils.isEmpty(model.body)) {
      holder.time.setVisibility(View.GONE);
    } else {
      holder.time.setText(model.body);
      holder.time.setVisibility(View.VISIBLE);
    }
  }

  public void setData(List<ChatMessageModel> data) {
    // Replaces the whole list and rebinds everything visible; no item-level change animations run.
    mData = data;
    notifyDataSetChanged();
  }

  public void setOnOPenPageListener(OnListListener listener) {
    onListListener = listener;
  }

  public void setUserStatus(boolean isSuperLikeUser) {
    // Does not rebind anything itself; the badge updates when rows are next bound, for example
    // after setData.
    mIsSuperLikeUser = isSuperLikeUser;
  }

  /**
   * Each holder looks up its views once, in its constructor, and every later bind reuses those
   * references.
   */
  public static class TimeHolder extends RecyclerView.ViewHolder {

    TextView time;

    public TimeHolder(View v) {
      super(v);
      time = v.findViewById(R.id.tv_time);
    }
  }

  public static class IntroduceHolder extends RecyclerView.ViewHolder {

    RoundImageView userPhoto;
    ImageView superLike;
    ImageView userImage;
    TextView introduce;

    public IntroduceHolder(View v) {
      super(v);
      userPhoto = v.findViewById(R.id.riv_image_user_photo);
      superLike = v.findViewById(R.id.iv_super_like);
      userImage = v.findViewById(R.id.iv_user_image);
      introduce = v.findViewById(R.id.tv_introduce);
    }
  }

  /**
   * View ids belong to each layout: here iv_user_image is the sender's avatar, whereas in the
   * receive and introduce layouts it is the photo.
   */
  public static class SendMessageHolder extends RecyclerView.ViewHolder {

    RoundCornerImageView image;
    TextView message;
    RoundImageView userPhoto;
    FrameLayout sendInfo;
    ImageView iconRight;
    ImageView sendFail;
    ImageView loading;
    TextView fail;
    FrameLayout imageLayout;

    public SendMessageHolder(View v) {
      super(v);
      image = v.findViewById(R.id.iv_image);
      message = v.findViewById(R.id.tv_message);
      userPhoto = v.findViewById(R.id.iv_user_image);
      sendInfo = v.findViewById(R.id.fl_send_info);
      iconRight = v.findViewById(R.id.iv_icon_right);
      sendFail = v.findViewById(R.id.iv_send_fail);
      loading = v.findViewById(R.id.iv_loading);
      fail = v.findViewById(R.id.tv_fail);
      imageLayout = v.findViewById(R.id.fl_image);
    }
  }

  public static class ReceiveMessageHolder extends RecyclerView.ViewHolder {

    LinearLayout messageLayout;
    TextView message;
    RoundCornerImageView userImage;
    TextView fail;
    RoundImageView userPhoto;
    ImageView superLike;


    public ReceiveMessageHolder(View v) {
      super(v);
      messageLayout = v.findViewById(R.id.ll_message);
      message = v.findViewById(R.id.tv_message);
      userImage = v.findViewById(R.id.iv_user_image);
      fail = v.findViewById(R.id.tv_fail);
      userPhoto = v.findViewById(R.id.riv_image_user_photo);
      superLike = v.findViewById(R.id.iv_super_like);
    }
  }
}
