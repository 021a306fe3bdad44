/*
 * Shows a captured screenshot fitted onto a black background and lets the user draw shapes over it
 * on a separate transparent layer. The screenshot is set with setBitmap before layout, and the
 * first nonzero size then builds the background and the drawing layer. Touch events drive the
 * current shape through press, move and release, and add it to the history list on lift; onDraw
 * composites background, layer and a live preview. refresh drops trailing shapes whose undo
 * returns false and replays the rest onto a fresh layer; saveBitmap flattens the layer into the
 * background and writes a PNG.
 */
package com.braranor.browser.scrawl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.braranor.browser.scrawl.shape.BaseShape;
import com.braranor.browser.scrawl.shape.EraserShape;
import com.braranor.resources.base.R;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ScrawlView extends View {

	/**
	 * Shape that touches are routed to; set by setDrawing and appended to drawings when the finger
	 * lifts.
	 */
	private BaseShape currentDrawing = null;

    /**
     * True only from the first move until release, so onDraw previews a shape only while a stroke
     * is moving.
     */
    private boolean hasDrawn = false;

    /**
     * Shapes in the order their strokes ended; one shape object used for consecutive strokes
     * appears once while it stays last.
     */
    private List<BaseShape> drawings = new ArrayList<BaseShape>();

	/**
	 * Must be set before the first nonzero size, because fitBitmapToScreen reads its width and
	 * height.
	 */
	private Bitmap sourceBitmap;

	/**
	 * Transparent ARGB layer the size of the view; shapes draw into it through canvas.
	 */
	private Bitmap paintedBitmap;

    /**
     * Opaque RGB_565 image the size of the view, holding the black fill with the screenshot drawn
     * on it.
     */
    private Bitmap backgroundBitmap;

    private Canvas canvas;

	private int screenWidth;
	private int screenHeight;

    private Context context;

    /**
     * When false, onTouchEvent returns false so touches pass through to other views.
     */
    boolean touchable;

	public ScrawlView(Context context, AttributeSet attrs) {
		super(context, attrs);
        this.context = context;
        // Defers building the bitmaps until onSizeChanged reports a usable size.
        pendingInit = true;
	}

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// 重新调整大小的时候只有Screen的宽高大于0的时候才认为是可用的
		if (pendingInit && w>0 && h>0) {
		    // An OutOfMemoryError from either allocation shows a toast; pendingInit is already
		    // false, so init is not retried and onDraw keeps returning early.
		    try {
                // 把初始化的标志清除，因为init方法可能会因为size发生变化而不断的回调
                pendingInit = false;

                screenWidth = w;
                screenHeight = h;

                fitBitmapToScreen(sourceBitmap);
                createCanvas();
            } catch (OutOfMemoryError e) {
                Toast.makeText(context,
                       context.getText(R.string.too_large_capture_pic), Toast.LENGTH_SHORT).show();
            }catch (Exception e) {

            }
		}
	}

    private boolean pendingInit;

	private DrawListener drawListener;

	public void setOnDrawedListener(DrawListener l) {
		this.drawListener = l;
	}

	private void createCanvas() {
		try {
            // 创建一个跟View一样大的空白Bitmap
            paintedBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
            // Same density as the background, so both draw at pixel size onto the view canvas.
            paintedBitmap.setDensity(getResources().getDisplayMetrics().densityDpi);

            // 在这个空白的bitmap上创建画布并填充透明色
            canvas = new Canvas(paintedBitmap);
            canvas.drawColor(Color.TRANSPARENT);

            // 清除已经画上去的内容，同样也表示当前画布上没有任何内容
            hasDrawn = false;
        } catch (OutOfMemoryError e) {
            Toast.makeText(context,
                    context.getText(R.string.too_large_capture_pic), Toast.LENGTH_SHORT).show();
        }
	}

	/**
	 * Draws source shrunk to fit, never enlarged, and centred on a black view-sized background.
	 * Example: view 1080x1920 and source 2160x1920 give ratios 0.5 and 1.0; the smaller, 0.5, is
	 * used, so the image becomes 1080x960 at left 0 and top (1920-960)/2 = 480.
	 */
	public void fitBitmapToScreen(Bitmap source) {
        Log.i("gudd", "初始时获取的屏幕view的值 mScreenWidth：" + screenWidth + "   mScreenHeight： " + screenHeight);
        // Blank bitmap used for its width and height; what it draws is covered by the black fill,
        // and it is recycled at the end.
        Bitmap temp = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.RGB_565);
        temp.setDensity(getResources().getDisplayMetrics().densityDpi);

        backgroundBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.RGB_565);
        backgroundBitmap.setDensity(getResources().getDisplayMetrics().densityDpi);
        Canvas canvas = new Canvas(backgroundBitmap);
        canvas.drawBitmap(temp, 0, 0, null);
        canvas.drawColor(Color.BLACK);

        int srcWidth = source.getWidth();
        int srcHeight = source.getHeight();
        Log.i("gudd", "bitmap的宽高 srcWidth：" + srcWidth + "   srcHeight： " + srcHeight);
        //检测获取到的bitmap的宽高是否超出界面widht和height
        if (temp.getWidth() < srcWidth || temp.getHeight() < srcHeight) {
            //按背景大小进行缩放
            float widthProportion = temp.getWidth() / (float) srcWidth;
            float heightProportion = temp.getHeight() / (float) srcHeight;

            float currentProportion;
            // The smaller ratio makes both sides fit, leaving bars along the other axis.
            if (widthProportion < heightProportion) {
                currentProportion = widthProportion;
            } else {
                currentProportion = heightProportion;
            }

            Log.i("gudd", "Background and bitmap The proportion is : " + currentProportion);
            //得到新的rect
            RectF destRect = new RectF();

            destRect.left = (temp.getWidth() - srcWidth * currentProportion) / 2f;
            destRect.top = (temp.getHeight() - srcHeight * currentProportion) / 2f;
            destRect.right = destRect.left + srcWidth * currentProportion;
            destRect.bottom = destRect.top + srcHeight * currentProportion;

            Log.i("gudd", "The rectF info : " + destRect.toString());

            //缩放bitmap过去
            source.setDensity(getResources().getDisplayMetrics().densityDpi);
            canvas.drawBitmap(source, null, destRect, null);
        } else {
            // Integer division centres a smaller source; a 1000-wide source in a 1080-wide view
            // starts at x 40.
            try {
                //如果bitmap的宽高小于view的宽高可以居中显示
                canvas.drawBitmap(source, (temp.getWidth() - srcWidth) / 2, (temp.getHeight() - srcHeight) / 2, null);
            }catch (Exception e){}

        }
        canvas.save();
        canvas.restore();

        // Recycles whatever bitmap the shared cache holds, after source has already been drawn
        // into the background.
        BitmapCache.getInstance().clear();

        temp.recycle();
	}

	@Override
	public void onDraw(Canvas canvas) {

        // Returns early before initialisation or after a failed allocation, when either layer is
        // missing.
        if (backgroundBitmap == null || paintedBitmap == null) {
            return;
        }
        if (screenWidth <= 0 || screenHeight <= 0) {
            return;
        }

	    if (!backgroundBitmap.isRecycled() && !paintedBitmap.isRecycled()) {
            try {
                canvas.drawBitmap(backgroundBitmap, 0, 0, null);
                canvas.drawBitmap(paintedBitmap, 0, 0, null);
            } catch (Exception e) {
            }
        }

		// 绘制当前正在绘制的抽象事件
		if (currentDrawing != null && hasDrawn) {
            // Only non-eraser shapes draw an in-progress preview, and they draw it on the view
            // canvas rather than into the layer.
            if (!(currentDrawing instanceof EraserShape)) {
                currentDrawing.drawPreview(canvas);
            }
		}
	}

	public void setBitmap(Bitmap bitmap) {
		sourceBitmap = bitmap;
        // Sets the display density so drawing it onto the same-density background does not rescale
        // it.
        sourceBitmap.setDensity(getResources().getDisplayMetrics().densityDpi);
	}

	public void setDrawing(BaseShape retangle) {
		currentDrawing = retangle;
	}

	/**
	 * Drops trailing shapes whose undo returns false and replays the rest. It then tells the
	 * listener nothing is drawn once for each listed shape whose path list is empty, unless the
	 * current shape is an eraser; a listener must be set for that call.
	 */
	public void refresh() {
		if (drawings.size() > 0) {
			removeUnfinished();
			redrawDrawings();

		}

		for (int i = 0; i < drawings.size(); i++) {
            if (!(currentDrawing instanceof EraserShape)) {
                if (drawings.get(i).getPaths() != null) {
                    if (drawings.get(i).getPaths().isEmpty()) {
                        drawListener.onDrawChanged(false);
                    }
                }
            }
		}
	}

	/**
	 * 把Drawings中所有没有被提交的事件都移除
	 */
	private void removeUnfinished() {
		// 从最末尾开始逐个移除，直到遇到已提交的事件
		if (drawings.size() > 0) {
            // Recurses from the end: each shape whose undo returns false is removed, stopping at
            // the first that returns true or at an empty list. Example: for A, B, C where C
            // returns false and B returns true, only C is removed.
            if (!drawings.get(drawings.size() - 1).undo()) {
                drawings.remove(drawings.size() - 1);
                removeUnfinished();
			}
		}
	}

	private void redrawDrawings() {
		// 重新创建一块画布：因为要重新绘制所有已经提交了的抽象事件，
		// 如果在以前的画布上画的话，重新绘制的事件会于原来的事件重合到一起
		createCanvas();
		// Replays the remaining shapes in list order onto the fresh layer, so later shapes cover
		// earlier ones.
		int size = drawings.size();
		for (int i = 0; i < size; i++) {
            BaseShape copy = drawings.get(i);
            copy.drawCommitted(canvas);
		}

		// 通知重新绘制整个视图
		invalidate();
	}

	private float lastX;
	private float lastY;

	private void startDrawing(float x, float y) {
		// Starts false so a press alone shows no preview until the finger moves.
		hasDrawn = false;
		if (currentDrawing != null) {
            currentDrawing.onPress(x, y,canvas);
		}

	}

	private void moveDrawing(float x, float y) {
		lastX = x;
		lastY = y;
		hasDrawn = true;
		if (currentDrawing != null) {
            currentDrawing.onMove(x, y, canvas);
        }

	}

	private void endDrawing(float x, float y) {
		lastX = 0;
		lastY = 0;
		if (currentDrawing != null) {
            currentDrawing.onRelease(x, y, canvas);
		}
		hasDrawn = false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

        // A listener must be set before touch is enabled, since it is called below without a null
        // check.
        if (!touchable) {
            return false;
        }

        // Every event of a non-eraser stroke, moves included, reports that something is drawn.
        if(!(currentDrawing instanceof EraserShape)){
            drawListener.onDrawChanged(true);
        }
		final float x = event.getX();
		final float y = event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// startDrawing标记的是一个新动作的开始
			startDrawing(x, y);
			invalidate();
			break;

		// The shape is recorded before endDrawing calls onRelease; it is appended only if it is
		// not already last, so consecutive strokes with one shape object give one entry.
		case MotionEvent.ACTION_UP:

			// 把当前的事件放到集合中
            if (drawings.size() == 0 || drawings.get(drawings.size() - 1) != currentDrawing) {
                drawings.add(currentDrawing);
			}
			// 标记当前动作的结束
			endDrawing(x, y);
			invalidate();
			break;

		case MotionEvent.ACTION_MOVE:
			moveDrawing(x, y);
			invalidate();
			break;

		default:
			break;
		}

        // Consumes every event while touchable so the move and up events of the gesture keep
        // arriving.
        return true;
	}

	public interface DrawListener {
		void onDrawChanged(boolean drawed);
	}

	/**
	 * Flattens the drawing layer into the background and recycles the layer, after which onDraw
	 * skips both layers.
	 */
	private void getPaintedBitmap(){
        Canvas canvas = null;
        if(backgroundBitmap!= null && !backgroundBitmap.isRecycled()) {
            canvas = new Canvas(backgroundBitmap);
        }

        if(paintedBitmap != null && !paintedBitmap.isRecycled()) {
            canvas.drawBitmap(paintedBitmap, 0, 0, null);
            paintedBitmap.recycle();
        }
    }

	/**
	 * Writes the flattened image as a PNG to path/fileName and returns that path, or null if
	 * opening or writing fails. It creates the shared screenshot directory, not path, and recycles
	 * the background, so a second call returns null when compressing the recycled bitmap throws.
	 */
	public String saveBitmap(String fileName, String path) {
        getPaintedBitmap();

        try {
            if (!ScreenshotOpener.screenshotDir.exists()) {
                ScreenshotOpener.screenshotDir.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String filePath = path + "/" + fileName;

        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(filePath));
            backgroundBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            backgroundBitmap.recycle();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Once the stream has opened, flush and close run on every path, including after a
            // failed compress.
            if (bos != null) {
                try {
                    bos.flush();
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return filePath;
    }

    /**
     * Recycles all three bitmaps and drops the history list; touch or refresh would then find no
     * list, so the view must not be used again.
     */
    public void releaseBitmaps() {
        BitmapCache.getInstance().recycle(sourceBitmap);
        BitmapCache.getInstance().recycle(paintedBitmap);
        BitmapCache.getInstance().recycle(backgroundBitmap);
		drawings = null;
	}
}
