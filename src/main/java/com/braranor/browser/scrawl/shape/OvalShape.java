/*
 * Ovals inscribed in the dragged box. drawPreview writes the box into the working rect and
 * commitShape copies that rect, so the commit relies on drawPreview running first, as onRelease
 * does. Committed ovals live in rects with matching paints; startPoints and endPoints are not
 * used.
 */
package com.braranor.browser.scrawl.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public class OvalShape extends BaseShape 
{
	RectF rect = null;
	public List<RectF> rects = new ArrayList<RectF>();
	public OvalShape(int type) 
	{
		super(type);
		this.rect = new RectF();
	}

	@Override
	public void drawPreview(Canvas canvas) 
	{
		// Coordinates go in as given, so a drag up or to the left gives left greater than right or
		// top greater than bottom.
		this.rect.left = this.startPoint.x;
		this.rect.right = this.endPoint.x;
		this.rect.top = this.startPoint.y;
		this.rect.bottom = this.endPoint.y;
		canvas.drawOval(this.rect, this.paint);
	}

	@Override
	public void commitShape() 
	{
		rects.add(new RectF(this.rect));
		paints.add(new Paint(this.paint));
	}

	@Override
	public void drawCommitted(Canvas canvas) 
	{
		int n = this.rects.size();
		for (int i = 0; i < n; i++)
			canvas.drawOval(this.rects.get(i), this.paints.get(i));
	}
	
	@Override
	public boolean undo() {
		boolean f = false;
		if (rects.size() > 0) {
			rects.remove(this.rects.get(this.rects.size() - 1));
			this.paints.remove(this.paints.get(this.paints.size() - 1));
			f = true;
		}
		return f;
	}
}
