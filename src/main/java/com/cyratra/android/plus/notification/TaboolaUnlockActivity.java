/*
 * Sits in front of the lock screen while the keyguard is dismissed, then carries out whichever
 * action it was started for. On API 26 and above it asks KeyguardManager to dismiss the keyguard;
 * below that it sets FLAG_DISMISS_KEYGUARD on its window. A main-thread poll loop then checks the
 * lock state every 200 ms, and the keyguard callbacks only log. A click intent is started only if
 * it has exactly the shape built for notification clicks, and only after its URI-grant flags are
 * cleared. The loop gives up after 10000 ms of waiting, and every ending collapses the shade and
 * finishes the activity.
 */
package com.cyratra.android.plus.notification;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;

import com.cyratra.android.plus.R;

/**
 * Shows a progress screen, asks the system to dismiss the keyguard and then either launches
 * the pending click intent or opens the attribution popup.
 */
public class TaboolaUnlockActivity extends Activity {

    private static final String logTag = TaboolaUnlockActivity.class.getSimpleName();
    /**
     * Used both as the extra key and its value; only the key's presence is checked.
     */
    private static final String ACTION_ATTRIBUTION_SCREEN_UNLOCK = "action.attribution.screen.unlock";

    /**
     * Total time the poll loop has waited for the device to unlock; reset on each
     * attach.
     */
    private int waitedMs = 0;

    /**
     * Starts the unlock activity and launches the given click intent afterwards
     * @param context the context used to start the activity
     * @param clickIntent for click action
     */
    public static void launchWithClickIntent(final Context context, Intent clickIntent) {
        Intent unlockIntent = new Intent(context, TaboolaUnlockActivity.class);
        // A new task is needed because callers start this from non-activity contexts such as a
        // broadcast receiver.
        unlockIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        unlockIntent.putExtra("ClickIntent", clickIntent);
        context.startActivity(unlockIntent);
    }

    /**
     * Starts the unlock activity and shows the attribution popup afterwards
     * @param context the context used to start the activity
     */
    public static void launchAttributionUnlock(final Context context) {
        Intent intent = new Intent(context, TaboolaUnlockActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(ACTION_ATTRIBUTION_SCREEN_UNLOCK, ACTION_ATTRIBUTION_SCREEN_UNLOCK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_progress_activity);

        Log.d(logTag, "onCreate: called");
    }

    @Override
    public void onAttachedToWindow() {
        Log.d(logTag, "onAttachedToWindow: called");

        super.onAttachedToWindow();
        // Each attach restarts the 10000 ms budget.
        waitedMs = 0;

        // requestDismissKeyguard exists only from API 26, so older versions fall back to the
        // window flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            dismissKeyguard();
        } else {
            Log.d(logTag, "try to add FLAG_DISMISS_KEYGUARD");
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }

        // Poll every 200 ms while the device is still locked, then perform the pending action
        final Handler handler = new Handler();
        // The first check is posted without delay. Each still-locked check adds 200 to waitedMs,
        // so the check that sees waitedMs reach 10000 is the 51st, about ten seconds in, and it
        // ends the activity. The Handler is bound to the thread running onAttachedToWindow, which
        // is the UI thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TBDeviceInfoUtil.isDeviceLocked(getApplicationContext())) {
                    // Don't allow to the state listener to hang indefinitely
                    if (waitedMs >= 10000) {
                        Log.d(logTag, ": timeout");
                        collapseStatusBar(getApplicationContext());
                        finish();
                    } else {
                        handler.postDelayed(this, 200);
                        waitedMs += 200;
                    }

                    return;
                }

                if (getIntent().hasExtra("ClickIntent")) {
                    Intent clickIntent = getIntent().getParcelableExtra("ClickIntent");
                    // Only an intent with no explicit component, no selector, the notification
                    // click action and this app's package is started; anything else is only
                    // logged.
                    if (isClickEventIntent(clickIntent)) {
                        // Clears the read, write, persistable and prefix URI-grant flags, so
                        // starting this intent passes no URI permissions to the target.
                        clickIntent.setFlags(clickIntent.getFlags()
                                & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                        startActivity(clickIntent);
                    } else {
                        Log.w(logTag, "run: ignoring unexpected click intent");
                    }
                } else if (getIntent().hasExtra(ACTION_ATTRIBUTION_SCREEN_UNLOCK)) {
                    // The attribution extra is checked only when no click intent is present, so
                    // one launch performs at most one action.
                    PopupLauncher.openPopup(getApplicationContext());
                }

                collapseStatusBar(getApplicationContext());
                finish();
            }
        });
    }

    /**
     * These conditions must match what TBNotificationStateReceiver.handleItemClick builds. A null
     * intent returns false.
     */
    private boolean isClickEventIntent(Intent intent) {
        return intent != null
                && intent.getComponent() == null
                && intent.getSelector() == null
                && "com.cyratra.android.plus.notification.NOTIFICATION_CLICK_EVENT".equals(intent.getAction())
                && getPackageName().equals(intent.getPackage());
    }

    private void collapseStatusBar(Context context) {
        Log.d(logTag, "collapseStatusBar: ");
        Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.sendBroadcast(closeDialog);
    }

    /**
     * Called only on API 26 and above. The callbacks just log the outcome; proceeding after unlock
     * is left to the poll loop in onAttachedToWindow.
     */
    private void dismissKeyguard() {
        Log.d(logTag, "dismissKeyGuard for Version_code_O: called");

        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        keyguardManager.requestDismissKeyguard(this, new KeyguardManager.KeyguardDismissCallback() {
            @Override
            public void onDismissError() {
                super.onDismissError();
                Log.w(logTag, "onDismissError: keyguard dismiss error");
            }

            @Override
            public void onDismissSucceeded() {
                super.onDismissSucceeded();
                Log.i(logTag, "onDismissSucceeded: keyguard dismiss succeeded");
            }

            @Override
            public void onDismissCancelled() {
                super.onDismissCancelled();
                Log.i(logTag, "onDismissCancelled: keyguard dismiss cancelled");
            }
        });
    }
}
