/*
 * Carries one diary entry between DocumentTableHelper, which fills and stores its public fields,
 * and the screens. It can travel in a Parcel, and the field order fixed by writeToParcel must be
 * matched by the Parcel constructor.
 */
package com.galrolia.wrifle.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.galrolia.wrifle.ui.AppManager;

/**
 * 日記１件分のデータ
 */
public class Document implements Parcelable {

    /** DBのID。0は未保存 */
    public long seq;
    public String title;
    public String body;
    /** AppManager.IMAGE_PATH 下の画像ファイル名 */
    public String imageName;
    /** 色タグのID。0はデフォルトのタグ */
    public int colorId;
    /** 日記の日時(ミリ秒) */
    public long date;

    /**
     * 新しい日記は現在日時
     */
    public Document() {
        date = System.currentTimeMillis();
    }

    private Document(Parcel in) {
        // Reads follow writeToParcel's order exactly (seq, title, body, imageName, colorId, date);
        // any mismatch would shift every later field.
        seq = in.readLong();
        title = in.readString();
        body = in.readString();
        imageName = in.readString();
        colorId = in.readInt();
        date = in.readLong();
    }

    public String getImageLocalPath() {
        // Plain concatenation, so the result is a usable path only when imageName holds a file
        // name.
        return AppManager.IMAGE_PATH + imageName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(seq);
        dest.writeString(title);
        dest.writeString(body);
        dest.writeString(imageName);
        dest.writeInt(colorId);
        dest.writeLong(date);
    }

    public static final Creator<Document> CREATOR = new Creator<Document>() {
        @Override
        public Document createFromParcel(Parcel in) {
            return new Document(in);
        }

        @Override
        public Document[] newArray(int size) {
            return new Document[size];
        }
    };
}
