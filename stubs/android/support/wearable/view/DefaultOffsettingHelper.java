// Stand-in for the wearable support library's DefaultOffsettingHelper: leaves each child where
// the layout put it; subclasses add their own offsetting.
package android.support.wearable.view;

import android.view.View;

public class DefaultOffsettingHelper extends WearableRecyclerView.OffsettingHelper {
    @Override
    public void updateChild(View child, WearableRecyclerView parent) {
    }
}
