/*
 * Opens the dashboard, idles the main looper so the grid is laid out, and prints the title, the
 * number of player screens in the adapter and the grid's column count. It then prints one
 * bracketed label for each adapter item.
 */
package com.brirenex.lguambontrbruoffln;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The program's start here: launches the dashboard under Robolectric and prints what it shows.
 * Run it with the README's start command; the test suite leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardMain {

    @Test
    public void show() {
        DashboardActivity dashboard = Robolectric.setupActivity(DashboardActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = dashboard.grid;
        System.out.println(dashboard.getTitle() + ": " + grid.getAdapter().getItemCount()
                + " player screens, " + ((GridLayoutManager) grid.getLayoutManager()).getSpanCount()
                + " columns");
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            // Items not laid out have no view holder, so null is returned; their label then comes
            // from dashboard.labelOf(i) instead of the item's TextView.
            RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(i);
            CharSequence label = holder != null
                    ? ((TextView) holder.itemView).getText() : dashboard.labelOf(i);
            System.out.println("  [" + label + "]");
        }
    }
}
