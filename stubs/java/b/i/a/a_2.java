/*
 * Stand-in for the permission helper's alert-dialog builder. Called members only, over the
 * platform AlertDialog.
 */
package b.i.a;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class a_2 {

    public static Builder a(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        public AlertDialog.Builder builder;

        public Builder(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        public Builder setTitle(String title) {
            builder.setTitle(title);
            return this;
        }

        public Builder a(String message) {
            builder.setMessage(message);
            return this;
        }

        public Builder b(String text, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(text, listener);
            return this;
        }

        public Builder c(String text, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(text, listener);
            return this;
        }

        public AlertDialog show() {
            return builder.show();
        }
    }
}
