/*
 * Launches a video-player activity through an implicit intent carrying ACTION_VIDEO_PLAY. The URL,
 * title and, for online playback, tag, user agent, cookie, referer and MIME type travel as string
 * extras.
 */
package com.braranor.commontools.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

public class PlayUtils {
	/**
	 * Custom action string; a receiving activity must declare an intent filter for it or
	 * startActivity fails.
	 */
	public static final String ACTION_VIDEO_PLAY = "com.braranor.browser.mini.action.intent.VIDEO_PLAY";

	public static void playVideoLocal(Context context, String url, String title) {
		try {
			Intent intent = new Intent(ACTION_VIDEO_PLAY);
			// Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a
			// non-Activity context such as an Application or Service.
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			
			// Extra keys are plain strings, so a receiver has to read these exact names.
			intent.putExtra("url", url);
			intent.putExtra("title", title);

			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	public static void playVideoOnline(Context context, String url,
			String title, String tag,  String userAgent,
			String mimeType, String referer, String cookie) {
		try {
			Intent intent = new Intent(ACTION_VIDEO_PLAY);
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			
			intent.putExtra("url", url);
			intent.putExtra("title", title);
			intent.putExtra("tag", tag);
			intent.putExtra("userAgent", userAgent);
			intent.putExtra("cookie", cookie);
			intent.putExtra("referer", referer);
			intent.putExtra("mimeType", mimeType);
			
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

}
