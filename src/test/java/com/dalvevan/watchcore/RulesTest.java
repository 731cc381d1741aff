/*
 * Checks three rules against the app's test database and preferences: the category list the main
 * presenter builds, the like labels of coming-soon posts, and the voting prompt. The category test
 * drives MainPresenterImpl through a stub MainView that keeps only the last names and pages handed
 * to it. It calls onResume before reading and onPause before a late database change. Like labels
 * are read from a bound ComingSoonItemsAdapter row, so they show the adapter's wording and not
 * only the model's count.
 */
package com.dalvevan.watchcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import com.dalvevan.watchcore.model.Banner;
import com.dalvevan.watchcore.model.ComingSoonItem;
import com.dalvevan.watchcore.model.JSONMessage;
import com.dalvevan.watchcore.mvpview.MainView;
import com.dalvevan.watchcore.presenter.MainPresenterImpl;
import com.dalvevan.watchcore.ui.adapters.ComingSoonItemsAdapter;
import com.dalvevan.watchcore.ui.fragment.ComingSoonFragment;
import com.dalvevan.watchcore.utils.FirebaseUtils;
import com.dalvevan.watchcore.utils.PreferencesManager;
import com.dalvevan.watchcore.voting.Voting;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** Rules the screens rest on: the categories, the like counts and the voting count. */
public class RulesTest extends AppTestBase {

    @Test
    public void categoriesSkipHiddenOnesAndNumberOnlyWatchLists() {
        signInAnonymously();
        // Category c3 is named "COMING SOON" before the presenter loads, and it is the category
        // whose page must be a ComingSoonFragment.
        FirebaseUtils.getDatabaseReference().child("watchesCategories/c3/name").setValue("COMING SOON");
        final List<String> names = new ArrayList<>();
        final List<Fragment> pages = new ArrayList<>();
        MainPresenterImpl presenter = new MainPresenterImpl(new MainView() {
            @Override
            public void onCategoriesLoaded(List<String> categoryNames, List<Fragment> categoryFragments) {
                // Each delivery replaces the kept lists, so the assertions see only the latest
                // load.
                names.clear();
                names.addAll(categoryNames);
                pages.clear();
                pages.addAll(categoryFragments);
            }

            @Override
            public void onBannersLoaded(List<Banner> banners) {
            }

            @Override
            public void onJSONMessageLoaded(JSONMessage jsonMessage) {
            }

            @Override
            public void onError(String message) {
            }
        }, app.getPackageManager());
        presenter.onResume();
        idle();
        assertEquals(Arrays.asList("All", "Giveaway", "COMING SOON", "Classic"), names);
        assertTrue(pages.get(2) instanceof ComingSoonFragment);
        List<Integer> numbers = new ArrayList<>();
        // Index 2 is the coming-soon page, so only pages 0, 1 and 3 are read; their saved numbers
        // 0, 1, 2 show the watch lists are numbered without a gap for it.
        for (int i : new int[] {0, 1, 3}) {
            Bundle state = new Bundle();
            pages.get(i).onSaveInstanceState(state);
            numbers.add(state.getInt("number"));
        }
        assertEquals(Arrays.asList(0, 1, 2), numbers);

        // After onPause, making the hidden category c5 visible must not reach the view, so the
        // kept list stays at four names.
        presenter.onPause();
        FirebaseUtils.getDatabaseReference().child("watchesCategories/c5/visible").setValue(true);
        idle();
        assertEquals(4, names.size());
    }

    /**
     * Marks are keyed user0, user1, … in argument order, so post(true, false, true) has two true
     * marks. With no arguments the marks map stays unset, and countUpMarks runs in both cases.
     */
    private static ComingSoonItem post(Boolean... marks) {
        ComingSoonItem post = new ComingSoonItem();
        post.setTitle("Ocean");
        post.setText("Waves on your wrist.");
        post.setImageUrl("posts/ocean.png");
        if (marks.length > 0) {
            post.setMarks(new HashMap<String, Boolean>());
            for (int i = 0; i < marks.length; i++) {
                post.getMarks().put("user" + i, marks[i]);
            }
        }
        post.countUpMarks();
        return post;
    }

    /** The like label that the coming-soon list shows for a post. */
    private static String likeLabel(ComingSoonItem post) {
        // A fresh activity per call gives the adapter its context, and the single post is bound at
        // position 0.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ComingSoonItemsAdapter adapter = new ComingSoonItemsAdapter(activity, Arrays.asList(post), null, "user0");
        ComingSoonItemsAdapter.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        adapter.onBindViewHolder(holder, 0);
        return holder.mLikeCount.getText().toString();
    }

    @Test
    public void likesCountTheTrueMarks() {
        ComingSoonItem post = post(true, false, true);
        assertEquals("2 likes", likeLabel(post));
        // After these changes only user1 is true, so the label is the singular "1 like".
        post.setMark("user1", true);
        post.setMark("user0", false);
        post.setMark("user2", false);
        assertEquals("1 like", likeLabel(post));
        // A stored count of 1000 is shown capped as "999+".
        post.setLikeCount(1000);
        assertEquals("999+", likeLabel(post));

        // setMark on an item that never had a marks map still counts, giving one like.
        ComingSoonItem first = new ComingSoonItem();
        first.setMark("ann", true);
        assertEquals(1, first.getLikeCount());
    }

    @Test
    public void votedUserIsNeverCounted() {
        // A user who has already voted, at run count 10: tryVoting must leave the count at 10 and
        // add no fragment tagged "dialog".
        PreferencesManager.setVoted(app);
        PreferencesManager.setRunCount(app, 10);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        new Voting(activity).tryVoting();
        idle();
        assertEquals(10, PreferencesManager.getRunCount(app));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog"));
    }
}
