/*
 * Colors the status bar and picks dark or light status-bar icons, either on request or by
 * comparing a grey value of the color with a threshold. Changes apply only on API 23 and above.
 */
package com.braranor.commontools.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarUtils {
	
	/**
	 * 设置状态栏颜色，自动判断状态栏前景
	 * 
	 * @param activity
	 * @param color
	 */
	public static void setStatusBarColor(Activity activity,
			int color){
		// The color counts as light above 225; white gives 255, so it gets dark icons, while pure
		// red gives 75 and gets light icons.
		setStatusBarColor(activity, color, toGrey(color) > 225);
	}
	
	/**
	 * 设置状态栏颜色，并手动设置状态栏前景颜色
	 * 
	 * @param activity
	 * @param color
	 * @param lightScreen
	 */
	public static void setStatusBarColor(Activity activity,
			int color, boolean lightScreen) {
		Window window = activity.getWindow();
		// Below API 23 this method does nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			// The translucent flag is cleared so the solid color set next is what shows.
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(color);

			if (lightScreen) {
				// The LIGHT_STATUS_BAR flag makes the icons dark, and LAYOUT_FULLSCREEN lets
				// content draw under the bar. The call replaces all earlier visibility flags.
				window.getDecorView().setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			} else {
				window.getDecorView().setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			}
		}
	}

	private static int toGrey(int rgb) {
		int blue = Color.blue(rgb);
		int green = Color.green(rgb);
		int red = Color.red(rgb);

		// The weights sum to 128 and the shift divides by 128, so the result stays within 0 to
		// 255; red 255 gives (255*38)>>7 = 75.
		return (red * 38 + green * 75 + blue * 15) >> 7;
	}
}
