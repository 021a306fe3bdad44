/*
 * Replaces the stock multi-select preference dialog with a MaterialDialog multi-choice list, while
 * keeping the base class's values, entries and change-listener contract. When the dialog opens,
 * the stored values are mapped to entry indices to pre-check items. On confirmation, the chosen
 * indices are mapped back to entry values, offered to the change listener, and stored. While the
 * dialog is open, the preference is registered for activity-destroy callbacks so the dialog is
 * dismissed with its activity, and it is unregistered on dismiss. If the dialog is showing when
 * state is saved, its bundle is parceled and the dialog is rebuilt from it on restore.
 */
package com.braranor.dialog.prefs;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MaterialMultiSelectListPreference extends MultiSelectListPreference {

    /**
     * Context the dialog is built with; set once in initialize.
     */
    private Context context;
    /**
     * Dialog built by the most recent showDialog call. It is null until the first show and is kept
     * after dismiss, so readers check isShowing.
     */
    private MaterialDialog dialog;

    public MaterialMultiSelectListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MaterialMultiSelectListPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs);
    }

    @Override
    public void setEntries(CharSequence[] entries) {
        super.setEntries(entries);
        // Pushes new entries into an already built dialog so its list matches the preference's
        // entries.
        if (dialog != null) {
            dialog.setItems(entries);
        }
    }

    private void initialize(Context context, AttributeSet attrs) {
        this.context = context;
        PreferenceHelper.applyCustomLayout(context, this, attrs);
        // On SDK 10 and lower the widget layout is cleared, so no widget is drawn beside the
        // preference row.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1)
            setWidgetLayoutResource(0);
    }

    @Override
    public Dialog getDialog() {
        return dialog;
    }

    @Override
    protected void showDialog(Bundle state) {
        List<Integer> initialSelection = new ArrayList<>();
        // A value with no matching entry value gives -1 from findIndexOfValue and is dropped. For
        // example, entry values a, b, c and stored values {c, x} give a pre-selection of [2].
        for (String value : getValues()) {
            if (findIndexOfValue(value) >= 0)
                initialSelection.add(findIndexOfValue(value));
        }

        MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                .title(getDialogTitle())
                .icon(getDialogIcon())
                .negativeText(getNegativeButtonText())
                .positiveText(getPositiveButtonText())
                .onAny(new MaterialDialog.SingleButtonCallback() {

                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Maps the dialog action to the DialogInterface button constant the base
                        // preference expects; any action other than neutral or negative counts as
                        // positive.
                        switch (which) {
                            case NEUTRAL:
                                MaterialMultiSelectListPreference.this.onClick(dialog, -3);  // DialogInterface.BUTTON_NEUTRAL
                                break;
                            case NEGATIVE:
                                MaterialMultiSelectListPreference.this.onClick(dialog, -2);   // DialogInterface.BUTTON_NEGATIVE
                                break;
                            default:
                                MaterialMultiSelectListPreference.this.onClick(dialog, -1);   // DialogInterface.BUTTON_POSITIVE
                                break;
                        }
                    }
                })
                .items(getEntries())
                .itemsCallbackMultiChoice(initialSelection.toArray(new Integer[initialSelection.size()]), new MaterialDialog.ListCallbackMultiChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, Integer[] which, CharSequence[] text) {
                        // Reports a positive click to the base preference before dismissing, as
                        // its own dialog's confirm button would.
                        MaterialMultiSelectListPreference.this.onClick(null, DialogInterface.BUTTON_POSITIVE);
                        dialog.dismiss();

                        // Converts chosen indices back to entry values: indices [0, 2] over entry
                        // values a, b, c give {a, c}. An empty selection gives an empty set, which
                        // is still offered to the listener.
                        Set<String> values = new HashSet<>();
                        for (int i : which)
                            values.add(getEntryValues()[i].toString());
                        // The new set is stored only if the change listener accepts it; otherwise
                        // the old values stay.
                        if (callChangeListener(values))
                            setValues(values);
                        return true;
                    }
                })
                .dismissListener(this);

        // A dialog layout view, when the preference has one, replaces the plain message as the
        // dialog body.
        View contentView = onCreateDialogView();
        if (contentView != null) {
            onBindDialogView(contentView);
            builder.customView(contentView, false);
        } else {
            builder.content(getDialogMessage());
        }

        // Registered before showing so that an activity destroy while the dialog is up reaches
        // onActivityDestroy; onDismiss removes the registration.
        PreferenceHelper.registerDestroyListener(this, this);
        dialog = builder.build();
        // A non-null state is the bundle saved by onSaveInstanceState; it restores the dialog's
        // own state before the dialog is shown.
        if (state != null)
            dialog.onRestoreInstanceState(state);
        dialog.show();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        PreferenceHelper.unregisterDestroyListener(this, this);
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        // Dismisses a still-visible dialog so it does not outlive its activity.
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        final Dialog dialog = getDialog();
        // Only a showing dialog gets a SavedState; otherwise the base state is returned unchanged
        // and restore takes the base path.
        if (dialog == null || !dialog.isShowing()) {
            return superState;
        }

        final MaterialMultiSelectListPreference.SavedState myState = new MaterialMultiSelectListPreference.SavedState(superState);
        myState.dialogShowing = true;
        myState.dialogState = dialog.onSaveInstanceState();
        return myState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The check is an exact class match, so any other Parcelable goes to the base class
        // untouched.
        if (state == null || !state.getClass().equals(MaterialMultiSelectListPreference.SavedState.class)) {
            // Didn't save state for us in onSaveInstanceState
            super.onRestoreInstanceState(state);
            return;
        }

        MaterialMultiSelectListPreference.SavedState myState = (MaterialMultiSelectListPreference.SavedState) state;
        super.onRestoreInstanceState(myState.getSuperState());
        // Reopens the dialog with its saved bundle.
        if (myState.dialogShowing) {
            showDialog(myState.dialogState);
        }
    }

    /**
     * Parcel layout is the base state, then the showing flag as an int (1 for true), then the
     * dialog bundle. The Parcel constructor must read in the same order that writeToParcel writes.
     */
    private static class SavedState extends Preference.BaseSavedState {
        boolean dialogShowing;
        Bundle dialogState;

        SavedState(Parcel source) {
            super(source);
            dialogShowing = source.readInt() == 1;
            dialogState = source.readBundle();
        }

        SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(dialogShowing ? 1 : 0);
            dest.writeBundle(dialogState);
        }

        /**
         * Required by Parcelable so the framework can rebuild SavedState from a parcel.
         */
        public static final Creator<SavedState> CREATOR =
                new Creator<SavedState>() {
                    public MaterialMultiSelectListPreference.SavedState createFromParcel(Parcel in) {
                        return new MaterialMultiSelectListPreference.SavedState(in);
                    }

                    public MaterialMultiSelectListPreference.SavedState[] newArray(int size) {
                        return new MaterialMultiSelectListPreference.SavedState[size];
                    }
                };
    }
}
