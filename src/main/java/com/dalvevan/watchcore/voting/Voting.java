package com.dalvevan.watchcore.voting;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.dalvevan.watchcore.R;
import com.dalvevan.watchcore.utils.PreferencesManager;

public class Voting {

    public final static int VOTING_AT = 10;
    public final static String TAG = Voting.class.getSimpleName();

    private FragmentActivity mHostActivity;

    public Voting(FragmentActivity hostActivity) {
        mHostActivity = hostActivity;
    }

    /**
     * Each call counts a run until the user has voted. Starting from 0, ten calls raise the count
     * to 10, and the eleventh call shows the dialog.
     */
    public void tryVoting() {
        if (!PreferencesManager.isVoted(mHostActivity)) {
            int runCount = PreferencesManager.getRunCount(mHostActivity);// number of runs counted so far
            Log.d(TAG, "tryVoting: " + runCount);
            if (runCount >= VOTING_AT) {// if we did not vote and hit 10 runs, reset the count to 0 and show up the
                // rating dialog
                PreferencesManager.setRunCount(mHostActivity, 0);
                FragmentManager fragmentManager = mHostActivity.getSupportFragmentManager();
                RatingDialog ratingDialog = RatingDialog.newInstance(mHostActivity.getString(R.string.app_name),
                        mHostActivity.getPackageName());
                if (!mHostActivity.isFinishing())
                    ratingDialog.show(fragmentManager, "dialog");
            } else// if we did not vote and not reach 10 runs, count next
                PreferencesManager.setRunCount(mHostActivity, runCount + 1);
        }

    }
}
