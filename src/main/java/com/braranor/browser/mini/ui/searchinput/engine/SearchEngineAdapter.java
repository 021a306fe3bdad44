/*
 * Shows search engines as rows in a RecyclerView and reports taps on them. The owner supplies the
 * list through updateEngines and the selected name through setCurrentEngine, then registers an
 * EngineClickListener. Binding compares each row's name with the selected name to show a tick. It
 * also wires a tap that sends the name and the loaded icon to that listener. Call setCurrentEngine
 * before updateEngines, because only the rebind started by notifyDataSetChanged picks up the new
 * selection.
 */
package com.braranor.browser.mini.ui.searchinput.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mini.web.browser.R;
import com.braranor.browser.dataprovider.database.SearchEngine;
import com.braranor.commontools.glide.ImageLoader;

import java.util.List;

public class SearchEngineAdapter extends RecyclerView.Adapter<SearchEngineAdapter.EngineViewHolder> {

    private Context context;
    private List<SearchEngine> engines;
    /**
     * Name of the engine to mark as selected; it is compared case-insensitively, so "Google" and
     * "google" both match.
     */
    private String currentEngine;
    private EngineClickListener clickListener;

    public SearchEngineAdapter(Context context, List<SearchEngine> engines) {
        this.context = context;
        this.engines = engines;
    }

    @Override
    public EngineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.d1, parent, false);
        return new EngineViewHolder(view);
    }

    @Override
    public void onBindViewHolder(EngineViewHolder holder, int position) {
        try {
            SearchEngine engine = engines.get(position);
            final String name = engine.getSearch_engine_name();
            holder.title.setText(name);
            String iconName = engine.getFavicon_uri();
            // Recycled holders can still carry an earlier row's icon, tick and click listener, so
            // all three are cleared before the row is filled.
            holder.icon.setImageDrawable(null);
            holder.selectedIcon.setVisibility(View.GONE);
            holder.container.setOnClickListener(null);
            // Only rows with a favicon name get an icon, a tick and a tap handler; a row without
            // one shows just its title and ignores taps.
            if (!TextUtils.isEmpty(iconName)) {
                // The asset file name is the favicon name without its drawable prefix
                String iconNameSuffix = iconName.substring("icon_homepage_search_engine_".length());
                // The bitmap is read once per bind and captured by the tap handler. When nothing
                // loads it stays null, and the listener then receives null as the icon.
                final Bitmap bitmap = ImageLoader.getBitmapFromAsset(context, "engine", iconNameSuffix);
                if (bitmap != null) {
                    holder.icon.setImageBitmap(bitmap);
                }
                holder.selectedIcon.setVisibility(name.equalsIgnoreCase(currentEngine) ? View.VISIBLE : View.GONE);
                holder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickListener.onEngineClick(name, bitmap);
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    public void setCurrentEngine(String engine) {
        currentEngine = engine;
    }

    @Override
    public int getItemCount() {
        // The popup builds this adapter with a null list, so a null list counts as zero rows.
        return engines != null ? engines.size() : 0;
    }

    public void updateEngines(List<SearchEngine> engines) {
        // A null or empty list is ignored and the previous rows stay on screen.
        if (engines == null || engines.isEmpty()) return;
        this.engines = engines;
        notifyDataSetChanged();
    }

    public void setClickListener(EngineClickListener clickListener) {
        this.clickListener = clickListener;
    }

    class EngineViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout container;
        ImageView icon;
        ImageView selectedIcon;
        TextView title;

        public EngineViewHolder(View view) {
            super(view);
            container = (RelativeLayout) view.findViewById(R.id.jg);
            icon = (ImageView) view.findViewById(R.id.j_);
            title = (TextView) view.findViewById(R.id.jn);
            selectedIcon = (ImageView) view.findViewById(R.id.jh);
        }
    }

    public interface EngineClickListener {

        void onEngineClick(String name, Bitmap icon);
    }

}
