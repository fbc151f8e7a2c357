/*
 * Draws a big circle centered in the view, a line of text above that center and, when rotation is
 * on, a small ball with a colored rim that travels along the big circle's edge. init reads the XML
 * attributes and sets up the paints through setPaint. onWindowFocusChanged fixes the center and
 * big radius from the view size. A main-thread Handler then calls calculatCenterPoint every
 * mTimeSleep ms between attach and detach, which moves the angle on and invalidates so that onDraw
 * repaints. The centers, big radius and angle step are static, so every CircleView instance shares
 * them.
 */
package com.raltelio.ck3bao.tv.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.raltelio.ck3bao.tv.R;

public class CircleView extends View {
    /**
     * The what code of the one message that the tick Handler posts and handles.
     */
    private static final int  UPDATE_VIEW_MSG=1;
    private String TAG="CircleView";

    private boolean mGradientAble=false;//使用渐变色,默认不允许
    private boolean mRotationFunction=false;//旋转小球功能,默认不允许
    private boolean mBigHollow=false;//是否空心,默认显示实心
    private int mBigCircleColor; // 大圆颜色,默认颜色
    private int mPaintSize=4;//画笔大小,默认为4
    private Paint mBigCirclePaint;
    /**
     * Static, so it is set for all instances at once, either by setmBigCircleRadius or by the
     * first view that gains focus while it is still zero.
     */
    public static int mBigCircleRadius;

    private int mSmallCircleColor; // 小圆颜色,默认颜色
    private int mSmallCircleRadius;//小圆半径
    private boolean mSmallHollow=false;//是否空心,默认显示实心
    private int mSmallPaintSize=2;//画笔大小,默认为2
    private Paint mSmallCirclePaint;
    private Paint mSmallCircleShadowPaint;

    private String mContentStr;//显示的内容
    private int mTextColor=Color.GRAY;//显示的文本颜色
    private int mTextSize=10;//文本大小;
    private TextPaint mTextPaint;
    private int mWrapNumber=2;//字符串个数
    private float mTextWidth;//文本宽度
    private float mTextHeight;//文本高度


    private boolean mRunSmallBallLogic=true;
    /**
     * Only read through cos and sin, so values past 360 give the same positions again.
     */
    private int mRunDegree=0;//角度
    public static int mRunDegreeAdd=1;//每次角度增量

    public static int mBigCircleX;
    public static int mBigCircleY;
    public static int mSmallCircleX;
    public static int mSmallCircleY;
    /**
     * Delay between ticks; at the default step of 2 degrees per tick a full turn takes 180 ticks,
     * so at least 900 ms.
     */
    private int mTimeSleep=5;//ms;多长时间移动幅度度数




    /**
     * Ticks on the main thread every mTimeSleep ms from attach until detach. Each tick
     * reschedules itself, so the loop runs even when rotation is off.
     */
    private  Handler mHandler=new Handler(Looper.getMainLooper()){
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            // Each tick reschedules itself, so one message stays pending per attach, and
            // removeMessages in onDetachedFromWindow ends the loop.
            if (msg.what == UPDATE_VIEW_MSG) {
                calculatCenterPoint();
                mHandler.sendEmptyMessageDelayed(UPDATE_VIEW_MSG,mTimeSleep);

            }
        }
    };

    /**
     * Puts the small ball on the big circle's edge at angle mRunDegree, e.g. center (100,100),
     * radius 50 and 90 degrees give cos 0 and sin 1, so the ball sits at (100,50), the top; screen
     * y grows downward, so subtracting sin turns the ball counterclockwise as the angle grows.
     */
    private synchronized void calculatCenterPoint(){
        double cosx = Math.cos(mRunDegree * Math.PI / 180);
        double siny = Math.sin(mRunDegree * Math.PI / 180);

        // 小圆圆心位于大圆圆周上
        mSmallCircleX = (int) (mBigCircleX +(mBigCircleRadius * cosx));
        mSmallCircleY = (int) (mBigCircleY -(mBigCircleRadius * siny));// 减是正向运动

        // The step is mRunDegreeAdd plus one, so the default 1 moves 2 degrees per tick and a step
        // of 0 still moves 1.
        mRunDegree = mRunDegree + mRunDegreeAdd + 1;
        invalidate();

    }

    public CircleView(Context context) {
        super(context);
        init(null, 0);
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }



    public CircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }



    /**
     * Attribute values replace the field initializers; getDimension returns pixels, the casts drop
     * fractions, and the fallback numbers are raw pixels. The paints must be created before
     * setPaint, which configures them.
     */
    private synchronized void init(AttributeSet attrs, int defStyle) {
        TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.CircleView, defStyle, 0);

        mGradientAble=a.getBoolean(R.styleable.CircleView_gradientAble,false);

        // 第二个参数是默认值
        mBigCircleColor = a.getColor(R.styleable.CircleView_bigCircleColor,
                Color.GRAY);

        mRotationFunction=a.getBoolean(R.styleable.CircleView_rotationFunction,false);


        // Without the attribute the big circle is drawn as an outline (STROKE).
        mBigHollow=a.getBoolean(R.styleable.CircleView_bigHollow,true);

        mPaintSize=(int) a.getDimension(R.styleable.CircleView_bigPaintSize,4);

        mSmallCircleColor=a.getColor(R.styleable.CircleView_smallCircleColor,Color.GREEN);

        // Defaults to 0, so the ball has no size unless the attribute or setmSmallCircleRadius
        // gives one.
        mSmallCircleRadius=(int)a.getDimension(R.styleable.CircleView_smallCircleRadius,0);

        mSmallHollow=a.getBoolean(R.styleable.CircleView_smallHollow,false);

        mSmallPaintSize=(int)a.getDimension(R.styleable.CircleView_smallPaintSize,2);

        mContentStr=a.getString(R.styleable.CircleView_contentStr);
        // An empty string keeps later measuring and layout from getting null.
        if (mContentStr == null) mContentStr = "";

        mTextColor=a.getColor(R.styleable.CircleView_textColor,Color.GRAY);

        mTextSize=(int)a.getDimension(R.styleable.CircleView_textSize,10);

        mWrapNumber=a.getInt(R.styleable.CircleView_wrapNumber,2);


        // Recycle comes after the last read, since the array must not be read once recycled.
        a.recycle();



        // Set up the paint objects
        mSmallCirclePaint=new Paint();
        mBigCirclePaint=new Paint();
        mSmallCircleShadowPaint=new Paint();
        mTextPaint = new TextPaint();
        setPaint();


        Log.i(TAG,"小圆功能******:init:"+mBigCircleRadius);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts the tick loop. onDetachedFromWindow stops it.
        mHandler.sendEmptyMessageDelayed(UPDATE_VIEW_MSG,mTimeSleep);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mHandler.removeMessages(UPDATE_VIEW_MSG);
        destroyDrawingCache();
        Log.e(TAG, "小圆功能******onDetachedFromWindow");

    }

    public synchronized void setPaint() {
        mSmallCirclePaint.setAntiAlias(true);
        mSmallCirclePaint.setColor(mSmallCircleColor);
        mSmallCirclePaint.setStrokeWidth(mSmallPaintSize);
        // Fixed color drawn under the ball at full radius; with no style set it fills, so it shows
        // as a 3 px rim around the ball that onDraw draws at radius minus 3.
        mSmallCircleShadowPaint.setColor(Color.parseColor("#71eb99"));
        mSmallCircleShadowPaint.setStrokeWidth(mSmallPaintSize);
        mSmallCircleShadowPaint.setAntiAlias(true);

        mBigCirclePaint.setAntiAlias(true);
        mBigCirclePaint.setColor(mBigCircleColor);
        mBigCirclePaint.setStrokeWidth(mPaintSize);


        mTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        // Hollow flags take effect only here, so a change through setmBigHollow or setmSmallHollow
        // needs a later setPaint call.
        if (mBigHollow) {//空心
            mBigCirclePaint.setStyle(Paint.Style.STROKE);
        }else {
            mBigCirclePaint.setStyle(Paint.Style.FILL);
        }
        if (mSmallHollow) {//空心
            mSmallCirclePaint.setStyle(Paint.Style.STROKE);
        }else {
            mSmallCirclePaint.setStyle(Paint.Style.FILL);
        }

        invalidateTextPaintAndMeasurements();

    }

    /**
     * 设置文本属性
     */
    private synchronized void invalidateTextPaintAndMeasurements() {
        mTextPaint.setTextSize(mTextSize);
        mTextPaint.setColor(mTextColor);
        mTextWidth = mTextPaint.measureText(mContentStr);
        Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
        // bottom is the positive distance below the baseline; onDraw uses it as the unit for
        // lifting the text.
        mTextHeight = fontMetrics.bottom;


    }

    private Canvas canvas;

    public synchronized void setmRunDegreeAdd(int mRunDegreeAdd) {
        CircleView.mRunDegreeAdd = mRunDegreeAdd;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        this.canvas = canvas;
        canvas.save();
        // A width of 10000 px keeps the text on one line for any normal string; the layout is
        // rebuilt on every frame.
        StaticLayout layout = new StaticLayout(mContentStr, mTextPaint, 10000,
                Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);

        // Moves the text's top to the center, raised by three times the font bottom, e.g. a bottom
        // of 3 px lifts it 9 px; save and restore keep this shift off the circles.
        canvas.translate(mBigCircleX, mBigCircleY
                - 3.0F * mTextHeight);
        layout.draw(canvas);
        canvas.restore();
        // Drawn after the text, so a filled big circle covers the text where they overlap.
        canvas.drawCircle(mBigCircleX, mBigCircleY, mBigCircleRadius,
                mBigCirclePaint);
        if (mRotationFunction) {
            canvas.drawCircle(mSmallCircleX, mSmallCircleY,
                    mSmallCircleRadius, mSmallCircleShadowPaint);
            // Radius minus 3 leaves the shadow showing as a rim, e.g. radius 10 draws the shadow
            // at 10 and the ball at 7.
            canvas.drawCircle(mSmallCircleX, mSmallCircleY,
                    mSmallCircleRadius-3, mSmallCirclePaint);
        }


    }

    @Override
    public synchronized void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);


        if (hasWindowFocus) {

            // Width is 0 before layout; a width of 2 or more sets the center.
            if (getWidth() / 2 != 0) {
                mBigCircleX = getWidth() / 2;
                mBigCircleY = getHeight() / 2;
                // Only set while zero, and the field is static, so the first laid-out view fixes
                // it for all; e.g. width 200 and paint size 4 give center x 100 and radius 100 - 8
                // = 92.
                if (mBigCircleRadius==0) {
                    mBigCircleRadius = mBigCircleX -mPaintSize*2;
                }



            }


            if (mRotationFunction){
                // Places the ball at once instead of waiting for the first tick.
                calculatCenterPoint();
            }

        }
        Log.i(TAG, "小圆功能******onWindowFocusChanged" + hasWindowFocus+"mBigCircleX:"+mBigCircleX+"  mBigCircleY:"+mBigCircleY+" mBigCircleRadius:"+mBigCircleRadius);



    }
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Takes effect when the next tick reschedules.
     */
    public void setmTimeSleep(int mTimeSleep) {
        this.mTimeSleep = mTimeSleep;
    }

    /**
     * Only the paint changes; mTextHeight keeps its old value until setPaint runs. None of these
     * setters invalidates, so the change shows on the next tick's redraw.
     */
    public void setmTextSize(int mTextSize) {
        this.mTextSize = mTextSize;
        mTextPaint.setTextSize(this.mTextSize);
    }

    public void setmTextColor(int mTextColor) {
        this.mTextColor = mTextColor;
        mTextPaint.setColor(mTextColor);
    }

    public void setmContentStr(String mContentStr) {
        this.mContentStr = mContentStr;
    }

    public void setmGradientAble(boolean mGradientAble) {
        this.mGradientAble = mGradientAble;
    }

    /**
     * Static, so this changes the radius for every instance, and a non-zero value stops
     * onWindowFocusChanged from working it out again.
     */
    public void setmBigCircleRadius(int mBigCircleRadius) {
        CircleView.mBigCircleRadius = mBigCircleRadius;
    }

    public void setmBigCircleColor(int mBigCircleColor) {
        this.mBigCircleColor = mBigCircleColor;
        mBigCirclePaint.setColor(mBigCircleColor);
    }

    public void setmRotationFunction(boolean mRotationFunction) {
        this.mRotationFunction = mRotationFunction;
    }

    public void setmBigHollow(boolean mBigHollow) {
        this.mBigHollow = mBigHollow;
    }

    public void setmPaintSize(int mPaintSize) {
        this.mPaintSize = mPaintSize;
        mBigCirclePaint.setStrokeWidth(this.mPaintSize);
    }

    public void setmSmallCircleColor(int mSmallCircleColor) {
        this.mSmallCircleColor = mSmallCircleColor;
        mSmallCirclePaint.setColor(mSmallCircleColor);
    }

    public void setmSmallCircleRadius(int mSmallCircleRadius) {
        this.mSmallCircleRadius = mSmallCircleRadius;
    }

    public void setmSmallHollow(boolean mSmallHollow) {
        this.mSmallHollow = mSmallHollow;
    }

    public void setmSmallPaintSize(int mSmallPaintSize) {
        this.mSmallPaintSize = mSmallPaintSize;
        mSmallCirclePaint.setStrokeWidth(this.mSmallPaintSize);
    }

    public void setmTextWidth(float mTextWidth) {
        this.mTextWidth = mTextWidth;
    }

    /**
     * Replaces the unit that onDraw uses to lift the text.
     */
    public void setmTextHeight(float mTextHeight) {
        this.mTextHeight = mTextHeight;
    }
}
