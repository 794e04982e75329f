/*
 * Wraps an intent and a GoogleApiActivity so that launch starts that intent for a result with
 * request code 2.
 */
package unnamed;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiActivity;

public final class StartActivityTask extends DialogRedirect {
    public final Intent intent;
    public final GoogleApiActivity activity;

    public StartActivityTask(Intent intent, GoogleApiActivity activity) {
        this.intent = intent;
        this.activity = activity;
    }

    @Override
    public final void launch() {
        // A null intent makes launch do nothing.
        if (intent != null) {
            activity.startActivityForResult(intent, 2);
        }
    }
}
