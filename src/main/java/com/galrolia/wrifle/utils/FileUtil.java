/*
 * Returns the Diary folder at the root of external storage, creating it there first if it is
 * absent.
 */
package com.galrolia.wrifle.utils;

import android.os.Environment;

import java.io.File;

public class FileUtil {

    /** フォルダ名 */
    public static final String FOLDER_NAME = "Diary";

    /**
     * 外部ストレージパス取得
     * @return
     */
    public static File getSDFile() {
        File baseDir = Environment.getExternalStorageDirectory();
        File sdFile = new File( baseDir, FOLDER_NAME );
        if ( !sdFile.exists() ) {
            // The result of mkdir is not checked, so if creation fails the path is still returned
            // with no folder behind it.
            sdFile.mkdir();
        }
        return sdFile;
    }
}
