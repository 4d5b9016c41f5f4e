package com.milavan.android.dynamic.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.milavan.tmsx.middleware.utils.LogUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SlideViewTest {

    private SlideView view;
    private final List<Boolean> results = new ArrayList<>();

    @Before
    public void setUp() {
        LogUtil.initialize("test");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new SlideView(activity);
        FrameLayout parent = new FrameLayout(activity);
        parent.addView(view);
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 60);
        view.setSlideListener(new SlideView.SlideListener() {
            @Override
            public void onSlide(boolean state) {
                results.add(state);
            }
        });
    }

    private void drag(float from, float to) {
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, 30, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, to, 30, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, to, 30, 0));
    }

    @Test
    public void dragToTheEndSucceedsOnceAndShortDragSpringsBack() {
        drag(10, 400);
        assertEquals(Arrays.asList(true), results);
        // after success further drags are ignored until reset
        drag(290, 0);
        assertEquals(1, results.size());

        view.reset();
        drag(10, 100);
        assertEquals(Arrays.asList(true, false), results);
        // during the spring-back a new drag is refused
        drag(100, 400);
        assertEquals(2, results.size());
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        drag(10, 400);
        assertEquals(Arrays.asList(true, false, true), results);
    }

    @Test
    public void touchOutsideThumbOrDisabledDoesNothing() {
        drag(200, 400);
        view.setEnabled(false);
        drag(10, 400);
        assertEquals(0, results.size());
    }

    @Test
    public void textShowsOnlyWhileIdle() {
        view.setText("slide");
        Canvas canvas = new Canvas(Bitmap.createBitmap(300, 60, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        assertEquals("slide", shadowOf(canvas).getDrawnTextEvent(0).text);

        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 30, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 50, 30, 0));
        Canvas sliding = new Canvas(Bitmap.createBitmap(300, 60, Bitmap.Config.ARGB_8888));
        view.draw(sliding);
        assertEquals(0, shadowOf(sliding).getTextHistoryCount());
    }
}
