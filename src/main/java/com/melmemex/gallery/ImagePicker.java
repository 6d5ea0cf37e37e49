/*
 * Opens GalleryActivity with a MetaData extra built from builder options, and passes picked photos
 * back through EventBus. exec registers the builder as a subscriber before starting the activity.
 * Whichever of its two handlers receives the first single photo or photo list calls the callback
 * and unregisters the builder. A further pick needs another exec.
 */
package com.melmemex.gallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @description 图片选择器, 内部隐藏处理了EventBus注册和解注册
 */

public class ImagePicker {

    private static ImagePicker mInstance = new ImagePicker() ;

    public static ImagePicker getInstance(){
        return mInstance ;
    }

    public enum Type{
        single ,multi , multibtm
    }

    public interface ImagePickerCallBack {
        void onPhotoAttached(GalleryUtil.PhotoInfo photoOuts);

        void onPhotosAttached(List<GalleryUtil.PhotoInfo> photoOuts);
    }


    /**
     * ImagePicker 构建类
     */
    public static class ImagePickerBuilder {

        //需要强制插入的item
        ArrayList<ExtraItemData> extraItems = null ;
        //选择类型
        Type type = Type.single ;
        //多选目录
        String defaultFolderName = null ;
        /**
         * Stays 0 unless defaultFolder(int) is called. It is passed into MetaData together with
         * defaultFolderName.
         */
        int defaultFolderIndex ;
        //预览每行个数
        int rowNumber = 4 ;

        /**
         * Set only by exec. If it is null, results are dropped but the builder still unregisters.
         */
        ImagePickerCallBack callBack = null ;

        public ImagePickerBuilder(Type type) {
            this.type = type ;
        }

        private ImagePickerBuilder defaultFolder(int i){
            defaultFolderIndex = i ;
            return this ;
        }

        private ImagePickerBuilder defaultFolder(String str){
            defaultFolderName = str ;
            return this ;
        }

        private ImagePickerBuilder rowNumb(int row){
            rowNumber = row ;
            return this ;
        }

        /**
         * Null items are ignored. The list is created on first insert, so MetaData receives null
         * when nothing was inserted.
         */
        private ImagePickerBuilder insertItem(ExtraItemData item){
            if(item != null){
                if(extraItems == null)
                    extraItems = new ArrayList<ExtraItemData>() ;
                extraItems.add(item) ;
            }
            return this ;
        }

        private ImagePickerBuilder insertItems(List<ExtraItemData> items){
            if(items != null && !items.isEmpty()){
                if(extraItems == null)
                    extraItems = new ArrayList<ExtraItemData>() ;
                extraItems.addAll(items) ;
            }
            return this ;
        }

        /**
         * Does nothing and returns false for a null activity or one that is dead. On API 17 and
         * later that means destroyed, and on earlier versions finishing. Registration happens
         * before startActivity so the result event has a subscriber.
         */
        public boolean exec(Activity activity, ImagePickerCallBack callBack){
            boolean result = false ;
            if(activity != null && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? !activity.isDestroyed() : !activity.isFinishing())){
                this.callBack = callBack ;
                regeistEventBus() ;
                activity.startActivity(generateIntent(activity));
                result = true ;
            }
            return result ;
        }

        private Intent generateIntent(Activity activity){
            Intent intent = new Intent(activity, GalleryActivity.class) ;
            // Maps Type to an option flag: single to SINGLE, multi to MULTI, and any other value
            // to MULTIBTM.
            intent.putExtra(Property.KEY_METADATA,new MetaData(extraItems , type==Type.single ? Property.TYPE_GALLERY_OPTION_SINGLE : type==Type.multi?Property.TYPE_GALLERY_OPTION_MULTI:Property.TYPE_GALLERY_OPTION_MULTIBTM,defaultFolderName,defaultFolderIndex,rowNumber)) ;
            return intent ;
        }

        private void unregeistEventBus(){
            EventBus.getDefault().unregister(this) ;
        }

        private void regeistEventBus(){
            EventBus.getDefault().register(this) ;
        }

        /**
         * MAIN_ORDERED queues delivery onto the main thread. Unregistering after the callback
         * means later posts no longer reach this builder.
         */
        @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
        public void onPhotoAttached(GalleryUtil.PhotoInfo photoOut) {
            if(callBack != null)
                callBack.onPhotoAttached(photoOut);
            unregeistEventBus() ;
        }

        @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
        public void onPhotosAttached(List<GalleryUtil.PhotoInfo> photoOuts) {
            if(callBack != null)
                callBack.onPhotosAttached(photoOuts);
            unregeistEventBus() ;
        }
    }

    /**
     * Gives a new builder on each call, so options and callback never carry over from an earlier
     * pick.
     */
    public static ImagePickerBuilder build(Type type){
        return new ImagePickerBuilder(type) ;
    }


}
