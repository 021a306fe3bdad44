/*
 * Follows the chain of activities from one starting intent, building each one with Robolectric and
 * taking the next intent it started, until an intent resolves to no activity of this package. The
 * last activity reached, plus every dialog still showing, is then rendered into one screen-sized
 * bitmap. launch owns that loop and the output file, draw places a single window where its layout
 * parameters ask, and printTexts walks the visible view tree depth first. The qualifiers in Config
 * fix the bitmap size, and native graphics mode lets decor.draw paint real pixels.
 */
package com.braranor.browser.mini;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as a phone's launcher would, under Robolectric:
 * {@code mvn -q test -Dtest=Launcher [-Dlaunch.url=https://example.com/] [-Dlaunch.png=target/launch.png]}.
 * The application comes from the manifest (UmeApplication). Without a URL the LAUNCHER activity
 * is started, and every activity it starts in turn (MainActivity hands over to BrowserActivity);
 * a URL is sent as a VIEW intent to the activity that takes it. Then it writes a PNG of the
 * screen, dialogs included, and prints the texts the screen shows. Its name matches no surefire
 * test pattern, so the normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // An empty launch.url selects the launcher intent; otherwise a BROWSABLE VIEW intent is
        // built, which resolves only to activities that declare that category.
        String url = System.getProperty("launch.url", "");
        Intent intent = url.isEmpty()
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE);
        Activity screen = null;
        while (intent != null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            // The loop ends at an intent that resolves nowhere or leaves this package, so screen
            // is the last activity of this app that was started.
            if (info == null || !info.activityInfo.packageName.equals(app.getPackageName())) {
                break;
            }
            System.out.println("start: " + info.activityInfo.name + " " + intent);
            Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(type, intent).setup().get();
            // getNextStartedActivity returns null when the activity started nothing, which ends
            // the loop.
            intent = shadowOf(screen).getNextStartedActivity();
        }
        // Three seconds of looper time let the last activity's delayed posts run before drawing;
        // an activity started during this time is not followed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        if (screen == null) {
            System.out.println("no activity of this app takes " + intent);
            return;
        }

        int w = app.getResources().getDisplayMetrics().widthPixels;
        int h = app.getResources().getDisplayMetrics().heightPixels;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        System.out.println("screen: " + screen.getClass().getName());
        draw(screen.getWindow().getDecorView(), screen.getWindow().getAttributes(), canvas, w, h);
        // Dialogs are drawn over the activity in the order they were shown, each one dimming what
        // lies beneath it if its window asks for that.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("dialog: " + dialog.getClass().getName());
                draw(dialog.getWindow().getDecorView(), dialog.getWindow().getAttributes(), canvas, w, h);
            }
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        File png = new File(System.getProperty("launch.png", "target/launch.png")).getAbsoluteFile();
        // The parent directory is created first, so the default path under target works even when
        // that directory does not exist yet.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("png: " + png);
    }

    /** Lays the window out where the window manager would put it, draws it and prints its texts. */
    private static void draw(View decor, WindowManager.LayoutParams lp, Canvas canvas, int w, int h) {
        // A dimension that matches the parent is measured EXACTLY at screen size; any other is
        // measured AT_MOST, so a dialog wraps its content up to the screen size.
        int ws = lp.width == ViewGroup.LayoutParams.MATCH_PARENT ? View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.AT_MOST);
        int hs = lp.height == ViewGroup.LayoutParams.MATCH_PARENT ? View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST);
        decor.measure(ws, hs);
        decor.layout(0, 0, decor.getMeasuredWidth(), decor.getMeasuredHeight());
        Rect place = new Rect();
        // Gravity 0 is treated as top-start; a centered 300 by 200 window on the 720 by 1280
        // screen lands at left 210 and top 540.
        Gravity.apply(lp.gravity == 0 ? Gravity.TOP | Gravity.START : lp.gravity,
                decor.getMeasuredWidth(), decor.getMeasuredHeight(), new Rect(0, 0, w, h), place);
        if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
            // dimAmount runs from 0 to 1, so a value of 0.6 becomes alpha 153 of black over the
            // whole canvas.
            canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
        }
        // save and restore keep this window's translation from carrying over into the next window
        // drawn.
        canvas.save();
        canvas.translate(place.left, place.top);
        decor.draw(canvas);
        canvas.restore();
        printTexts(decor);
    }

    private static void printTexts(View view) {
        // isShown is false when this view or any of its ancestors is not visible, so hidden
        // subtrees print nothing.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty text falls back to the hint, so empty input fields print their hint; a
            // TextView's children are never searched.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                System.out.println("  text: " + shown);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
