/*
 * Fills a RecyclerView grid with visited-site entries. It keeps its own copy of the SearchItemInfo
 * list and inflates one item layout per row. For each bound position it shows the title and an
 * icon, and the entry's icon URI value decides where the icon comes from. Icons come from an app
 * asset when one matches, or else from a single letter drawn on the circular view. Taps and long
 * presses go to the one ItemActionListener given through setListener, and with none set they do
 * nothing.
 */
package com.braranor.browser.mini.ui.searchinput.mix.most;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mini.web.browser.R;
import com.braranor.browser.homeview.ui.CircleImageView;
import com.braranor.browser.mini.ui.searchinput.SearchItemInfo;
import com.braranor.commontools.glide.ImageLoader;
import com.braranor.commontools.utils.URLUtils;

import java.util.ArrayList;
import java.util.List;

public class MostVisitedAdapter extends RecyclerView.Adapter {
    public Context context;

    /**
     * The adapter's own list; the constructor and setItems copy entries into it, so changes to a
     * caller's list are not shown until setItems is called again.
     */
    private List<SearchItemInfo> items;

    /**
     * Receiver of taps and long presses; while null, both are ignored.
     */
    private ItemActionListener listener;

    class ItemHolder extends RecyclerView.ViewHolder {

        private CircleImageView iconView;

        private TextView titleView;

        private LinearLayout container;

        public ItemHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.jn);
            iconView = itemView.findViewById(R.id.j_);
            container = itemView.findViewById(R.id.jg);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemHolder itemHolder = (ItemHolder) holder;

        bindHolder(itemHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public interface ItemActionListener {
        void onItemLongClick(int position, View view);

        void onItemClick(String title, String url);
    }

    /**
     * A null or empty list leaves the adapter empty instead of failing.
     */
    public MostVisitedAdapter(Context context, List<SearchItemInfo> infos) {
        this.items = new ArrayList<>();
        this.context = context;

        if (infos != null && !infos.isEmpty())
            items.addAll(infos);
    }

    public ItemHolder createHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(context).inflate(R.layout.cf, parent, false));
    }

    /**
     * Binds the entry at index i; a null entry binds nothing. When the entry is not a quick link
     * it gets a long-press listener; otherwise any long-press listener on the holder is cleared,
     * because holders are reused across positions.
     */
    public void bindHolder(ItemHolder viewHolder, final int i) {
        final int position = i;

        final SearchItemInfo info = items.get(position);

        if (info == null) return;

        final String url = info.getUrl();
        String title = info.getTitle();

        viewHolder.titleView.setText(title);

        loadIcon(viewHolder.iconView, info.getUrl(), title, info.getIconUri());

        viewHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The title is read when the tap happens, while the url was captured when
                        // the row was bound.
                        String u = info.getTitle();

                        if (listener != null)
                            listener.onItemClick(u, url);
                    }
                });

        // Quick links cannot be removed, so they get no long-click menu
        if (!"quick_link".equals(info.getIconUri()))
            viewHolder.container.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // Passes the index given at bind time and the pressed view, which
                            // MostVisitedView uses to anchor its popup menu.
                            if (listener != null)
                                listener.onItemLongClick(i, v);

                            // Returns true, so the long click is marked as handled.
                            return true;
                        }
                    });
        else
            viewHolder.container.setOnLongClickListener(null);
    }

    /**
     * The schema is the entry's icon URI. "quick_link" looks up an asset named by the title, and
     * "most_visited" looks up one named by the url's top domain. Any other value goes straight to
     * the letter icon.
     */
    private void loadIcon(CircleImageView imageView, String url, String title, String schema) {
        if ("quick_link".equals(schema))
            loadAssetIcon(imageView, title, title, url);
        else if ("most_visited".equals(schema))
            loadAssetIcon(imageView, URLUtils.getTopDomainName(url), title, url);
        else
            loadFallbackIcon(imageView, url, title);
    }

    /**
     * The asset is read through the application context; setIcon(true) puts the view in image mode
     * before the bitmap is set, and a null bitmap falls back to the letter icon.
     */
    private void loadAssetIcon(CircleImageView imageView, String resourceName, String title, String url) {
        Bitmap bm = ImageLoader.getBitmapFromAsset(context.getApplicationContext(), null,resourceName);
        if (bm != null) {
            imageView.setIcon(true);
            imageView.setImageBitmap(bm);
        }
        else
            loadFallbackIcon(imageView, url, title);
    }

    /**
     * setIcon(false) switches the view out of image mode before text is drawn.
     */
    private void loadFallbackIcon(CircleImageView imageView, String url, String title) {
        imageView.setIcon(false);
        String fallbackContent;
        String titleFirstChar = URLUtils.getTitleFirstChar(title);
        // The letter comes from the title; only when that gives an empty string is the first
        // character of the url's domain used instead.
        if (TextUtils.isEmpty(titleFirstChar))
            fallbackContent = URLUtils.getDomainFirstChar(url);
        else
            fallbackContent = titleFirstChar;

        imageView.setTextIcon(fallbackContent, url);
    }

    @Override
    public int getItemCount() {
        int result = 0;

        if (items != null)
            result = items.size();

        return result;
    }

    /**
     * A null or empty list is ignored and the previous entries stay on screen, so this cannot
     * clear the grid; otherwise every row is rebound.
     */
    public void setItems(List<SearchItemInfo> infos) {
        if (infos != null && !infos.isEmpty()) {
            items.clear();
            items.addAll(infos);
            notifyDataSetChanged();
        }
    }

    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }
}
