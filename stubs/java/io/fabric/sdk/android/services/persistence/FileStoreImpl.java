/* Stand-in for Fabric's file store (io.fabric.sdk.android.services.persistence.FileStoreImpl): a folder in the app's private files. */
package io.fabric.sdk.android.services.persistence;

import android.content.Context;

import java.io.File;

public class FileStoreImpl {
    private final Context context;

    public FileStoreImpl(Context context) {
        this.context = context;
    }

    public File getFilesDir() {
        File dir = new File(context.getFilesDir(), "answers");
        dir.mkdirs();
        return dir;
    }
}
