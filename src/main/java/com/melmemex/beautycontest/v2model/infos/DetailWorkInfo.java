/*
 * Holds one contest entry together with its author for detail screens. It can be built from raw
 * values, from a logged-in UserInfo, or from an ImgInfo plus author fields. Image and avatar URLs
 * are stored as received and converted to screen-width resize URLs only when read. Identity is the
 * photo id pid. Parcelable transfer keeps an embedded ImgInfo when one was given.
 */
package com.melmemex.beautycontest.v2model.infos;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evvemex.facecam.AppConfig;
import com.cydelor.common.utils.bitmap.BitmapServerUtil;
import com.cydelor.login.UserInfo;

import java.net.URLDecoder;

public class DetailWorkInfo implements Parcelable {
    int likeNum;
    String imgUrl;
    int pid;
    ImgInfo imgInfo;

    int acId;

    String uid; // 作者UID
    String userName;
    int gender;
    String headImg;

    public DetailWorkInfo(int acId, int likeNum, String imgUrl, int workId, String uid, String userName, int gender, String headImg) {
        this.acId = acId;
        this.likeNum = likeNum;
        this.imgUrl = imgUrl;
        this.pid = workId;
        this.uid = uid;
        this.userName = userName;
        this.gender = gender;
        this.headImg = headImg;
    }

    /**
     * Takes the avatar at index 0 of the user's head images. imgInfo stays null on this path.
     */
    public DetailWorkInfo(int acId, int likeNum, String imgUrl, int workId, UserInfo userInfo) {
        this.acId = acId;
        this.likeNum = likeNum;
        this.imgUrl = imgUrl;
        this.pid = workId;
        this.uid = userInfo.uid;
        this.userName = userInfo.userName;
        this.gender = userInfo.gender;
        this.headImg = userInfo.getHeadImageUrl(0);
    }

    /**
     * Copies acId, likes, URL and id out of imgInfo and keeps the reference, so getImgInfo is
     * non-null only for objects built here or parcelled after being built here.
     */
    public DetailWorkInfo(ImgInfo imgInfo, String uid, String userName, int gender, String headImg) {
        this.imgInfo = imgInfo;
        this.acId = imgInfo.acId;
        this.likeNum = imgInfo.likeNum;
        this.imgUrl = imgInfo.imgUrl;
        this.pid = imgInfo.getId();
        this.uid = uid;
        this.userName = userName;
        this.gender = gender;
        this.headImg = headImg;
    }

    public ImgInfo getImgInfo() {
        return imgInfo;
    }

    public int getAcId() {
        return acId;
    }

    public void setAcId(int acId) {
        this.acId = acId;
    }

    public int getLikesCount() {
        return likeNum;
    }

    /**
     * An empty or null URL is returned unchanged. Otherwise it is URL-decoded first, because the
     * server sends it encoded, then rewritten for the current screen width.
     */
    public String getImgUrl() {
        return TextUtils.isEmpty(imgUrl) ? imgUrl
                : BitmapServerUtil.getResizeBitmapUri(URLDecoder.decode(imgUrl), AppConfig.getInstance().screenWidth);
    }

    /**
     * Uses the same decode-then-resize treatment as getImgUrl, sized to the full screen width even
     * for an avatar.
     */
    public String getHeadImg() {
        return TextUtils.isEmpty(headImg) ? headImg :
                BitmapServerUtil.getResizeBitmapUri(URLDecoder.decode(headImg), AppConfig.getInstance().screenWidth);
    }

    public String getUid() {
        return uid;
    }

    public int getPid() {
        return pid;
    }

    /**
     * Builds a new UserInfo from the stored author fields each time. Changes to the returned
     * object do not flow back.
     */
    public UserInfo getUserInfo() {
        UserInfo info = new UserInfo();
        info.userName = userName;
        info.gender = gender;
        info.addHeadImage(headImg);
        info.uid = uid;
        // Cleared explicitly so a token is never carried over for another user's profile.
        info.token = null;

        return info;
    }

    @Override
    public String toString() {
        return "likeNum=" + likeNum + ", imgUrl=" + imgUrl + ", pid=" + pid + ", uid=" + uid + "，userName=" + userName +
                "，gender=" + gender + "，headImg=" + headImg;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {

        // Goes through the raw-value constructor, so the copy loses imgInfo.
        return new DetailWorkInfo(this.acId, this.likeNum, this.imgUrl, this.pid, this.uid, this.userName, this.gender, this.headImg);
    }

    @Override
    public boolean equals(Object obj) {
        // Two entries are equal when their pid values match, whatever the likes, URLs or author
        // say.
        DetailWorkInfo workInfo = (DetailWorkInfo) obj;
        return workInfo.pid == pid;
    }

    public String getUserName() {
        return userName;
    }

    public int getGender() {
        return gender;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes acId and imgInfo last. The Parcel constructor below must read in exactly this order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.likeNum);
        dest.writeString(this.imgUrl);
        dest.writeInt(this.pid);
        dest.writeString(this.uid);
        dest.writeString(this.userName);
        dest.writeInt(this.gender);
        dest.writeString(this.headImg);
        dest.writeInt(this.acId);
        dest.writeParcelable(imgInfo, flags);
    }

    public static final Creator<DetailWorkInfo> CREATOR = new Creator<DetailWorkInfo>() {
        @Override
        public DetailWorkInfo createFromParcel(Parcel source) {
            return new DetailWorkInfo(source);
        }

        @Override
        public DetailWorkInfo[] newArray(int size) {
            return new DetailWorkInfo[size];
        }
    };

    /**
     * Mirrors writeToParcel field for field. imgInfo may come back null.
     */
    protected DetailWorkInfo(Parcel in) {
        this.likeNum = in.readInt();
        this.imgUrl = in.readString();
        this.pid = in.readInt();
        this.uid = in.readString();
        this.userName = in.readString();
        this.gender = in.readInt();
        this.headImg = in.readString();
        this.acId = in.readInt();
        this.imgInfo = in.readParcelable(ImgInfo.class.getClassLoader());
    }
}
