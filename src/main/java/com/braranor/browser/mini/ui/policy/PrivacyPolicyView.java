/*
 * Inflates a policy prompt with accept and reject controls and a text line whose second part opens
 * UserAgreementActivity when tapped. The text joins two strings, and a clickable span covers only
 * the end string. Taps on the two buttons go to the PrivacyPolicyListener given through
 * setOperateListener, and taps made before a listener is set are dropped.
 */
package com.braranor.browser.mini.ui.policy;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mini.web.browser.R;
import com.braranor.browser.mini.settings.about.UserAgreementActivity;

public class PrivacyPolicyView extends RelativeLayout implements View.OnClickListener{

    private Context context;
    private PrivacyPolicyListener operateListener;

    private RelativeLayout rootLayout;
    private TextView policyText;
    private ImageView acceptButton;
    private TextView rejectButton;
    private ImageView iconImage;
    private ImageView logoImage;

    private String startText;
    private String endText;
    private int startLength;
    private int endLength;


    public PrivacyPolicyView(Context context) {
        this(context, null);
    }

    public PrivacyPolicyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other constructors funnel here, so the layout is inflated and the span is set up
     * whichever one the framework calls.
     */
    public PrivacyPolicyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;


        initViews();

    }

    private void initViews() {
        // Inflating with this as the root attaches the layout's views to this RelativeLayout,
        // which the findViewById calls below then search.
        LayoutInflater.from(context).inflate(R.layout.cv, this);
        rootLayout = (RelativeLayout) findViewById(R.id.p9);
        acceptButton = (ImageView) findViewById(R.id.kd);
        policyText = (TextView) findViewById(R.id.vt);
        rejectButton = (TextView) findViewById(R.id.vs);

        logoImage = (ImageView) findViewById(R.id.kf);
        iconImage = (ImageView) findViewById(R.id.ke);

        acceptButton.setOnClickListener(this);
        rejectButton.setOnClickListener(this);

        startText = context.getString(com.braranor.commontools.R.string.policy_start);
        endText = context.getString(com.braranor.commontools.R.string.policy_end);
        // The lengths fix the span bounds. Example: a start length of 20 and an end length of 8
        // give a span from 20 to 28, which is exactly the end text.
        startLength = startText.length();
        endLength = endText.length();

        SpannableString sp = new SpannableString(startText + endText);
        sp.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                UserAgreementActivity.startActivity(context);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Keeps the default link styling from super, then overrides the color and forces
                // an underline.
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#298BE0"));
                ds.setUnderlineText(true);
            }
        },startLength,startLength + endLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        policyText.setText(sp);
        // A zero, fully transparent highlight hides the background flash when the link is pressed.
        policyText.setHighlightColor(0);
        // Without LinkMovementMethod the TextView does not deliver taps to the ClickableSpan.
        policyText.setMovementMethod(LinkMovementMethod.getInstance());



    }

    public void setOperateListener(PrivacyPolicyListener operateListener) {
        this.operateListener = operateListener;
    }

    @Override
    public void onClick(View v) {
        // Clicks that arrive with no listener set are ignored, and a view matching neither button
        // does nothing.
        if (this.operateListener != null) {
            if (v == acceptButton) {
                operateListener.onAccept();
            } else if (v == rejectButton) {
                operateListener.onReject();
            }
        }
    }
}
