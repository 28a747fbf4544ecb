/*
 * Checks that the dashboard grid uses ColumnGridLayoutManager starting from BASE_SPAN_COUNT, and
 * how that manager picks its span count. In portrait it keeps the base count. In landscape it
 * keeps the base count until the first layout pass, then takes the column count whose width is
 * nearest to the portrait column width. Each test idles the main looper so that the pending layout
 * runs before the span count is read.
 */
package com.brirenex.lguambontrbruoffln;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {

    @Test
    public void dashboardStartsWithItsGridLaidOutByColumnGridLayoutManager() {
        DashboardActivity dashboard = Robolectric.setupActivity(DashboardActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dashboard.grid.getLayoutManager() instanceof ColumnGridLayoutManager);
        assertEquals(DashboardActivity.BASE_SPAN_COUNT,
                ((GridLayoutManager) dashboard.grid.getLayoutManager()).getSpanCount());
    }

    /** Attaches a grid of base span 2 to a started activity; returns it before layout. */
    private static RecyclerView attachGrid() {
        // setup() drives the activity through create, start and resume, so setting the grid as the
        // content attaches it to a live window.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        RecyclerView view = new RecyclerView(activity);
        view.setLayoutManager(new ColumnGridLayoutManager(activity, 2));
        activity.setContentView(view);
        return view;
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-port-mdpi")
    public void portraitKeepsTheBaseSpanCount() {
        GridLayoutManager manager = (GridLayoutManager) attachGrid().getLayoutManager();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, manager.getSpanCount());
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land-mdpi")
    public void landscapeKeepsTheBaseCountUntilLaidOutThenPicksTheNearestColumnWidth() {
        RecyclerView view = attachGrid();
        GridLayoutManager manager = (GridLayoutManager) view.getLayoutManager();
        // Portrait columns are 360 / 2 = 180 px; 640 / 4 = 160 px is the nearest width.
        assertEquals(2, manager.getSpanCount());
        // Idling runs the pending layout pass; the span changes only then, which is why the check
        // before it still sees 2.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, manager.getSpanCount());

        // Attached again, the count is worked out from the base count, not from the last one.
        Activity activity = (Activity) view.getContext();
        // Replacing the content with a plain View detaches the grid, and setting it back attaches
        // it again, so the manager has to work out the count a second time.
        activity.setContentView(new View(activity));
        activity.setContentView(view);
        shadowOf(Looper.getMainLooper()).idle();
        // Had the last count been taken as the base, portrait columns would be 360 / 4 = 90 px and
        // the nearest count 640 / 90 ≈ 7, so 4 shows the base of 2 was used again.
        assertEquals(4, manager.getSpanCount());
    }
}
