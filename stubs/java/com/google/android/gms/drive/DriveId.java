// Stand-in for a Google Drive id (Google Play services): a file or folder in the stand-in's app folder, by its path.
package com.google.android.gms.drive;

import java.io.File;

public class DriveId {

    final File mFile;

    DriveId(File file) {
        mFile = file;
    }
}
