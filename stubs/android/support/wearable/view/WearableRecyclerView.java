// Stand-in for the wearable support library's WearableRecyclerView: a vertical list (it brings its
// own linear layout manager) that hands each child to its OffsettingHelper after every layout
// and scroll. The circular scrolling gesture and edge-item centring settings change nothing here.
package android.support.wearable.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class WearableRecyclerView extends RecyclerView {
    public abstract static class OffsettingHelper {
        public abstract void updateChild(View child, WearableRecyclerView parent);
    }

    private OffsettingHelper mOffsettingHelper;

    public WearableRecyclerView(Context context) {
        this(context, null);
    }

    public WearableRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WearableRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutManager(new LinearLayoutManager(context));
    }

    public void setOffsettingHelper(OffsettingHelper offsettingHelper) {
        mOffsettingHelper = offsettingHelper;
        requestLayout();
    }

    public void setCircularScrollingGestureEnabled(boolean enabled) {
    }

    public void setCenterEdgeItems(boolean centerEdgeItems) {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateChildren();
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        updateChildren();
    }

    private void updateChildren() {
        if (mOffsettingHelper == null) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            mOffsettingHelper.updateChild(getChildAt(i), this);
        }
    }
}
