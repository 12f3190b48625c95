/* Stand-in for Fabric's files sender (io.fabric.sdk.android.services.events.FilesSender): hands event files on; true when they were taken. */
package io.fabric.sdk.android.services.events;

import java.io.File;
import java.util.List;

public interface FilesSender {
    boolean send(List<File> files);
}
