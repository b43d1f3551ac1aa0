// Stand-in for Google Drive file contents (Google Play services): the stream of an opened file, or new bytes
// kept in memory until DriveFolder.createFile writes them.
package com.google.android.gms.drive;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DriveContents {

    private final InputStream mInputStream;
    private final ByteArrayOutputStream mOutputStream;

    // Without an input stream these are new contents, written through getOutputStream.
    DriveContents(InputStream inputStream) {
        mInputStream = inputStream;
        mOutputStream = inputStream == null ? new ByteArrayOutputStream() : null;
    }

    public InputStream getInputStream() {
        return mInputStream;
    }

    public OutputStream getOutputStream() {
        return mOutputStream;
    }

    // Closes the stream of opened contents; new contents are simply never written.
    public void discard(GoogleApiClient client) {
        if (mInputStream != null) {
            try {
                mInputStream.close();
            } catch (IOException e) {
                Log.w("DriveContents", e);
            }
        }
    }

    Status commit(File file) {
        try (FileOutputStream os = new FileOutputStream(file)) {
            mOutputStream.writeTo(os);
            return new Status(true);
        } catch (IOException e) {
            Log.w("DriveContents", e);
            return new Status(false);
        }
    }
}
