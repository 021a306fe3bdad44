/*
 * Set on a web view to receive in-page search matches and counts.
 */
package com.braranor.sumebrowser.core.apis;

public interface FindListener {
    void onFindResult(int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting);

    void onMatchCount(int numberOfMatches);
}
