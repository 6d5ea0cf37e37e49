/*
 * Holds one user's profile fields and photo list as returned for the personal and other-user work
 * endpoints. getListDetailWorkInfos pairs each photo with the author fields to produce detail
 * entries. Parcelable writes the profile fields, then the count, then the photo list.
 */
package com.melmemex.beautycontest.v2model.infos;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class PersonalWorkInfo implements Parcelable {

    List<ImgInfo> imgs;
    int imgCount;
    String uid;
    String userName;
    String headImg;
    int gender;

    /**
     * Objects come either from this parcel constructor or from Gson. There is no public
     * constructor.
     */
    protected PersonalWorkInfo(Parcel in) {
        uid = in.readString();
        userName = in.readString();
        gender = in.readInt();
        headImg = in.readString();
        imgCount = in.readInt();
        // Rebuilds the list with ImgInfo.CREATOR, matching writeTypedList in writeToParcel.
        imgs = in.createTypedArrayList(ImgInfo.CREATOR);
    }

    public void setImgCount(int imgCount) {
        this.imgCount = imgCount;
    }

    public int getImgCount() {
        return imgCount;
    }

    public List<ImgInfo> getImgs() {
        return imgs;
    }

    public void setImgs(List<ImgInfo> imgs) {
        this.imgs = imgs;
    }

    /**
     * Makes a new list on every call, copying the shared author fields into each entry. It throws
     * if imgs is null, and an empty list gives an empty result.
     */
    public ArrayList<DetailWorkInfo> getListDetailWorkInfos() {
        ArrayList<DetailWorkInfo> list = new ArrayList<>();
        for (ImgInfo imgInfo : this.imgs)
            list.add(new DetailWorkInfo(imgInfo, uid, userName, gender, headImg));
        return list;
    }

    public String getUid() {
        return uid;
    }

    public String getUserName() {
        return userName;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Returns the same list object as getImgs, not a copy.
     */
    public List<ImgInfo> getImgInfoList() {
        return imgs;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(userName);
        dest.writeInt(gender);
        dest.writeString(headImg);
        dest.writeInt(imgCount);
        dest.writeTypedList(imgs);
    }

    public static final Creator<PersonalWorkInfo> CREATOR = new Creator<PersonalWorkInfo>() {
        @Override
        public PersonalWorkInfo createFromParcel(Parcel in) {
            return new PersonalWorkInfo(in);
        }

        @Override
        public PersonalWorkInfo[] newArray(int size) {
            return new PersonalWorkInfo[size];
        }
    };
}
