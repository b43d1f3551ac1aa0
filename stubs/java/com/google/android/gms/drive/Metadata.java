// Stand-in for Google Drive metadata (Google Play services): read from the local file or folder.
package com.google.android.gms.drive;

import java.io.File;

public class Metadata {

    private final File mFile;

    Metadata(File file) {
        mFile = file;
    }

    public String getTitle() {
        return mFile.getName();
    }

    public boolean isFolder() {
        return mFile.isDirectory();
    }

    // A local folder has no trash: what is deleted is gone.
    public boolean isTrashed() {
        return false;
    }

    public long getFileSize() {
        return mFile.length();
    }

    public DriveId getDriveId() {
        return new DriveId(mFile);
    }
}
