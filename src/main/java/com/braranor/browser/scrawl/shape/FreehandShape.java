/*
 * Freehand pen. onPress starts a path, onMove extends it with quadratic curves through the
 * midpoints of accepted touch points, and onRelease closes it with a line, then stores a copy of
 * the path and of the current paint. paths and paints grow and shrink together, index for index,
 * and drawCommitted replays them in order. getFinishedPaths hands out the live paths list rather
 * than a copy.
 */
package com.braranor.browser.scrawl.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.ArrayList;
import java.util.List;

public class FreehandShape extends BaseShape 
{
	Path path = null;
	public List<Path> paths = new ArrayList()	;

	private float lastX;
	private float lastY;

	public FreehandShape(int type)
	{
		super(type);
		this.path = new Path();
	}

	@Override
	public void drawPreview(Canvas canvas) 
	{
		// A null canvas only skips drawing; the path still grows.
		if (canvas != null)
			canvas.drawPath(this.path, this.paint);
	}

	@Override
	public void onPress(float x, float y, Canvas canvas) 
	{
		this.path.reset();
		this.path.moveTo(x, y);
		this.lastX = x;
		this.lastY = y;
	}

	@Override
	public void onMove(float x, float y, Canvas canvas) 
	{
		float dx = Math.abs(x - this.lastX);
		float dy = Math.abs(y - this.lastY);
		if ((dx >= 4.0F) || (dy >= 4.0F)) 
		{
			// Each curve uses the previous point as control and ends halfway to the new one, which
			// smooths corners between touch samples; steps under 4 px on both axes are dropped.
			this.path.quadTo(this.lastX, this.lastY, (x + this.lastX) / 2.0F,
					(y + this.lastY) / 2.0F);
			this.lastX = x;
			this.lastY = y;
		}
		drawPreview(canvas);
	}

	@Override
	public List<Path> getFinishedPaths() 
	{
		return this.paths;
	}

	@Override
	public void onRelease(float x, float y, Canvas canvas) 
	{
		// Joins the path to the last accepted point, so a final move shorter than 4 px is not
		// included.
		this.path.lineTo(this.lastX, this.lastY);
		drawPreview(canvas);
		commitShape();
		this.path.reset();
	}

	@Override
	public void commitShape() 
	{
		this.paths.add(new Path(this.path));
		this.paints.add(new Paint(this.paint));
	}

	@Override
	public void drawCommitted(Canvas canvas) 
	{
		int n = this.paths.size();
		for (int i = 0; i < n; i++)
			canvas.drawPath(this.paths.get(i), this.paints.get(i));
	}

	@Override
	public boolean undo() 
	{
		boolean f = false;
		if (this.paths.size() > 0) 
		{
			this.paths.remove(this.paths.get(this.paths.size() - 1));
			this.paints.remove(this.paints.get(this.paints.size() - 1));
			f = true;
		}
		return f;
	}

}
