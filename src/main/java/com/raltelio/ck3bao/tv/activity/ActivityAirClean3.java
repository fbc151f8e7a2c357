/*
 * Shows a paged air-cleaner screen on an Android TV activity and animates a fixed sequence of
 * sensor tiles. onCreate lays out the pager with six placeholder pages, wires the page listener,
 * and hands mHandler to a RequestDataMethod before calling getAppliance. A message with what == 1
 * on mHandler starts a 3D flip on the PM2.5 tile. Each flip's end listener starts the flip on the
 * next tile, so the tiles animate one after another. getActiveView finds the page view that
 * matches the pager's current item, and both onResume and page selection use it.
 */
package com.raltelio.ck3bao.tv.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.raltelio.ck3bao.tv.R;
import com.raltelio.ck3bao.tv.adapter.AdapterViewPager;
import com.raltelio.ck3bao.tv.internetmethod.RequestDataMethod;
import com.raltelio.ck3bao.tv.model.Rotate3dAnimation;
import com.raltelio.ck3bao.tv.util.CircleView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ActivityAirClean3 extends ActivityEnv {

    /**
     * Taken from the runtime class, so a subclass logs under its own simple name.
     */
    private String TAG = getClass().getSimpleName();

    private ViewPager mViewPager;

    private ImageView mLeftIv;
    private ImageView mRightIv;
    private RelativeLayout mRlPm25;
    private RelativeLayout mRlPm10;
    private RelativeLayout mRlHcho;
    private RelativeLayout mRlTvoc;
    private RelativeLayout mRlTem;
    private RelativeLayout mRlHum;
    private RelativeLayout mRlEco2;
    private RelativeLayout mRlNoise;

    private List<String> mDataList;

    private AdapterViewPager mAdapterViewPager;


    /**
     * Overrides dispatchMessage, not handleMessage, so it handles every message itself. Only what
     * == 1 does anything, and it starts the tile animation chain; other codes are ignored.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    startAnimation(mRlPm25);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_air_clean_main);
        init();
        initListener();
        // The request object gets this activity's handler, which is the only path shown that can
        // start the animation chain.
        RequestDataMethod requestDataMethod = new RequestDataMethod(mHandler);
        requestDataMethod.getAppliance("");
    }

    /**
     * Must run before initListener, because the listener is set on the pager found here.
     */
    private void init(){
        mViewPager = (ViewPager) findViewById(R.id.viewpager);

        mLeftIv = (ImageView) findViewById(R.id.img_left);
        mRightIv = (ImageView) findViewById(R.id.img_right);


        // The left arrow is hidden at start, while the right arrow keeps its layout visibility.
        mLeftIv.setVisibility(View.GONE);

        // These six strings are the pager's data, and the page listener logs the entry at the
        // selected position.
        mDataList = new ArrayList<String>();
        mDataList.add("wo");
        mDataList.add("men");
        mDataList.add("dou");
        mDataList.add("shi");
        mDataList.add("zhong");
        mDataList.add("guo");
        mAdapterViewPager = new AdapterViewPager(this,mDataList);
        mViewPager.setAdapter(mAdapterViewPager);


    }

    /**
     * Runs one 3D rotation from 0 to 360 degrees on pview and attaches a listener that chains to
     * the next tile.
     */
    private void startAnimation(View pview){
        Log.e(TAG,"开始动画********");
        // The pivot is the view's centre, from its current size. For example, a 200×100 tile
        // pivots at (100, 50); before layout both sizes are 0, so the pivot is (0, 0).
        float center_x = pview.getWidth() / 2.0f;
        float center_y = pview.getHeight() / 2.0f;

        Rotate3dAnimation rotate3dAnimation_froProtrait_to_side = new Rotate3dAnimation(0, 360, center_x, center_y, 360, true, false);
        rotate3dAnimation_froProtrait_to_side.setDuration(1000);
        // Lasts 1000 ms and speeds up over time. Fill-after keeps the end state instead of
        // snapping back.
        rotate3dAnimation_froProtrait_to_side.setFillAfter(true);
        rotate3dAnimation_froProtrait_to_side.setInterpolator(new AccelerateInterpolator());
        rotate3dAnimation_froProtrait_to_side.setAnimationListener(new DisplayNextView(pview));
        pview.startAnimation(rotate3dAnimation_froProtrait_to_side);
    }

    /**
     * Holds the animated view so onAnimationEnd can pick the next tile by that view's id.
     */
    private final class DisplayNextView implements Animation.AnimationListener {

        private View mView;

        public DisplayNextView(View pView){
            mView = pView;
        }

        public void onAnimationStart(Animation animation) {
        }

        public void onAnimationEnd(Animation animation) {
            Log.e(TAG,"动画结束*******");

            // The order is PM2.5, PM10, HCHO, TVOC, temperature, humidity, eCO2, noise. The noise
            // tile has no case, so the chain stops after it.
            switch (mView.getId()){
                case R.id.rl_pm25:
                    startAnimation(mRlPm10);
                    break;
                case R.id.rl_pm10:
                    startAnimation(mRlHcho);
                    break;
                case R.id.rl_hcho:
                    startAnimation(mRlTvoc);
                    break;
                case R.id.rl_tvoc:
                    startAnimation(mRlTem);
                    break;
                case R.id.rl_tem:
                    startAnimation(mRlHum);
                    break;
                case R.id.rl_hum:
                    startAnimation(mRlEco2);
                    break;
                case R.id.rl_eco2:
                    startAnimation(mRlNoise);
                    break;
            }
        }

        public void onAnimationRepeat(Animation arg0) {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // If the pager has no children yet, this returns null and the log shows null.
        View _view = getActiveView(mViewPager);
        Log.e(TAG,"view :"+_view);
    }

    //获取viewpager 当前的 view
    public static View getActiveView(final ViewPager viewPager) {
        // Returns null when there is no adapter, the adapter is empty, or the pager has no child
        // views.
        final PagerAdapter adapter = viewPager.getAdapter();

        if (adapter == null)
            return null;
        if (adapter.getCount() == 0)
            return null;
        if (viewPager.getChildCount() == 0)
            return null;

        final int currentItem = viewPager.getCurrentItem();
        for (int i = 0; i < viewPager.getChildCount(); ++i) {
            final View child = viewPager.getChildAt(i);
            final ViewPager.LayoutParams layoutParams = (ViewPager.LayoutParams) child.getLayoutParams();

            // Decor views such as tab strips have no page position, so they are skipped.
            if (layoutParams.isDecor)
                continue;

            Field field;
            try {
                // ViewPager.LayoutParams.position is not public, read it by reflection
                field = ViewPager.LayoutParams.class.getDeclaredField("position");
                field.setAccessible(true);
                // Returns the first child whose page position equals the current item. Off-screen
                // pages kept as children have other positions and are passed over.
                final int position = field.getInt(layoutParams);
                if (position == currentItem)
                    return child;
            } catch (NoSuchFieldException e) {
                // If the field cannot be found or read, the search stops with null instead of
                // trying the remaining children.
                return null;
            } catch (IllegalAccessException e) {
                return null;
            }
        }

        return null;
    }

    private void initListener(){

        // On each page change, the newly current page view gets focus and a redraw so it updates
        // on screen.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {

                // Looked up again here because the current page view changes with each selection.
                View _view = getActiveView(mViewPager);
                if (_view != null){
                    _view.requestFocus();
                    _view.invalidate();
                }


                // The position indexes mDataList directly.
                Log.e(TAG,"onPageSelected:"+position+"  view:"+_view+"  select："+mDataList.get(position));
                if (_view != null){
                    // These five lookups assume the page layout contains all five circle views,
                    // and each one is cast to CircleView.
                    CircleView uv = (CircleView) _view.findViewById(R.id.circle_view_uv);
                    CircleView wind = (CircleView) _view.findViewById(R.id.circle_view_wind_speed);
                    CircleView fresh = (CircleView) _view.findViewById(R.id.circle_view_fresh);
                    CircleView sleep = (CircleView) _view.findViewById(R.id.circle_view_sleep);
                    CircleView child = (CircleView) _view.findViewById(R.id.circle_view_child_lock);
                    uv.invalidate();
                    uv.requestFocus();
                    wind.requestFocus();
                    fresh.requestFocus();
                    sleep.requestFocus();
                    child.requestFocus();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

}
