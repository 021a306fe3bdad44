/*
 * Draws circles fitted to the dragged box: the center is the box midpoint and the radius is half
 * of the longer side, so the circle can spill past the shorter side. Each committed circle keeps
 * its two corner points and a Paint copy.
 */
package com.braranor.browser.scrawl.shape;

import android.graphics.Canvas;
import android.graphics.Paint;

public class CircleShape extends BaseShape {

	public CircleShape(int type) {
		super(type);
	}

	@Override
	public void drawPreview(Canvas canvas) {
		float xSta = startPoint.x;
		float xEnd = endPoint.x;
		float ySta = startPoint.y;
		float yEnd = endPoint.y;
		// Example: start (10,20) and end (50,40) give center (30,30) and radius max(20,10)=20.
		canvas.drawCircle((xEnd - xSta) / 2 + xSta, (yEnd - ySta) / 2 + ySta,
				Math.max(Math.abs(xSta - xEnd) / 2, Math.abs(ySta - yEnd) / 2),
				this.paint);
	}

	@Override
	public void commitShape() {
		startPoints.add(startPoint);
		endPoints.add(endPoint);
		paints.add(new Paint(this.paint));
	}

	@Override
	public void drawCommitted(Canvas canvas) {
		int n = this.startPoints.size();
		for (int i = 0; i < n; i++) {
			float xSta = this.startPoints.get(i).x;
			float xEnd = this.endPoints.get(i).x;
			float ySta = this.startPoints.get(i).y;
			float yEnd = this.endPoints.get(i).y;
			canvas.drawCircle((xEnd - xSta) / 2 + xSta,
					(yEnd - ySta) / 2 + ySta, Math.max(
							Math.abs(xSta - xEnd) / 2,
							Math.abs(ySta - yEnd) / 2), paints.get(i));
		}
	}

}
