/*
 * A LinearLayout subclass that returns the current text of its file name field as a string.
 */
package com.braranor.browser.downloadprovider.ui;

import android.widget.EditText;
import android.widget.LinearLayout;

public class WebDownloadView extends LinearLayout{

    private EditText fileNameEdit;

    public String getFileName() {
        return fileNameEdit.getText().toString();
    }

    protected WebDownloadView() {
        super(null);
    }

}
