/*
 * Binds a list of event items to event cards in a RecyclerView. Each card gets a title, a "NEW!"
 * marker and a click count from EventListSharedPreferences, plus a cover image that ThumbCacher
 * loads asynchronously. The action button on a card becomes clickable only after its cover bitmap
 * arrives. A click clears the marker, opens the event, and starts a GetEventClickThread whose
 * count is posted back through mHandler to update both the stored and the shown value.
 * updateEventList must supply the list before the RecyclerView lays out, because getItemCount and
 * binding read mEventItems directly.
 */
package com.melmemex.event;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvemex.facecam.R;
import com.evvemex.facecam.route.Router;
import com.melmemex.event.eventlist.EventItem;
import com.melmemex.event.eventlist.EventListSharedPreferences;
import com.melmemex.event.eventlist.GetEventClickThread;
import com.melmemex.onevent.OnEvent_2_22;
import com.melmemex.util.DensityUtil;
import com.cydelor.fresbo.thumb.ThumbCacher;

import java.util.List;
import java.util.Random;

public class EventRecyViewAdapter extends RecyclerView.Adapter {
    private static final String TAG = "EventRecyViewAdapter";
    /**
     * Set by challengeActivityShow and never reset, so the banner-show event is reported at most
     * once per adapter, however often type-1 cards are rebound.
     */
    private boolean isChallengeActivityShow = false;//挑战赛是否已显示过埋点
    /**
     * Stays null until updateEventList is called. The adapter holds the caller's list itself, not
     * a copy.
     */
    private List<EventItem> mEventItems;
    /**
     * onBindViewHolder picks a cover background from this array at random on every bind, so a
     * recycled card may change colour when it is rebound.
     */
    private int[] mColorArray ={Color.parseColor("#d0e8da"),Color.parseColor("#92d8d0")
            ,Color.parseColor("#e4bf88"),Color.parseColor("#f9d9a6")
            ,Color.parseColor("#fccbc6"),Color.parseColor("#bdcee0")};//颜色数组，展示活动卡片背景
    /**
     * Created in the constructor, so it posts to the looper of the thread that builds the adapter.
     */
    private Handler mHandler;//用于在主线程更新点击数
    private Activity mActivity;
    /**
     * Passed to every ViewHolder, where "ar" switches the action button to a fixed width.
     */
    private String mLanguage;//当前语言
    private EventListSharedPreferences mSharedPreferences;//用于存储活动列表数据

    /**
     * Replaced on every click, so only the thread started by the latest click is referenced here.
     */
    private GetEventClickThread mGetEventClickThread;//获取活动点击次数的线程

    public EventRecyViewAdapter(Activity activity){
        mActivity = activity;
        // Reads the language once. A later locale change is not picked up by this adapter
        // instance.
        mLanguage = activity.getResources().getConfiguration().locale.getLanguage();
        mSharedPreferences =new EventListSharedPreferences(mActivity.getApplicationContext());
        mHandler = new Handler();
        Log.v(TAG,mLanguage);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false because RecyclerView attaches the item view itself.
        View view = LayoutInflater.from(mActivity).inflate(R.layout.event_item,parent,false);
        return new ViewHolder(view,mActivity,mLanguage);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only ever creates this ViewHolder type.
        final ViewHolder viewHolder = (ViewHolder)holder;
        viewHolder.coverImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        int colorIndex = position;
        while(colorIndex > mColorArray.length){
            colorIndex -= mColorArray.length;
        }

        // The cover spans the full screen width at half that height. For example, a 1080 px wide
        // screen gives a 1080 x 540 cover.
        int screenWidth = ((WindowManager)mActivity.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getWidth(); //屏幕宽度
        ViewGroup.LayoutParams params = viewHolder.coverImage.getLayoutParams();
        params.width = screenWidth;
        params.height = screenWidth/2;

        //随机产生数据，显示处背景颜色
        Random random = new Random();
        int randNum = random.nextInt(5);
        viewHolder.coverImage.setBackgroundColor(mColorArray[randNum]);
        viewHolder.coverImage.setScaleType(ImageView.ScaleType.FIT_XY);
        // Resets the button to its default look before the new load. Otherwise a recycled holder
        // would keep the previous item's enabled state until this item's bitmap arrives.
        viewHolder.actionButton.setBackgroundResource(R.drawable.shape_event_action_def);
        viewHolder.actionButton.setOnClickListener(null);//清除点击事件，防止状态错乱
        // Reports the challenge banner view the first time a type-1 item is bound.
        challengeActivityShow(position);
        viewHolder.coverImage.setImageDrawable(null);
        // A fresh token is stored in the cover's tag. A late bitmap meant for an earlier binding
        // of this recycled holder fails the tag check in the callback and is dropped.
        final Object loadToken = new Object();
        viewHolder.coverImage.setTag(loadToken);


        // The load is keyed by the item's original icon URI. The listener may run after the holder
        // has been rebound or the list has changed, hence the checks that follow.
        ThumbCacher.getInstance().getBitmap(mActivity.getApplicationContext(), mEventItems.get(position).getActIconOriginalUri(),
                new ThumbCacher.OnLoadResThumbListener() {
                    @Override
                    public void onLoadResThumb(final Bitmap bmp) {
                        // Applies the bitmap only if position is still within the list, the
                        // activity is not finishing, and the holder is still bound to this load.
                        if (mEventItems != null && mEventItems.size() > 0
                                && position < mEventItems.size() && !mActivity.isFinishing()
                                && viewHolder.coverImage.getTag() == loadToken) {
                            viewHolder.coverImage.setImageBitmap(bmp);
                            // Enables the card only once its image is visible, so a card cannot be
                            // opened while it still shows a bare colour.
                            updateStatus();
                        }
                    }

                    // Switches the button to its normal drawable and wires both the button and the
                    // cover to the same click action.
                    private void updateStatus() {
                        viewHolder.actionButton.setBackgroundResource(R.drawable.shape_event_action_normal);
                        viewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Shows the pressed drawable as click feedback and restores the
                                // normal drawable 50 ms later.
                                viewHolder.actionButton.setBackgroundResource(R.drawable.shape_event_action_pressed);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        viewHolder.actionButton.setBackgroundResource(R.drawable.shape_event_action_normal);
                                    }
                                },50);

                                // The marker is keyed by title. Clearing the stored value keeps
                                // the marker gone on later binds, and items that share a title
                                // share one marker.
                                if(mSharedPreferences.getItemNewString(mEventItems.get(position).getActTitle()).equals("NEW!"))
                                {
                                    mSharedPreferences.putString(mEventItems.get(position).getActTitle(),"");
                                    viewHolder.hoticon.setText("");
                                }
                                openActivity(position);
                                // The anonymous subclass routes a successful count through
                                // mHandler, so the views and preferences are updated on that
                                // handler's thread.
                                mGetEventClickThread = new GetEventClickThread(mActivity.getApplicationContext()){
                                    @Override
                                    public void eventClickSucceed(final int clickCount){
                                        super.eventClickSucceed(clickCount);
                                        if(mHandler != null){
                                            mHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Re-checks that position is still in range. A count
                                                    // of zero leaves both the stored and the shown value
                                                    // untouched.
                                                    if (mEventItems != null && mEventItems.size() > position
                                                           && clickCount != 0 && viewHolder.viewCount != null) {
                                                        // Persists the count under title + "clickNum", the
                                                        // same key onBindViewHolder reads back. A reload
                                                        // therefore still shows at least this count.
                                                        mSharedPreferences.putInt(mEventItems.get(position).getActTitle() + "clickNum", clickCount);
                                                        mEventItems.get(position).setClicks(clickCount);
                                                        viewHolder.viewCount.setText("" + clickCount);
                                                    }
                                                }
                                            });
                                        }

                                    }
                                    @Override
                                    public void eventClickFailed(){
                                        super.eventClickFailed();
                                    }
                                };
                                // The request is identified by the item's actId, while the stored
                                // count is keyed by title.
                                mGetEventClickThread.start(mEventItems.get(position).getActId());
                            }
                        });

                        // A tap on the cover reuses the button's handler, so both paths give the
                        // same feedback, marker clearing, navigation and count request.
                        viewHolder.coverImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                viewHolder.actionButton.callOnClick();
                            }
                        });
                    }
                });

        String str = mEventItems.get(position).getActTitle();
        viewHolder.title.setText(str);//设置标题

        //设置活动持续时间
        viewHolder.time.setText("06.06-06.18");

        //设置NEW key
        String keyNameStr = mEventItems.get(position).getActTitle();
        // Shows whatever marker text is stored for this title. Once a click has cleared it, this
        // is the empty value written by the click handler.
        String newstr = mSharedPreferences.getItemNewString(keyNameStr);
        viewHolder.hoticon.setText(newstr);

        //取出浏览量数据
        viewHolder.viewCountLayout.setVisibility(View.VISIBLE);
        // Displays the larger of the stored and the item's click counts. For example, stored 120
        // and item 95 show 120, while stored 80 and item 95 show 95.
        int saveClick =  mSharedPreferences.getInt(mEventItems.get(position).getActTitle() +"clickNum");
        int getClick = mEventItems.get(position).getClicks();
        if (saveClick>getClick){
            getClick = saveClick;
        }
        viewHolder.viewCount.setText(""+getClick);
    }
    @Override
    public int getItemCount() {
        return mEventItems.size();
    }

    /**
     * Logs every item, replaces the list reference and redraws all rows. There is no per-item
     * diffing.
     */
    public void updateEventList(List<EventItem> eventList){
        Log.v(TAG,"updateEventList:" + eventList.size());
        for(EventItem item:eventList){
            Log.v(TAG,item.toString());
        }
        mEventItems  = eventList;
        notifyDataSetChanged();
    }

    /**
     * Clears the list in place. Because the adapter holds the caller's list, that list is emptied
     * too, and no change notification is sent.
     */
    public void destory(){
        if(mEventItems != null){
            mEventItems.clear();
        }
    }

    /**
     * Caches the card's child views once per inflated item, so binding does no view lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public boolean loaded = false;
        public TextView title;
        public TextView time;
        public TextView hoticon;
        public TextView viewCount;
        public RelativeLayout viewCountLayout;
        public ImageView coverImage;
        public View line;
        public RelativeLayout actionButton;
        public RelativeLayout actionRelative;
        public ViewHolder(View itemView,final Activity activity,String language) {
            super(itemView);
            title = itemView.findViewById(R.id.event_title);
            time = itemView.findViewById(R.id.event_time);
            hoticon = itemView.findViewById(R.id.event_hoticon);
            viewCount = itemView.findViewById(R.id.event_view_count);
            viewCountLayout = itemView.findViewById(R.id.event_view_ll);
            coverImage = itemView.findViewById(R.id.event_cover_image);
            line = itemView.findViewById(R.id.event_color_line);
            actionButton = itemView.findViewById(R.id.event_action_relativelayout);
            // For Arabic ("ar"), the action button's width is fixed at 50 dp, converted to pixels
            // for this activity's density.
            if(language.equals("ar")){
                android.view.ViewGroup.LayoutParams resultBtnLayoutParams = actionButton.getLayoutParams();
                resultBtnLayoutParams.width = DensityUtil.dip2px(activity, 50f);
            }
            actionRelative = itemView.findViewById(R.id.event_action_relative);
        }

    }

    /**
     * Type 1 routes to the "bcthomepage" page and reports a banner click. Any other type opens
     * EventWebViewActivity with the item's URL and title, using request code 1.
     */
    private void openActivity(int position){
        if(mEventItems.get(position).getActType() == 1){
            Router.getInstance().build("bcthomepage").exec(mActivity);
            OnEvent_2_22.onEvent(mActivity.getApplicationContext(),"challengeActivity_banner_click");
        } else {
            Intent intent = new Intent(mActivity, EventWebViewActivity.class);
            intent.putExtra(EventWebViewActivity.EXTRA_KEY_WEB_URL, mEventItems.get(position).getActUrl());
            intent.putExtra(EventWebViewActivity.EXTRA_KEY_EVENT_NAME, mEventItems.get(position).getActTitle());
            mActivity.startActivityForResult(intent, 1);
        }
    }

    /**
     * Only type-1 items report the show event, and only while isChallengeActivityShow is still
     * false.
     */
    private void challengeActivityShow(int position){
        if(mEventItems.get(position).getActType() == 1 && !isChallengeActivityShow){
            OnEvent_2_22.onEvent(mActivity.getApplicationContext(),
                    "challengeActivity_banner_show");
            isChallengeActivityShow = true;
        }
    }

}
