/*
 * Shows the ad hosts stored as marked in the database, one row each with the host, its total and
 * blocked counts, and a delete button. startActivity passes a night-mode flag that onCreate reads
 * after building the screen. onCreate finds the views, sets the title, then loads the rows from
 * DatabaseManager into the adapter. Tapping a row's delete button removes that host's rules from
 * the database first, then drops the row from the adapter's list.
 */
package com.braranor.browser.mini.settings.adblock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mini.web.browser.R;
import com.braranor.commonview.base.BaseStatusBarActivity;
import com.braranor.sumebrowser.core.db.AdblockMarkAd;
import com.braranor.sumebrowser.core.db.DatabaseManager;

import java.util.List;

public class AdblockMarkedActivity extends BaseStatusBarActivity {

    private View mRootView;
    private View mToolbar;
    private TextView mTitle;

    private RecyclerView mRecyclerView;

    private AdblockMarkAdapter mAdapter;

    /**
     * The flag travels as the "nightMode" extra, which onCreate reads back with false as the
     * default.
     */
    public static void startActivity(Context context, boolean nightMode) {
        Intent intent = new Intent(context, AdblockMarkedActivity.class);
        intent.putExtra("nightMode", nightMode);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.a1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run first, because initToolbar and initAdapter dereference the view
        // fields it assigns.
        initViews();
        initToolbar();
        initAdapter();
        boolean nightMode = getIntent().getBooleanExtra("nightMode", false);
        setNightMode(nightMode);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initViews() {
        mRootView = findViewById(R.id.qb);
        mToolbar = findViewById(R.id.uz);
        mTitle = (TextView) findViewById(android.support.v4.R.id.title);

        mRecyclerView = (RecyclerView) mRootView.findViewById(android.R.id.list);
    }

    private void initAdapter() {
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        mAdapter = new AdblockMarkAdapter(mContext, R.layout.bi);
        mRecyclerView.setAdapter(mAdapter);

        mAdapter.bindToRecyclerView(mRecyclerView);
        // This layout is what the list shows when generateData returns no marked hosts.
        mAdapter.setEmptyView(R.layout.bc);

        mAdapter.setNewData(generateData());

        // Child clicks come only from the view that bindHolder registers, the delete button. The
        // position is checked against the current data size so that a position beyond the list is
        // ignored. For example, with three rows, deleting row 1 removes that host's rules from the
        // database and leaves a two-row list.
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                List<AdblockMarkAd> list = mAdapter.getData();
                if (position < list.size()) {
                    AdblockMarkAd mark = list.get(position);
                    DatabaseManager.getInstance().removeAdblockRules(mark.getHost());
                    mAdapter.remove(position);
                }
            }
        });
    }

    private void initToolbar() {
        mTitle.setText(com.braranor.commontools.R.string.setting_adblock_mark_ad);
    }

    private void setNightMode(boolean nightMode) {
        // Only light mode sets these backgrounds; in night mode the layout's own backgrounds stay.
        if (!nightMode) {
            mToolbar.setBackgroundResource(com.braranor.commontools.R.drawable.toolbar_bg);
            mRootView.setBackgroundResource(com.braranor.commontools.R.color.content_bg);
        }
    }

    /**
     * Reads straight from the database on each call; only initAdapter calls it.
     */
    private List<AdblockMarkAd> generateData() {
        return DatabaseManager.getInstance().getAdblockMarkAds();
    }

    /**
     * Takes a View so it matches the signature of a click handler; it just closes the screen.
     */
    public void onBackClick(View v) {
        finish();
    }

    /**
     * convert delegates each row to bindHolder, which fills the holder's cached views.
     */
    private static class AdblockMarkAdapter extends BaseQuickAdapter<AdblockMarkAd, AdblockMarkViewHolder> {

        /**
         * Used only to load the two format strings for the count line.
         */
        private Context context;

        AdblockMarkAdapter(Context ctx, int layoutResId) {
            super(layoutResId);
            this.context = ctx;
        }

        @Override
        protected void convert(AdblockMarkViewHolder helper, AdblockMarkAd item) {
            bindHolder(helper, item);
        }

        protected void bindHolder(AdblockMarkViewHolder holder, AdblockMarkAd item) {
            try {
                holder.titleText.setText(item.getHost());
                // The total and blocked counts are each put into their own format string, then
                // joined with ", " into one line of text.
                String adNumber = String.format(context.getString(com.braranor.commontools.R.string.setting_adblock_mark_ad_number), item.getTotal());
                String blockNumber = String.format(context.getString(com.braranor.commontools.R.string.setting_adblock_number), item.getBlock());
                holder.countText.setText(adNumber + ", " + blockNumber);
                // Registering the delete button here is what routes its taps to the child-click
                // listener set in initAdapter.
                holder.addOnClickListener(R.id.ef);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Caches the row's three child views once per holder; the delete button id matches the one
     * registered for child clicks.
     */
    private static class AdblockMarkViewHolder extends BaseViewHolder {
        TextView titleText;
        TextView countText;
        ImageButton deleteButton;

        public AdblockMarkViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(android.support.v4.R.id.title);
            countText = (TextView) itemView.findViewById(R.id.wy);
            deleteButton = (ImageButton) itemView.findViewById(R.id.ef);
        }
    }
}
