/*
 * Tests the main screen after an anonymous or Google sign-in: its category tabs and the face cards
 * in each, the sliding banners, the drawer and the menu, and the dialogs shown on certain starts.
 * Preferences such as run counters and saved timestamps are set before startMain, so each test
 * picks which dialog the next start shows. The helpers read the screen back through its views, the
 * adapter's fragments, and the shadowed dialogs, toasts and started activities.
 */
package com.dalvevan.watchcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalvevan.watchcore.ui.activity.LoginActivity;
import com.dalvevan.watchcore.ui.activity.MainActivity;
import com.dalvevan.watchcore.ui.activity.PreviewActivity;
import com.dalvevan.watchcore.ui.activity.SettingsActivity;
import com.dalvevan.watchcore.ui.adapters.FragmentListAdapter;
import com.dalvevan.watchcore.ui.fragment.ComingSoonFragment;
import com.dalvevan.watchcore.ui.fragment.PlaceSlideFragment;
import com.dalvevan.watchcore.utils.PreferencesManager;
import com.dalvevan.watchcore.voting.RatingDialog;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

/** The main screen. */
public class MainScreenTest extends AppTestBase {

    private MainActivity startMain(Intent intent) {
        // Each call builds a new MainActivity with the given intent; setup brings it to resumed,
        // and the idle runs work posted during start.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private MainActivity startMain() {
        return startMain(new Intent());
    }

    private static ViewPager tabs(MainActivity activity) {
        return (ViewPager) activity.findViewById(R.id.fragmentList_vp_activity_main);
    }

    /**
     * Reads the visible texts of the face list inside the fragment at the given tab index, in view
     * order.
     */
    private static List<String> cards(MainActivity activity, int tab) {
        FragmentListAdapter adapter = (FragmentListAdapter) tabs(activity).getAdapter();
        return texts(adapter.getFragments().get(tab).getView().findViewById(R.id.watch_RecyclerView));
    }

    /**
     * Always looks in the first tab's list. findViewHolderForAdapterPosition gives null for a
     * position that is not laid out, and this then throws.
     */
    private static View card(MainActivity activity, int position) {
        FragmentListAdapter adapter = (FragmentListAdapter) tabs(activity).getAdapter();
        RecyclerView list = (RecyclerView) adapter.getFragments().get(0).getView().findViewById(R.id.watch_RecyclerView);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The header's texts, the name and email lines, followed by the current title of the logout
     * item, which changes with the kind of user.
     */
    private static List<String> drawerHeaderAndLastItem(MainActivity activity) {
        NavigationView drawer = (NavigationView) activity.findViewById(R.id.navigation);
        List<String> texts = texts(drawer.getHeaderView(0));
        texts.add(drawer.getMenu().findItem(R.id.drawer_item_logout).getTitle().toString());
        return texts;
    }

    /**
     * performIdentifierAction runs the item's action as a tap in the drawer would, and the idle
     * lets the resulting navigation finish.
     */
    private static void selectDrawerItem(MainActivity activity, int id) {
        ((NavigationView) activity.findViewById(R.id.navigation)).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    @Test
    public void tabsAreTheVisibleCategoriesInOrder() {
        signInAnonymously();
        MainActivity activity = startMain();
        PagerAdapter adapter = tabs(activity).getAdapter();
        // Only the four visible categories become tabs, in this order, and the third one is a
        // ComingSoonFragment rather than a face list.
        assertEquals(Arrays.asList("All", "Giveaway", "Coming soon", "Classic"),
                ((FragmentListAdapter) adapter).getCategoryNames());
        assertEquals(4, adapter.getCount());
        assertTrue(((FragmentListAdapter) adapter).getFragments().get(2) instanceof ComingSoonFragment);
        assertEquals(0, tabs(activity).getCurrentItem());

        // The tab extra is given in upper case while the tab reads Classic, and it still selects
        // index 3.
        assertEquals(3, tabs(startMain(new Intent().putExtra(MainActivity.EXTRA_TAB_NAME, "CLASSIC"))).getCurrentItem());
        // A saved tab index is used when the intent names no tab.
        PreferencesManager.setSelectedTab(app, 1);
        assertEquals(1, tabs(startMain()).getCurrentItem());
    }

    @Test
    public void categoryListsItsFacesAsSortedCards() {
        signInAnonymously();
        MainActivity activity = startMain();
        // Texts come out one card after another: HEARTBEAT with NEW and Rate, MATERIAL with
        // POPULAR and Preview, SIMPLE with UPDATED and Rate, and PIZZA with only Rate.
        assertEquals(Arrays.asList("HEARTBEAT", "NEW", "Rate", "MATERIAL", "POPULAR", "Preview",
                "SIMPLE", "UPDATED", "Rate", "PIZZA", "Rate"), cards(activity, 0));
        // The Giveaway tab lists only the SIMPLE card.
        assertEquals(Arrays.asList("SIMPLE", "UPDATED", "Rate"), cards(activity, 1));
    }

    @Test
    public void cardOpensThePreviewOrSaysItIsNotReady() {
        signInAnonymously();
        MainActivity activity = startMain();
        // Position 1 is the MATERIAL card; its action button opens PreviewActivity for that face's
        // component.
        card(activity, 1).findViewById(R.id.btnAction_watch_face_card_item).performClick();
        Intent preview = nextStartedActivity(activity);
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("com.dalvevan.material.MaterialWatchFace", ((android.content.ComponentName) preview
                .getParcelableExtra("android.support.wearable.watchface.extra.WATCH_FACE_COMPONENT")).getClassName());

        // Position 3 is the PIZZA card; its icon only shows a toast and starts nothing.
        card(activity, 3).findViewById(R.id.ivIcon_watch_face_card_item).performClick();
        assertEquals("Preview is not ready yet...", ShadowToast.getTextOfLatestToast());
        assertNull(nextStartedActivity(activity));
    }

    @Test
    public void visibleBannersOfAppsNotInstalledSlideAndOpenTheStore() {
        signInAnonymously();
        MainActivity activity = startMain();
        // The first second lets the banners load; the ten seconds after it let the automatic slide
        // move from the first banner to the second.
        idleFor(1000);
        ViewPager banners = (ViewPager) activity.findViewById(R.id.banner_pager);
        assertEquals(2, banners.getAdapter().getCount());
        assertEquals(0, banners.getCurrentItem());
        idleFor(10000);
        assertEquals(1, banners.getCurrentItem());

        ((PlaceSlideFragment) banners.getAdapter().instantiateItem(banners, 1)).getView().performClick();
        // Tapping the second banner opens the store page for its app's package. The link carries
        // further query parameters after the id, and its last character is checked as well.
        Intent store = nextStartedActivity(activity);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().startsWith("https://play.google.com/store/apps/details?id=com.example.sunset&"));
        assertTrue(store.getDataString().endsWith("1"));
    }

    @Test
    public void remoteMessageAfterThreeRunsGoesToItsTabOnce() {
        signInAnonymously();
        // A JSON run count of 3 is what lets this start show a remote message at all.
        PreferencesManager.setJSONRunCount(app, 3);
        PreferencesManager.setLastJSONTimestamp(app, 80); // m3 was answered and is still active
        MainActivity activity = startMain();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("New classic watch faces are here."));
        // Accepting the message switches to its tab, Classic at index 3, and raises the stored
        // last timestamp from 80 to 100.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(3, tabs(activity).getCurrentItem());
        assertEquals(100, PreferencesManager.getLastJSONTimestamp(app));

        // Clearing the shadow's dialogs makes the null check below see only what the second start
        // shows; with 100 stored, the message does not appear again.
        ShadowDialog.reset();
        startMain();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void drawerGoesToTabsCommunityAndSettings() {
        signInAnonymously();
        MainActivity activity = startMain();
        // An anonymous user's header shows Anonymous and an empty email line, and the logout item
        // is titled Sign up.
        assertEquals(Arrays.asList("Anonymous", "", "Sign up"), drawerHeaderAndLastItem(activity));
        selectDrawerItem(activity, R.id.drawer_item_category_giveaway);
        assertEquals(1, tabs(activity).getCurrentItem());
        selectDrawerItem(activity, R.id.drawer_item_category_coming_soon);
        assertEquals(2, tabs(activity).getCurrentItem());
        selectDrawerItem(activity, R.id.drawer_item_community);
        // The community item opens its fixed web page through a view intent.
        assertEquals("https://community.example/", nextStartedActivity(activity).getDataString());
        selectDrawerItem(activity, R.id.drawer_item_settings);
        assertEquals(SettingsActivity.class.getName(), nextStartedActivity(activity).getComponent().getClassName());
    }

    @Test
    public void menuChangesTheWatchIconShape() {
        signInAnonymously();
        MainActivity activity = startMain();
        // Circle icons are on by default, and one tap on the menu item turns them off.
        assertTrue(PreferencesManager.getShowCircleIcons(app));
        shadowOf(activity).clickMenuItem(R.id.action_change_watch);
        assertFalse(PreferencesManager.getShowCircleIcons(app));
    }

    @Test
    public void userNotLoggedInWithGoogleIsRemindedAfterThirteenStarts() {
        signInAnonymously();
        // Trace: this start raises 12 to 13 and shows no dialog; the next start finds 13, shows
        // the reminder and resets the counter to 0.
        PreferencesManager.setSignupReminderCounter(app, 12);
        startMain();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(13, PreferencesManager.getSignupReminderCounter(app));

        MainActivity activity = startMain();
        AlertDialog reminder = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(0, PreferencesManager.getSignupReminderCounter(app));
        // Accepting the reminder signs the anonymous user out and opens the login screen.
        reminder.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(LoginActivity.class.getName(), nextStartedActivity(activity).getComponent().getClassName());
    }

    @Test
    public void anonymousUserLogsOutAtOnce() {
        signInAnonymously();
        MainActivity activity = startMain();
        // An anonymous user is signed out without a confirmation dialog, unlike the Google user in
        // the next test.
        selectDrawerItem(activity, R.id.drawer_item_logout);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(LoginActivity.class.getName(), nextStartedActivity(activity).getComponent().getClassName());
    }

    @Test
    public void googleUserKeepsAPushTokenUntilConfirmedLogOut() throws Exception {
        signInWithGoogle();
        MainActivity activity = startMain();
        // The push token is stored under tokens/ with the email as key, its dot written as a comma
        // because database keys cannot hold dots, and the app subscribes to the topic all.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), readDatabase("tokens/ann@example,com"));
        Set<?> topics = (Set<?>) field(FirebaseMessaging.getInstance(), "mTopics");
        assertTrue(topics.contains("all"));
        assertEquals(Arrays.asList("Ann", GOOGLE_EMAIL, "Log out"), drawerHeaderAndLastItem(activity));

        selectDrawerItem(activity, R.id.drawer_item_logout);
        // The logout item only asks for confirmation; the user stays signed in until the dialog's
        // positive button is pressed.
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming removes the stored token, signs the user out and opens the login screen.
        assertNull(readDatabase("tokens/ann@example,com"));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(LoginActivity.class.getName(), nextStartedActivity(activity).getComponent().getClassName());
    }

    @Test
    public void ratingPromptComesEveryTenthRunUntilVoted() {
        signInAnonymously();
        // Trace: from 9, the first start shows no prompt; the second start shows the RatingDialog
        // under the tag dialog and resets the run count to 0.
        PreferencesManager.setRunCount(app, 9);
        MainActivity activity = startMain();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog"));
        activity = startMain();
        RatingDialog rating = (RatingDialog) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        assertTrue(rating.getDialog().isShowing());
        assertEquals(0, PreferencesManager.getRunCount(app));
        ((AlertDialog) rating.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(PreferencesManager.isVoted(app));
        assertEquals("https://play.google.com/store/apps/details?id=com.dalvevan.watchcore",
                nextStartedActivity(activity).getDataString());
    }

    @Test
    public void analyticsTrackOnlyWhileOn() {
        signInAnonymously();
        startMain();
        // Analytics are on by default, so the first start already logs under Tracker.
        assertFalse(ShadowLog.getLogsForTag("Tracker").isEmpty());
        // The logs are cleared so that only what happens after analytics is switched off is
        // checked.
        ShadowLog.reset();
        PreferencesManager.setEnableAnalytics(app, false);
        MainActivity activity = startMain();
        shadowOf(activity).clickMenuItem(R.id.action_change_watch);
        assertTrue(ShadowLog.getLogsForTag("Tracker").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").isEmpty());
    }
}
