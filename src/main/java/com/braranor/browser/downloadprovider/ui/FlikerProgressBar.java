/*
 * A progress bar that fills a rectangle from the left edge in proportion to progress over
 * maxProgress, with the fill color chosen by its state. Custom attributes are read in the
 * constructor. Paints, bitmaps and the cache canvas are built lazily on the first measure pass
 * that produces a usable size. setProgress clamps at the maximum and then calls finish. finish
 * marks the bar stopped and finished and switches the fill to stoppedBgColor. setStop starts a new
 * Thread on this Runnable when resuming and interrupts the current one when stopping.
 */
package com.braranor.browser.downloadprovider.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.braranor.browser.downloadprovider.R;

public class FlikerProgressBar extends View implements Runnable{
    //文本画笔
    private Paint textPaint;
    //矩形边框画笔
    private Paint strokePaint;
    //填充背景画笔
    private Paint fillPaint;
    //流光效果图片
    private Bitmap flickerBitmap;
    //流光效果的偏移
    private float flickerOffset;
    //Bitmap混排
    private PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);
    //缓存内容Bitmap
    private Bitmap cacheBitmap;
    //缓存内容Canvas
    private Canvas cacheCanvas;
    //文字边界
    private Rect textBounds;
    //矩形边界范围
    private RectF borderRect;
    /**
     * Height in dp, used only when the height spec is AT_MOST. At density 2.0 it becomes 70 px.
     */
    private int defaultHeight = 35;
    private int currentColor;
    //文本尺寸
    private int textSize;
    //矩形半径
    private int radius;
    //当前进度
    private float progress;
    //最大进度
    private float maxProgress = 100;
    //正在下载边框或背景颜色
    private int loadingColor;
    //停止状态的边框
    private int stopColor;
    //结束状态背景
    private int stoppedBgColor;
    //边框宽度
    private int borderWidth;
    //是否停止
    private boolean stopped;
    //是否结束
    private boolean finished;
    //流光效果线程
    private Thread thread;

    private Context context;

    public FlikerProgressBar(Context context) {
        this(context,null,0);
    }

    public FlikerProgressBar(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public FlikerProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        loadAttributes(attrs);
    }

    //加载自定义属性
    private void loadAttributes(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.FlikerProgressBar);
        // recycle runs in finally so the TypedArray is released even if a lookup throws. Fallbacks
        // are a 12 px text size and a zero radius and border width.
        try{
            textSize = (int) typedArray.getDimension(R.styleable.FlikerProgressBar_textSize, 12f);
            loadingColor = typedArray.getColor(R.styleable.FlikerProgressBar_loadingColor, Color.parseColor("#F2F2F2"));
            stopColor = typedArray.getColor(R.styleable.FlikerProgressBar_stopColor, Color.parseColor("#ff9800"));
            stoppedBgColor = typedArray.getColor(R.styleable.FlikerProgressBar_stopColor, ContextCompat.getColor(context,android.R.color.transparent));
            radius = (int) typedArray.getDimension(R.styleable.FlikerProgressBar_radius, 0f);
            borderWidth = (int) typedArray.getDimension(R.styleable.FlikerProgressBar_borderWidth, 0f);
        }finally {
            typedArray.recycle();
        }
    }

    //初始化画笔
    private void initPaints() {
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(borderWidth);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(textSize);
        textBounds = new Rect();
        // The border rectangle is inset by borderWidth on every side of the measured size. It
        // therefore needs setMeasuredDimension to have run first, which onMeasure ensures.
        borderRect = new RectF(borderWidth,borderWidth,getMeasuredWidth() - borderWidth, getMeasuredHeight() - borderWidth);
        if(stopped){
            currentColor = loadingColor;
        }else{
            currentColor = loadingColor;
        }
        flickerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.flicker_bg);
        // A negative offset of one bitmap width places the flicker image just left of the visible
        // area.
        flickerOffset = -flickerBitmap.getWidth();
        createCache();
    }

    //创建缓存内容
    private void createCache(){
        // The cache is only created when both measured dimensions exceed borderWidth. For example,
        // a width of 0 leaves cacheBitmap null, so onMeasure calls initPaints again on the next
        // pass.
        if(getMeasuredWidth() - borderWidth > 0 && getMeasuredHeight() - borderWidth > 0){
            cacheBitmap = Bitmap.createBitmap(getMeasuredWidth() - borderWidth,getMeasuredHeight() - borderWidth, Bitmap.Config.ARGB_8888);
            cacheCanvas = new Canvas(cacheBitmap);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // Width always takes the size from the spec.
        int w = widthSize;
        int h = 0;
        //声明变量
        int heightSize = 0;
        heightSize = MeasureSpec.getSize(heightMeasureSpec);
        //得到模式
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // AT_MOST, as with wrap_content, ignores the parent's limit and uses the 35 dp default.
        // EXACTLY and UNSPECIFIED keep the spec's size.
        switch(heightMode){
            case MeasureSpec.AT_MOST:
                heightSize = toPixels(defaultHeight);
                break;
            case MeasureSpec.UNSPECIFIED:
            case MeasureSpec.EXACTLY:
                break;
            default:
                heightSize = h;
                break;
        }
        //重新测量
        setMeasuredDimension(w, heightSize);
        // The null check makes initPaints run until a cache exists. drawProgress depends on the
        // fillPaint created there.
        if(cacheBitmap == null){
            initPaints();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawProgress(canvas);
    }

    //绘制进度条
    private void drawProgress(Canvas canvas) {
        fillPaint.setColor(currentColor);
        //计算进度条距离左边的宽度
        float progressWidth = progress / maxProgress * getMeasuredWidth();

        canvas.drawRect(new RectF(0, 0, progressWidth, getMeasuredHeight()), fillPaint);
    }

    /**
     * 设置进度条当前进度值
     *
     * @param progress 当前进度
     */
    public void setProgress(float progress) {
        // While stopped, which includes after finish, incoming progress values are ignored
        // entirely.
        if (!stopped) {
            // Any value at or above the maximum is stored as the maximum and finishes the bar.
            // Both 100 and 120 end with progress 100.
            if (progress < maxProgress) {
                this.progress = progress;
            } else {
                this.progress = maxProgress;
                finish();
            }
            invalidate();
        }
    }

    /**
     * 设置进度条是否停止
     *
     * @param isStop 是否停止
     */
    public void setStop(boolean isStop) {
        // Each resume creates and starts a fresh Thread, so the field only holds the most recent
        // one. Stopping interrupts that thread if it exists.
        this.stopped = isStop;
        if (stopped) {
            currentColor = loadingColor;
            if(thread != null){
                thread.interrupt();
            }
        } else {
            currentColor = loadingColor;
            thread = new Thread(this);
            thread.start();
        }
        invalidate();
    }

    /**
     * 设置结束进度
     */
    public void finish(){
        // Setting stopped here makes setProgress reject later values. Only setStop(false) clears
        // stopped again, and finished is never reset.
        finished = true;
        stopped = true;
        currentColor = stoppedBgColor;
        if(thread != null){
            thread.interrupt();
        }
        invalidate();
    }

    @Override
    public void run() {
    }

    /**
     * 获得当前进度值
     *
     * @return float
     */
    public float getProgress() {
        return progress;
    }

    /**
     * 下载进度文本
     */
    private String getProgressText() {
        return (finished ? "下载完成" : (stopped ? "继续" : ("下载中" + progress + "%")));
    }

    private int toPixels(int dp){
        float density = getContext().getResources().getDisplayMetrics().density;
        // The conversion truncates toward zero. For example, 35 dp at density 1.5 gives 52 px.
        return (int)(dp * density);
    }
}
