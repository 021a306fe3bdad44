/*
 * Draws a draggable selection rectangle over a dimmed screen and cuts that rectangle out of a
 * bitmap. The zone starts at the middle two thirds of the width and height given to the
 * constructor. onTouchEvent classifies each press as a move of the whole zone or a drag of one
 * edge or a corner pair, and later events update left, top, right and bottom within the view
 * bounds. onDraw repaints from those four values, and crop uses them as pixel coordinates into the
 * source bitmap.
 */
package com.braranor.browser.scrawl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.braranor.scrawl.res.R;

public class CropView extends View {

    Context context;
    Bitmap topLeftCorner, topRightCorner, bottomLeftCorner, bottomRightCorner;
    Bitmap croppedBitmap;
    /**
     * Zone edges in view pixels; for example, a 1080 x 1780 view starts with left 180, top 296,
     * right 900, bottom 1483.
     */
    private int left = 0,top = 0,right = 0,bottom = 0; //picking zone

    private int height,width;

    /**
     * Distance from the finger to the grabbed edge, or to left and top when moving, so the edge
     * follows the finger without jumping to it.
     */
    float offsetX = 0;
    float offsetY = 0;
    float touchX = 0;
    float touchY = 0;
    /**
     * Each press selects one mode: moving, a single edge flag, or a corner's pair of flags; all
     * are cleared on every down and up.
     */
    boolean moving = false;
    boolean dragLeft = false;
    boolean dragRight = false;
    boolean dragTop = false;
    boolean dragBottom = false;

    public CropView(Context context,int width,int height) {

        super(context);

        this.context = context;
        this.height = height;
        this.width = width;

        left = this.width / 6;
        top = this.height / 6;
        right = this.width * 5 / 6;
        bottom = this.height * 5 / 6;

        // Decoded once here; onDraw places them inside the zone's corners.
        topLeftCorner = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.capture_top_left);
        topRightCorner = BitmapFactory.decodeResource(this.context.getResources(),R.drawable.capture_top_right);
        bottomLeftCorner = BitmapFactory.decodeResource(this.context.getResources(),R.drawable.capture_bottom_left);
        bottomRightCorner = BitmapFactory.decodeResource(this.context.getResources(),R.drawable.capture_bottom_right);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Grab tolerance in pixels around each edge; the interior test insets by the same amount,
        // so a press within 35 px inside an edge drags that edge instead of moving the zone.
        int atomSpace = 35;
        boolean result = false;
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        // Down and move fall through to the update code below; up clears every mode and declines
        // the event; any other action, such as cancel, only redraws.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                moving = false;
                dragLeft =false;
                dragRight =false;
                dragTop =false;
                dragBottom =false;
                invalidate();
                return false;

            case MotionEvent.ACTION_DOWN:
                touchX = event.getX();
                touchY = event.getY();
                moving = false;
                dragLeft =false;
                dragRight =false;
                dragTop =false;
                dragBottom =false;

                // The tests run in order: the interior first, then the left band, then the right
                // band, and last the top and bottom bands, which only count strictly between left
                // and right.
                if (touchX < this.right - atomSpace && touchX > this.left + atomSpace && touchY < this.bottom - atomSpace && touchY > this.top + atomSpace) {
                    moving = true;
                    offsetX = (touchX - left);
                    offsetY = (touchY - top);
                }

                //left
                else if (touchX > left - atomSpace && touchX < left + atomSpace) {
                    //top left corner
                    if (touchY > top - atomSpace && touchY < top + atomSpace) {
                        dragLeft = true;
                        offsetX = (touchX - left);
                        dragTop = true;
                        offsetY = (touchY - top);
                    }
                    //bottom left corner
                    else if (touchY > bottom - atomSpace && touchY < bottom + atomSpace) {
                        dragLeft = true;
                        offsetX = (touchX - left);
                        dragBottom = true;
                        offsetY = (touchY - bottom);
                    } else if (touchY > top && touchY < bottom) {
                        dragLeft = true;
                        offsetX = (touchX - left);
                    }
                }
                //right
                else if (touchX > right - atomSpace && touchX < right + atomSpace) {
                    //top right corner
                    if (touchY > top - atomSpace && touchY < top + atomSpace) {
                        offsetX = (touchX - right);
                        dragRight = true;
                        dragTop = true;
                        offsetY = (touchY - top);
                    } else if (touchY > bottom - atomSpace && touchY < bottom + atomSpace) {
                        offsetX = (touchX - right);
                        dragRight = true;
                        dragBottom = true;
                        offsetY = (touchY - bottom);
                    } else if (touchY > top && touchY < bottom) {
                        offsetX = (touchX - right);
                        dragRight = true;
                    }
                }
                //top
                else if (touchY > top - atomSpace && touchY < top + atomSpace && touchX > left && touchX < right) {
                    dragTop = true;
                    offsetY = (touchY - top);
                }
                //bottom
                else if (touchY > bottom - atomSpace && touchY < bottom + atomSpace && touchX > left && touchX < right) {
                    dragBottom = true;
                    offsetY = (touchY - bottom);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                break;

            default:
                invalidate();
                return moving || dragLeft || dragRight || dragTop || dragBottom;
        }

        // Moving keeps the zone's size and clamps it into the view. For example, with height 1780
        // and a 500 px tall zone, a finger placing top at 1400 gives bottom 1900, so bottom
        // becomes 1780 and top becomes 1280.
        if (moving) {

            int tempW = right - left;
            int tempH = bottom - top;

            top = (int) (event.getY() - offsetY);
            if (top < 0) top = 0;
            bottom = top + tempH;
            if (bottom > height) {
                bottom = height;
                top = height - tempH;
            }

            left = (int) (event.getX() - offsetX);
            if (left < 0) left = 0;
            right = left + tempW;
            if (right > width) {
                right = width;
                left = width - tempW;
            }
        }

        // Edge drags clamp to the view border first, and only otherwise enforce a 140 px minimum
        // size. For example, with right at 900, a finger at left 800 leaves 100 < 140, so left
        // becomes 760.
        if (dragLeft) {
            left = (int) (event.getX() - offsetX);
            if (left < 0) left = 0;
            else if (right - left < 140) left = right - 140;
        }
        if (dragRight) {
            right = (int) (event.getX() - offsetX);
            if (right > width) right = width;
            else if (right - left < 140) right = left + 140;

        }
        if (dragTop) {
            top = (int) (event.getY() - offsetY);
            if (top < 0) top = 0;
            else if (bottom - top < 140) top = bottom - 140;

        }
        if (dragBottom) {
            bottom = (int) (event.getY() - offsetY);
            if (bottom > height) bottom = height;
            else if (bottom - top < 140) bottom = top + 140;
        }
        invalidate();

        // Returning true keeps the rest of the gesture coming to this view; a press outside every
        // band returns false.
        if (moving || dragLeft || dragRight || dragTop || dragBottom) {
            result = true;
        }
        return result;
    }

    /**
     * Only bottom is clamped to the source height, and that clamp persists in the zone. The other
     * edges are used as they stand, and Bitmap.createBitmap throws if the region falls outside the
     * source.
     */
    public Bitmap crop(Bitmap original) {

        if (bottom > original.getHeight()) bottom = original.getHeight();

        croppedBitmap = Bitmap.createBitmap(
                original,
                this.left,
                this.top,
                this.right - this.left,
                this.bottom - this.top,
                null,
                true
        );
        return croppedBitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Four translucent black bands (alpha 180 of 255) shade everything outside the zone; the
        // outline and corner images are then drawn over its edge.
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        paint.setAlpha(180);
        //top
        canvas.drawRect(0, 0, this.width, this.top, paint);
        //bottom
        canvas.drawRect(0, this.bottom, this.width, this.height, paint);
        //left
        canvas.drawRect(0,top,this.left,this.bottom, paint);
        //right
        canvas.drawRect(this.right,this.top,this.width,this.bottom, paint);

        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(context, 2));
        paint.setColor(0xff58a5e0);
        canvas.drawRect(this.left, this.top, this.right, this.bottom, paint);
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(5);
        paint.setColor(0xff58a5e0);

        canvas.drawBitmap(topLeftCorner, this.left, this.top, paint);
        // The right and bottom images are offset by their own size so every image sits inside the
        // zone.
        canvas.drawBitmap(topRightCorner, (this.right - topRightCorner.getWidth()),this.top,paint);
        canvas.drawBitmap(bottomLeftCorner,this.left,(this.bottom - bottomLeftCorner.getHeight()),paint);
        canvas.drawBitmap(bottomRightCorner,(this.right - bottomRightCorner.getWidth()),(this.bottom - bottomRightCorner.getHeight()),paint);
    }

    /**
     * Adds a 0.5 rounding offset but returns the unrounded float; at density 3, 2 dp gives 6.5.
     */
    public float dp(Context context, float value) {
        return (value * context.getResources().getDisplayMetrics().density) + 0.5f;
    }

    public int getleft() {
        return this.left;
    }

    /**
     * The setters write the edges directly, with none of the touch clamps and no redraw.
     */
    public void setleft(int value) {
        this.left = value;
    }

    public int getright() {
        return this.right;
    }

    public void setright(int value) {
        this.right = value;
    }

    public int gettop() {
        return this.top;
    }

    public void settop(int value) {
        this.top = value;
    }

    public int getbottom() {
        return this.bottom;
    }

    public void setbottom(int value) {
        this.bottom = value;
    }
}
