/*
 * Drives the settings screens under Robolectric from a running browser tab. Each test first calls
 * hub(), which starts the shared support object, loads a page and captures the web and app
 * settings. Further screens are built from the intent the previous screen started, after a click
 * on one of its rows. Assertions read values back through IWebSettings, IAppSettings, DataProvider
 * and DatabaseManager, and at times through the live WebView or browser views. Dialogs are reached
 * through the latest one Robolectric recorded, and the main looper is idled after each click so
 * posted work and bus deliveries land before the checks.
 */
package com.braranor.browser.mini;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.braranor.browser.dataprovider.DataProvider;
import com.braranor.browser.dataprovider.settings.IAppSettings;
import com.braranor.browser.dataprovider.version.IVersionProvider;
import com.braranor.browser.homeview.HomeTestSupport;
import com.braranor.browser.mini.settings.SettingsActivity;
import com.braranor.browser.mini.settings.about.SettingAboutActivity;
import com.braranor.browser.mini.settings.about.UserAgreementActivity;
import com.braranor.browser.mini.settings.adblock.AdblockMarkedActivity;
import com.braranor.browser.mini.settings.adblock.AdblockSettingsActivity;
import com.braranor.browser.mini.settings.browser.BrowserSettingsActivity;
import com.braranor.browser.mini.settings.privacy.PrivacySettingActivity;
import com.braranor.sumebrowser.core.BrowserCore;
import com.braranor.sumebrowser.core.db.DatabaseManager;
import com.braranor.sumebrowser.core.impl.settings.IWebSettings;
import com.braranor.sumebrowser.core.impl.upload.BrowsingRecordTask;
import com.mini.web.browser.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Every settings screen, opened from the browser's menu, with its values stored and applied. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MiniTestSupport.App.class)
public class SettingsTest {
    /**
     * One support object per test instance; tearDown ends it after every test, including ones that
     * fail.
     */
    private final MiniTestSupport s = new MiniTestSupport();
    /**
     * Null until hub() runs, so each test must call hub() before it reads web or app.
     */
    private IWebSettings web;
    private IAppSettings app;

    @After
    public void tearDown() {
        s.end();
    }

    /** Starts the browser on a page and opens the settings hub from the menu. */
    private SettingsActivity hub() {
        // The browser is started before a page is loaded into its tab, and both settings objects
        // are captured only after that start.
        s.start();
        s.tab().loadUrl("https://example.com/");
        HomeTestSupport.idle();
        web = BrowserCore.getInstance().getWebSettings();
        app = DataProvider.getInstance().getAppSettings();
        // Two clicks in turn; s.deliver() then hands back the intent they produced, and open
        // checks that it targets SettingsActivity.
        s.click(s.view(R.id.nm));
        s.click(s.view(R.id.n1));
        return open(SettingsActivity.class, s.deliver());
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Fails at once with both class names when the intent leads to another screen, instead of
        // building the wrong activity.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() carries the activity through create, start and resume, so its views exist before
        // the idle and before the test clicks them.
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        HomeTestSupport.idle();
        return screen;
    }

    private static Intent started(Activity from) {
        // Pops the oldest intent the activity has started, or null when there is none; each call
        // uses one up, so calls must follow the clicks in order.
        return shadowOf(from).getNextStartedActivity();
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        HomeTestSupport.idle();
    }

    private static boolean toggled(Activity screen, int row) {
        // Each settings row holds its own uy ToggleButton, so the lookup is scoped to the row
        // first.
        return ((ToggleButton) screen.findViewById(row).findViewById(R.id.uy)).isChecked();
    }

    /** Picks a row of the latest list dialog and confirms it when the dialog has a button for it. */
    private static void choose(int position) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.getRecyclerView();
        // The row must already be bound in the dialog's list; findViewHolderForAdapterPosition
        // gives null for a position that is not laid out.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Single-choice lists can close on the row click itself, so the positive button is pressed
        // only while the dialog still shows and the button is visible.
        if (dialog.isShowing() && dialog.getActionButton(DialogAction.POSITIVE).getVisibility() == View.VISIBLE) {
            dialog.getActionButton(DialogAction.POSITIVE).performClick();
        }
        HomeTestSupport.idle();
    }

    @Test
    public void browserSettingsAreStoredAndApplied() {
        SettingsActivity hub = hub();
        click(hub, R.id.rv);
        // The tab's provider view is cast to WebView so the same checks can see settings applied
        // to the live page, not only stored.
        BrowserSettingsActivity screen = open(BrowserSettingsActivity.class, started(hub));
        WebView page = (WebView) s.tab().getProviderView();

        // One click must turn JavaScript off, so this relies on it being on at start; the restore
        // step later expects it on again.
        click(screen, R.id.s6);
        assertFalse(web.isJavascriptEnabled());
        assertFalse(page.getSettings().getJavaScriptEnabled());

        click(screen, R.id.s4);
        // Row 4 is stored as font size 4 and the row's wy summary reads "Largest"; restoring
        // defaults later brings the size back to 2.
        choose(4);
        assertEquals(4, web.getFontSize());
        assertEquals("Largest", ((TextView) screen.findViewById(R.id.s4).findViewById(R.id.wy)).getText().toString());

        click(screen, R.id.sj);
        // The row is found by its label, so a change in item order does not break the test;
        // Desktop is stored as mode 2, and the page gets entry 2 of ua_value_array.
        choose(((MaterialDialog) ShadowDialog.getLatestDialog()).getItems().indexOf("Desktop"));
        assertEquals(2, web.getUserAgentMode());
        assertEquals(screen.getResources().getStringArray(R.array.ua_value_array)[2], page.getSettings().getUserAgentString());

        // The name at index 1 is read from the provider before choosing, so the expectation
        // matches whatever engine list is loaded; choose(1) picks the same index.
        String engine = DataProvider.getInstance().getSearchEngineProvider().getAllSearchEngineName().get(1);
        click(screen, R.id.se);
        choose(1);
        assertEquals(engine, DataProvider.getInstance().getSearchEngineProvider().getCurrentEngine().getSearch_engine_name());

        click(screen, R.id.si);
        // Row 3 of the language list is stored as "fr".
        choose(3);
        assertEquals("fr", app.getTranslateLanguage());

        // these reach the open browser screen through the bus
        click(screen, R.id.sg);
        // The visibility of xd follows the stored flag whichever way the click left it: VISIBLE
        // when slide-back is allowed, GONE otherwise.
        assertEquals(app.isAllowSlideBack() ? View.VISIBLE : View.GONE, s.view(R.id.xd).getVisibility());
        click(screen, R.id.s5);
        // Negating both sides still asserts equality, so the row's toggle state must match the
        // stored force-zoom flag.
        assertEquals(!toggled(screen, R.id.s5), !web.isForceZoom());
        click(screen, R.id.ru);
        assertFalse(app.isAutoHideToolbar());
        // With auto-hide off, the tab's view sits below v2: its top margin equals v2's measured
        // height.
        assertEquals(s.view(R.id.v2).getHeight(),
                ((android.view.ViewGroup.MarginLayoutParams) s.tab().getView().getLayoutParams()).topMargin);
        click(screen, R.id.sb);
        assertFalse(app.isRestoreTabsOnStartup());

        // the hub's restore button puts the defaults back
        click(hub, R.id.sa);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        HomeTestSupport.idle();
        // The values flipped above come back: JavaScript on, font size 2, tabs restored on
        // startup.
        assertTrue(web.isJavascriptEnabled());
        assertEquals(2, web.getFontSize());
        assertTrue(app.isRestoreTabsOnStartup());
    }

    @Test
    public void privacySettingsAreStored() {
        SettingsActivity hub = hub();
        click(hub, R.id.s9);
        PrivacySettingActivity screen = open(PrivacySettingActivity.class, started(hub));
        // Starting values are recorded so each check below asserts only that one click flipped
        // them, whatever the defaults are.
        boolean form = web.isSaveFormData(), cookies = web.isAcceptCookies(), passwords = web.isRememberPasswords(), dnt = web.isDoNotTrack();
        click(screen, R.id.sc);
        click(screen, R.id.rp);
        click(screen, R.id.sd);
        click(screen, R.id.rx);
        assertEquals(!form, web.isSaveFormData());
        assertEquals(!cookies, web.isAcceptCookies());
        assertEquals(!passwords, web.isRememberPasswords());
        assertEquals(!dnt, web.isDoNotTrack());
        click(screen, R.id.rq);
        choose(2);
        // Picking row 2 stores access mode 2, and the row's summary shows the deny string.
        assertEquals(2, web.getAccessLocation());
        assertEquals(screen.getString(com.braranor.commontools.R.string.deny),
                ((TextView) screen.findViewById(R.id.rq).findViewById(R.id.wy)).getText().toString());
    }

    @Test
    public void adBlockSettingsAndTheMarkedList() {
        SettingsActivity hub = hub();
        // The count and the rule are seeded before the screen opens, so both are there when it
        // builds its views.
        web.setAdBlockCount(42);
        DatabaseManager.getInstance().addAdblockRule("ads.example", "##.banner");
        click(hub, R.id.rt);
        AdblockSettingsActivity screen = open(AdblockSettingsActivity.class, started(hub));
        // The count is shown as plain text, so 42 becomes "42".
        assertEquals("42", ((TextView) screen.findViewById(R.id.b1)).getText().toString());
        boolean on = web.isAdBlock(), hint = web.isAdBlockHint();
        click(screen, R.id.rs);
        click(screen, R.id.rr);
        assertEquals(!on, web.isAdBlock());
        assertEquals(!hint, web.isAdBlockHint());

        click(screen, R.id.es);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        HomeTestSupport.idle();
        // After confirmation, clearing zeroes the stored count and the label, and sets RESULT_OK
        // for the screen that started this one.
        assertEquals(0, web.getAdBlockCount());
        assertEquals("0", ((TextView) screen.findViewById(R.id.b1)).getText().toString());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        click(screen, R.id.s7);
        // The intent comes from the ad-block screen, not the hub.
        AdblockMarkedActivity marked = open(AdblockMarkedActivity.class, started(screen));
        RecyclerView list = marked.findViewById(android.R.id.list);
        // Exactly one rule was seeded, so exactly one row is expected, titled with the rule's
        // host.
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("ads.example", ((TextView) row.findViewById(R.id.title)).getText().toString());
        // The ef view in the row removes that rule from the database.
        row.findViewById(R.id.ef).performClick();
        HomeTestSupport.idle();
        assertTrue(DatabaseManager.getInstance().getAdblockMarkAds().isEmpty());
    }

    @Test
    public void clearRecordsRemovesHistoryAndSearches() {
        SettingsActivity hub = hub();
        // The record and the keyword are written into the current privacy space, the same one the
        // checks query after clearing.
        String space = DataProvider.getInstance().getPrivacySpaceProvider().getCurrentPrivacySpaceId();
        // Calling run() directly executes the task on this thread, so the record exists before the
        // dialog opens.
        new BrowsingRecordTask(hub, "Cats", "https://cats.example/", space).run();
        DataProvider.getInstance().getAppDatabase().insertSearchKeyword("kittens", space);
        click(hub, R.id.rw);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The dialog opens with three items already selected, so confirming clears all three kinds
        // of data.
        assertEquals(3, dialog.getSelectedIndices().length);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        HomeTestSupport.idle();
        assertEquals(hub.getString(com.braranor.commontools.R.string.cleared), ShadowToast.getTextOfLatestToast());
        // 30 * 24 * 3600 is computed as an int (2,592,000) and the 1000L makes the product a long,
        // 2,592,000,000, which would overflow an int.
        assertTrue(DatabaseManager.getInstance().queryTopBookmarks(10, 30 * 24 * 3600 * 1000L, space).isEmpty());
        assertTrue(DataProvider.getInstance().getAppDatabase().getAllSearchHistory(space).isEmpty());
    }

    @Test
    public void aboutChecksForUpdatesShowsTheAgreementAndTakesFeedback() throws Exception {
        SettingsActivity hub = hub();
        click(hub, R.id.rl);
        // This screen's intent is taken through s.deliver() rather than from the hub's started
        // intents.
        SettingAboutActivity about = open(SettingAboutActivity.class, s.deliver());
        // Row ro's summary shows the installed version name, "1.0".
        assertEquals("1.0", ((TextView) about.findViewById(R.id.ro).findViewById(R.id.wy)).getText().toString());

        // update check: a newer version on the server is offered and its link opened
        IVersionProvider version = DataProvider.getInstance().getVersionProvider();
        version.setVersionCode(99);
        version.setVersionName("9.9");
        version.setVersionUrl("https://get.example/app.apk");
        click(about, R.id.ro);
        MaterialDialog update = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The dialog text is formatted with the version name set above, "9.9".
        assertEquals(about.getString(R.string.update_activate_description, "9.9"),
                ((TextView) update.getCustomView().findViewById(R.id.wh)).getText().toString());
        update.getCustomView().findViewById(R.id.wk).performClick();
        HomeTestSupport.idle();
        // Clicking wk starts an intent; delivering it makes the tab load the version URL set
        // above.
        s.deliver();
        assertEquals("https://get.example/app.apk", s.tab().getUrl());

        // rating below five stars posts the feedback to the server
        click(about, R.id.rm);
        MaterialDialog rate = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((RatingBar) rate.getCustomView().findViewById(R.id.pu)).setRating(3);
        ((TextView) rate.getCustomView().findViewById(R.id.fn)).setText("too slow");
        rate.getCustomView().findViewById(R.id.pw).performClick();
        // Posting is not done by the time the click returns, so the test polls until the fake
        // server holds an entry with this text and the stars as the string "3".
        HomeTestSupport.waitFor(() -> MiniTestSupport.server().getFeedback().stream()
                .anyMatch(sent -> "too slow".equals(sent.get("content")) && "3".equals(sent.get("stars"))));

        // contact writes a mail; the agreement opens and can be refused
        click(about, R.id.rk);
        Intent mail = started(about);
        // The mail intent is wrapped in a chooser, and the inner intent in EXTRA_INTENT carries
        // the mailto data.
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        assertEquals("mailto:feedback@mail.example",
                ((Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
        click(about, R.id.rn);
        UserAgreementActivity agreement = open(UserAgreementActivity.class, started(about));
        String shown = ((com.braranor.sumebrowser.core.impl.view.KWebView) agreement.findViewById(R.id.ww)).getUrl();
        // Only the prefix is compared because query parameters follow the page; the URL is the
        // failure message.
        assertTrue(shown, shown.startsWith("https://policies.example/user_agreement.html?"));
        click(agreement, R.id.of);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(agreement.isFinishing());
        // The default passed to getBoolean is true, so reading false proves that refusing wrote
        // false under isAgreeGDPRRule.
        assertFalse(agreement.getSharedPreferences("gdprRule", 0).getBoolean("isAgreeGDPRRule", true));
    }

    @Test
    public void defaultBrowserDialogLeadsToTheSystemScreen() {
        SettingsActivity hub = hub();
        // this app is the only one that takes web links here, so it is the default
        assertTrue(toggled(hub, R.id.sf));
        click(hub, R.id.sf);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        TextView action = dialog.getCustomView().findViewById(R.id.ee);
        // Because the app is already default, the dialog's action reads as the clear string.
        assertEquals(hub.getString(com.braranor.commontools.R.string.default_browser_clear), action.getText().toString());
        // the two steps' pages stay two however often the pager is measured
        ViewGroup pager = dialog.getCustomView().findViewById(R.id.xh);
        for (int i = 0; i < 3; i++) {
            // Width is fixed at 600 px and height left unspecified, as a dialog's parent might
            // measure it.
            pager.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        }
        assertEquals(2, pager.getChildCount());
        action.performClick();
        // The action starts the system app-details screen for this package: the package: scheme
        // followed by the package name.
        Intent details = started(hub);
        assertNotNull(details);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:" + hub.getPackageName(), details.getDataString());
    }
}
