/* Stand-in for Fabric's file store (a_2): a folder in the app's private files. */
package b.a.a.a.a.f;

import android.content.Context;

import java.io.File;

public class a_2 {
    private final Context context;

    public a_2(Context context) {
        this.context = context;
    }

    public File a() {
        File dir = new File(context.getFilesDir(), "answers");
        dir.mkdirs();
        return dir;
    }
}
