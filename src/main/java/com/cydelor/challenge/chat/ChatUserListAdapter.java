/*
 * Copies the given chats into its own list and binds each row from one MatchUser. Photos load
 * asynchronously through loadPhoto, which MatchUserListAdapter also uses, and a view tag keeps a
 * recycled row from showing a stale image. Clicks and long presses report the holder's current
 * position. A touch listener first stores where the finger went down, so that a long press can
 * pass that point on.
 */
package com.cydelor.challenge.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydelor.challenge.R;
import com.cydelor.challenge.base.OnItemClickListener;
import com.cydelor.challenge.base.OnItemLongClickListener;
import com.cydelor.challenge.server.model.MatchUser;
import com.cydelor.challenge.utils.CacheUtil;
import com.cydelor.common.push.im.emoji.ExpressionUtils;
import com.cydelor.common.push.im.ui.RoundImageView;
import com.cydelor.common.utils.glide.GlideUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The chats of the chat list: photo, name, the last message with its time, a mark on an unread
 * chat and on a pinned one. A long press reports the point pressed, where the row's menu opens.
 */
public class ChatUserListAdapter extends RecyclerView.Adapter<ChatUserListAdapter.ChatHolder> {

    /**
     * Owned copy of the data. setData replaces it wholesale, so later changes to the caller's list
     * show only after setData is called again.
     */
    private final List<MatchUser> mList = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;

    public ChatUserListAdapter(List<MatchUser> list) {
        setData(list);
    }

    public void setData(List<MatchUser> list) {
        mList.clear();
        if (list != null) {
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
    }

    @Override
    public ChatHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChatHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_user, parent, false));
    }

    @Override
    public void onBindViewHolder(final ChatHolder holder, int position) {
        MatchUser user = mList.get(position);
        // Resets to the placeholder first, since a recycled holder would otherwise show the
        // previous user's photo until the new one arrives.
        holder.photo.setImageResource(R.drawable.placehold_image_720);
        loadPhoto(holder.itemView.getContext(), user.getHeadImageUrl(), holder.photo);
        holder.name.setText(user.userName);
        MatchUser.LastMessage last = user.recentMsg;
        // A missing, null or empty last message shows the say-hello text. A non-empty one goes
        // through ExpressionUtils.unicodeToImage before display.
        if (last != null && last.msg != null && last.msg.length() > 0) {
            holder.message.setText(ExpressionUtils.unicodeToImage(holder.itemView.getContext(), holder.message, last.msg));
        } else {
            holder.message.setText(R.string.text_say_hello);
        }
        // Prefers the last message's time and falls back to the chat's own createTime. For
        // example, last.createTime 0 with user.createTime 1500 gives 1500; if both are 0, the time
        // field is blank.
        long time = last != null && last.createTime > 0 ? last.createTime : user.createTime;
        holder.time.setText(time > 0 ? CacheUtil.getTimeDes(holder.itemView.getContext(), time) : "");
        holder.newMark.setVisibility(last != null && last.isNew ? View.VISIBLE : View.GONE);
        holder.topMark.setVisibility(user.isTop == 1 ? View.VISIBLE : View.GONE);

        // Listeners are set again on every bind and read the position and the listener fields only
        // when fired. They therefore stay correct after rows move, and they pick up a listener
        // that was set later.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onClick(holder.getAdapterPosition());
                }
            }
        });
        holder.itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN is recorded. Returning false leaves the event to the normal
                // click and long-press handling, which reads these coordinates.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    holder.touchX = event.getRawX();
                    holder.touchY = event.getRawY();
                }
                return false;
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mOnItemLongClickListener != null) {
                    mOnItemLongClickListener.onClick(holder.getAdapterPosition(), holder.touchX, holder.touchY);
                    // Returning true consumes the long press, so no normal click follows it.
                    // Without a listener, false lets the press fall through.
                    return true;
                }
                return false;
            }
        });
    }

    /** Loads a user's photo into a row's image view, unless the row shows another user by then. */
    static void loadPhoto(Context context, final String url, final ImageView view) {
        // The tag is set even for an empty url. A pending load for the previous user of this view
        // then no longer matches its tag and is dropped.
        view.setTag(url);
        if (url == null || url.length() == 0) {
            return;
        }
        GlideUtil.getInstance(context).setImageUrl(url).addListener(new GlideUtil.Callback() {
            @Override
            public void onResourceReady(Bitmap bitmap, String imageUrl) {
                if (url.equals(view.getTag())) {
                    view.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onLoadFailed() {
            }
        }).download();
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    static class ChatHolder extends RecyclerView.ViewHolder {
        final RoundImageView photo;
        final TextView name;
        final TextView message;
        final TextView time;
        final View newMark;
        final View topMark;
        /**
         * Raw screen coordinates of the last touch down on this row, kept per holder for the
         * long-click listener.
         */
        float touchX;
        float touchY;

        ChatHolder(View itemView) {
            super(itemView);
            photo = (RoundImageView) itemView.findViewById(R.id.riv_user_photo);
            name = (TextView) itemView.findViewById(R.id.tv_user_name);
            message = (TextView) itemView.findViewById(R.id.tv_last_message);
            time = (TextView) itemView.findViewById(R.id.tv_time);
            newMark = itemView.findViewById(R.id.iv_new_message);
            topMark = itemView.findViewById(R.id.iv_top);
        }
    }
}
