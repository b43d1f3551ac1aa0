// Stand-in for Google Drive (Google Play services): the Drive server is replaced by a folder on this device (see DriveApi).
package com.google.android.gms.drive;

public final class Drive {

    public static final String API = "drive";
    public static final String SCOPE_FILE = "drive.file";
    public static final String SCOPE_APPFOLDER = "drive.appfolder";

    public static final DriveApi DriveApi = new DriveApi();

    private Drive() {
    }
}
