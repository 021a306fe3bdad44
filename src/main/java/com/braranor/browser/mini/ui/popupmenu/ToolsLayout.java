/*
 * Builds the tools popup: a more button and a five-column grid of tool items, with titles from a
 * string array, icons from a fixed list, and ids offset by ten. Taps on the more button go
 * straight to the MenuItemClickListener as its view id. Grid taps reach the listener only after
 * updateEnabledState passes it to the adapter, a call that also sets the flags behind the tool
 * icons' enabled state.
 */
package com.braranor.browser.mini.ui.popupmenu;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.mini.web.browser.R;

import java.util.ArrayList;

public class ToolsLayout extends RelativeLayout implements View.OnClickListener {
        private RecyclerView toolsList;
        private MenuItemAdapter adapter;
        private Context context;
        private MenuItemClickListener clickListener;
        private ImageButton moreButton;
        private ArrayList<MenuItem> toolItems;
        /**
         * One drawable is read per title by index, so the title array may have at most nine
         * entries.
         */
        private int[] toolIcons = {R.drawable.bp, R.drawable.bo, R.drawable.bs, R.drawable.bw, R.drawable.bz,
                R.drawable.bv, R.drawable.bl, R.drawable.bq, R.drawable.bm};


    public ToolsLayout(Context context) {
        this(context, null);
    }

    public ToolsLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToolsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.fo, this);
        super.setBackgroundResource(R.drawable.cg);

        // toolItems must be loaded before bindViews, because bindViews hands the list to the
        // adapter.
        loadToolItems();
        bindViews();
    }

    private void loadToolItems() {
        toolItems = new ArrayList<>();
        String[] titles = context.getResources().getStringArray(R.array.e);

        int size = titles.length;
        // tool item ids start at 10, after the ids of the main menu
        for (int i = 0; i<size; i++) {
            // Example: the third title gets id 12, whose icon follows the second argument of
            // setGroupStates.
            MenuItem item = new MenuItem(titles[i], toolIcons[i], i+10);
            toolItems.add(item);
        }
    }

    private void bindViews() {
        moreButton = (ImageButton) findViewById(R.id.mm);
        moreButton.setOnClickListener(this);

        toolsList = (RecyclerView) findViewById(R.id.n3);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 5);
        toolsList.setLayoutManager(gridLayoutManager);

        adapter = new MenuItemAdapter(context, toolItems);
        toolsList.setAdapter(adapter);
    }

    public void setMenuItemClickListener(MenuItemClickListener listener) {
            this.clickListener = listener;
        }

    @Override
    public void onClick(View v) {
            if (clickListener != null && v != null) {
                clickListener.onMenuItemClick(v.getId());
            }
        }

    public void updateEnabledState(boolean isBookMarked, boolean isFeedBacked, boolean isNightOpened, boolean hasNoPicOpened) {
        if (adapter != null) {
            // setGroupStates changes this adapter's first flag and flags five to seven, and leaves
            // flags two to four untouched.
            adapter.setGroupStates(isBookMarked, isFeedBacked, isNightOpened, hasNoPicOpened);
            adapter.setClickListener(clickListener);
            adapter.notifyDataSetChanged();
        }

    }
}
