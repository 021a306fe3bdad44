/*
 * Lists the bookmark folders of the current privacy space, headed by a root entry built in memory,
 * and sends the tapped one back over AppBus. initData fills mFolderList and hands it to
 * FolderPathAdapter. The node click listener posts bus event 1025 with the folder's title and id
 * as strings, then finishes. The receiver must be registered on AppBus to see the choice.
 */
package com.braranor.bookmark;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.braranor.bookmark.adapter.FolderPathAdapter;
import com.braranor.bookmark.tree.BookmarkNode;
import com.braranor.bookmark.tree.BookmarkTreeAdapter;
import com.braranor.bookmark.data.BookmarkManager;
import com.braranor.browser.res.R;
import com.braranor.browser.dataprovider.DataProvider;
import com.braranor.commontools.bus.AppBus;
import com.braranor.commontools.bus.BusEvent;
import com.braranor.commonview.base.BaseStatusBarActivity;
import com.braranor.sumebrowser.core.db.Bookmark;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FolderActivity extends BaseStatusBarActivity implements View.OnClickListener {
    private ImageView mToolbarBack;
    private TextView mToolbarTitle;
    private ListView mListView;
    private FolderPathAdapter mAdapter;
    /**
     * Passed to getBookmarksByType as the type filter for the folder query.
     */
    private int type = 1;
    private BookmarkManager mDataProvider;
    private List<Bookmark> mFolderList = new ArrayList<>();
    private String mCurPrivacyId;

    /**
     * Uses the same launch pattern as EditActivity.startActivity, with no extras.
     */
    public static void startActivity(Context context) {
        try {
            Intent sIntent = new Intent(context, FolderActivity.class);
            if (!(context instanceof Activity)) {
                sIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(sIntent);
        } catch (ActivityNotFoundException ex) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must come before initData, because the adapter is bound to mListView.
        initConfig();
        initView();
        initData();
    }

    private void initConfig() {
        mCurPrivacyId = DataProvider.getInstance().getPrivacySpaceProvider().getCurrentPrivacySpaceId();
        mDataProvider = BookmarkManager.getInstance(getApplicationContext());
    }

    @Override
    public int getStatusBarColor() {
        return ContextCompat.getColor(mContext, R.color.white);
    }

    private void initData() {
        // Clearing first keeps a repeated call from duplicating the root and the folders.
        mFolderList.clear();

        long now = System.currentTimeMillis();

        // The root entry is built here rather than read from the provider. It has id 0, the id
        // EditActivity treats as the top level.
        Bookmark root = new Bookmark(0L, getResources().getString(R.string.bookmark_root), "",
                0, now, now, true, null, -1L, 1, 0, mCurPrivacyId, null, null, null);
        mFolderList.add(root);

        // A null or empty result leaves the root as the only entry.
        List<Bookmark> folders = mDataProvider.getBookmarksByType(type, mCurPrivacyId);

        if (folders != null && !folders.isEmpty()) {
            mFolderList.addAll(folders);
        }

        mAdapter = new FolderPathAdapter(mListView, getApplicationContext(), mFolderList, 10);

        mAdapter.setOnNodeClickListener(new BookmarkTreeAdapter.OnNodeClickListener() {
            @Override
            public void onNodeClick(BookmarkNode node, int position, View tag) {
                if (node == null) {
                    return;
                }
                Map<String, String> data = new HashMap<>(4);
                data.put("title", node.getTitle());
                // Negative ids are sent as 0, the root's id; for example, id -1 is sent as "0".
                // EditActivity parses this value with Long.parseLong, so it must be a decimal
                // string.
                data.put("bookmarkId", String.valueOf(node.getId() >= 0 ? node.getId() : 0L));

                AppBus.getInstance().post(new BusEvent(1025, data));
                // Finishing right after posting returns to the screen that opened this one, which
                // has already handled the event.
                finish();
            }
        });

        mListView.setAdapter(mAdapter);
    }

    private void initView() {
        mToolbarBack = (ImageView) findViewById(R.id.toolbar_back);
        mToolbarBack.setOnClickListener(this);

        mToolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        mToolbarTitle.setText(R.string.add_to);

        mListView = (ListView) findViewById(R.id.bm_choose_folder);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.layout_folder;
    }

    @Override
    public void onClick(View view) {
        if(view == mToolbarBack) {
            finish();
        }
    }
}
