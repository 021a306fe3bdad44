/*
 * Keeps no state of its own: every call fetches the shared app database through
 * DataProvider.getInstance() and forwards the URL, plus the position when adding, to the matching
 * video player operation.
 */
package com.braranor.browser.dataprovider.video;

import com.braranor.browser.dataprovider.DataProvider;
import com.braranor.browser.dataprovider.database.VideoPlayer;

public class VideoProviderImpl implements IVideoProvider {

    @Override
    public void addVideoPlayer(String url, int position) {
        DataProvider.getInstance().getAppDatabase().insertOrUpdateVideoPlayer(url, position);
    }

    @Override
    public void deleteVideoPlayer(String url) {
        DataProvider.getInstance().getAppDatabase().deleteVideoPlayer(url);
    }

    @Override
    public boolean isExistVideoPlayer(String playerUrl) {
        return DataProvider.getInstance().getAppDatabase().isExistVideoPlayer(playerUrl);
    }

    @Override
    public int getPlayPosition(String playerUrl) {
        VideoPlayer player = DataProvider.getInstance().getAppDatabase().getVideoPlayer(playerUrl);
        // A URL with no stored record reads as position 0, the same value as a saved position of
        // 0.
        return player != null ? player.getPlayPosition() : 0;
    }
}
