/*
 * Tests MaterialMultiSelectListPreference hosted on a PreferenceActivity screen, with three
 * entries mapped to the values r, g and b. The stored set starts as g plus a value that no entry
 * has. Each test opens the preference's MaterialDialog, sets the ticked indices directly, presses
 * a button and then checks the stored set. Positive saves the ticked entries' values unless the
 * change listener refuses; negative leaves the set as it was.
 */
package com.braranor.dialog.prefs;

import android.app.Application;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MaterialMultiSelectListPreferenceTest {
    private MaterialMultiSelectListPreference pref;

    /**
     * An empty PreferenceActivity subclass gives Robolectric a concrete activity to build as the
     * host.
     */
    public static class Host extends PreferenceActivity {
    }

    @Before
    @SuppressWarnings("deprecation")
    public void setUp() {
        PreferenceActivity activity = Robolectric.buildActivity(Host.class).setup().get();
        pref = new MaterialMultiSelectListPreference(activity, Robolectric.buildAttributeSet().build());
        pref.setKey("colours");
        pref.setDialogTitle("Colours");
        pref.setEntries(new CharSequence[]{"Red", "Green", "Blue"});
        pref.setEntryValues(new CharSequence[]{"r", "g", "b"});
        // Adding the preference to a screen from the activity's PreferenceManager gives it the
        // shared preferences that the saved set is later read back from.
        PreferenceScreen screen = activity.getPreferenceManager().createPreferenceScreen(activity);
        activity.setPreferenceScreen(screen);
        screen.addPreference(pref);
        // Of the stored values, g maps to Green at index 1, and unknown has no entry.
        pref.setValues(new HashSet<>(Arrays.asList("g", "unknown")));
    }

    private MaterialDialog open() {
        // showDialog with a null state opens the dialog, and getDialog hands it to the test for
        // inspection.
        pref.showDialog(null);
        MaterialDialog dialog = (MaterialDialog) pref.getDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * Clicks the button, drains the main looper so a queued dismissal runs, and then requires the
     * dialog to be closed.
     */
    private void press(MaterialDialog dialog, DialogAction action) {
        dialog.getActionButton(action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void dialogListsEntriesWithStoredChoicesTickedAndSavesTheNewOnes() {
        MaterialDialog dialog = open();
        assertEquals("Colours", dialog.getTitleView().getText().toString());
        assertEquals(Arrays.<CharSequence>asList("Red", "Green", "Blue"), dialog.getItems());
        // a stored value with no entry is dropped
        assertArrayEquals(new Integer[]{1}, dialog.getSelectedIndices());

        dialog.setSelectedIndices(new Integer[]{0, 2});
        press(dialog, DialogAction.POSITIVE);
        // Indices 0 and 2 map to r and b, and these replace the old set outright, the unmatched
        // value included.
        assertEquals(new HashSet<>(Arrays.asList("r", "b")), pref.getValues());
        // The saved set is also persisted under the preference key colours.
        assertEquals(pref.getValues(), pref.getSharedPreferences().getStringSet("colours", null));
    }

    @Test
    public void cancelKeepsValuesAndTheChangeListenerCanVeto() {
        MaterialDialog dialog = open();
        dialog.setSelectedIndices(new Integer[]{0});
        press(dialog, DialogAction.NEGATIVE);
        assertEquals(new HashSet<>(Arrays.asList("g", "unknown")), pref.getValues());

        pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Returning false vetoes the change, so the empty selection below must not be
                // saved.
                return false;
            }
        });
        dialog = open();
        dialog.setSelectedIndices(new Integer[0]);
        press(dialog, DialogAction.POSITIVE);
        assertEquals(new HashSet<>(Arrays.asList("g", "unknown")), pref.getValues());

        pref.setOnPreferenceChangeListener(null);
        dialog = open();
        // Entries changed while the dialog is open show up in its items straight away.
        pref.setEntries(new CharSequence[]{"Cyan", "Magenta", "Yellow"});
        assertEquals(Arrays.<CharSequence>asList("Cyan", "Magenta", "Yellow"), dialog.getItems());
        dialog.setSelectedIndices(new Integer[0]);
        press(dialog, DialogAction.POSITIVE);
        // With no listener set, an empty selection saves an empty set.
        assertEquals(Collections.<String>emptySet(), pref.getValues());
    }
}
