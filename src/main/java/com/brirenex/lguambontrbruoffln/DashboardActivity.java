/*
 * Reads this app's package info for its declared activities and keeps every one except this class.
 * It shows them in a RecyclerView that ColumnGridLayoutManager lays out with a base of two
 * columns. ScreenAdapter binds each position to a centred TextView with the activity's label, and
 * a tap starts that activity by class name. The screens list is filled once in onCreate, before
 * the adapter is set, and labelOf and open both index it by adapter position.
 */
package com.brirenex.lguambontrbruoffln;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: every player screen that the manifest declares, in a grid, by its label. A tap
 * opens that screen.
 */
public class DashboardActivity extends Activity {

    static final int BASE_SPAN_COUNT = 2;

    protected RecyclerView grid;
    protected final List<ActivityInfo> screens = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // GET_ACTIVITIES is needed for the activities array to be filled; it is null when the
            // manifest declares none, which leaves the grid empty.
            ActivityInfo[] activities = getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES).activities;
            if (activities != null) {
                for (ActivityInfo info : activities) {
                    // Leaving out this class keeps the launcher from listing itself.
                    if (!info.name.equals(DashboardActivity.class.getName())) {
                        screens.add(info);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Only this app's own package name is looked up, so the failure is rethrown unchecked
            // instead of being handled.
            throw new IllegalStateException(e);
        }
        grid = new RecyclerView(this);
        grid.setLayoutManager(new ColumnGridLayoutManager(this, BASE_SPAN_COUNT));
        grid.setAdapter(new ScreenAdapter());
        setContentView(grid);
    }

    protected CharSequence labelOf(int position) {
        return screens.get(position).loadLabel(getPackageManager());
    }

    protected void open(int position) {
        // An explicit intent by class name inside this package, so no intent filter is needed on
        // the target.
        startActivity(new Intent().setClassName(this, screens.get(position).name));
    }

    private class ScreenAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView label = new TextView(parent.getContext());
            label.setGravity(Gravity.CENTER);
            // The minimum height is in pixels, so every cell is at least 160 pixels tall whatever
            // its label.
            label.setMinHeight(160);
            label.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The anonymous subclass is there because RecyclerView.ViewHolder is abstract.
            return new RecyclerView.ViewHolder(label) {
            };
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(labelOf(position));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the tap happens, not when the holder was bound,
                    // since a recycled holder may have been bound to another row.
                    open(holder.getAdapterPosition());
                }
            });
        }

        @Override
        public int getItemCount() {
            return screens.size();
        }
    }
}
