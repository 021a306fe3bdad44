/*
 * Shows fixed sample text at the drag end point, at text size 50 in the default typeface.
 * commitShape and drawCommitted do nothing, so only drawPreview ever draws the text, and undo
 * always finds empty lists.
 */
package com.braranor.browser.scrawl.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

public class TextShape extends BaseShape 
{
	String text = "a b c";
	/**
	 * Field initializers run after the BaseShape constructor, so paint is already the shared
	 * StrokePaint here and textPaint starts as a copy of it.
	 */
	Paint textPaint = new Paint(this.paint);

	public TextShape(int type) 
	{
		super(type);
		this.textPaint.setTextSize(50.0f);
		this.textPaint.setTypeface(Typeface.DEFAULT	);
	}

	@Override
	public void drawPreview(Canvas canvas) 
	{
		canvas.drawText(text, endPoint.x, endPoint.y, textPaint);
	}

	@Override
	public void commitShape() 
	{
	}

	@Override
	public void drawCommitted(Canvas canvas) 
	{		
	}
}
