// Stand-in for a Google Drive metadata buffer (Google Play services): the children of a local folder.
package com.google.android.gms.drive;

import java.io.File;

public class MetadataBuffer {

    private File[] mFiles;

    MetadataBuffer(File[] files) {
        mFiles = files;
    }

    public int getCount() {
        return mFiles.length;
    }

    public Metadata get(int index) {
        return new Metadata(mFiles[index]);
    }

    // Drops the listing: a released buffer holds nothing.
    public void release() {
        mFiles = new File[0];
    }
}
