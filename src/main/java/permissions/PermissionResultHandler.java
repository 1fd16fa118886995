package permissions;

import androidx.activity.result.ActivityResultCallback;

/**
 * Answer to the notification permission request of the home screen. Nothing waits on it: after a
 * refusal, AppMainActivity itself offers the settings on later launches.
 */
public final class PermissionResultHandler implements ActivityResultCallback<Boolean> {
    public static final PermissionResultHandler INSTANCE = new PermissionResultHandler();

    private PermissionResultHandler() {
    }

    @Override
    public void onActivityResult(Boolean granted) {
        // The system keeps the answer; notifications simply follow it.
    }
}
