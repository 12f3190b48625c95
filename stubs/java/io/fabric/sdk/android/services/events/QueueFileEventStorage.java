/* Stand-in for Fabric's event file storage (io.fabric.sdk.android.services.events.QueueFileEventStorage): appends to a working file, which is moved into a folder of files ready to send. */
package io.fabric.sdk.android.services.events;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class QueueFileEventStorage {
    private final File workingFile;
    private final File targetDir;

    public QueueFileEventStorage(Context context, File workingDir, String workingFileName, String targetDirName) {
        this.workingFile = new File(workingDir, workingFileName);
        this.targetDir = new File(workingDir, targetDirName);
    }

    public void add(byte[] data) throws IOException {
        try (FileOutputStream out = new FileOutputStream(workingFile, true)) {
            // Appends the raw bytes; the real storage keeps length-prefixed entries in a queue
            // file.
            out.write(data);
        }
    }

    /** Moves the working file, if it holds anything, to the ready folder under the given name. */
    public void rollOver(String readyName) throws IOException {
        if (workingFile.length() == 0) return;
        targetDir.mkdirs();
        if (!workingFile.renameTo(new File(targetDir, readyName))) {
            throw new IOException("Could not move " + workingFile);
        }
    }

    public List<File> getAllFilesInRollOverDirectory() {
        File[] files = targetDir.listFiles();
        return files == null ? new ArrayList<File>() : new ArrayList<>(Arrays.asList(files));
    }

    public void deleteFilesInRollOverDirectory(List<File> files) {
        for (File file : files) file.delete();
    }
}
