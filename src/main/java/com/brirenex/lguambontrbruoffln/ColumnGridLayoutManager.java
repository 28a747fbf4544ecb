/*
 * Works as a GridLayoutManager that, in landscape, raises the span count so its columns come out
 * about as wide as the portrait layout's columns; in portrait the requested count is kept. The
 * count given to setSpanCount is remembered as a base, and the count in effect is worked out from
 * it each time the view is attached to a window. If the view has no width yet, the work is
 * deferred to a one-shot global layout listener.
 */
package com.brirenex.lguambontrbruoffln;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

/**
 * A {@link GridLayoutManager} implementation that adjusts the number of columns based on the
 * view width and screen width
 */
public class ColumnGridLayoutManager extends GridLayoutManager {

    /**
     * Base count; the computed count goes straight to the parent's setSpanCount, so this field
     * keeps the base.
     */
    protected int spanCount;
    protected WeakReference<RecyclerView> recyclerViewRef = new WeakReference<>(null);

    /**
     * Removes itself before recomputing, so it runs once for each registration.
     */
    protected final class SpanUpdateListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private RecyclerView recyclerView;

        public SpanUpdateListener(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @SuppressWarnings("deprecation")
        @Override
        public final void onGlobalLayout() {
            View contentView = recyclerView;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }

            // Calls the parent directly so the stored base count is not overwritten by the result.
            ColumnGridLayoutManager.super.setSpanCount(computeSpanCount(spanCount));
        }
    }

    public ColumnGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    /**
     * Example: portrait width 1080 and base 3 give columns of 360; at a landscape width of 1920, 3
     * spans give 640 (diff 280), 4 give 480 (diff 120), 5 give 384 (diff 24) and 6 give 320 (diff
     * 40). The diff rises at 6, so 5 is returned. At most nine counts are tried, from base to
     * base+8.
     */
    protected final int computeSpanCount(int baseSpanCount) {
        RecyclerView recyclerView = recyclerViewRef.get();
        if (recyclerView == null)
            return baseSpanCount;

        // Not laid out yet: recompute the span count after the next layout pass
        if (recyclerView.getWidth() == 0) {
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new SpanUpdateListener(recyclerView));
            return baseSpanCount;
        }

        Context context = recyclerView.getContext();
        if (DisplayUtils.isLandscape(context)) {
            int portraitColumnWidth = DisplayUtils.getPortraitWidth(context) / baseSpanCount;
            int thisWidth = recyclerView.getWidth();
            int maxSpans = 9;
            int diff0 = Integer.MAX_VALUE;
            int prevDiff = Integer.MAX_VALUE;
            int bestSpans = baseSpanCount;
            // Pick the span count whose column width comes closest to the portrait column width
            for (int s = 0; s < maxSpans; ++s) {
                int spans = baseSpanCount + s;
                int diff1 = Math.abs(thisWidth / spans - portraitColumnWidth);
                if (diff1 < diff0) {
                    diff0 = diff1;
                    bestSpans = spans;
                } else if (diff1 > prevDiff) {
                    return bestSpans;
                }
                prevDiff = diff1;
            }
            return bestSpans;
        }
        return baseSpanCount;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        // A weak reference, so the manager does not keep a view alive once it is detached.
        recyclerViewRef = new WeakReference<>(view);
        super.setSpanCount(computeSpanCount(spanCount));
    }
    @Override
    public void onDetachedFromWindow(RecyclerView recyclerView, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(recyclerView, recycler);
        // Cleared so that computeSpanCount returns the base count while the view is detached.
        recyclerViewRef = new WeakReference<>(null);
    }

    @Override
    public void setSpanCount(int spanCount) {
        super.setSpanCount(spanCount);
        this.spanCount = spanCount;
    }
}
