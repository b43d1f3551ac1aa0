/*
 * Manages the app's folder tree on external storage. init creates the Wrifle folder with its data,
 * image and image/user subfolders. The save methods write bitmaps as PNG into the image folders,
 * and allDelete wipes the tree and calls init to rebuild it empty. The paths are fixed strings
 * built once when the class loads.
 */
package com.galrolia.wrifle.ui;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * アプリ依存のロジックを定義
 * 
 */
public class AppManager {

    /**
     * Each path ends with a separator, so callers append a file name directly.
     */
    public static final String SD_PATH = Environment.getExternalStorageDirectory() + File.separator + "Wrifle" + File.separator;
    public static final String DATA_PATH = SD_PATH + "data" + File.separator;
    public static final String IMAGE_PATH = SD_PATH + "image" + File.separator;
    public static final String USER_IMAGE_PATH = IMAGE_PATH + "user" + File.separator;

    /**
     * 必要なパスの作成
     */
    public static void init() {
        //ＳＤカード上にフォルダを作成する
        File dir = new File(SD_PATH);
        // mkdir makes one level only, so parents are created before their children.
        if (!dir.exists()) {
            dir.mkdir();
        }
        File dataDir = new File(DATA_PATH);
        if (!dataDir.exists()) {
            dataDir.mkdir();
        }

        // 端末の画像を表示させないようにnomediafileを作成
        File imageDir = new File(IMAGE_PATH);
        if (!imageDir.exists()) {
            imageDir.mkdir();
            try {
                // .nomedia is only written when the image folder is newly made. If creating it
                // fails, the stack trace is printed and setup goes on.
                File nomedia = new File(imageDir, ".nomedia");
                nomedia.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        File userDir = new File(USER_IMAGE_PATH);
        if (!userDir.exists()) {
            userDir.mkdir();
        }
    }

    /**
     * ＳＤカードに画像を保存する
     * 
     * @param bitmap　画像
     * @param saveName　保存名
     * @return 成功フラグ
     */
    public static boolean saveImage(Bitmap bitmap, String saveName) {

        //change bitmap to stream
        OutputStream output = null;
        try {
            File file = new File(IMAGE_PATH, saveName);
            output = new FileOutputStream(file);
            // The result is compress's own return value. PNG is lossless, so the quality of 100
            // has no effect. Any caught exception returns false instead.
            boolean isSuccess = bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);//　0=低品質 100=高品質
            output.flush();
            output.close();
            return isSuccess;

        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            // A null bitmap ends up here, and the method returns false.
            e.printStackTrace();
        } finally {
            // 例外で抜けたときもファイルを閉じる
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    public static boolean saveUserIcon(Bitmap bitmap, long friendID) {
        OutputStream output = null;
        try {
            // The name comes from the ID alone, so saving the same ID again overwrites the file.
            // For example, ID 42 gives 42_icon.png.
            String saveName = friendID + "_icon.png";
            // The user folder is made by init.
            File file = new File(USER_IMAGE_PATH, saveName);
            output = new FileOutputStream(file);
            boolean isSuccess = bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
            output.flush();
            output.close();
            return isSuccess;

        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } finally {
            // 例外で抜けたときもファイルを閉じる
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * 保持しているデータをすべて削除する。
     * 
     */
    public final static void allDelete() {
        File dir = new File(SD_PATH);
        // When it succeeds, deleteFile already removes SD_PATH itself. init then recreates the
        // empty folders and the .nomedia file.
        deleteFile(dir);
        dir.delete();
        init();
    }

    /**
     * 存在するファイルパスの下のファイルをすべて削除する
     * @param dir　不要ファイル
     * @return 成功フラグ
     */
    public static boolean deleteFile(File dir) {

        // Deletion is depth first: children are deleted before their folder. The first failure
        // returns false at once and leaves the remaining entries in place. A null list, as when
        // the folder can't be read, skips straight to deleting the folder.
        if (dir.isDirectory()) {
            String[] children = dir.list();
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    boolean success = deleteFile(new File(dir, children[i]));
                    if (!success) {
                        return false;
                    }
                }
            }
        }
        // 文字列のディレクトリでは親ディレクトリを削除できないため、
        // 削除したかった親ディレクトリも同一階層のファイルなものとみなし削除する
        return dir.delete();
    }
}
