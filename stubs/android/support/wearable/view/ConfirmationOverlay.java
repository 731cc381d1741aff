// Stand-in for the wearable support library's ConfirmationOverlay: showOn(activity) puts a small
// text view over the activity's content and takes it away about a second later.
package android.support.wearable.view;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class ConfirmationOverlay {
    public static final int FAILURE_ANIMATION = 1;
    public static final int OPEN_ON_PHONE_ANIMATION = 2;

    private static final long DISPLAY_MILLIS = 1000;

    private int mType;

    public ConfirmationOverlay setType(int type) {
        mType = type;
        return this;
    }

    public void showOn(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        View content = decor.findViewById(android.R.id.content);
        final ViewGroup parent = (ViewGroup) (content instanceof ViewGroup ? content : decor);

        final TextView overlay = new TextView(activity);
        // Any type but FAILURE_ANIMATION, the default 0 included, shows the open-on-phone text;
        // the library plays an animation for each type, a success animation among them.
        overlay.setText(mType == FAILURE_ANIMATION ? "Failed" : "Open on phone");
        overlay.setTextColor(Color.WHITE);
        overlay.setBackgroundColor(Color.argb(0xcc, 0, 0, 0));
        overlay.setGravity(Gravity.CENTER);
        overlay.setPadding(24, 24, 24, 24);
        parent.addView(overlay, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                parent.removeView(overlay);
            }
        }, DISPLAY_MILLIS);
    }
}
