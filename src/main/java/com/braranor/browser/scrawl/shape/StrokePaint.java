/*
 * Single shared stroke Paint that every shape starts with. configure sets the color, the width and
 * round stroke styling; until it runs, shapes draw with Paint defaults.
 */
package com.braranor.browser.scrawl.shape;

import android.graphics.Paint;

public class StrokePaint extends Paint {
	
	private static StrokePaint s_instance;
	static {
		s_instance = new StrokePaint();
	}
	
	private StrokePaint() {
		
	}
	
	public static StrokePaint getInstance() {
		return s_instance;
	}
	
	public void configure(int color, int thickness) {
		setAntiAlias(true);
		setDither(true);
		setColor(color);
		setStyle(Paint.Style.STROKE);
		setStrokeJoin(Paint.Join.ROUND);
		setAntiAlias(true);
		setStrokeCap(Paint.Cap.ROUND);
		setStrokeWidth(thickness);
		// Clears any mask filter set earlier.
		setMaskFilter(null);
	}
}
