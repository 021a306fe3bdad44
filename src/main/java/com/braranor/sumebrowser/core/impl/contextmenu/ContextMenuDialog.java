/*
 * Shows the context menu for a long-pressed link or image as a MaterialDialog list built from a
 * menu resource. A PopupMenu is inflated only to obtain the Menu, and it is not shown itself. On
 * each show, prepareMenu sets item visibility from the ContextMenuInfo and the ad-mark flag, and
 * the visible titles and ids are copied into the dialog. A chosen row is then matched back to its
 * MenuItem by id, and handleMenuItem sends it to the listener or to ShareImageTask.
 */
package com.braranor.sumebrowser.core.impl.contextmenu;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.afollestad.materialdialogs.MaterialDialog;
import com.braranor.sumebrowser.core.R;

import java.util.ArrayList;

public class ContextMenuDialog {
    private final Activity activity;
    private ContextMenuListener listener;
    private ContextMenuInfo info;
    /**
     * Set from the parentId given to show and passed to markAd.
     */
    private long markAdId;
    private Menu menu;

    public ContextMenuDialog(Activity activity, ContextMenuInfo info, ContextMenuListener listener) {
        this.activity = activity;
        this.info = info;
        this.listener = listener;
    }

    public void show(View anchorView, boolean isEnableMarkAd, long parentId, long position,
                     boolean isMarkedAd) {
        markAdId = parentId;
        // The menu is built on the first call and reused, so the anchor view passed to later calls
        // is ignored, and prepareMenu must set visibility again every time.
        if (menu == null) {
            PopupMenu contextMenu = new PopupMenu(activity, anchorView);
            contextMenu.inflate(R.menu.ume_context_menu);
            menu = contextMenu.getMenu();
        }
        prepareMenu(menu, isMarkedAd);
        int size = menu.size();
        ArrayList<CharSequence> titles = new ArrayList<>();
        ArrayList<Integer> ids = new ArrayList<>();
        // Titles and ids are added in menu order and only for visible items, so index i in both
        // lists names the same item. With five items where the second is hidden, rows 0 to 3 map
        // to items 0, 2, 3 and 4.
        for (int i = 0; i < size; i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible()) {
                titles.add(item.getTitle());
                ids.add(item.getItemId());
            }
        }
        // itemsIds takes an int array, so the boxed ids are copied out.
        int[] idArray = new int[ids.size()];
        int idSize = ids.size();
        for (int i = 0; i < idSize; i++) {
            int id = ids.get(i);
            idArray[i] = id;
        }
        new MaterialDialog.Builder(activity)
                .items(titles)
                .itemsIds(idArray)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        int size = menu.size();
                        for (int i = 0; i < size; i++) {
                            MenuItem item = menu.getItem(i);
                            // Relies on itemsIds giving each row view the menu item's id; the row
                            // position is not used.
                            if (item.getItemId() == itemView.getId()) {
                                handleMenuItem(item, info);
                            }
                        }
                    }
                }).show();
    }

    private void prepareMenu(Menu menu, boolean isMarkedAd) {
        ContextMenuInfo contextMenuInfo = info;
        boolean isAnchor = contextMenuInfo.isAnchor();
        boolean isImage = contextMenuInfo.isImage();

        menu.setGroupVisible(R.id.contextmenu_group_anchor, isAnchor); //设置组合项目的可见性
        menu.setGroupVisible(R.id.contextmenu_group_image, isImage);

        // Trace with isMarkedAd true on an image inside a link: both groups are visible, the
        // anchor mark-ad item is hidden and the image one shown, so only one mark-ad entry
        // appears. With isMarkedAd false, the mark-ad item of each visible group is hidden.
        if (isMarkedAd) {
            if (isAnchor && isImage) {
                menu.findItem(R.id.contextmenu_mark_ad_anchor).setVisible(false); //设置menu所对应项目的可见性
                menu.findItem(R.id.contextmenu_mark_ad_image).setVisible(true);
            } else if (isAnchor) {
                menu.findItem(R.id.contextmenu_mark_ad_anchor).setVisible(true);
            } else if (isImage) {
                menu.findItem(R.id.contextmenu_mark_ad_image).setVisible(true);
            }
        } else {
            if (isAnchor)
                menu.findItem(R.id.contextmenu_mark_ad_anchor).setVisible(false);
            if (isImage)
                menu.findItem(R.id.contextmenu_mark_ad_image).setVisible(false);
        }

        // Link text is not offered for images, or for links whose text is null or empty.
        if (TextUtils.isEmpty(contextMenuInfo.getLinkText()) || contextMenuInfo.isImage()) {
            menu.findItem(R.id.contextmenu_copy_link_text).setVisible(false);
        }
    }

    private boolean handleMenuItem(MenuItem item, ContextMenuInfo info) {
        int itemId = item.getItemId();
        if (itemId == R.id.contextmenu_open_in_new_tab) {
            listener.openInNewTab(info.getLinkUrl());
        } else if (itemId == R.id.contextmenu_open_in_background) {
            listener.openInBackground(info.getLinkUrl());
        } else if (itemId == R.id.contextmenu_open_image) {
            listener.openImage(info.getImageUrl(), info.getImageAlt());
        } else if (itemId == R.id.contextmenu_copy_link_address) {
            listener.copyText(info.getLinkUrl());
        } else if (itemId == R.id.contextmenu_copy_link_text) {
            listener.copyText(info.getLinkText());
        } else if (itemId == R.id.contextmenu_save_image) {
            listener.saveImage(info.getImageUrl(), info.getImageAlt());
        } else if (itemId == R.id.contextmenu_share_image) {
            new ShareImageTask(activity, info.getImageUrl()).share();
        } else if (itemId == R.id.contextmenu_mark_ad_anchor) {
            // The ad is marked as an "a" element with the link URL, or below as an "img" element
            // with the image URL.
            listener.markAd(info.getLinkUrl(), "a", markAdId);
        } else if (itemId == R.id.contextmenu_mark_ad_image) {
            listener.markAd(info.getImageUrl(), "img", markAdId);
        } else {
            assert (false);
        }
        return true;
    }
}
