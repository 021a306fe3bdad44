/*
 * Drives PopupMenuHelper with menus taken from a real PopupMenu and shown against a 90 by 60 px
 * anchor. The popup is expected to list only visible items, report the clicked item's id to the
 * listener and dismiss. It should also size itself from its rows and place itself relative to the
 * anchor. Each shown popup is read back through ShadowListPopupWindow.getLatestListPopupWindow.
 */
package com.braranor.commonview.popmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.braranor.commontools.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowListPopupWindow;

/**
 * Native graphics mode makes text measure with real widths, which the long-title width check
 * relies on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PopupMenuHelperTest {
    private Activity activity;
    private View anchor;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        anchor = new View(activity);
        // The anchor is fixed at 90 by 60 px, and the expected offsets below are worked out from
        // that size.
        root.addView(anchor, 90, 60);
        // Idling lets the layout pass run, so the anchor has its size before any popup is shown
        // against it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Menu menu(String... titles) {
        Menu menu = new PopupMenu(activity, anchor).getMenu();
        // Item ids are 100 plus the position and the order equals the position, so the second
        // title gets id 101.
        for (int i = 0; i < titles.length; i++) menu.add(0, 100 + i, i, titles[i]);
        return menu;
    }

    private String title(ListPopupWindow popup, int position) {
        // Builds one row through the popup's own adapter and reads its title view, so the test
        // sees what that row would display.
        View row = popup.getListView().getAdapter().getView(position, null, popup.getListView());
        return ((TextView) row.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void listsVisibleItemsAndReportsTheClickedId() {
        Menu menu = menu("Open", "Hidden", "Delete");
        // Hiding id 101 leaves Open and Delete, so position 1 in the popup maps to id 102.
        menu.findItem(101).setVisible(false);
        final int[] clicked = {0};
        PopupMenuHelper helper = new PopupMenuHelper(activity);
        helper.setOnPopItemClickListener(id -> clicked[0] = id);

        helper.show(menu, anchor);
        ListPopupWindow popup = ShadowListPopupWindow.getLatestListPopupWindow();
        assertTrue(popup.isShowing());
        ListAdapter adapter = popup.getListView().getAdapter();
        assertEquals(2, adapter.getCount());
        assertEquals("Open", title(popup, 0));
        assertEquals("Delete", title(popup, 1));

        // Clicking position 1 must report Delete's id, 102, rather than the position, and must
        // close the popup.
        popup.performItemClick(1);
        assertEquals(102, clicked[0]);
        assertFalse(popup.isShowing());
    }

    @Test
    public void widthAndOffsetsAndDismissOnFailingListener() {
        PopupMenuHelper helper = new PopupMenuHelper(activity);
        helper.show(menu("Open"), anchor);
        ListPopupWindow popup = ShadowListPopupWindow.getLatestListPopupWindow();
        int minWidth = activity.getResources().getDimensionPixelSize(R.dimen.pop_menu_width);
        android.graphics.Rect pad = new android.graphics.Rect();
        popup.getBackground().getPadding(pad);
        // short titles: the dimension plus the background's padding
        assertEquals(minWidth + pad.left + pad.right, popup.getWidth());
        // a third of the anchor's width to the right, half its height up
        assertEquals(30, popup.getHorizontalOffset());
        // Worked numbers: 90 / 3 = 30 to the right, and 60 / 2 = 30 negated to move upward.
        assertEquals(-30, popup.getVerticalOffset());

        StringBuilder longTitle = new StringBuilder();
        // Sixty repetitions of the five-character word give a 300-character title, wide enough to
        // push the popup past its minimum width.
        for (int i = 0; i < 60; i++) longTitle.append("Wide ");
        // This listener throws. The test expects the exception not to escape performItemClick and
        // the popup still to close.
        helper.setOnPopItemClickListener(id -> {
            throw new IllegalStateException("listener failed");
        });
        helper.show(menu(longTitle.toString()), anchor);
        popup = ShadowListPopupWindow.getLatestListPopupWindow();
        assertTrue(popup.getWidth() > minWidth + pad.left + pad.right);

        popup.performItemClick(0);
        assertFalse(popup.isShowing());
    }
}
