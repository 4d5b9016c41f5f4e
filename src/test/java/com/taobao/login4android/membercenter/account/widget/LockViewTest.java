/*
 * Drives LockView, a 3 x 3 gesture grid, with synthetic touches under Robolectric and checks what
 * it reports to its LockStatusListener. The first test follows one gesture through selection,
 * error marking and the delayed reset, then runs two more gestures. The second test checks that a
 * touch off-centre but inside a drawn circle still picks its cell. Listener calls are recorded as
 * strings in events, and the last list handed to finishMove is kept in reported so the test can
 * watch the view change it.
 */
package com.taobao.login4android.membercenter.account.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ali.user.mobile.lock.Cell;
import com.ali.user.mobile.lock.LockStatusListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LockViewTest {

    private final List<String> events = new ArrayList<>();
    /**
     * Holds the very list passed to finishMove; the assertions show the view later changes and
     * empties this same object.
     */
    private ArrayList<Cell> reported;

    /**
     * Builds a single-pointer event stamped with the current uptime and dispatches it
     * synchronously, then recycles it back to the pool.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Cells are numbered 0..8 row by row. For example, the centres (85,85), (310,85), (535,85) and
     * (535,310) give [0, 1, 2, 5].
     */
    private static List<Integer> numbers(List<Cell> cells) {
        List<Integer> numbers = new ArrayList<>();
        for (Cell cell : cells) {
            numbers.add(cell.number);
        }
        return numbers;
    }

    @Test
    public void gestureSelectsCellsThenErrorAndReset() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LockView view = new LockView(activity);
        // 620 px wide: cell centres at 85, 310 and 535 on each axis
        activity.setContentView(view, new ViewGroup.LayoutParams(620, 620));
        // Runs pending main-looper work so the view is laid out before the first touch.
        ShadowLooper.idleMainLooper();
        view.setListener(new LockStatusListener() {
            @Override
            public void startMove() {
                events.add("start");
            }

            @Override
            public void finishMove(ArrayList<Cell> selectedCells) {
                events.add("finish " + numbers(selectedCells));
                reported = selectedCells;
            }
        });

        touch(view, MotionEvent.ACTION_DOWN, 85, 85);
        touch(view, MotionEvent.ACTION_MOVE, 200, 85);  // between two cells: none
        touch(view, MotionEvent.ACTION_MOVE, 310, 85);  // the middle cell of the row
        touch(view, MotionEvent.ACTION_MOVE, 535, 85);
        touch(view, MotionEvent.ACTION_MOVE, 535, 310);
        touch(view, MotionEvent.ACTION_MOVE, 310, 85);  // picked once only
        // Lifting the finger ends the gesture, and finishMove receives the four cells in the order
        // they were visited.
        touch(view, MotionEvent.ACTION_UP, 535, 310);
        assertEquals(Arrays.asList("start", "finish [0, 1, 2, 5]"), events);
        for (Cell cell : reported) {
            // Type 1 marks a cell as selected.
            assertEquals(1, cell.type);
        }

        // Marking the selection as an error changes the type of every reported cell to 2.
        view.setSelectedCellStatus(2);
        for (Cell cell : reported) {
            assertEquals(2, cell.type);
        }
        view.postResetSelectedStatus();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        // Posting again restarts the delay, so 300 ms later, with 600 ms since the first post, the
        // four cells must still be there.
        view.postResetSelectedStatus();  // restarts the delay
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(4, reported.size());
        // Keeps the first cell, because the reset empties the list itself.
        Cell first = reported.get(0);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        // The reset fires 500 ms after the second post, which places the delay between 300 and 500
        // ms.
        assertTrue(reported.isEmpty());
        assertEquals(0, first.type);

        // a new gesture starts from an empty selection
        touch(view, MotionEvent.ACTION_DOWN, 535, 535);
        // A tap at (535, 535) selects cell 8 alone, so the previous four cells are gone.
        touch(view, MotionEvent.ACTION_UP, 535, 535);
        assertEquals("finish [8]", events.get(events.size() - 1));

        // a gesture begun while an error reset is pending keeps its selection
        view.setSelectedCellStatus(2);
        view.postResetSelectedStatus();
        touch(view, MotionEvent.ACTION_DOWN, 85, 85);
        // Waits past the pending reset's delay while the new gesture is still down.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        touch(view, MotionEvent.ACTION_UP, 85, 85);
        // The reset that fired during the gesture did not clear the new selection of cell 0.
        assertEquals("finish [0]", events.get(events.size() - 1));
    }

    @Test
    public void touchesHitWithinTheDrawnCircles() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LockView view = new LockView(activity);
        // 1220 px wide: circles of radius 150 centred at 160, 610 and 1060 on each axis
        activity.setContentView(view, new ViewGroup.LayoutParams(1220, 1220));
        // Lays out the 1220 px view before any touch.
        ShadowLooper.idleMainLooper();
        view.setListener(new LockStatusListener() {
            @Override
            public void startMove() {
            }

            @Override
            public void finishMove(ArrayList<Cell> selectedCells) {
                events.add("finish " + numbers(selectedCells));
            }
        });
        touch(view, MotionEvent.ACTION_DOWN, 250, 160);  // 90 px right of the first centre
        touch(view, MotionEvent.ACTION_UP, 250, 160);
        // The touch is 90 px from the first centre, inside the radius of 150, so cell 0 is picked.
        assertEquals(Arrays.asList("finish [0]"), events);
    }
}
