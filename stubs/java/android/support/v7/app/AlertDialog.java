/* Stand-in for the Android support library's AlertDialog: the framework's AlertDialog. */
package android.support.v7.app;

import android.content.Context;

public class AlertDialog extends android.app.AlertDialog {
    protected AlertDialog(Context context) {
        super(context);
    }

    public static class Builder extends android.app.AlertDialog.Builder {
        public Builder(Context context) {
            super(context);
        }

        @Override
        public AlertDialog create() {
            // Drops everything set on the builder, unlike the library's create.
            return new AlertDialog(getContext());
        }
    }
}
