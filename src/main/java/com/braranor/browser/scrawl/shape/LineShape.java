/*
 * Straight lines from the press point to the release point. commitShape stores the current
 * startPoint and endPoint objects themselves, which keeps committed lines intact because onRelease
 * then calls resetPoints to allocate new ones; undo comes from BaseShape.
 */
package com.braranor.browser.scrawl.shape;

import android.graphics.Canvas;
import android.graphics.Paint;

public class LineShape extends BaseShape 
{

	public LineShape(int type) 
	{
		super(type);
	}

	@Override
	public void drawPreview(Canvas canvas) 
	{
		canvas.drawLine(this.startPoint.x, this.startPoint.y, this.endPoint.x,
				this.endPoint.y, this.paint);
	}

	@Override
	public void commitShape() 
	{
		this.startPoints.add(this.startPoint);
		this.endPoints.add(this.endPoint);
		// The paint is copied so later color or width changes leave this line unchanged.
		this.paints.add(new Paint(this.paint));
	}

	@Override
	public void drawCommitted(Canvas canvas) 
	{
		int n = this.startPoints.size();
		for (int i = 0; i < n; i++) 
		{
			float xSta = this.startPoints.get(i).x;
			float xEnd = this.endPoints.get(i).x;
			float ySta = this.startPoints.get(i).y;
			float yEnd = this.endPoints.get(i).y;
			canvas.drawLine(xSta, ySta, xEnd, yEnd, this.paints.get(i));
		}
	}

}
