/*
 * Erases by stroking a smoothed path with a DST_OUT paint, which clears whatever lies under the
 * stroke instead of adding color. The tool keeps its own eraserPaint, so setColor reaches only the
 * inherited paint, while setStrokeWidth updates both. Each release stores a copy of the path and
 * of the eraser paint in parallel lists, and undo removes the newest pair; startPoints and
 * endPoints are not used.
 */
package com.braranor.browser.scrawl.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import java.util.ArrayList;
import java.util.List;

public class EraserShape extends BaseShape {
	Path path = null;
	public List<Path> paths = new ArrayList();

	private float lastX;
	private float lastY;
	Paint eraserPaint;
	
	public EraserShape(int type) {
		super(type);
		this.path = new Path();
		this.eraserPaint = new Paint();
		// DST_OUT ignores the source color and uses only its alpha; -1 has every ARGB bit set, so
		// alpha is full and the stroke clears completely.
		this.eraserPaint.setColor(-1);
		this.eraserPaint.setXfermode(new PorterDuffXfermode(
				PorterDuff.Mode.DST_OUT));
		this.eraserPaint.setStyle(Paint.Style.STROKE);
		this.eraserPaint.setStrokeWidth(13f);
	}

	@Override
	public void setStrokeWidth(int width) {
		super.setStrokeWidth(width);
		this.eraserPaint.setStrokeWidth(width);
	}
	
	@Override
	public void drawPreview(Canvas canvas) {
		canvas.drawPath(this.path, this.eraserPaint);
	}

	@Override
	public void onPress(float x, float y, Canvas canvas) {
		this.path.reset();
		this.path.moveTo(x, y);
		this.lastX = x;
		this.lastY = y;
	}

	@Override
	public void onMove(float x, float y, Canvas canvas) {
		float dx = Math.abs(x - this.lastX);
		float dy = Math.abs(y - this.lastY);
		// Moves under 4 px on both axes are skipped. Example: with the last point at (0,0), a move
		// to (10,2) adds quadTo(0,0,5,1) and makes (10,2) the last point; a following move to
		// (12,3) is then ignored.
		if ((dx >= 4.0F) || (dy >= 4.0F)) {
			this.path.quadTo(this.lastX, this.lastY, (x + this.lastX) / 2.0F,
					(y + this.lastY) / 2.0F);
			this.lastX = x;
			this.lastY = y;
		}
		drawPreview(canvas);
	}

	@Override
	public void onRelease(float x, float y, Canvas canvas) {
		// The path ends at the last accepted point, not at the release coordinates.
		this.path.lineTo(this.lastX, this.lastY);
		drawPreview(canvas);
		commitShape();
		// Reset only after commitShape, which stores a copy of the path.
		this.path.reset();
	}

	@Override
	public void commitShape() {
		this.paths.add(new Path(this.path));
		this.paints.add(new Paint(this.eraserPaint));
	}

	@Override
	public void drawCommitted(Canvas canvas) {
		int n = this.paths.size();
		for (int i = 0; i < n; i++)
			canvas.drawPath(this.paths.get(i), this.paints.get(i));
	}

	@Override
	public boolean undo() {
		boolean f = false;
		if (this.paths.size() > 0) {
			this.paths.remove(this.paths.get(this.paths.size() - 1));
			this.paints.remove(this.paints.get(this.paints.size() - 1));
			f = true;
		}
		return f;
	}
}
