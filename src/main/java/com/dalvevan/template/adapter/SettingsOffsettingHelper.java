package com.dalvevan.template.adapter;

import android.animation.ObjectAnimator;
import android.support.wearable.view.CircledImageView;
import android.support.wearable.view.DefaultOffsettingHelper;
import android.support.wearable.view.WearableRecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.dalvevan.template.R;

/**
 * Shrinks a row's circle and logo as the row moves away from the vertical center of the list.
 */
public class SettingsOffsettingHelper extends DefaultOffsettingHelper {
    private static final float MAX_ICON_PROGRESS = 0.5f;
    private ObjectAnimator mExpandCircleAnimator;

    private float mProgressToCenter;

    private String TAG = SettingsOffsettingHelper.class.getSimpleName();

    @Override
    public void updateChild(View child, WearableRecyclerView parent) {
        super.updateChild(child, parent);

        // Example: child height 100 and parent 400 give 0.125; at y 150 that adds 0.375 for 0.5,
        // scale 1. At y 0, progress is 0.375, scale 0.625.
        int childHeight = child.getHeight();
        int parentHeight = parent.getHeight();

        // This shifts the center of the child to the top of the parent
        float yRelativeToCenterOffset = (childHeight / 2.0f / parentHeight);

        // this moves the center of the child along with its y translation,
        // so it matches the centered scaling of the recyclerview.
        yRelativeToCenterOffset += child.getY() / parent.getHeight();

        mProgressToCenter = Math.abs(0.5f - yRelativeToCenterOffset);

        // The clamp keeps scale at 0.5 or above for rows far from center.
        mProgressToCenter = Math.min(mProgressToCenter, MAX_ICON_PROGRESS);

        // Every child must contain both of these views.
        CircledImageView ivCircle = (CircledImageView) child.findViewById(R.id.circle_CircledImageView_MaterialConfig);
        ivCircle.setScaleX(1 - mProgressToCenter);
        ivCircle.setScaleY(1 - mProgressToCenter);
        ImageView ivLogo = (ImageView) child.findViewById(R.id.logo_ImageView_MaterialConfig);
        ivLogo.setScaleX(1 - mProgressToCenter);
        ivLogo.setScaleY(1 - mProgressToCenter);
    }

}
