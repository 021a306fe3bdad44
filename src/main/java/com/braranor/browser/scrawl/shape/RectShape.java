/*
 * Rectangles spanning the dragged box. drawPreview fills the working rect from the two points and
 * commitShape copies it, so the commit depends on a preview drawn first, which onRelease provides.
 * rects and paints stay index-aligned; undo removes their last pair and returns false when both
 * are empty.
 */
package com.braranor.browser.scrawl.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public class RectShape extends BaseShape 
{
	RectF rect = null;
	public List<RectF> rects = new ArrayList();

	public RectShape(int type) 
	{
		super(type);
		this.rect = new RectF();
	}

	@Override
	public void drawPreview(Canvas canvas) 
	{
		this.rect.left = this.startPoint.x;
		this.rect.right = this.endPoint.x;
		this.rect.top = this.startPoint.y;
		this.rect.bottom = this.endPoint.y;
		canvas.drawRect(this.rect, this.paint);
	}

	@Override
	public void commitShape() 
	{
		// A copy is needed because rect is reused for every preview, and the next drag would
		// overwrite it.
		this.rects.add(new RectF(this.rect));
		this.paints.add(new Paint(this.paint));
	}

	@Override
	public void drawCommitted(Canvas canvas) 
	{
		int n = this.rects.size();
		for (int i = 0; i < n; i++)
			canvas.drawRect(this.rects.get(i), this.paints.get(i));
	}

	@Override
	public boolean undo() 
	{
		boolean f = false;
		if (this.rects.size() > 0) 
		{
			this.rects.remove(this.rects.get(this.rects.size() - 1));
			this.paints.remove(this.paints.get(this.paints.size() - 1));
			f = true;
		}
		return f;
	}

}
