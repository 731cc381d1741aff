/*
 * Covers the phone companion activities of the watch faces and the watch-side settings screens,
 * along with the settings list's adapter and scaling helper. Companion tests set this app's
 * installed versionCode and start a companion with the extras a watch sends. They then check
 * whether it forwards to PreviewActivity or asks for an update. Settings tests open a config
 * activity and run the started services so its config is fetched. They tap rows found by title and
 * read the stored config back. The last two tests drive ConfigMaterialRecyclerAdapter and
 * SettingsOffsettingHelper directly.
 */
package com.dalvevan.watchcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.wearable.view.CircledImageView;
import android.support.wearable.view.WearableRecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalvevan.template.DataLayerListenerService;
import com.dalvevan.template.WatchFaceConfigListenerService;
import com.dalvevan.template.adapter.ConfigMaterialRecyclerAdapter;
import com.dalvevan.template.adapter.SettingsOffsettingHelper;
import com.dalvevan.template.model.Property;
import com.dalvevan.watchcore.ui.activity.PreviewActivity;
import com.dalvevan.watchcore.ui.activity.faces.HeartbeatCompanionActivity;
import com.dalvevan.watchcore.ui.activity.faces.SimpleCompanionActivity;
import com.dalvevan.watchcore.ui.faces.pizza.config.PizzaConfigActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

/** The companion screens and the watch's settings screens, with their list's rules. */
public class WatchTest extends AppTestBase {

    /**
     * PEER_ID and COMPONENT are the extra keys a watch sends with the companion launch, and the
     * companion must pass both on.
     */
    static final String PKG = "com.dalvevan.watchcore";
    static final String PEER_ID = "android.support.wearable.watchface.extra.PEER_ID";
    static final String COMPONENT = "android.support.wearable.watchface.extra.WATCH_FACE_COMPONENT";

    /**
     * A new intent on each call, so a test can compare the forwarded COMPONENT extra with a fresh
     * copy. It carries peer "watch-7", the heartbeat face and the camera flag.
     */
    private Intent fromWatch() {
        return new Intent().putExtra(PEER_ID, "watch-7")
                .putExtra(COMPONENT, new ComponentName(PKG, "com.dalvevan.watchcore.ui.faces.heartbeat.HeartWatchFace"))
                .putExtra("EXTRA_START_CAMERA", true);
    }

    private void installedWatchCoreVersion(int versionCode) {
        // Changes the versionCode in this package's info inside Robolectric's package manager. The
        // companions accept 22 and ask for an update at 21.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = versionCode;
    }

    /** A settings screen opened as the watch would, its config fetched through the started service. */
    private <T extends Activity> T openSettings(Class<T> type) throws Exception {
        T activity = Robolectric.buildActivity(type).setup().get();
        runStartedServices();
        return activity;
    }

    /** The settings list as laid out. */
    private static RecyclerView list(Activity activity) {
        // idle() runs before the list is returned so its rows are laid out and its children can be
        // read.
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.wrv_settings);
        idle();
        return list;
    }

    /**
     * Returns the first laid-out row containing the title; a miss fails with all the list's texts.
     */
    private static View row(Activity activity, String title) {
        RecyclerView list = list(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(title)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title + " in " + texts(list));
    }

    private static int logo(View row) {
        ImageView logo = (ImageView) row.findViewById(R.id.logo_ImageView_MaterialConfig);
        // Gives the drawable resource the logo was created from, so rows are compared by resource
        // and not by pixels.
        return shadowOf(logo.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void companionHandsOverToThePreviewWithTheWatchExtras() {
        installedWatchCoreVersion(22); // the oldest WatchCore that is accepted
        HeartbeatCompanionActivity activity = Robolectric.buildActivity(HeartbeatCompanionActivity.class, fromWatch()).setup().get();
        // The companion forwards to PreviewActivity, copying the peer id, the watch face component
        // and the camera flag, and then finishes.
        Intent preview = nextStartedActivity(activity);
        assertEquals(new ComponentName(PKG, PreviewActivity.class.getName()), preview.getComponent());
        assertEquals("watch-7", preview.getStringExtra(PEER_ID));
        assertEquals(fromWatch().getParcelableExtra(COMPONENT), preview.getParcelableExtra(COMPONENT));
        assertTrue(preview.getBooleanExtra("EXTRA_START_CAMERA", false));
        assertTrue(activity.isFinishing());
        // opened from the launcher, with no extras
        activity = Robolectric.buildActivity(HeartbeatCompanionActivity.class).setup().get();
        assertEquals(new ComponentName(PKG, PreviewActivity.class.getName()), nextStartedActivity(activity).getComponent());
    }

    @Test
    public void companionAsksToUpdateAnOlderWatchCore() {
        // One below the accepted version: nothing is started, the companion stays open and shows
        // an update dialog.
        installedWatchCoreVersion(21);
        SimpleCompanionActivity activity = Robolectric.buildActivity(SimpleCompanionActivity.class, fromWatch()).setup().get();
        assertNull(nextStartedActivity(activity));
        assertFalse(activity.isFinishing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please update WatchCore to change the settings of this watch face.", shadowOf(dialog).getMessage());
        // The positive button opens the Play Store page for this package, with the referrer
        // parameters URL-encoded (%3D for =, %26 for &).
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("https://play.google.com/store/apps/details?id=com.dalvevan.watchcore"
                + "&referrer=utm_source%3Dwearsettings%26utm_campaign%3Dcom.dalvevan.watchcore",
                nextStartedActivity(activity).getDataString());
    }

    @Test
    public void settingsListsShowTheRowsOfTheFetchedConfig() throws Exception {
        // the heartbeat face holds a 24-hour format, the simple face no config yet (12-hour)
        app.startService(WatchFaceConfigListenerService.IntentBuilder.getSetSettingsIntent(PKG, "/heartbeat_config", "KEY_HOURS_FORMAT", 2));
        // Running the services delivers the set-settings intent, so KEY_HOURS_FORMAT 2 is stored
        // under /heartbeat_config before either screen opens.
        runStartedServices();

        Activity simple = openSettings(com.dalvevan.watchcore.ui.faces.simple.config.ConfigActivity.class);
        assertEquals(Arrays.asList("Time format", "More watch faces"), texts(list(simple)));
        // The format is checked through the row's logo resource: ic_show_hours_12 for simple and
        // ic_show_hours_24 for heartbeat.
        assertEquals(R.drawable.ic_show_hours_12, logo(row(simple, "Time format")));

        Activity heartbeat = openSettings(com.dalvevan.watchcore.ui.faces.heartbeat.config.ConfigActivity.class);
        assertEquals(Arrays.asList("Time format", "More watch faces"), texts(list(heartbeat)));
        assertEquals(R.drawable.ic_show_hours_24, logo(row(heartbeat, "Time format")));

        // The pizza config screen lists no rows at all.
        assertEquals(Collections.emptyList(), texts(list(openSettings(PizzaConfigActivity.class))));
    }

    @Test
    public void chosenTimeFormatIsSavedToTheConfig() throws Exception {
        // Each entry holds a config activity, its choicer, the config path, the option to tap and
        // the value expected in the stored config. The options come in the order 12(08:00),
        // 12(8:00), 24(08:00), 24(8:00), and the expected value is the tapped option's position:
        // 24(08:00) is 2 and 12(8:00) is 1.
        Object[][] faces = {
                {com.dalvevan.watchcore.ui.faces.simple.config.ConfigActivity.class,
                        com.dalvevan.watchcore.ui.faces.simple.config.ChoicerActivity.class, "/simple_config", "24(08:00)", 2},
                {com.dalvevan.watchcore.ui.faces.heartbeat.config.ConfigActivity.class,
                        com.dalvevan.watchcore.ui.faces.heartbeat.config.ChoicerActivity.class, "/heartbeat_config", "12(8:00)", 1}};
        for (Object[] face : faces) {
            @SuppressWarnings("unchecked")
            Activity config = openSettings((Class<? extends Activity>) face[0]);
            row(config, "Time format").performClick();
            // Tapping Time format starts the face's own choicer and names the key to edit in
            // KEY_CONFIG_TYPE.
            Intent choose = nextStartedActivity(config);
            assertEquals(((Class<?>) face[1]).getName(), choose.getComponent().getClassName());
            assertEquals("KEY_HOURS_FORMAT", choose.getStringExtra("KEY_CONFIG_TYPE"));

            // The choicer is built from the intent the config screen started, so it gets the same
            // KEY_CONFIG_TYPE.
            @SuppressWarnings("unchecked")
            Activity choicer = Robolectric.buildActivity((Class<? extends Activity>) face[1], choose).setup().get();
            assertEquals(Arrays.asList("12(08:00)", "12(8:00)", "24(08:00)", "24(8:00)"), texts(list(choicer)));
            row(choicer, (String) face[3]).performClick();
            // The tap finishes the choicer at once, but the write is checked only after the
            // started services run.
            assertTrue(choicer.isFinishing());
            runStartedServices();
            assertEquals(face[4], storedConfig((String) face[2]).getInt("KEY_HOURS_FORMAT", -1));
        }
    }

    @Test
    public void simpleMoreWatchFacesOpensWatchCoreOnThePhone() throws Exception {
        // DataLayerListenerService is set up before the tap. After runStartedServices, the app's
        // own launcher activity is expected to have been started.
        service(DataLayerListenerService.class);
        Activity simple = openSettings(com.dalvevan.watchcore.ui.faces.simple.config.ConfigActivity.class);
        row(simple, "More watch faces").performClick();
        runStartedServices();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(PKG).getComponent(), opened.getComponent());
        // Unlike heartbeat, the simple screen stays open and shows "Open on phone".
        assertTrue(texts(simple).contains("Open on phone"));
        assertFalse(simple.isFinishing());
    }

    @Test
    public void heartbeatMoreWatchFacesOpensWatchCoreOnThePhoneAndCloses() throws Exception {
        service(DataLayerListenerService.class);
        Activity heartbeat = openSettings(com.dalvevan.watchcore.ui.faces.heartbeat.config.ConfigActivity.class);
        row(heartbeat, "More watch faces").performClick();
        // Heartbeat shows the toast and finishes before the services run, and the launcher
        // activity is still started afterwards.
        assertEquals("Please check your phone", ShadowToast.getTextOfLatestToast());
        assertTrue(heartbeat.isFinishing());
        runStartedServices();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(PKG).getComponent(), opened.getComponent());
    }

    @Test
    public void rowsBindTheirLogoAndTitleByKind() throws Exception {
        FrameLayout parent = new FrameLayout(app);
        // on has show set and off does not. Both carry the same on/off titles and logos, so each
        // bind must choose them by show.
        Property on = new Property();
        on.setPropertyKey("KEY_A");
        on.setShow(true);
        on.setTitle("Date on");
        on.setTitleOff("Date off");
        on.setLogoOnId(R.drawable.ic_show_hours_12);
        on.setLogoOffId(R.drawable.ic_show_hours_24);
        Property off = new Property();
        off.setPropertyKey("KEY_B");
        off.setTitle("Date on");
        off.setTitleOff("Date off");
        off.setLogoOnId(R.drawable.ic_show_hours_12);
        off.setLogoOffId(R.drawable.ic_show_hours_24);

        // In TYPE_CONFIG a shown property binds its title and on-logo, and an unshown one binds
        // its off-title and off-logo. The same holder is rebound so both fields are seen to
        // change.
        ConfigMaterialRecyclerAdapter config = new ConfigMaterialRecyclerAdapter(Arrays.asList(on, off), ConfigMaterialRecyclerAdapter.TYPE_CONFIG);
        RecyclerView.ViewHolder holder = config.createViewHolder(parent, 0);
        config.bindViewHolder((ConfigMaterialRecyclerAdapter.ViewHolder) holder, 0);
        assertEquals(Collections.singletonList("Date on"), texts(holder.itemView));
        assertEquals(R.drawable.ic_show_hours_12, logo(holder.itemView));
        config.bindViewHolder((ConfigMaterialRecyclerAdapter.ViewHolder) holder, 1);
        assertEquals(Collections.singletonList("Date off"), texts(holder.itemView));
        assertEquals(R.drawable.ic_show_hours_24, logo(holder.itemView));

        // choicer rows: no logo hides the circle, a logo shows it again on the reused row
        Property noLogo = new Property();
        noLogo.setTitle("Plain");
        ConfigMaterialRecyclerAdapter choicer = new ConfigMaterialRecyclerAdapter(Arrays.asList(noLogo, on), ConfigMaterialRecyclerAdapter.TYPE_CHOICER);
        holder = choicer.createViewHolder(parent, 0);
        CircledImageView circle = (CircledImageView) holder.itemView.findViewById(R.id.circle_CircledImageView_MaterialConfig);
        choicer.bindViewHolder((ConfigMaterialRecyclerAdapter.ViewHolder) holder, 0);
        assertEquals(View.INVISIBLE, circle.getVisibility());
        assertEquals(Collections.singletonList("Plain"), texts(holder.itemView));
        choicer.bindViewHolder((ConfigMaterialRecyclerAdapter.ViewHolder) holder, 1);
        assertEquals(View.VISIBLE, circle.getVisibility());
    }

    @Test
    public void rowsScaleDownAwayFromTheCentreToHalf() {
        WearableRecyclerView parent = new WearableRecyclerView(app);
        // A 400 px tall parent has its centre at 200, and each row is 100 px tall, so a row at top
        // 150 is centred.
        parent.layout(0, 0, 400, 400);
        View row = LayoutInflater.from(app).inflate(R.layout.list_item_material_config, new FrameLayout(app), false);
        View circle = row.findViewById(R.id.circle_CircledImageView_MaterialConfig);
        View logo = row.findViewById(R.id.logo_ImageView_MaterialConfig);
        SettingsOffsettingHelper helper = new SettingsOffsettingHelper();
        // The expected scales fit 1 minus the row centre's distance from the parent centre over
        // 400, never below 0.5. Top 0 is 150 away, giving 1 − 150/400 = 0.625. Top 250 is 100
        // away, giving 0.75. Top 1000 is 900 away and gives 0.5.
        int[] tops = {150, 0, 250, 1000};
        float[] scales = {1f, 0.625f, 0.75f, 0.5f};
        for (int i = 0; i < tops.length; i++) {
            row.layout(0, tops[i], 400, tops[i] + 100);
            helper.updateChild(row, parent);
            // Circle and logo must be scaled alike on both axes.
            assertEquals("row at " + tops[i], scales[i], circle.getScaleX(), 1e-4);
            assertEquals(scales[i], circle.getScaleY(), 1e-4);
            assertEquals(scales[i], logo.getScaleX(), 1e-4);
            assertEquals(scales[i], logo.getScaleY(), 1e-4);
        }
    }
}
