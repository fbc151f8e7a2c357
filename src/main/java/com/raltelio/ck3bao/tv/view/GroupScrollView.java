/*
 * Scrolls a snapshot of its single child horizontally in a loop. Each draw repaints the child into
 * a fresh bitmap and moves a shared offset left by step pixels. It then draws the bitmap there,
 * adding a trailing copy space pixels behind once the offset goes negative. run() invalidates the
 * view and reposts itself every delay milliseconds on the handler. The first draw that finds a
 * child therefore starts a redraw cycle that lasts until the view is detached.
 */
package com.raltelio.ck3bao.tv.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

@SuppressLint({ "NewApi", "ResourceAsColor" })
public class GroupScrollView extends HorizontalScrollView implements Runnable {

    private Bitmap bitmap = null;
    private View inner;
    private int x;
    private int pWidth;
    private int pHeight;
    private int width; // 　view图片的宽度
    private int step = 10;
    private int space = 200;
    private int delay = 100;
    private boolean run = false;

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
        }
    };

    public GroupScrollView(Context context) {
        super(context);
        this.setBackgroundColor(Color.TRANSPARENT);
        run = false;
    }

    public GroupScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setBackgroundColor(Color.TRANSPARENT);
        run = false;
    }

    @Override
    public void onFinishInflate() {
        // With zero or several children, inner stays null and no snapshot is ever taken.
        if (getChildCount() == 1) {
            // 获取该View的子View
            inner = this.getChildAt(0);
        }
    }

    // When a child exists this bitmap is replaced on the next draw, so it is drawn as given only
    // when inner is null.
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // 将线程停止掉
        handler.removeCallbacks(this);
        // Clearing the flag lets the first draw after reattaching restart the loop.
        run = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // A zero width reapplies the size recorded at the last draw that had a child, which is 0
        // before any such draw.
        if (getWidth() == 0) {
            ViewGroup.LayoutParams lp = getLayoutParams();
            lp.width = pWidth;
            lp.height = pHeight;
            setLayoutParams(lp);
        }

        if (inner != null) {
            width = inner.getMeasuredWidth();
            bitmap = Bitmap.createBitmap(width, inner.getHeight(),
                    Bitmap.Config.ARGB_8888);
            bitmap.setHasAlpha(true);
            Canvas canvas2 = new Canvas(bitmap);
            inner.draw(canvas2);

            pWidth = this.getWidth();
            pHeight = this.getHeight();

            if (!run) {
                run = true;
                run();
            }
        }
        if (bitmap != null) {
            int temp_x = x;
            temp_x -= step;
            canvas.drawBitmap(bitmap, temp_x, 0, null);
            if (temp_x < 0) {
                // With width 500 and space 200, an offset of -10 puts the copy at 690, 200 pixels
                // after the first image ends at 490.
                canvas.drawBitmap(bitmap, width + temp_x + space, 0, null);
            }
            // With step 10 and width 500, the offset reaches -500 after 50 frames and restarts at
            // 0.
            if (temp_x <= -width) {
                temp_x = 0;
            }
            x = temp_x;
        }

        super.onDraw(canvas);
    }

    @Override
    public void run() {
        invalidate();
        handler.postDelayed(this, delay);
    }

}
