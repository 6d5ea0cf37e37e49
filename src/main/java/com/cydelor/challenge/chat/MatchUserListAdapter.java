/*
 * Keeps its own copy of the matches and binds each one into a photo-and-name cell. Photos go
 * through ChatUserListAdapter.loadPhoto, so recycled cells show the right image, and clicks report
 * the cell's current position to the listener.
 */
package com.cydelor.challenge.chat;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydelor.challenge.R;
import com.cydelor.challenge.base.OnItemClickListener;
import com.cydelor.challenge.server.model.MatchUser;
import com.cydelor.common.push.im.ui.RoundImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The row of new matches at the top of the chat list: each match's round photo and name. The
 * placeholder entry (uid ChatListActivity.MATCH_USER_NO_USER) shows as the way to find matches.
 */
public class MatchUserListAdapter extends RecyclerView.Adapter<MatchUserListAdapter.MatchHolder> {

    /**
     * Used both for inflating rows and for loading photos, instead of each parent's context.
     */
    private final Context mContext;
    private final List<MatchUser> mList = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    public MatchUserListAdapter(Context context, List<MatchUser> list) {
        mContext = context;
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

    @Override
    public MatchHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MatchHolder(LayoutInflater.from(mContext).inflate(R.layout.item_chat_match_user, parent, false));
    }

    @Override
    public void onBindViewHolder(final MatchHolder holder, int position) {
        MatchUser user = mList.get(position);
        // Resets to the placeholder first, so a recycled cell does not keep another user's photo.
        holder.photo.setImageResource(R.drawable.placehold_image_720);
        // The constant comes first, so a null uid falls to the else branch instead of throwing.
        if (ChatListActivity.MATCH_USER_NO_USER.equals(user.uid)) {
            // The placeholder entry shows a fixed label and the placeholder image, and no photo is
            // loaded for it.
            holder.name.setText(R.string.text_find_match);
        } else {
            holder.name.setText(user.userName);
            ChatUserListAdapter.loadPhoto(mContext, user.getHeadImageUrl(), holder.photo);
        }
        // Reads the position at click time, so a moved row reports its current index. A row that
        // was already removed reports -1 (RecyclerView.NO_POSITION).
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onClick(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    static class MatchHolder extends RecyclerView.ViewHolder {
        final RoundImageView photo;
        final TextView name;

        MatchHolder(View itemView) {
            super(itemView);
            photo = (RoundImageView) itemView.findViewById(R.id.riv_user_photo);
            name = (TextView) itemView.findViewById(R.id.tv_user_name);
        }
    }
}
