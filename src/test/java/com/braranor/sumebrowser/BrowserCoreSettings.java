package com.braranor.sumebrowser;

import com.braranor.sumebrowser.core.BrowserCore;
import com.braranor.sumebrowser.core.impl.settings.IWebSettings;

/** The engine's settings store, as the settings screens reach it. */
final class BrowserCoreSettings {

    private BrowserCoreSettings() {
    }

    static IWebSettings get() {
        // Looked up on each call, because tests reset BrowserCore's singleton between runs.
        return BrowserCore.getInstance().getWebSettings();
    }

    static void incognito(boolean on) {
        get().setIncognitoMode(on);
    }
}
