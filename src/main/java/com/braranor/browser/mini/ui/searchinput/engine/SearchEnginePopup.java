/*
 * Drop-down PopupWindow that lists search engines through a SearchEngineAdapter and passes the
 * chosen one on. It sizes itself once at construction and shows only when showWithEngines gets a
 * non-empty list. It also acts as the adapter's click listener: a tap is forwarded to the
 * PopupEngineListener, and then the popup closes.
 */
package com.braranor.browser.mini.ui.searchinput.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.mini.web.browser.R;
import com.braranor.browser.dataprovider.database.SearchEngine;
import com.braranor.commontools.utils.DensityUtils;

import java.util.List;

public class SearchEnginePopup extends PopupWindow implements SearchEngineAdapter.EngineClickListener {

    private int popupWidth;
    private int offsetY;
    private int screenWidth;
    private int screenHeight;
    private Context context;
    private RecyclerView recyclerView;
    private SearchEngineAdapter adapter;

    private PopupEngineListener listener;

    public SearchEnginePopup(Context context) {
        this.context = context;
        initSizes();
        initView();
    }

    private void initSizes() {
        offsetY = DensityUtils.dip2px(context, 15.0F);
        screenWidth = DensityUtils.screenWidth(context);
        screenHeight = DensityUtils.screenHeight(context);
        // Width is half the shorter screen side, so a 1080×1920 px screen gives 540 px in either
        // orientation.
        popupWidth = Math.min(screenWidth, screenHeight) / 2;
    }

    private void initView() {
        setWidth(popupWidth);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        View root = LayoutInflater.from(context).inflate(R.layout.d0, null);
        recyclerView = (RecyclerView) root.findViewById(R.id.py);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        // Starts with no engines; the rows arrive later through showWithEngines.
        adapter = new SearchEngineAdapter(context, null);
        adapter.setClickListener(this);
        recyclerView.setAdapter(adapter);
        setOutsideTouchable(false);
        setFocusable(true);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            setBackgroundDrawable(new BitmapDrawable());
        }
        setContentView(root);
    }

    public void showWithEngines(View anchor, List<SearchEngine> engines, String currentEngine) {
        if (engines == null || engines.isEmpty()) return;
        // The selection is set before updateEngines, so the rebind that call triggers already
        // draws the tick on the right row.
        adapter.setCurrentEngine(currentEngine);
        adapter.updateEngines(engines);
        // The negative y offset lifts the popup 15 dp above the anchor's bottom edge.
        showAsDropDown(anchor, 0, -offsetY);
    }

    @Override
    public void onEngineClick(String name, Bitmap icon) {
        // Without a listener the tap is dropped and the popup stays open.
        if (listener != null) {
            listener.onEngineClick(name, icon);
            if (isShowing()) {
                dismiss();
            }
        }
    }

    public void setListener(PopupEngineListener listener) {
        this.listener = listener;
    }

    public interface PopupEngineListener {

        void onEngineClick(String name, Bitmap icon);

    }

}
