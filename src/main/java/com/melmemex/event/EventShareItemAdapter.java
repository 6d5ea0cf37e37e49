/*
 * Supplies icons for a list of share targets. Each name in the array is looked up in mResMap to
 * get the selector drawable for Facebook, Messenger, WhatsApp or "more". Names that are null or
 * have no mapping produce a row that keeps the layout's own image.
 */
package com.melmemex.event;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evvemex.facecam.R;

import java.util.HashMap;
import java.util.Map;

public class EventShareItemAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Keyed by ShareWebUtil name constants, so entries in mShareList must use exactly those
     * strings to get an icon.
     */
    private Map<String,Integer> mResMap = new HashMap<>();
    private String[] mShareList;
    public EventShareItemAdapter(Context context,String[] shares){
        mContext = context;
        mShareList = shares;
        mResMap.put(ShareWebUtil.FACEBOOK,R.drawable.event_share_fb_selector);
        mResMap.put(ShareWebUtil.MESSENAGER,R.drawable.event_share_messenger_selector);
        mResMap.put(ShareWebUtil.WHATSAPP,R.drawable.event_share_wp_selector);
        mResMap.put(ShareWebUtil.MORE,R.drawable.event_share_more_selector);
    }
    @Override
    public int getCount() {
        // A null array gives zero rows instead of failing.
        return mShareList == null ? 0 : mShareList.length;
    }

    @Override
    public Object getItem(int i) {
        // Items have no backing objects, so callers must work from the position and mShareList.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Inflates a new view on every call and does not reuse the recycled view argument.
        view = LayoutInflater.from(mContext).inflate(R.layout.share_web_item_view,null);
        ImageView imageView = (ImageView)view.findViewById(R.id.share_item_image);
        if(mShareList != null && mShareList[i] != null){
            if(mResMap .get(mShareList[i]) != null)
                imageView.setImageResource(mResMap.get(mShareList[i]));
        }

        return view;
    }
}
