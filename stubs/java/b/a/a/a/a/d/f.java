/* Stand-in for Fabric's files sender (f): hands event files on; true when they were taken. */
package b.a.a.a.a.d;

import java.io.File;
import java.util.List;

public interface f {
    boolean a(List<File> files);
}
