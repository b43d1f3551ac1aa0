// Stand-in for a Google Drive folder (Google Play services): a local folder. A local folder holds one entry per
// title, so creating a title that exists reuses its folder or overwrites its file.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.util.Arrays;

/**
 * Backs each folder call with the local folder in its DriveId and finishes the file work before
 * returning, where the Drive library calls the Drive service. listChildren returns the children
 * sorted by path. A folder that cannot be listed gives a failed status and an empty buffer.
 */
public class DriveFolder {

    private final DriveId mDriveId;

    DriveFolder(DriveId driveId) {
        mDriveId = driveId;
    }

    public DriveId getDriveId() {
        return mDriveId;
    }

    public PendingResult<DriveApi.MetadataBufferResult> listChildren(GoogleApiClient client) {
        File[] children = mDriveId.mFile.listFiles();
        Status status = new Status(children != null);
        if (children == null) {
            children = new File[0];
        }
        Arrays.sort(children);
        return new PendingResult<>(new DriveApi.MetadataBufferResult(status, new MetadataBuffer(children)));
    }

    public PendingResult<DriveFolderResult> createFolder(GoogleApiClient client, MetadataChangeSet changeSet) {
        File dir = new File(mDriveId.mFile, changeSet.mTitle);
        boolean made = dir.mkdir() || dir.isDirectory();
        return new PendingResult<>(new DriveFolderResult(new Status(made), made ? new DriveFolder(new DriveId(dir)) : null));
    }

    public PendingResult<DriveFileResult> createFile(GoogleApiClient client, MetadataChangeSet changeSet, DriveContents contents) {
        return new PendingResult<>(new DriveFileResult(contents.commit(new File(mDriveId.mFile, changeSet.mTitle))));
    }

    public PendingResult<Status> delete(GoogleApiClient client) {
        return new PendingResult<>(new Status(DriveFile.deleteTree(mDriveId.mFile)));
    }

    public static class DriveFolderResult {

        private final Status mStatus;
        private final DriveFolder mDriveFolder;

        DriveFolderResult(Status status, DriveFolder driveFolder) {
            mStatus = status;
            mDriveFolder = driveFolder;
        }

        public Status getStatus() {
            return mStatus;
        }

        public DriveFolder getDriveFolder() {
            return mDriveFolder;
        }
    }

    public static class DriveFileResult {

        private final Status mStatus;

        DriveFileResult(Status status) {
            mStatus = status;
        }

        public Status getStatus() {
            return mStatus;
        }
    }
}
