/* Stand-in for the support library's LinearLayoutManager: the orientation that RecyclerView lays its rows out in. */
package android.support.v7.widget;

import android.content.Context;
import android.widget.LinearLayout;

public class LinearLayoutManager {

    public static final int VERTICAL = LinearLayout.VERTICAL;

    int orientation = VERTICAL;

    public LinearLayoutManager(Context context) {
    }

    public void setOrientation(int orientation) {
        // Unlike the library, accepts any value without throwing.
        this.orientation = orientation;
    }
}
