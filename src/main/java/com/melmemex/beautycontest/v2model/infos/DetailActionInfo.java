/*
 * Wraps one row of a two-column grid: either a campaign title row or a data row holding one image.
 * It also tells the adapter which view type and span width to use. Parcelable lets a list of rows
 * cross activity boundaries.
 */
package com.melmemex.beautycontest.v2model.infos;

import android.os.Parcel;
import android.os.Parcelable;

import com.cydelor.common.adapter.ISpanSizeResolver;
import com.cydelor.common.adapter.IViewTypeResolver;

public class DetailActionInfo implements Parcelable, ISpanSizeResolver, IViewTypeResolver {
    public static final int TYPE_TITLE = 0;
    public static final int TYPE_DATA = 1;
    public int type = 0;
    public int position = 0;

    public ImgInfo imgInfo;
    /**
     * -1 marks a row built without a real campaign id.
     */
    public int acId = -1;
    public String acTitle = "";

    public DetailActionInfo(int type, int acId, String acTitle, ImgInfo info, int position) {
        this.type = type;
        this.acId = acId;
        this.acTitle = acTitle;
        this.imgInfo = info;
        this.position = position;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Changing one order without
     * the other silently corrupts every field after the change.
     */
    protected DetailActionInfo(Parcel in) {
        type = in.readInt();
        acId = in.readInt();
        acTitle = in.readString();
        imgInfo = in.readParcelable(ImgInfo.class.getClassLoader());
        position = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(acId);
        dest.writeString(acTitle);
        dest.writeParcelable(imgInfo, flags);
        dest.writeInt(position);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DetailActionInfo> CREATOR = new Creator<DetailActionInfo>() {
        @Override
        public DetailActionInfo createFromParcel(Parcel in) {
            return new DetailActionInfo(in);
        }

        @Override
        public DetailActionInfo[] newArray(int size) {
            return new DetailActionInfo[size];
        }
    };

    public int getAcId() {
        return acId;
    }

    public String getAcTitle() {
        return acTitle;
    }

    @Override
    public int getSpanSize() {
        // A title row spans 2 cells and a data row 1, so titles fill a full row in a two-span
        // grid. Any type other than TYPE_TITLE takes one cell.
        return type == TYPE_TITLE ? 2 : 1;
    }

    @Override
    public int getViewType() {
        // The type value is returned directly, so TYPE_TITLE and TYPE_DATA double as adapter
        // view-type ids.
        return type;
    }
}
