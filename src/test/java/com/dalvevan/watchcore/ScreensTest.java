/*
 * Drives the main, settings and colour-picker activities under Robolectric with native graphics,
 * and checks what the user sees and what gets stored. The coming-soon tests sign a user in and
 * open MainActivity. They switch its pager to the coming-soon tab, tap list rows found by their
 * texts and read the database back. The settings test walks the analytics check box through its
 * confirmation dialog. The colour-picker tests answer the gallery request and read the result the
 * activity finishes with.
 */
package com.dalvevan.watchcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

import com.dalvevan.watchcore.ui.activity.ColorPickerActivity;
import com.dalvevan.watchcore.ui.activity.MainActivity;
import com.dalvevan.watchcore.ui.activity.SettingsActivity;
import com.dalvevan.watchcore.ui.adapters.FragmentListAdapter;
import com.dalvevan.watchcore.utils.PreferencesManager;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/** The coming-soon page, the settings screen and the colour picker. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest extends AppTestBase {

    private static RecyclerView comingSoonPosts(MainActivity activity) {
        // Tab 2 is the coming-soon page. idle() runs after switching so its fragment has a view
        // before the recycler view is looked up through the pager adapter's fragment list.
        ViewPager tabs = (ViewPager) activity.findViewById(R.id.fragmentList_vp_activity_main);
        tabs.setCurrentItem(2);
        idle();
        return (RecyclerView) ((FragmentListAdapter) tabs.getAdapter()).getFragments().get(2).getView()
                .findViewById(R.id.watch_RecyclerView);
    }

    /**
     * Returns the first row whose texts include the title. Only the children the RecyclerView
     * holds at that moment are searched, and a miss fails with every text in the list.
     */
    private static View post(RecyclerView posts, String title) {
        for (int i = 0; i < posts.getChildCount(); i++) {
            if (texts(posts.getChildAt(i)).contains(title)) {
                return posts.getChildAt(i);
            }
        }
        throw new AssertionError(title + " not in " + texts(posts));
    }

    @Test
    public void googleUserLikesAndUnlikesComingSoonPosts() {
        signInWithGoogle();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        RecyclerView posts = comingSoonPosts(activity);
        assertEquals(Arrays.asList("OCEAN", "Waves on your wrist.", "1 like", "Vote",
                "FOREST", "Trees on your wrist.", "0 likes", "Vote"), texts(posts));

        // Liking FOREST writes true under ann@example,com in post p2's marks. A second click on
        // the same heart writes false rather than removing the mark.
        post(posts, "FOREST").findViewById(R.id.ivLike_coming_soon_item).performClick();
        idle();
        assertEquals(true, readDatabase("version_2_7/posts/p2/marks/ann@example,com"));
        assertTrue(texts(posts).contains("1 like"));
        post(posts, "FOREST").findViewById(R.id.ivLike_coming_soon_item).performClick();
        idle();
        assertEquals(false, readDatabase("version_2_7/posts/p2/marks/ann@example,com"));

        // The vote button starts an activity whose data is the post's link.
        post(posts, "OCEAN").findViewById(R.id.btnVote_coming_soon_item).performClick();
        assertEquals("https://community.example/ocean", nextStartedActivity(activity).getDataString());
    }

    @Test
    public void anonymousUserIsAskedToSignInToLike() {
        signInAnonymously();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // For an anonymous user the tap opens a sign-in dialog instead of liking, and p1 keeps its
        // single existing mark.
        post(comingSoonPosts(activity), "OCEAN").findViewById(R.id.ivLike_coming_soon_item).performClick();
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("Please sign in to like a watch face"));
        assertEquals(1, ((java.util.Map<?, ?>) readDatabase("version_2_7/posts/p1/marks")).size());
        // The positive button signs the anonymous user out, leaving no current user.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void settingsTurnAnalyticsOffAfterAskingAndNotificationsAtOnce() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        CheckBox analytics = (CheckBox) activity.findViewById(R.id.enabledAnalytics_CheckBox_fragment_app_settings);
        assertTrue(analytics.isChecked());
        // Turning analytics off asks first. The negative button keeps both the box and the
        // preference on, and the positive one turns both off.
        analytics.performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(analytics.isChecked());
        assertTrue(PreferencesManager.isEnableAnalytics(app));
        analytics.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(analytics.isChecked());
        assertFalse(PreferencesManager.isEnableAnalytics(app));
        // Turning analytics back on needs no dialog: the preference is true right after the click.
        analytics.performClick();
        assertTrue(PreferencesManager.isEnableAnalytics(app));

        // The notifications row turns its preference off on a single click, with no dialog.
        activity.findViewById(R.id.tvNotification_settings).performClick();
        assertFalse(PreferencesManager.isEnableNotifications(app));
    }

    @Test
    public void colourPickerListsThePhotosColoursAndReturnsTheTappedOne() throws Exception {
        final ColorPickerActivity activity = Robolectric.buildActivity(ColorPickerActivity.class).setup().get();
        // Setup asks the gallery for an image straight away, and the test answers that same
        // request with a file URI.
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        assertEquals("image/*", gallery.getType());
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(data("storage/icons/material.png"))));
        final RecyclerView colours = (RecyclerView) activity.findViewById(R.id.rvColors_activity_color_picker);
        // Polls with await until the list has a row rather than checking once.
        await("the photo's colours", new Condition() {
            @Override
            public boolean holds() {
                return colours.getChildCount() > 0;
            }
        });
        assertEquals(Arrays.asList("100 %"), texts(colours));
        // Tapping the only swatch finishes the activity with RESULT_OK and puts the colour in
        // EXTRA_COLOR.
        colours.getChildAt(0).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // the palette's swatch of the green photo (#43A047, quantized)
        assertEquals(0xFF40A040, shadowOf(activity).getResultIntent().getIntExtra("EXTRA_COLOR", 0));
    }

    @Test
    public void colourPickerClosesWithoutResultWhenNoPhotoIsPicked() {
        ColorPickerActivity activity = Robolectric.buildActivity(ColorPickerActivity.class).setup().get();
        // A cancelled gallery request with no data makes the activity finish with RESULT_CANCELED.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
