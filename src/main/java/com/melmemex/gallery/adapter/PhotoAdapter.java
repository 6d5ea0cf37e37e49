/*
 * Binds one row's photo list into a nested grid of PhotoView cells. It keeps no mode or selection
 * of its own: every IStyleController method forwards to the controller it was given, so all grids
 * share one Style and one edit list. Creating a holder sets the cell's select or delete look from
 * the current style. Binding loads a thumbnail with Glide and sets long-press, browse and click
 * handlers for that style. User actions leave as EventBus events (BrowseEvent, ModeEvent,
 * PhotoEvent).
 */
package com.melmemex.gallery.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melmemex.gallery.GalleryUtil;
import com.melmemex.gallery.IStyleController;
import com.melmemex.gallery.Style;
import com.melmemex.gallery.messageevent.BrowseEvent;
import com.melmemex.gallery.messageevent.ModeEvent;
import com.melmemex.gallery.messageevent.PhotoEvent;
import com.melmemex.gallery.viewholder.PhotoViewHolder;
import com.melmemex.gallery.widget.PhotoView;
import com.melmemex.onevent.OnEvent_2_61;
import com.melmemex.util.ToastUtil;
import com.cydelor.gallery.R;

import java.lang.ref.WeakReference;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PhotoAdapter extends RecyclerView.Adapter<PhotoViewHolder> implements IStyleController {
    /**
     * Weak so this adapter does not keep the activity alive; each use checks get() for null.
     */
    WeakReference<Activity> activityRef = null;
    /**
     * The caller's list is held by reference and replaced as a whole by updateImg.
     */
    List<GalleryUtil.PhotoInfo> photoList;
    int itemWidth;
    /**
     * Supplies style, edit list and flags for every delegating method below.
     */
    IStyleController styleController = null;

    public PhotoAdapter(Activity context, @NonNull IStyleController styleController, int itemWidth, List<GalleryUtil.PhotoInfo> photoList) {
        this.activityRef = new WeakReference<>(context);
        this.styleController = styleController;
        this.itemWidth = itemWidth;
        this.photoList = photoList;
    }

    /**
     * Called when the outer adapter rebinds a recycled row to other data.
     */
    public void updateImg(List<GalleryUtil.PhotoInfo> photoList) {
        this.photoList = photoList;
        notifyDataSetChanged();
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With no activity this returns null instead of a holder.
        if (activityRef == null || activityRef.get() == null)
            return null;
        View view = LayoutInflater.from(activityRef.get()).inflate(R.layout.gallery_photo_view, parent, false);
        PhotoViewHolder viewHolder = new PhotoViewHolder(view, itemWidth);
        PhotoView photoView = viewHolder.photoView;
        // The cell's look is chosen only here; binding never calls setType, so a holder keeps the
        // look of the style it was created in.
        switch (getStyle()) {
            case SINGLE:
            case EDIT:
            case MULTI:
                photoView.setType(1);                                               //设置选择/取消选择样式
                photoView.setBoundColor(Color.parseColor("#80ffffff"));             //设置边框颜色
                photoView.setCheckedDrawable(activityRef.get().getResources().getDrawable(R.mipmap.check));       //设置选择的drawable
                break;
            case DEL:
                photoView.setType(2);                                               //设置选中删除样式
                photoView.setDelDrawable(activityRef.get().getResources().getDrawable(R.mipmap.delete));          //设置删除的drawable
                break;
            default:
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final PhotoViewHolder holder, int position) {
        // Binding does nothing once the activity is gone.
        if (activityRef == null || activityRef.get() == null || holder == null) {
            return;
        }
        final PhotoView photoView = holder.photoView;
        final GalleryUtil.PhotoInfo photoInfo = photoList.get(position);

        Style style = getStyle();
        // Thumbnail size in pixels, 100 in DEL and 120 otherwise, used for both width and height
        // after the center crop.
        int override = style == Style.DEL ? 100 : 120;
        try {
            Glide.with(activityRef.get())
                    .asBitmap()
                    .load(photoInfo._data)
                    .apply(new RequestOptions()
                            .centerCrop()
                            .override(override, override)
                            .dontAnimate()
                            .placeholder(R.drawable.image_loding_cover))
                    .into(photoView);
        } catch (NullPointerException e) {}

        // Each style sets selection, long press and browse icon explicitly because holders are
        // recycled and keep earlier state.
        switch (style) {
            case SINGLE:
                holder.ivBrowse.setVisibility(enableBrowse() ? View.VISIBLE : View.GONE);
                holder.ivBrowse.setOnClickListener(new View.OnClickListener() {     //单选模式显示并可预览
                    @Override
                    public void onClick(View view) {
                        EventBus.getDefault().post(new BrowseEvent(photoInfo));
                        if (activityRef != null && activityRef.get() != null) {
                            OnEvent_2_61.onEventWithArgs(activityRef.get(), "gallery_item_click", "type", "expand");
                        }
                    }
                });
                photoView.setSelect(false);
                // Off when the controller disables it or the activity was started to pick content.
                if (enableLongClick()) {
                    photoView.setOnLongClickListener(new View.OnLongClickListener() {   //长按进入多选模式
                        @Override
                        public boolean onLongClick(View v) {
                            // The click listener is cleared here; changeMode refreshes the outer
                            // list, and its rebind installs new listeners, with the pressed photo
                            // as the first selection.
                            photoView.setOnClickListener(null);
                            changeMode();
                            if (!containsInEditList(photoInfo)) {
                                addIntoEditList(photoInfo);
                            }
                            // The second flag is true only when the edit list is non-null and
                            // empty.
                            EventBus.getDefault().post(new ModeEvent(isNormalMode(),
                                    getEditList() != null && getEditList().isEmpty()));
                            // Returning true consumes the long press.
                            return true;
                        }
                    });
                }
                break;
            case EDIT:
                // The mark follows the shared edit list, so it stays correct when cells are
                // recycled.
                photoView.setSelect(containsInEditList(photoInfo));
                photoView.setOnLongClickListener(null);
                holder.ivBrowse.setVisibility(View.GONE);
                break;
            case MULTI:
                photoView.setSelect(false);
                photoView.setOnLongClickListener(null);
                holder.ivBrowse.setVisibility(enableBrowse() ? View.VISIBLE : View.GONE);
                holder.ivBrowse.setOnClickListener(new View.OnClickListener() {     //多选模式 显示并可预览
                    @Override
                    public void onClick(View view) {
                        EventBus.getDefault().post(new BrowseEvent(photoInfo));
                    }
                });
                break;
            case DEL:
                holder.ivBrowse.setVisibility(View.GONE);
                // The path is passed to the PhotoView, and long press is off in DEL.
                photoView.setPath(photoInfo._data);
                photoView.setOnLongClickListener(null);
                break;
            default:
                break;
        }

        // The style is read at click time, not at bind time.
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (getStyle()) {
                    case SINGLE:
                        if (activityRef != null && activityRef.get() != null) {
                            OnEvent_2_61.onEventWithArgs(activityRef.get(), "gallery_item_click", "type", "image");
                        }
                        // Only the bounds are decoded, to check that the file is a readable image
                        // without loading its pixels; a width of 0 or less shows a toast instead
                        // of posting.
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        opts.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(photoInfo._data, opts);
                        if (opts.outWidth <= 0) {       //文件格式无效
                            ToastUtil.showShortToast(activityRef.get(), R.string.invalid_file);
                        } else {
                            // Dims the cell to 70% for 500 ms as press feedback; the Handler uses
                            // the looper of the thread running the click, the main thread.
                            photoView.setAlpha(0.7f);
                            EventBus.getDefault().post(new PhotoEvent(Style.SINGLE, photoInfo));
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    photoView.setAlpha(1f);
                                }
                            }, 500);
                        }
                        break;
                    case EDIT:
                        // Toggles the photo in the shared selection, then posts a ModeEvent with
                        // the new empty state.
                        if (!containsInEditList(photoInfo)) {
                            photoView.setSelect(true);
                            addIntoEditList(photoInfo);
                        } else {
                            removeFromEditList(photoInfo);
                            photoView.setSelect(false);
                        }
                        EventBus.getDefault().post(new ModeEvent(isNormalMode(),
                                getEditList() != null && getEditList().isEmpty()));
                        break;
                    case MULTI:
                        EventBus.getDefault().post(new PhotoEvent(Style.MULTI, photoInfo));
                        break;
                    case DEL:
                        EventBus.getDefault().post(new PhotoEvent(Style.DEL, photoInfo));
                        // Refreshes the whole grid after posting the delete request.
                        notifyDataSetChanged();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return photoList.size();
    }

    @Override
    public Style getStyle() {
        return styleController.getStyle();
    }

    @Override
    public boolean changeMode() {
        return styleController.changeMode();
    }

    @Override
    public boolean isNormalMode() {
        return styleController.isNormalMode();
    }

    @Override
    public boolean containsInEditList(GalleryUtil.PhotoInfo photoInfo) {
        return styleController.containsInEditList(photoInfo);
    }

    @Override
    public void addIntoEditList(GalleryUtil.PhotoInfo photoInfo) {
        styleController.addIntoEditList(photoInfo);
    }

    @Override
    public void removeFromEditList(GalleryUtil.PhotoInfo photoInfo) {
        styleController.removeFromEditList(photoInfo);
    }

    @Override
    public List<GalleryUtil.PhotoInfo> getEditList() {
        return styleController.getEditList();
    }

    @Override
    public boolean enableLongClick() {
        // Also off when the activity was started by another app to pick content.
        return styleController.enableLongClick() && !isThirdPartAction();
    }

    @Override
    public boolean enableBrowse() {
        return styleController.enableBrowse();
    }

    /**
     * True when the intent action is ACTION_GET_CONTENT or ACTION_PICK; false with no activity or
     * an empty action.
     */
    public boolean isThirdPartAction() {
        if (activityRef == null || activityRef.get() == null) {
            return false;
        }
        String action = activityRef.get().getIntent().getAction();
        return !TextUtils.isEmpty(action) && (action.equals(Intent.ACTION_GET_CONTENT) || action.equals(Intent.ACTION_PICK));
    }
}
