/*
 * Builds the main popup menu: five image buttons plus a five-column grid of items whose titles
 * come from a string array and whose icons come from a fixed drawable list. Item ids are the list
 * positions, starting at 0. Button taps report their view id to the MenuItemClickListener. Grid
 * taps report their item id, but only after updateEnabledState has handed the listener to the
 * adapter.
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

public class PopMenuLayout extends RelativeLayout implements View.OnClickListener {
    private RecyclerView menuList;
    private GridLayoutManager layoutManager;
    private MenuItemAdapter adapter;
    private Context context;
    private ArrayList<MenuItem> menuItems;
    private MenuItemClickListener clickListener;
    private String[] menuTitles;
    /**
     * loadMenuItems reads one drawable per title by index, so the title array may have at most ten
     * entries.
     */
    private int[] menuIcons = {R.drawable.bk, R.drawable.c0, R.drawable.bn, R.drawable.bi, R.drawable.by,
            R.drawable.bj, R.drawable.br, R.drawable.bu, R.drawable.bt, R.drawable.bx};

    private ImageButton firstButton;
    private ImageButton secondButton;
    private ImageButton thirdButton;
    private ImageButton fourthButton;
    private ImageButton fifthButton;


    public PopMenuLayout(Context context) {
        this(context, null);
    }

    public PopMenuLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PopMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        // The order matters: the layout must be inflated before bindViews looks up views, and
        // menuItems must exist before setupRecyclerView creates the adapter.
        LayoutInflater.from(context).inflate(R.layout.ex, this);
        super.setBackgroundResource(R.drawable.cg);
        bindViews();
        loadMenuItems();
        setupRecyclerView();

    }

    private void bindViews() {
        menuList = (RecyclerView) findViewById(R.id.mv);
        thirdButton = (ImageButton) findViewById(R.id.mr);
        secondButton = (ImageButton) findViewById(R.id.mn);
        firstButton = (ImageButton) findViewById(R.id.n1);
        fourthButton = (ImageButton) findViewById(R.id.mz);
        fifthButton = (ImageButton) findViewById(R.id.n0);

        thirdButton.setOnClickListener(this);
        secondButton.setOnClickListener(this);
        firstButton.setOnClickListener(this);
        fourthButton.setOnClickListener(this);
        fifthButton.setOnClickListener(this);
    }

    private void loadMenuItems() {
        menuTitles = context.getResources().getStringArray(R.array.d);
        menuItems = new ArrayList<>();

        int size = menuTitles.length;
        for (int i = 0; i<size; i++){
            // Example: the third title gets the third drawable and id 2.
            MenuItem item = new MenuItem(menuTitles[i], menuIcons[i], i);
            menuItems.add(item);
        }
    }

    private void setupRecyclerView() {
        adapter = new MenuItemAdapter(context, menuItems);
        layoutManager = new GridLayoutManager(context, 5);
        menuList.setLayoutManager(layoutManager);
        menuList.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // The view id is passed as the item id, so button ids share this callback with grid item
        // ids.
        if (clickListener != null && v != null) {
            clickListener.onMenuItemClick(v.getId());
        }
    }

    public void setMenuItemClickListener(MenuItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void updateEnabledState(boolean isBookMarked, boolean isFeedBacked, boolean isNightOpened, boolean hasNoPicOpened) {
        if (adapter != null) {
            // The listener reaches the grid only here. Until this is called, taps on grid items
            // are not reported.
            adapter.setGroupEnabled(isBookMarked, isFeedBacked, isNightOpened, hasNoPicOpened);
            adapter.setClickListener(clickListener);
            // A full refresh rebinds every cell, so the new flags and listener apply to the
            // visible items.
            adapter.notifyDataSetChanged();
        }
    }

}
