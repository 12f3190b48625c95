/* Stand-in for the support library's RecyclerView: a LinearLayout that makes and binds a row per item of its adapter. */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class RecyclerView extends LinearLayout {

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLayoutManager(LinearLayoutManager layoutManager) {
        setOrientation(layoutManager.orientation);
    }

    public <VH extends x> void setAdapter(a_2<VH> adapter) {
        removeAllViews();
        for (int position = 0; position < adapter.a(); position++) {
            VH holder = adapter.a(this, 0);
            adapter.a(holder, position);
            addView(holder.itemView);
        }
    }

    /** ViewHolder */
    public static abstract class x {
        public final View itemView;

        public x(View itemView) {
            this.itemView = itemView;
        }
    }

    /** Adapter: a(parent, viewType) creates a holder, a(holder, position) binds it, a() counts the items. */
    public static abstract class a_2<VH extends x> {
        public abstract VH a(ViewGroup parent, int viewType);

        public abstract void a(VH holder, int position);

        public abstract int a();
    }
}
