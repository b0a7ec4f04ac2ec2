/*
 * Parcelable holder for two integer type codes and a sender id string, which lets it travel
 * between Android components inside an Intent or Bundle.
 */
package com.tencent.qcloud.tim.uikit.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class IMPushBean implements Parcelable {
    private int extType;

    private int convType;

    public IMPushBean() {
    }

    private String fromId;

    /**
     * Reads in the order writeToParcel writes (extType, convType, fromId); changing one order
     * without the other gives back swapped or garbled values.
     */
    protected IMPushBean(Parcel in) {
        extType = in.readInt();
        convType = in.readInt();
        fromId = in.readString();
    }

    public int getExtType() {
        return extType;
    }

    public void setExtType(int extType) {
        this.extType = extType;
    }

    public int getConvType() {
        return convType;
    }

    public void setConvType(int convType) {
        this.convType = convType;
    }

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(extType);
        dest.writeInt(convType);
        dest.writeString(fromId);
    }

    /**
     * The Android Parcelable system finds this public static CREATOR field by name to rebuild
     * objects; newArray only allocates an array of nulls of the given size.
     */
    public static final Creator<IMPushBean> CREATOR = new Creator<IMPushBean>() {
        @Override
        public IMPushBean createFromParcel(Parcel in) {
            return new IMPushBean(in);
        }

        @Override
        public IMPushBean[] newArray(int size) {
            return new IMPushBean[size];
        }
    };
}
