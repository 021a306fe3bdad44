/*
 * Shows a plain text message in a dialog built from a custom layout, with a close button that
 * dismisses it. Callers create it, set the text with setMessage, then show it.
 */
package com.braranor.browser.mini.settings.about;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mini.web.browser.R;

public class ConfigInfoDialog extends Dialog {
    private TextView messageView, closeButton;
    public ConfigInfoDialog(Context context) {
        super(context, R.style.kc);
        initViews(context);
    }

    private void initViews(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.bw, null);
        messageView = (TextView) view.findViewById(R.id.vm);
        closeButton = (TextView) view.findViewById(R.id.vl);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The content is added at full width and wrapped height, and the window's own size is left
        // to the caller.
        addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }
}
