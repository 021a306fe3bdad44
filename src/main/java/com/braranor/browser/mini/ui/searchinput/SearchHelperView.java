/*
 * Compound LinearLayout that inflates its own layout into itself and wires its seven buttons to
 * one shared click listener. The constructor inflates the layout and then looks up the buttons, so
 * setClick works any time after construction. The caller's listener can tell the buttons apart by
 * the View it receives.
 */
package com.braranor.browser.mini.ui.searchinput;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.mini.web.browser.R;

public class SearchHelperView extends LinearLayout {

    private Context context;
    private Button firstButton;
    private Button secondButton;
    private Button thirdButton;
    private Button fourthButton;
    private Button fifthButton;
    private Button sixthButton;
    private Button seventhButton;

    public SearchHelperView(Context context) {
        this(context, null);
    }

    public SearchHelperView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchHelperView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Passing this as the root attaches the inflated children directly to this layout.
        LayoutInflater.from(context).inflate(R.layout.f2, this);
        findButtons();
    }

    /**
     * Each id must be present in the inflated layout; otherwise the matching field stays null and
     * setClick fails on it.
     */
    private void findButtons() {
        firstButton = (Button) findViewById(R.id.ps);
        secondButton = (Button) findViewById(R.id.pq);
        thirdButton = (Button) findViewById(R.id.pp);
        fourthButton = (Button) findViewById(R.id.po);
        fifthButton = (Button) findViewById(R.id.pm);
        sixthButton = (Button) findViewById(R.id.pl);
        seventhButton = (Button) findViewById(R.id.pk);
    }

    /**
     * The same listener goes to all seven buttons, and passing null clears every one of them.
     */
    public void setClick(View.OnClickListener clickListener) {
        firstButton.setOnClickListener(clickListener);
        secondButton.setOnClickListener(clickListener);
        thirdButton.setOnClickListener(clickListener);
        fourthButton.setOnClickListener(clickListener);
        fifthButton.setOnClickListener(clickListener);
        sixthButton.setOnClickListener(clickListener);
        seventhButton.setOnClickListener(clickListener);
    }
}
