/*
 * Shows a dialog that guides the user either to make this app the default browser or to clear that
 * setting, depending on what DefaultBrowserChecker reports when the dialog object is created. The
 * constructor inflates the layout and fills the title, button, icon and stepIcons from that
 * status. It then builds the pager and dot indicator from stepIcons, so the list must be filled
 * before either is set up. The MaterialDialog is built on the first showDialog call and reused
 * after that. A click on the action button closes the dialog, checks the default status again, and
 * then asks the checker to set or clear the default.
 */
package com.braranor.browser.mini.settings.defaultbrowser;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mini.web.browser.R;
import com.braranor.commonview.tablayout.MagicIndicator;
import com.braranor.commonview.tablayout.ScaleCircleNavigator;
import com.braranor.commonview.tablayout.ViewPagerHelper;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

public class DefaultBrowserDialog implements View.OnClickListener {

    private Context context;

    private MaterialDialog dialog;

    private View dialogView;
    private TextView actionButton;
    private ImageView iconView;
    private TextView titleView;
    private MagicIndicator indicator;

    private DefViewPager viewPager;

    /**
     * Drawable ids of the instruction pages. The adapter reads its page count and images from this
     * list, and the indicator reads its dot count from it. It holds two entries in the clear case
     * and one in the set case.
     */
    private List<Integer> stepIcons = new ArrayList<>();

    public DefaultBrowserDialog(Context context) {
        this.context = context;

        initViews();
    }

    private void initViews() {
        dialogView = LayoutInflater.from(context).inflate(R.layout.d8, null);
        actionButton = (TextView) dialogView.findViewById(R.id.ee);
        iconView = (ImageView) dialogView.findViewById(R.id.ec);
        titleView = (TextView) dialogView.findViewById(R.id.ed);
        actionButton.setOnClickListener(this);

        // Must run before initViewPager and initIndicator, because both read stepIcons, which this
        // call fills.
        updateContent();

        initViewPager();
        initIndicator();
    }

    private void initIndicator() {
        indicator = (MagicIndicator) dialogView.findViewById(R.id.xi);
        ScaleCircleNavigator navigator = new ScaleCircleNavigator(context);
        // The dot count is taken once from the current list size; it does not follow later changes
        // to stepIcons.
        navigator.setCircleCount(stepIcons.size());
        navigator.setNormalCircleColor(Color.LTGRAY);
        navigator.setSelectedCircleColor(Color.BLUE);
        navigator.setCircleClickListener(new ScaleCircleNavigator.OnCircleClickListener() {
            @Override
            public void onClick(int index) {
                viewPager.setCurrentItem(index);
            }
        });
        indicator.setNavigator(navigator);
        ViewPagerHelper.bind(indicator, viewPager);
        // With a single page (the set-default case) the dots are hidden.
        indicator.setVisibility(stepIcons.size() > 1 ? View.VISIBLE : View.GONE);
    }

    private void initViewPager() {
        viewPager = (DefViewPager) dialogView.findViewById(R.id.xh);
        viewPager.setAdapter(new DefaultAdapter());
    }

    private void updateContent() {
        // Read once here, so the button text, title, icon and page list all describe the same
        // state.
        boolean isDefaultBrowser = isDefaultBrowser();

        actionButton.setText(isDefaultBrowser ?
                com.braranor.commontools.R.string.default_browser_clear :
                com.braranor.commontools.R.string.default_browser_setup);

        titleView.setText(isDefaultBrowser ?
                com.braranor.commontools.R.string.default_browser_title_clear :
                com.braranor.commontools.R.string.default_browser_title_setup);

        iconView.setImageDrawable(ContextCompat.getDrawable(context, isDefaultBrowser ?
                com.braranor.commontools.R.mipmap.icon_clear_default_browser_step_2 :
                com.braranor.commontools.R.mipmap.icon_set_default_browser));

        // Cleared first so that a repeated call replaces the pages instead of adding to them.
        stepIcons.clear();
        if (isDefaultBrowser) {
            stepIcons.add(com.braranor.commontools.R.mipmap.icon_clear_default_browser_step_1);
            stepIcons.add(com.braranor.commontools.R.mipmap.icon_clear_default_browser_step_2);
        } else {
            stepIcons.add(com.braranor.commontools.R.mipmap.icon_set_default_browser);
        }
    }

    public void showDialog() {
        // Built only once around the same dialogView, so later calls show the content filled at
        // construction without refreshing it.
        if (dialog == null) {
            dialog = new MaterialDialog.Builder(context)
                    .customView(dialogView, false)
                    .build();
        }
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // Any click closes the dialog first; only the action button then goes on to act.
        dismissDialog();

        if (v == actionButton) {
            onConfirmClick();
        }
    }

    private void onConfirmClick() {
        // The status is queried again here rather than taken from construction time, so the action
        // matches the state at the moment of the click.
        if (isDefaultBrowser()) {
            //是默认浏览器时，用户点击清除默认浏览器
            DefaultBrowserChecker.clearDefaultBrowser(context);
        } else {
            //不是默认浏览器时，用户点击设置为默认浏览器
            DefaultBrowserChecker.setDefaultBrowser(context);
        }
    }

    private boolean isDefaultBrowser() {
        return DefaultBrowserChecker.isDefaultBrowser(context);
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Creates one ImageView per step. The view itself serves as the page key, which is why
     * isViewFromObject compares by identity. DefViewPager also calls instantiateItem and
     * destroyItem on this adapter while measuring.
     */
    public class DefaultAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return stepIcons.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A new view is made on every call with no reuse, and it must stay an ImageView
            // because DefViewPager casts it.
            ImageView imageView = new ImageView(context);
            imageView.setImageDrawable(ContextCompat.getDrawable(context, stepIcons.get(position)));
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
