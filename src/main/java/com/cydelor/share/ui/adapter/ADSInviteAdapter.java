/*
 * Builds a two-row RecyclerView list that invites the user to follow a Facebook page and an
 * Instagram page. onCreateViewHolder picks which row to build from a per-instance counter that
 * walks the static type array. Each builder inflates the shared invite layout, fills its texts and
 * icon, and wires a click handler. onBindViewHolder does nothing, so a row's content is fixed when
 * its holder is created. A click records a stat event, opens the page through JumpUrlUtil and
 * flashes the action colours through pressStat; it sends a second event only if mFromActivity,
 * read at click time, equals ShareOverlayView.FROM_COLLAGE_ACTIVITY.
 */
package com.cydelor.share.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.share.widget.LikeView;
import com.melmemex.onevent.OnEvent_2_17;
import com.melmemex.stat.StatApi;
import com.melmemex.util.JumpUrlUtil;
import com.cydelor.share.R;
import com.cydelor.share.ui.widget.ShareOverlayView;

import java.util.HashMap;

public class ADSInviteAdapter extends RecyclerView.Adapter {

    /**
     * Row kinds in creation order, matched against FACEBOOK and INSTAGRAM; its length is also the
     * item count. Being static, it is shared by every adapter instance.
     */
    private static int[] type = {1, 2};

    private static final int FACEBOOK = 1;
    private static final int INSTAGRAM = 2;

    private Context mContext;
    private RecyclerView mRecyclerView;

    // Index into type for the next created view holder, cycles through the array
    private int mNum = 0;

    /**
     * Stays -1 until setFromActivity is called. Only FROM_COLLAGE_ACTIVITY makes the click handlers
     * send the extra collage invite event.
     */
    private int mFromActivity = -1;

    public ADSInviteAdapter(Context context, RecyclerView recyclerView) {
        mContext = context;
        mRecyclerView = recyclerView;
    }

    public void setFromActivity(int id) {
        mFromActivity = id;
    }

    /**
     * viewType is ignored: the row built depends only on mNum, which advances after each call and
     * wraps to 0 after the last index. With type {1, 2}, the first call builds Facebook and sets
     * mNum to 1, and the second builds Instagram and resets mNum to 0. A third call would build
     * Facebook again, so a holder's content follows creation order rather than adapter position. A
     * value matching neither constant leaves the holder null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder mViewHolder = null;
        Log.v("ADSInviteAdapter", mNum + "#" + type[mNum]);
        switch (type[mNum]){
            case FACEBOOK:
                mViewHolder = inviteFacebook(parent);
                break;
            case INSTAGRAM:
                mViewHolder = inviteInstagram(parent);
                break;
            default:
                break;
        }
        if (mNum < type.length - 1) {
            mNum ++;
        } else {
            mNum = 0;
        }
        return mViewHolder;
    }

    /**
     * Left empty because each holder's views are filled and wired in onCreateViewHolder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return type.length;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{
        public ViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Inflates the invite layout without a parent, shows the action text and arrow, and fills in
     * the Instagram strings and icon.
     */
    private ViewHolder inviteInstagram(ViewGroup parent) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.invite, null);
        ViewHolder holder = new ViewHolder(view);

        TextView title = (TextView)view.findViewById(R.id.invite_title);
        ImageView icon = (ImageView)view.findViewById(R.id.invite_icon);
        TextView desc = (TextView)view.findViewById(R.id.invite_description);
        TextView action = (TextView)view.findViewById(R.id.invite_action);
        action.setVisibility(View.VISIBLE);

        ImageView arrow = (ImageView)view.findViewById(R.id.invite_action_go);
        arrow.setVisibility(View.VISIBLE);

        title.setText(mContext.getResources().getString(R.string.follow_us_on_instagram));
        icon.setImageResource(R.drawable.instagram_63);
        desc.setText(mContext.getResources().getString(R.string.support_us_on_instagram));
        action.setText(mContext.getResources().getString(R.string.invite_on_instagram));
        action.setTextColor(Color.parseColor("#ef758c"));

        // The overlay contains the action text, arrow and like view, which is why the click
        // handler and the like-view lookup search inside it.
        final LinearLayout overlay = (LinearLayout)view.findViewById(R.id.overlay_invite);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)overlay.getLayoutParams();
        // Stretches the overlay to the RecyclerView's current width, which is 0 if the
        // RecyclerView has not been laid out yet.
        lp.width = parent.getWidth();
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> map = new HashMap<>();
                map.put("ADSInvite_event", "INSTAGRAM");
                StatApi.onEvent(mContext, "share_activity", map);
                JumpUrlUtil.jumpToInstagram(mContext, "https://www.instagram.com/_u/demo_brand_page/");
                TextView action = (TextView) overlay.findViewById(R.id.invite_action);
                ImageView arrow = (ImageView) overlay.findViewById(R.id.invite_action_go);
                pressStat(action, arrow);
                if(mFromActivity == ShareOverlayView.FROM_COLLAGE_ACTIVITY)
                {
                    HashMap<String,String> eventMap=new HashMap<String,String>();
                    eventMap.put("Inviteitem","Instagram");
                    OnEvent_2_17.onEvent(mContext,"collage_sharepage_invite",eventMap);
                }
            }
        });;

        // INVISIBLE rather than GONE hides the like view but keeps its space in the layout.
        LikeView likeView = (LikeView)overlay.findViewById(R.id.facebook_likeview);
        likeView.setVisibility(View.INVISIBLE);

        return holder;
    }

    /**
     * Same steps as inviteInstagram, with the Facebook strings, icon, page and event values; a
     * change to the shared layout ids has to be made in both builders.
     */
    private ViewHolder inviteFacebook(ViewGroup parent) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.invite, null);
        ViewHolder holder = new ViewHolder(view);

        TextView title = (TextView)view.findViewById(R.id.invite_title);
        ImageView icon = (ImageView)view.findViewById(R.id.invite_icon);
        TextView desc = (TextView)view.findViewById(R.id.invite_description);
        TextView action = (TextView)view.findViewById(R.id.invite_action);
        action.setVisibility(View.VISIBLE);

        ImageView arrow = (ImageView)view.findViewById(R.id.invite_action_go);
        arrow.setVisibility(View.VISIBLE);

        title.setText(mContext.getResources().getString(R.string.like_us_on_facebook));
        icon.setImageResource(R.drawable.facebook_63);
        desc.setText(mContext.getResources().getString(R.string.support_us_on_facebook));
        action.setText(mContext.getResources().getString(R.string.invite_on_facebook));
        action.setTextColor(Color.parseColor("#ef758c"));

        final LinearLayout overlay = (LinearLayout)view.findViewById(R.id.overlay_invite);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)overlay.getLayoutParams();
        lp.width = parent.getWidth();
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> map = new HashMap();
                map.put("ADSInvite_event", "FACEBOOK");
                StatApi.onEvent(mContext, "share_activity", map);

                JumpUrlUtil.jumpToFacebook(mContext, "https://www.facebook.com/demo.brand.page/");
                TextView action = (TextView) overlay.findViewById(R.id.invite_action);
                ImageView arrow = (ImageView) overlay.findViewById(R.id.invite_action_go);
                pressStat(action, arrow);
                if(mFromActivity == ShareOverlayView.FROM_COLLAGE_ACTIVITY)
                {
                    HashMap<String,String> eventMap=new HashMap<String,String>();
                    eventMap.put("Inviteitem","Facebook");
                    OnEvent_2_17.onEvent(mContext,"collage_sharepage_invite",eventMap);
                }
            }
        });

        LikeView likeView = (LikeView)overlay.findViewById(R.id.facebook_likeview);
        likeView.setVisibility(View.INVISIBLE);

        return holder;
    }

    // Shows the pressed colours briefly, then restores the normal ones
    private void pressStat(final TextView action, final ImageView arrow) {
        // The Handler binds to the calling thread's Looper, which is the main thread when called
        // from a click. The restore therefore runs on that thread 50 ms later and puts back the
        // colour set when the row was built.
        action.setTextColor(Color.parseColor("#ee3356"));
        arrow.setBackgroundResource(R.drawable.share_go_pressed);
        Handler handler=new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                action.setTextColor(Color.parseColor("#ef758c"));
                arrow.setBackgroundResource(R.drawable.share_go_normal);
            }
        }, 50);
    }

}
