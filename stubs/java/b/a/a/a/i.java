/* Stand-in for Fabric's kit (i): a part that c.a(...) starts with the application context. */
package b.a.a.a;

import android.content.Context;

public abstract class i {
    Context context;

    public Context getContext() {
        return context;
    }

    protected abstract Object e();
}
