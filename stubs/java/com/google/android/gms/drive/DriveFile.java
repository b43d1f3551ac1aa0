// Stand-in for a Google Drive file (Google Play services): a local file in the stand-in's app folder.
package com.google.android.gms.drive;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class DriveFile {

    // Reading is the only mode here.
    public static final int MODE_READ_ONLY = 1;

    private final DriveId mDriveId;

    DriveFile(DriveId driveId) {
        mDriveId = driveId;
    }

    // The file is opened at once, so no progress is reported to the listener (the caller passes null).
    public PendingResult<DriveApi.DriveContentsResult> open(GoogleApiClient client, int mode, Object listener) {
        try {
            DriveContents contents = new DriveContents(new FileInputStream(mDriveId.mFile));
            return new PendingResult<>(new DriveApi.DriveContentsResult(new Status(true), contents));
        } catch (FileNotFoundException e) {
            Log.w("DriveFile", e);
            return new PendingResult<>(new DriveApi.DriveContentsResult(new Status(false), null));
        }
    }

    public PendingResult<Status> delete(GoogleApiClient client) {
        return new PendingResult<>(new Status(deleteTree(mDriveId.mFile)));
    }

    /**
     * Deletes a file, or a folder with everything in it; false if it was not there or stays.
     */
    static boolean deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        return file.delete();
    }
}
