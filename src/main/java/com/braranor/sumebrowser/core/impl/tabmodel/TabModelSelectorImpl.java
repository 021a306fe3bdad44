/*
 * Keeps the normal TabModel at array index 0 and the incognito one at 1, with currentModelIndex
 * naming the one in use. Tab creation and closing are routed to the owning model, and creation
 * usually makes that model current through selectModel, which hides and shows tabs and notifies
 * observers. Persistence covers the normal model only: saveState writes the selected index, a
 * count and, per tab, a flag, an id and a TabState, and restoreState reads the same sequence back.
 */
package com.braranor.sumebrowser.core.impl.tabmodel;

import android.app.Activity;

import com.braranor.sumebrowser.core.impl.tab.Tab;
import com.braranor.sumebrowser.core.impl.tab.TabState;
import com.braranor.sumebrowser.core.impl.util.ObserverList;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class TabModelSelectorImpl implements TabModelSelector {

    private static final String STATE_FILE = "tab_state";

    private final Activity activity;
    private final int mode;
    private final TabModel[] models;
    /**
     * Iterated as a copy, so an observer may unregister itself inside a callback.
     */
    private final ObserverList<TabModelSelectorObserver> observers = new ObserverList<TabModelSelectorObserver>();
    /**
     * 0 for the normal model, 1 for incognito; it starts at 0, so a new selector shows the normal
     * tabs.
     */
    private int currentModelIndex;
    /**
     * Keeps its last value when restoreState finds no file or an IOException stops it before the
     * count is stored.
     */
    private int restoredCount;
    private boolean startup;

    public TabModelSelectorImpl(Activity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
        models = new TabModel[]{new TabModel(activity, false, this), new TabModel(activity, true, this)};
    }

    @Override
    public List<TabModel> getModels() {
        return Arrays.asList(models);
    }

    @Override
    public TabModel getModel(boolean incognito) {
        return models[incognito ? 1 : 0];
    }

    @Override
    public TabModel getModel(int index) {
        // Only 0 and 1 are valid; any other index throws ArrayIndexOutOfBoundsException.
        return models[index];
    }

    @Override
    public TabModel getTabModel(boolean incognito) {
        return getModel(incognito);
    }

    @Override
    public int getDefaultIndex() {
        return currentModelIndex;
    }

    @Override
    public TabModel getCurrentModel() {
        return models[currentModelIndex];
    }

    @Override
    public Tab getCurrentTab() {
        return getCurrentModel().getCurrentTab();
    }

    @Override
    public int getCurrentIndex() {
        return getCurrentModel().index();
    }

    @Override
    public boolean isIncognitoSelected() {
        return currentModelIndex == 1;
    }

    @Override
    public void selectModel(boolean incognito) {
        // Both models are fetched around the index change, so selecting the model already in use
        // hides, shows and notifies nothing.
        TabModel oldModel = getCurrentModel();
        currentModelIndex = incognito ? 1 : 0;
        TabModel newModel = getCurrentModel();
        if (oldModel != newModel) {
            Tab oldTab = oldModel.getCurrentTab();
            if (oldTab != null) {
                oldTab.hide();
            }
            Tab newTab = newModel.getCurrentTab();
            if (newTab != null) {
                // The old tab is hidden before the new one is shown, and observers hear of the
                // switch only after both steps.
                newTab.show(TabModel.TabSelectionType.FROM_USER);
            }
            for (TabModelSelectorObserver observer : observers) observer.onModelSwitched(newModel, oldModel);
            notifyChanged();
        }
    }

    @Override
    public Tab createTab(String url, TabModel.TabLaunchType type, Tab parent, boolean incognito) {
        TabModel model = getModel(incognito);
        Tab tab = model.createTab(url, type, parent);
        // A background long-press tab goes into its model without changing the current model, so a
        // background incognito tab opened from the normal model leaves the normal tabs on screen.
        if (type != TabModel.TabLaunchType.FROM_LONGPRESS_BACKGROUND) {
            selectModel(incognito);
        }
        return tab;
    }

    @Override
    public Tab createNewTab(boolean incognito) {
        Tab tab = getModel(incognito).openNewTab();
        // Unlike createTab, this always makes the tab's model current.
        selectModel(incognito);
        return tab;
    }

    @Override
    public boolean closeTab(Tab tab) {
        for (TabModel model : models) {
            // indexOf finds which of the two models owns the tab; a tab in neither returns false
            // without any close call.
            if (model.indexOf(tab) >= 0) {
                return model.closeTab(tab);
            }
        }
        return false;
    }

    @Override
    public void closeAllTabs() {
        getCurrentModel().closeAllTabs();
    }

    private File getStateFile() {
        return new File(activity.getDir("tabs", 0), STATE_FILE);
    }

    /**
     * Writes the selected index, then each normal tab's TabState in order.
     */
    @Override
    public void saveState() {
        TabModel model = models[0];
        DataOutputStream out = null;
        try {
            out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(getStateFile())));
            out.writeInt(model.index());
            int count = model.getCount();
            out.writeInt(count);
            for (int i = 0; i < count; i++) {
                Tab tab = model.getTabAt(i);
                TabState state = tab.saveState();
                // A tab whose saveState returns null still writes false, so the written count
                // stays valid and the reader skips that slot.
                out.writeBoolean(state != null);
                if (state != null) {
                    out.writeInt(tab.getId());
                    state.index = i;
                    state.writeTo(out);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * Brings the saved tabs back into the normal model and selects the saved tab. A page is only
     * created when its tab is shown.
     */
    @Override
    public void restoreState() {
        File file = getStateFile();
        if (!file.exists()) {
            return;
        }
        TabModel model = models[0];
        DataInputStream in = null;
        try {
            in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
            int selected = in.readInt();
            int count = in.readInt();
            int restored = 0;
            for (int i = 0; i < count; i++) {
                if (!in.readBoolean()) {
                    continue;
                }
                int id = in.readInt();
                TabState state = TabState.readFrom(in);
                // Restored tabs are appended after any tabs already in the model, each at the
                // current count: with two tabs present and three saved, they land at 2, 3 and 4.
                Tab tab = Tab.restore(id, activity, false, model.getCount(), state);
                model.addTab(tab, model.getCount(), TabModel.TabLaunchType.FROM_RESTORE);
                restored++;
            }
            restoredCount = restored;
            if (model.getCount() > 0) {
                // The saved index is clamped to the model: a saved 5 with three tabs selects 2,
                // and a saved -1 selects 0.
                model.setIndex(Math.max(0, Math.min(selected, model.getCount() - 1)),
                        TabModel.TabSelectionType.FROM_NEW);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(in);
        }
    }

    @Override
    public int getRestorableCount() {
        return restoredCount;
    }

    @Override
    public void setStartupFlag(boolean startup) {
        this.startup = startup;
    }

    @Override
    public void addObserver(TabModelSelectorObserver observer) {
        observers.addObserver(observer);
    }

    @Override
    public void removeObserver(TabModelSelectorObserver observer) {
        observers.removeObserver(observer);
    }

    void notifyChanged() {
        for (TabModelSelectorObserver observer : observers) observer.onChange();
    }

    void notifyTabSelected(TabModel model, Tab tab) {
        // A selection in the non-current model reaches observers only through onChange, not
        // onTabChanged.
        if (model == getCurrentModel()) {
            for (TabModelSelectorObserver observer : observers) observer.onTabChanged(tab);
        }
        notifyChanged();
    }

    @Override
    public void destroy() {
        for (TabModel model : models) {
            model.destroy();
        }
        // Observers are cleared after the models are destroyed, so later notifications reach
        // nobody.
        observers.clear();
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                // Errors from close are swallowed; any read or write IOException has already been
                // printed by the caller.
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
