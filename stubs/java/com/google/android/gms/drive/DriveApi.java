// Stand-in for the Google Drive API (Google Play services): the app folder is a real local folder and every call does the file work at once.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.File;

public class DriveApi {

    /**
     * The app folder is the folder this system property names, or else drive_appfolder in the app's files folder.
     */
    public static final String APP_FOLDER_PROPERTY = "drive.appfolder";

    DriveApi() {
    }

    public DriveFolder getAppFolder(GoogleApiClient client) {
        String path = System.getProperty(APP_FOLDER_PROPERTY);
        File dir = path != null ? new File(path) : new File(client.getContext().getFilesDir(), "drive_appfolder");
        dir.mkdirs();
        return new DriveFolder(new DriveId(dir));
    }

    public DriveFolder getFolder(GoogleApiClient client, DriveId driveId) {
        return new DriveFolder(driveId);
    }

    public DriveFile getFile(GoogleApiClient client, DriveId driveId) {
        return new DriveFile(driveId);
    }

    public PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient client) {
        return new PendingResult<>(new DriveContentsResult(new Status(true), new DriveContents(null)));
    }

    public static class MetadataBufferResult {

        private final Status mStatus;
        private final MetadataBuffer mMetadataBuffer;

        MetadataBufferResult(Status status, MetadataBuffer metadataBuffer) {
            mStatus = status;
            mMetadataBuffer = metadataBuffer;
        }

        public Status getStatus() {
            return mStatus;
        }

        public MetadataBuffer getMetadataBuffer() {
            return mMetadataBuffer;
        }
    }

    public static class DriveContentsResult {

        private final Status mStatus;
        private final DriveContents mDriveContents;

        DriveContentsResult(Status status, DriveContents driveContents) {
            mStatus = status;
            mDriveContents = driveContents;
        }

        public Status getStatus() {
            return mStatus;
        }

        public DriveContents getDriveContents() {
            return mDriveContents;
        }
    }
}
