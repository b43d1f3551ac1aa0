// Stand-in for a Google Drive metadata change set (Google Play services): the title a new file or folder gets.
package com.google.android.gms.drive;

public class MetadataChangeSet {

    final String mTitle;

    private MetadataChangeSet(String title) {
        mTitle = title;
    }

    public static class Builder {

        private String mTitle;

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public MetadataChangeSet build() {
            return new MetadataChangeSet(mTitle);
        }
    }
}
