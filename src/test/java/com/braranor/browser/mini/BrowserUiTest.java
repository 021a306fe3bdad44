/*
 * Drives the browser screen through its visible controls under Robolectric. Each test starts the
 * app the way a launcher does through the shared MiniTestSupport helper, then checks the tabs,
 * settings, dialogs, intents or views that the taps produce. The private helpers onPage, menu,
 * tools and tap turn a page address or a grid position into clicks. Every click is followed by
 * idling the main looper, so posted work has run before the next assertion. tearDown ends the
 * helper after every test, destroying the activity and closing its databases before the next
 * test's application is created.
 */
package com.braranor.browser.mini;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.braranor.browser.dataprovider.DataProvider;
import com.braranor.browser.dataprovider.privacyspace.IPrivacySpaceProvider;
import com.braranor.browser.homeview.HomeTestSupport;
import com.braranor.browser.mini.ui.findinpage.FindToolbar;
import com.braranor.browser.mini.ui.privacyspace.NewPrivacySpaceActivity;
import com.braranor.browser.mini.ui.toolbar.Toolbar;
import com.braranor.commontools.utils.TranslateUtils;
import com.braranor.sumebrowser.core.BrowserCore;
import com.braranor.sumebrowser.core.impl.settings.IWebSettings;
import com.braranor.sumebrowser.core.impl.tab.Tab;
import com.braranor.sumebrowser.core.impl.tabmodel.TabModelSelector;
import com.mini.web.browser.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The browser screen's own parts, each reached from the start as a user reaches it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MiniTestSupport.App.class)
public class BrowserUiTest {
    /**
     * JUnit builds a new instance for each test method, so the activity and controller this helper
     * records never carry over from one test to the next.
     */
    private final MiniTestSupport s = new MiniTestSupport();

    @After
    public void tearDown() {
        // Runs even after a failed assertion, so the activity is destroyed and the databases
        // closed before the next test starts.
        s.end();
    }

    private Tab onPage(String url) {
        // Calls start, so this must be the first thing a test does; the tab is read again after
        // idling rather than reusing the one the address was loaded into.
        s.start();
        s.tab().loadUrl(url);
        HomeTestSupport.idle();
        return s.tab();
    }

    /** Opens the main menu and taps the item with this id (its grid position). */
    private void menu(int item) {
        // Clicks whichever of the two buttons ne and nm is shown at that moment, so the helper
        // works without knowing which screen state the test is in.
        s.click(s.view(R.id.ne).isShown() ? s.view(R.id.ne) : s.view(R.id.nm));
        tap((RecyclerView) s.view(R.id.mv), item);
    }

    private void tools(int item) {
        // Tool items are numbered from 10: tools(11) opens menu position 4 and taps position 1 of
        // the n3 list, and tools(18) taps position 8.
        menu(4);
        tap((RecyclerView) s.view(R.id.n3), item - 10);
    }

    private void tap(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // findViewHolderForAdapterPosition returns null for an item that is not laid out, so the
        // assertion names the position instead of failing later on itemView.
        assertNotNull("item " + position + " is laid out", holder);
        s.click(holder.itemView);
    }

    @Test
    public void toolbarAndBottomBarNavigate() {
        Tab tab = onPage("https://example.com/1");
        // A second load gives the tab two history entries, so the next two clicks can move back to
        // the first address and then forward to the second.
        tab.loadUrl("https://example.com/2");
        HomeTestSupport.idle();
        Toolbar toolbar = s.view(R.id.uz);
        assertTrue(s.view(R.id.wr).isShown());
        s.click(s.view(R.id.nj));
        assertEquals("https://example.com/1", s.tab().getUrl());
        s.click(s.view(R.id.nk));
        assertEquals("https://example.com/2", s.tab().getUrl());
        // Under Robolectric the provider view's shadow counts reload calls; exactly one is
        // expected from the click on c9.
        android.webkit.WebView web = (android.webkit.WebView) s.tab().getProviderView();
        s.click(toolbar.findViewById(R.id.c9));
        assertEquals(1, shadowOf(web).getReloadInvocations());
        // the title opens the search input with the page address
        s.click(toolbar.findViewById(R.id.wp));
        assertEquals("https://example.com/2", ((EditText) s.view(R.id.r4)).getText().toString());
        // idleFor advances the looper clock by 500 ms, so delayed posts from the back press run
        // before the next tap.
        s.browser.onBackPressed();
        HomeTestSupport.idleFor(500);
        // home shows the home page with its own bottom bar
        s.click(s.view(R.id.nl));
        assertTrue(s.tab().isNewTabPage());
        assertTrue(s.view(R.id.ia).isShown());
        assertFalse(s.view(R.id.wr).isShown());
    }

    @Test
    public void tabSwitcherAddsClosesAndGoesIncognito() {
        s.start();
        TabModelSelector tabs = BrowserCore.getInstance().getTabModel();
        // After nf is clicked the test expects nc to be shown; k6 then hides it again and leaves
        // two tabs, with the ng text agreeing with the model.
        s.click(s.view(R.id.nf));
        assertTrue(s.view(R.id.nc).isShown());
        s.click(s.view(R.id.k6));
        HomeTestSupport.idleFor(500);
        assertFalse(s.view(R.id.nc).isShown());
        // Starting the app gives one tab, so a count of 2 shows that the k6 click added exactly
        // one.
        assertEquals(2, tabs.getCurrentModel().getCount());
        assertEquals("2", ((TextView) s.view(R.id.ng)).getText().toString());

        // the close button of the last card closes that tab; the other one stays selected
        s.click(s.view(R.id.nf));
        RecyclerView cards = s.view(R.id.na);
        // The tab at index 0 is captured before the close so the test can check that it is still
        // the current tab afterwards.
        Tab first = tabs.getCurrentModel().getTabAt(0);
        // Position 1 is the second card; the click goes to its jb child, not to the card itself.
        s.click(cards.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.jb));
        assertEquals(1, tabs.getCurrentModel().getCount());
        assertEquals(first, tabs.getCurrentTab());

        // incognito: the setting flips and the menu button shows it
        IWebSettings settings = BrowserCore.getInstance().getWebSettings();
        s.click(s.view(R.id.k_));
        assertTrue(settings.isIncognitoMode());
        assertEquals(s.browser.getString(R.string.multi_incognito_enter), ShadowToast.getTextOfLatestToast());
        // getCreatedFromResId identifies the drawable by the resource it was inflated from, which
        // is how the test tells the two button images apart.
        assertEquals(R.drawable.cl, shadowOf(((android.widget.ImageButton) s.view(R.id.ne)).getDrawable()).getCreatedFromResId());

        // close all leaves one fresh tab
        s.click(s.view(R.id.k6));
        HomeTestSupport.idleFor(500);
        s.click(s.view(R.id.nf));
        s.click(s.view(R.id.k9));
        HomeTestSupport.idleFor(500);
        assertEquals(1, tabs.getCurrentModel().getCount());
        assertTrue(s.tab().isNewTabPage());
        assertFalse(s.view(R.id.nc).isShown());
    }

    @Test
    public void menuAndToolsActOnThePage() {
        Tab tab = onPage("https://example.com/page");
        // Settings are read from the core after each tool, so each assertion sees the state the
        // preceding tap left.
        IWebSettings web = BrowserCore.getInstance().getWebSettings();

        tools(11);
        FindToolbar find = s.view(R.id.mini_find_toolbar_root);
        assertTrue(find.isShown());
        s.click(find.findViewById(R.id.mini_find_close));
        assertFalse(find.isShown());

        tools(12);
        assertEquals(IWebSettings.BlockImageMode.BlockImage, web.getBlockImageMode());
        // tools(17) taps position 7; besides night mode it is expected to set the window
        // brightness to exactly 0.5, checked with a zero delta.
        tools(17);
        assertTrue(web.isNightMode());
        assertEquals(0.5f, s.browser.getWindow().getAttributes().screenBrightness, 0f);
        tools(18);
        assertTrue(s.tab().isDesktopUserAgent());
        tools(14);
        // The expected address is built with TranslateUtils from the code en and the page address,
        // so the test never spells the translated URL out.
        assertEquals(TranslateUtils.generateTranslateUrl("en", "https://example.com/page"), s.tab().getUrl());
        // Loading the page again restores the address that the save, share and bookmark steps
        // below rely on.
        s.tab().loadUrl("https://example.com/page");
        HomeTestSupport.idle();

        // saving needs the storage permission: it is asked for (request 18) and the grant saves
        shadowOf(s.browser.getApplication()).denyPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tools(15);
        assertTrue(((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView()
                instanceof com.braranor.commontools.permisssion.PermissionView);
        // The permission dialog is dismissed by hand, and the grant is then delivered straight to
        // onRequestPermissionsResult with code 18, the way the system would after the user allows
        // it.
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(s.browser.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        s.browser.onRequestPermissionsResult(18, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        HomeTestSupport.idle();

        tools(16);
        // The clear-data dialog is identified by its title string only and closed without choosing
        // anything.
        MaterialDialog clear = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(s.browser.getString(com.braranor.commontools.R.string.setting_clear_user_data), clear.getTitleView().getText().toString());
        clear.dismiss();

        // menu(9) starts a share; deliver skips intents aimed at the browser itself and returns
        // the chooser, whose wrapped intent carries the page address in its text.
        menu(9);
        Intent share = s.deliver();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("https://example.com/page"));

        // The menu is opened again, but this time mr is clicked directly instead of a grid item,
        // and the activity is expected to be finishing.
        s.click(s.view(R.id.ne).isShown() ? s.view(R.id.ne) : s.view(R.id.nm));
        s.click(s.view(R.id.mr));
        assertTrue(s.browser.isFinishing());
    }

    @Test
    public void addBookmarkDialogSavesThePage() {
        onPage("https://example.com/saved");
        menu(5);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View content = dialog.getCustomView();
        // b6 in the dialog's custom view is expected to close it and store the address.
        s.click(content.findViewById(R.id.b6));
        assertFalse(dialog.isShowing());
        // The bookmark is looked up under the current privacy space id, so the check holds for
        // whichever space is active.
        assertTrue(com.braranor.bookmark.data.BookmarkManager.getInstance(s.browser)
                .hasUrl("https://example.com/saved", DataProvider.getInstance().getPrivacySpaceProvider().getCurrentPrivacySpaceId()));
    }

    @Test
    public void privacySpaceIsCreatedUnlockedAndClosed() {
        s.start();
        IPrivacySpaceProvider spaces = DataProvider.getInstance().getPrivacySpaceProvider();
        // no space yet: the menu item opens the creation screen
        menu(8);
        Intent create = s.deliver();
        assertEquals(NewPrivacySpaceActivity.class.getName(), create.getComponent().getClassName());
        // Robolectric does not run the started activity by itself, so the creation screen is built
        // here from the returned intent.
        NewPrivacySpaceActivity screen = Robolectric.buildActivity(NewPrivacySpaceActivity.class, create).setup().get();
        ((EditText) screen.findViewById(R.id.ol)).setText("abc123");
        s.click(screen.findViewById(R.id.nt));
        assertTrue(screen.isFinishing());
        assertTrue(spaces.isPrivacySpaceEnable());
        assertEquals(R.drawable.cj, shadowOf(((android.widget.ImageButton) s.view(R.id.nl)).getDrawable()).getCreatedFromResId());

        // the item now closes the space
        menu(8);
        assertFalse(spaces.isPrivacySpaceEnable());
        assertEquals(R.drawable.ck, shadowOf(((android.widget.ImageButton) s.view(R.id.nl)).getDrawable()).getCreatedFromResId());

        // and then asks for the id: a wrong one is refused, the right one opens it
        menu(8);
        MaterialDialog unlock = (MaterialDialog) ShadowDialog.getLatestDialog();
        EditText id = unlock.getCustomView().findViewById(R.id.g0);
        // An id that was never created is refused with a toast and the dialog stays open, so the
        // same dialog can be retried with the right id.
        id.setText("zzz999");
        s.click(unlock.getCustomView().findViewById(R.id.de));
        assertEquals(s.browser.getString(com.braranor.commontools.R.string.privacy_space_hint_id_not_exist), ShadowToast.getTextOfLatestToast());
        assertTrue(unlock.isShowing());
        id.setText("abc123");
        s.click(unlock.getCustomView().findViewById(R.id.de));
        assertFalse(unlock.isShowing());
        assertTrue(spaces.isPrivacySpaceEnable());
        assertEquals("abc123", spaces.getCurrentPrivacySpaceId());
    }

    @Test
    public void toolbarHidesWhileScrollingAPage() {
        onPage("https://example.com/long");
        View controls = s.view(R.id.v2);
        View content = s.view(R.id.dd);
        // All events share down time t and step their event time by 10 ms; the finger moves up
        // from y 600 to y 300, a scroll of 300 pixels.
        long t = android.os.SystemClock.uptimeMillis();
        content.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 600, 0));
        content.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 500, 0));
        content.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 300, 0));
        // After the scroll the controls sit exactly their own height above their place, within
        // half a pixel, and c3 is shifted down by a positive amount.
        assertEquals(-controls.getHeight(), controls.getTranslationY(), 0.5f);
        assertTrue(s.view(R.id.c3).getTranslationY() > 0);
        // Moving back to y 600 within the same gesture brings the controls back to translation 0.
        content.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, 100, 600, 0));
        assertEquals(0, controls.getTranslationY(), 0.5f);

        // with auto-hide off (setting event 256) the page sits between the bars
        DataProvider.getInstance().getAppSettings().setAutoHideToolbar(false);
        s.browser.onSettingsChanged(new com.braranor.commontools.bus.BusEvent(256));
        // With auto-hide off, the tab view gets a top margin equal to the controls' height, and
        // the same 300-pixel scroll then leaves the controls where they are.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) s.tab().getView().getLayoutParams();
        assertEquals(controls.getHeight(), lp.topMargin);
        content.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_DOWN, 100, 600, 0));
        content.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
        assertEquals(0, controls.getTranslationY(), 0.5f);
    }

    @Test
    public void videoTipOffersFeedbackWhenNoVideoIsFound() throws Exception {
        onPage("https://video.example/watch");
        // the sniffer reports the page it found media on
        com.braranor.commontools.bus.AppBus.getInstance().post(new com.braranor.commontools.bus.BusEvent(770, "https://video.example/watch"));
        View tip = s.view(R.id.x4);
        assertTrue(tip.isShown());
        s.click(tip);
        MaterialDialog offer = (MaterialDialog) ShadowDialog.getLatestDialog();
        // ig in the offer dialog closes it and opens a second dialog that has a text input.
        s.click(offer.getCustomView().findViewById(R.id.ig));
        assertFalse(offer.isShowing());
        MaterialDialog form = (MaterialDialog) ShadowDialog.getLatestDialog();
        form.getInputEditText().setText("The clip does not play");
        // The POSITIVE button is clicked on the form directly; the feedback is sent in the
        // background, so waitFor polls the loopback server until an entry with this content
        // arrives.
        form.getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick();
        HomeTestSupport.waitFor(() -> MiniTestSupport.server().getFeedback().stream()
                .anyMatch(sent -> "The clip does not play".equals(sent.get("content"))));
        // the tip hides itself after five seconds
        com.braranor.commontools.bus.AppBus.getInstance().post(new com.braranor.commontools.bus.BusEvent(770, "https://video.example/other"));
        HomeTestSupport.idleFor(5000);
        assertFalse(tip.isShown());
    }

    @Test
    public void sniffedResourcesOpenThePageResourceList() {
        onPage("https://video.example/clips");
        com.braranor.sumebrowser.core.impl.js.SnifferJsBridge bridge = (com.braranor.sumebrowser.core.impl.js.SnifferJsBridge)
                shadowOf((android.webkit.WebView) s.tab().getProviderView()).getJavascriptInterface("sumebrowser");
        bridge.findSnifferResources("1", "[{\"url\":\"https://cdn.example/f.mp4\",\"pageUrl\":\"https://video.example/clips\"}]");
        HomeTestSupport.idle();
        View tip = s.view(R.id.x4);
        assertTrue(tip.isShown());
        s.click(tip);
        HomeTestSupport.idleFor(100);
        android.support.v4.widget.DrawerLayout page = (android.support.v4.widget.DrawerLayout) s.tab().getView();
        // computeScroll is called ten times with 50 ms of idle between calls, about 500 ms in all,
        // stepping the slide until the END drawer is open.
        for (int i = 0; i < 10; i++) {
            page.computeScroll(); // the drawer slides in frame by frame
            HomeTestSupport.idleFor(50);
        }
        assertTrue(page.isDrawerOpen(android.view.Gravity.END));
    }

    @Test
    public void theCellTickFeedLocksAndUnlocksFeedPaging() throws Exception {
        s.start();
        String web = MiniTestSupport.server().getBaseUrl();
        // Saves a news tab list with two tabs whose addresses point at the loopback server before
        // nh is clicked, so the view has data to show.
        DataProvider.getInstance().getNewsProvider().saveJsonFile("{\"tabsCon\":[{\"title\":\"A\",\"tabId\":1,\"url\":\""
                + web + "a\"},{\"title\":\"B\",\"tabId\":2,\"url\":\"" + web + "b\"}]}");
        s.click(s.view(R.id.nh));
        View pager = s.view(R.id.home_news_view_pager);
        // CellTickNewsView posts 518 as its own tabs change
        com.braranor.commontools.bus.AppBus.getInstance().post(new com.braranor.commontools.bus.BusEvent(518, false));
        // mCanScroll is a private field of the pager and is read by reflection: event 518 with
        // false clears it, and with true sets it again.
        assertFalse((Boolean) org.robolectric.util.ReflectionHelpers.getField(pager, "mCanScroll"));
        com.braranor.commontools.bus.AppBus.getInstance().post(new com.braranor.commontools.bus.BusEvent(518, true));
        assertTrue((Boolean) org.robolectric.util.ReflectionHelpers.getField(pager, "mCanScroll"));
    }

    @Test
    public void searchWorksBeforeAnySearchEngineIsLoaded() {
        s.start();
        // as on a first start before the engine list has arrived
        Object engines = DataProvider.getInstance().getSearchEngineProvider();
        // Emptying mSearchEngines by reflection leaves the provider with no engines at all.
        org.robolectric.util.ReflectionHelpers.setField(engines, "mSearchEngines", new java.util.ArrayList<>());
        new com.braranor.browser.mini.ui.searchinput.SearchInputController(s.browser, new android.widget.FrameLayout(s.browser));
        s.browser.showSearchInputView(null);
        ((EditText) s.view(R.id.r4)).setText("no engine yet");
        s.click(s.view(R.id.r6));
        // The test passes when r_ is shown after r6 is clicked, although no engine exists.
        assertTrue(s.view(R.id.r_).isShown());
    }
}
