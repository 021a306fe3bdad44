/*
 * Callback that WebSettingsManager.setNightMode invokes with the newly stored night mode flag.
 */
package com.braranor.sumebrowser.core.impl.settings;

public interface NightModeListener {
    public void onNightModeChanged(boolean enable);
}
