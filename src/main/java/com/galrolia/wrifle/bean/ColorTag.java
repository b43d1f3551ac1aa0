/*
 * Holds one color tag as a Parcelable: the sequence id and color are fixed at construction, while
 * title and description stay public and mutable. The diary count is not stored but is computed on
 * demand through DocumentTableHelper, using the tag's sequence id as the color id.
 */
package com.galrolia.wrifle.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.galrolia.wrifle.database.DocumentTableHelper;

/**
 * 色タグ
 */
public class ColorTag implements Parcelable {

    private long mTagseq;
    private int mColor;
    public String title;
    public String description;

    public ColorTag(long tagseq, int color, String title, String description) {
        mTagseq = tagseq;
        mColor = color;
        this.title = title;
        this.description = description;
    }

    private ColorTag(Parcel in) {
        // Java evaluates the arguments left to right, so the reads follow writeToParcel's order:
        // long, int, string, string.
        this(in.readLong(), in.readInt(), in.readString(), in.readString());
    }

    public long getTagseq() {
        return mTagseq;
    }

    public int getColor() {
        return mColor;
    }

    /**
     * この色タグが付いた日記の件数
     */
    public int getItemCnt(Context context) {
        // Loads and decrypts every matching diary only to take the list size, so the cost grows
        // with the number of tagged diaries.
        return DocumentTableHelper.findDocumentsByColor(context, mTagseq).size();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mTagseq);
        dest.writeInt(mColor);
        dest.writeString(title);
        dest.writeString(description);
    }

    public static final Creator<ColorTag> CREATOR = new Creator<ColorTag>() {
        @Override
        public ColorTag createFromParcel(Parcel in) {
            return new ColorTag(in);
        }

        @Override
        public ColorTag[] newArray(int size) {
            return new ColorTag[size];
        }
    };
}
