/*
 * Holds one uploaded photo record: id, campaign id, likes, moderation status and raw image URL. It
 * is Parcelable for transfer between components. Equality and hashing go by the screen-width
 * resize URL when there is one, so two records for the same image collapse in sets even with
 * different ids.
 */
package com.melmemex.beautycontest.v2model.infos;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evvemex.facecam.AppConfig;
import com.cydelor.common.utils.bitmap.BitmapServerUtil;

public class ImgInfo implements Parcelable {
    int id;
    int acId;
    String descriptionTitle;
    int likeNum;
    String imgUrl;
    /**
     * Set only from a parcel or by Gson. The public constructor leaves it 0.
     */
    int status;

    public ImgInfo(int id, int acId, String descriptionTitle, int likeNum, String imgUrl) {
        this.id = id;
        this.acId = acId;
        this.descriptionTitle = descriptionTitle;
        this.likeNum = likeNum;
        this.imgUrl = imgUrl;
    }

    /**
     * Reads in the same order writeToParcel writes, with status last.
     */
    protected ImgInfo(Parcel in) {
        id = in.readInt();
        acId = in.readInt();
        descriptionTitle = in.readString();
        likeNum = in.readInt();
        imgUrl = in.readString();
        status = in.readInt();
    }

    public int getId() {
        return id;
    }

    public int getAcId() {
        return acId;
    }

    public String getDescriptionTitle() {
        return descriptionTitle;
    }

    public int getLikeNum() {
        return likeNum;
    }

    /**
     * Unlike DetailWorkInfo, the URL is passed to the resizer without URL-decoding or an empty
     * check.
     */
    public String getImgUrl() {
        return BitmapServerUtil
                .getResizeBitmapUri(imgUrl, AppConfig.getInstance().screenWidth);
    }

    public int getStatus() {
        return status;
    }

    /**
     * Hashes the resized URL, so the hash stays consistent with equals. With no URL it falls back
     * to identity.
     */
    @Override
    public int hashCode() {
        return !TextUtils.isEmpty(getImgUrl()) ?
                getImgUrl().hashCode() : super.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // The ternary binds last, so the whole OR chain is the condition. A null, a non-ImgInfo or
        // a null URL falls back to identity equality. Otherwise the resized URLs are compared as
        // strings.
        return obj == null || !(obj instanceof ImgInfo)
                || getImgUrl() == null ? super.equals(obj) :
                getImgUrl().equals(((ImgInfo) obj).getImgUrl());
    }

    /**
     * A status of 1 is the only value treated as illegal. Every other status, including the
     * default 0, counts as normal.
     */
    public boolean illegalWork() {
        return status == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(acId);
        dest.writeString(descriptionTitle);
        dest.writeInt(likeNum);
        dest.writeString(imgUrl);
        dest.writeInt(status);
    }

    public static final Creator<ImgInfo> CREATOR = new Creator<ImgInfo>() {
        @Override
        public ImgInfo createFromParcel(Parcel in) {
            return new ImgInfo(in);
        }

        @Override
        public ImgInfo[] newArray(int size) {
            return new ImgInfo[size];
        }
    };
}
