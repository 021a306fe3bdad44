/*
 * Base of the drawing tools that touch events drive. onPress records the start point, onMove
 * tracks the end point, and onRelease draws a last preview, commits the shape and clears the
 * working points. Subclasses store each committed shape in parallel lists, each entry with a
 * copied Paint, so drawCommitted can redraw it in the style in force at commit time. Every shape
 * begins with the single StrokePaint instance, so setColor and setStrokeWidth on one shape change
 * the paint of every other shape still holding it.
 */
package com.braranor.browser.scrawl.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseShape 
{
	/**
	 * Committed endpoints: index i of startPoints, endPoints and paints together describes one
	 * shape.
	 */
	public List<PointF> startPoints = new ArrayList<PointF>();
	public List<PointF> endPoints = new ArrayList<PointF>();
	public List<Paint> paints = new ArrayList<Paint>();
	protected Paint paint;
	public PointF startPoint;
  	public PointF endPoint;
  	public int type;
	
  	public BaseShape(int type2)
  	{
  		this.type = type2;
  		this.paint = StrokePaint.getInstance();
  	}
  	
  	/**
  	 * Allocates new points instead of zeroing the old ones, because commitShape stores these
  	 * objects by reference and later edits would move committed shapes.
  	 */
  	public void resetPoints()
  	{
		this.startPoint = new PointF(0.0F, 0.0F);
		this.endPoint = new PointF(0.0F, 0.0F);
  	}
  	
  	public abstract void drawPreview(Canvas paramCanvas);
  	
  	public Paint getPaint()
  	{
  		return this.paint;
  	}

	public void setColor(int color) {
		this.paint.setColor(color);
	}
	
	public void setStrokeWidth(int width) {
		this.paint.setStrokeWidth(width);
	}
	
	public abstract void commitShape();
	
	public abstract void drawCommitted(Canvas canvas);

	/**
	 * onPress must come first, since startPoint and endPoint stay null until resetPoints runs.
	 */
	public void onPress(float x, float y, Canvas canvas) {
		resetPoints();
		this.startPoint.x = x;
		this.startPoint.y = y;
	}

	public void onMove(float x, float y, Canvas canvas) {
		this.endPoint.x = x;
		this.endPoint.y = y;
	}

	public void onRelease(float x, float y, Canvas canvas) {
		this.endPoint.x = x;
		this.endPoint.y = y;
		drawPreview(canvas);
		commitShape();
		resetPoints();
	}

	public List<Path> getPaths() {
		return getFinishedPaths();
	}

	public List<Path> getFinishedPaths() {
		return null;
	}

	/**
	 * Returns false when nothing is committed; otherwise it passes the last element of each list
	 * to remove(Object), which drops the first element equal to it.
	 */
	public boolean undo() {
		boolean f = false;
		if (startPoints.size() > 0) {
			this.startPoints.remove(startPoints.get(startPoints.size() - 1));
			this.endPoints.remove(endPoints.get(endPoints.size() - 1));
			this.paints.remove(paints.get(paints.size() - 1));
			f = true;
		}
		return f;
	}
	
}
