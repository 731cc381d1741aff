/*
 * Shows a preview of one watch face. It looks the face up in a Firebase database by the class name
 * of the watch face component, then builds a preview View from a dex file and puts it in the
 * container. The dex file is read from the cache directory, or downloaded through a Firebase
 * Storage URL and a ViewLoader. Settings arriving as a DataMap on the face's
 * "<package>.CONFIG_BRIDGE" broadcast are pushed into the preview and the settings list, while
 * edits made in the list or the preview go to DataLayerListenerService as intents. When a preview
 * image path is given and no saved state is being restored, the shared-element enter transition
 * waits for that image, and the database lookup starts only when the transition ends.
 */
package com.dalvevan.watchcore.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.transition.Transition;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.BounceInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalvevan.template.DataLayerListenerService;
import com.dalvevan.template.utils.Pref;
import com.dalvevan.watchcore.R;
import com.dalvevan.watchcore.global.AppMain;
import com.dalvevan.watchcore.loaders.ViewLoader;
import com.dalvevan.watchcore.model.WatchFace;
import com.dalvevan.watchcore.model.WatchSetting;
import com.dalvevan.watchcore.ui.TransitionListenerAdapter;
import com.dalvevan.watchcore.ui.adapters.SettingsListAdapter;
import com.dalvevan.watchcore.ui.view.BaseWatchFacePreview;
import com.dalvevan.watchcore.utils.EventTrackingHelper;
import com.dalvevan.watchcore.utils.FirebaseImageLoader;
import com.dalvevan.watchcore.utils.FirebaseUtils;
import com.dalvevan.watchcore.utils.PreferencesManager;
import com.dalvevan.watchcore.utils.SettingsChangeListener;
import com.dalvevan.watchcore.utils.Utils;
import com.dalvevan.watchcore.utils.WatchFaceSettingsListener;
import com.dalvevan.watchcore.voting.RatingDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.wearable.DataMap;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.StorageReference;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements LoaderCallbacks<View> so the loader manager hands the downloaded preview View to
 * onLoadFinished, which sets it up the same way a locally cached dex does.
 */
public class PreviewActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<View> {

    /**
     * Intent extra holding a storage path for the preview image; when it is present on a fresh
     * start, the enter transition is postponed until that image has loaded into ivFakePreview.
     */
    public static final String KEY_PREVIEW_PHOTO_URL = "KEY_PREVIEW_PHOTO_URL";
    /**
     * Its presence in the saved bundle marks a recreated activity, which skips the postponed image
     * transition and looks the face up at once.
     */
    private static final String KEY_NEED_RESTORE = "KEY_NEED_RESTORE";

    /**
     * Pause in milliseconds before the interactive slider slides back off screen.
     */
    private static final int SLIDE_ANIM_DELAY = 3000;
    /**
     * Loader id; onCreateLoader builds a loader only for this id and returns null for any other.
     */
    private static final int LOADER_CLASS = 0;
    private static final int REVEAL_ANIM_DURATION = 1000;

    private static final int REQUEST_FINE_LOCATION_PERMISSION = 22222;

    /**
     * Request code for ColorPickerActivity; onActivityResult acts only on this code with
     * RESULT_OK.
     */
    private static final int REQUEST_CUSTOM_COLOR_ACTIVITY = 33333;

    private final String TAG = PreviewActivity.class.getSimpleName();

    /**
     * Null until the database lookup returns, which is why the receiver registration, the button
     * handler and the colour result all check it first.
     */
    private WatchFace mWatchFace;
    private ProgressDialog mProgressDialog;
    @BindView(R.id.ivFakePreview)
    ImageView ivFakePreview;
    /**
     * Assigned only in setUpPreviewView; while it is null, setConfig keeps retrying instead of
     * applying settings.
     */
    private BaseWatchFacePreview mWatchFacePreview;
    @BindView(R.id.rvSettings_activity_preview)
    RecyclerView mSettingsList;

    @BindView(R.id.tvTape_preview_activity)
    TextView mTape;
    @BindView(R.id.toolbar_preview_activity)
    Toolbar mToolbar;
    @BindView(R.id.btnAction_activity_preview)
    Button mActionButton;
    @BindView(R.id.btnAmbientMode_preview_activity)
    Button mAmbientMode;
    @BindView(R.id.flContainer_activity_preview)
    FrameLayout mContainer;
    @BindView(R.id.ivInteractiveIcon)
    ImageView ivInteractiveIcon;
    @BindView(R.id.ivInteractiveImage)
    ImageView ivInteractiveSlider;
    /**
     * Duration in milliseconds given to the shared-element enter transition.
     */
    private static final int TRANSITION_DURATION = 325;
    private static final int SLIDE_ANIM_LENGTH = 1000;

    /**
     * True while a dex download is under way; it keeps the connectivity poll rescheduling itself,
     * and the progress dialog's dismiss listener clears it.
     */
    private boolean mNeedInet = false;
    private boolean mIsRestoringState;

    private static final int MSG_CHECK_INET = 999;
    /**
     * A fresh handler and runnable are created for each deferred setConfig retry, so only the
     * latest pending retry is referenced here for onPause to remove.
     */
    private Handler mSetConfigHandler;
    private Runnable mSetConfigRunnable;
    /**
     * The View built from the loaded preview class, by either the loader or the local dex path;
     * setUpPreviewView casts it to BaseWatchFacePreview.
     */
    private View mResultView;
    /**
     * Settings reported by the preview; the setSettingsListValue overloads search it by key, and
     * the adapter displays it.
     */
    private List<WatchSetting> mWatchSettingsList;
    private SettingsListAdapter mSettingsListAdapter;
    private AnimatorSet mAnimatorSet;
    /**
     * True only between onStart and onStop; displayInteractiveIcon requires it, so the icon is not
     * shown for a hidden screen.
     */
    private boolean mVisible = false;
    private StorageReference mStorageReference;
    private String mPreviewImagePath;
    /**
     * Component from the wearable watch face extra; getWatchFace reads its class name, so the
     * intent is expected to carry it.
     */
    private ComponentName mComponentName;
    /**
     * City of the last weather refresh request, read by launchUpdateWeatherIntent.
     */
    private String mCity;
    /**
     * When true, the colour picker opens as soon as the preview has been set up.
     */
    private boolean mStartCamera;

    /**
     * Each overload of this method addresses the set-settings intent by the face's package name
     * and config path, then starts the data layer service. All of them require mWatchFace to be
     * loaded.
     */
    private void updateSettingsIntent(String k, int v) {
        Intent intent = DataLayerListenerService.IntentBuilder
                .getSetSettingsIntent(mWatchFace.getPackageName(), mWatchFace.getConfigPath(), k, v);
        startService(intent);
    }

    private void updateSettingsIntent(String k, String v) {
        Intent intent = DataLayerListenerService.IntentBuilder
                .getSetSettingsIntent(mWatchFace.getPackageName(), mWatchFace.getConfigPath(), k, v);
        startService(intent);
    }

    private void updateSettingsIntent(String k, boolean v) {
        Intent intent = DataLayerListenerService.IntentBuilder
                .getSetSettingsIntent(mWatchFace.getPackageName(), mWatchFace.getConfigPath(), k, v);
        startService(intent);
    }

    /**
     * The call order matters. The transition feature must be requested before super.onCreate and
     * setContentView. The layout must be bound before initUI touches views. restoreState must run
     * before initUI, which reads mIsRestoringState. The progress dialog must exist before any
     * download can show it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        fetchDataFromIntent();

        enableTransitions();

        super.onCreate(savedInstanceState);

        // Only a non-empty notification extra is sent as an analytics event.
        String previewNotification = getIntent().getStringExtra("KEY_PREVIEW_NOTIFICATION");
        sendTitleAnalyticsEvent(previewNotification);

        mStorageReference = FirebaseUtils.getStorageReference();

        setLayout();
        initProgressDialog();
        restoreState(savedInstanceState);
        initUI();
        initToolbar();
        EventTrackingHelper
                .trackScreenEvent((AppMain) getApplication(), PreviewActivity.class.getSimpleName());
    }

    private void sendTitleAnalyticsEvent(String previewNotification) {
        if (previewNotification != null && !previewNotification.equals("")) {
            ((AppMain) getApplication()).trackEvent(getString(R.string.analytics_category_notification_preview),
                    getString(R.string.analytics_action_click),
                    previewNotification);
        }
    }

    /**
     * Reads the three launch extras; the camera flag defaults to false when absent.
     */
    private void fetchDataFromIntent() {
        mPreviewImagePath = getIntent().getStringExtra(KEY_PREVIEW_PHOTO_URL);
        mComponentName = getIntent().getParcelableExtra("android.support.wearable.watchface.extra.WATCH_FACE_COMPONENT");
        mStartCamera = getIntent().getBooleanExtra("EXTRA_START_CAMERA", false);
        Log.d(TAG, "fetchDataFromIntent: mStartCamera: " + mStartCamera);
    }

    private void setLayout() {
        initABTestUserValue();
        String value = PreferencesManager.getABTestUserValue(this);
        Log.d(TAG, "AB test user value: " + value);
        if (value.equals("AB_TEST_DESIGN")) {
            setContentView(R.layout.activity_preview_design);
        }
        else setContentView(R.layout.activity_preview_dev);
        ButterKnife.bind(this);
    }

    /**
     * Assigns the A/B group once, when none is stored, from the parity of a random int. For
     * example, 4 % 2 == 0 gives the design group, while -3 % 2 == -1 gives the developers group,
     * because Java keeps the sign of a negative remainder.
     */
    private void initABTestUserValue() {
        String value = PreferencesManager.getABTestUserValue(this);
        if (TextUtils.isEmpty(value)) {
            Random random = new Random();
            int randomInt = random.nextInt();
            PreferencesManager.setABTestUserValue(this, randomInt % 2 == 0 ? "AB_TEST_DESIGN" : "AB_TEST_DEVELOPERS");

        }
    }

    /**
     * Content transitions are requested only on Lollipop and above, and a window feature must be
     * requested before content is set.
     */
    private void enableTransitions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        mVisible = true;
    }

    /**
     * Registers the receiver again after onPause removed it, but only once the face is known; the
     * flag prevents registering twice.
     */
    @Override protected void onResume() {
        super.onResume();
        //register listeners
        if (mWatchFace != null && !mSettingsReceiverRegistered) {
            registerSettingsReceiver(mWatchFace);
        }
    }

    /**
     * Stops settings broadcasts, the connectivity poll and any pending setConfig retry, so none of
     * them run while the activity is paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        unregisterSettingsReceiver();
        mCheckInetConnectionHandler.removeMessages(MSG_CHECK_INET);

        if (mSetConfigHandler != null) {
            mSetConfigHandler.removeCallbacks(mSetConfigRunnable);
        }
    }

    @Override protected void onStop() {
        mVisible = false;
        super.onStop();
    }

    /**
     * Marks the bundle so that a recreated activity takes the direct lookup path in
     * doTransitionOrWatchfaceSetup.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.d(TAG, "onSaveInstanceState: ");
        outState.putBoolean(KEY_NEED_RESTORE, true);
        super.onSaveInstanceState(outState);
    }

    @SuppressWarnings("ConstantConditions")
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(KEY_NEED_RESTORE)) {
                mIsRestoringState = true;
            }
        }
    }

    /**
     * The icon shows the shape you would switch to: when circle icons are on, the square icon
     * appears, and the reverse.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = new MenuInflater(this);
        menuInflater.inflate(R.menu.menu_layout, menu);

        MenuItem changeWatchItem = menu.findItem(R.id.action_change_watch);
        changeWatchItem.setIcon(PreferencesManager.getShowCircleIcons(this)
                ? R.drawable.ic_watch_square
                : R.drawable.ic_watch_circle);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Home goes through onBackPressed so the back transition logic applies; the change-watch item
     * toggles the shape and is then passed to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_change_watch:
                changeWatchFaceIconShape(item);
                // falls through to the default handling
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    // Changes watchface icon shape(square/circle) for app icon on top left and on background of the screen
    private void changeWatchFaceIconShape(MenuItem item) {
        // Flips the stored shape preference, then applies the new shape to the preview, the menu
        // icon and the placeholder image in that order.
        boolean watchIconCircle = !PreferencesManager.getShowCircleIcons(this);
        PreferencesManager.setShowCircleIcons(this, watchIconCircle);
        if (mWatchFacePreview != null) {
            mWatchFacePreview.setConfigIsRound(watchIconCircle);
        }
        
        item.setIcon(watchIconCircle
                ? R.drawable.ic_watch_square
                : R.drawable.ic_watch_circle);

        changeFakeViewShape(watchIconCircle);
    }

    /**
     * Before the face is known, this only starts a lookup; the later setWatchFace loads the icon
     * for the stored shape, and only when no preview image path was given.
     */
    private void changeFakeViewShape(final boolean watchIconCircle) {
        if (mWatchFace == null) {
            getWatchFace(mComponentName);
        } else {
            String iconPath = watchIconCircle ? mWatchFace.getIcon_circle() : mWatchFace.getIcon_square();
            StorageReference iconReference = mStorageReference.child(iconPath);
            // The icon is loaded from Storage through FirebaseImageLoader with full disk caching.
            // Both listener methods return false, so Glide still sets the drawable, and the shape
            // change is tracked only when loading succeeds.
            Glide.with(this).using(new FirebaseImageLoader()).load(iconReference)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .listener(new RequestListener<StorageReference, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, StorageReference model, Target<GlideDrawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override public boolean onResourceReady(GlideDrawable resource, StorageReference model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            EventTrackingHelper.trackIconShapeChangeEvent((AppMain)getApplication(), watchIconCircle);
                            return false;
                        }
                    })
                    .into(ivFakePreview);
        }
    }

    private void initUI() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The transition name must match the one on the launching screen's view for the
            // shared-element animation to pair them.
            ivFakePreview.setTransitionName(getString(R.string.preview_transition));
        }

        initSharedElementTransListener();

        doTransitionOrWatchfaceSetup();

        mActionButton.setOnClickListener(mButtonOnClickListener);
        // Toggles ambient mode on the preview and mirrors the new state in the button's selected
        // state; the button does nothing before a preview exists.
        mAmbientMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWatchFacePreview != null) {
                    Log.d(TAG, "onAmbientModeChange isAmbient: " + mWatchFacePreview.isInAmbientMode());
                    mWatchFacePreview.setInAmbientMode(!mWatchFacePreview.isInAmbientMode());
                    mAmbientMode.setSelected(mWatchFacePreview.isInAmbientMode());
                }
            }
        });
        mSettingsList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        mSettingsList.setItemAnimator(animator);
    }

    private void initToolbar() {
        setSupportActionBar(mToolbar);
        // setSupportActionBar has just installed the toolbar, so getSupportActionBar returns it
        // here.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * There are two start paths. On a fresh start with an image path, the lookup waits for the
     * transition's end listener. Otherwise, with no image or on recreation, the lookup starts
     * immediately.
     */
    private void doTransitionOrWatchfaceSetup() {
        if (!TextUtils.isEmpty(mPreviewImagePath) && !mIsRestoringState) {
            Log.d(TAG, "doTransitionOrWatchfaceSetup: supportPostponeEnterTransition");
            loadImageForTransition();
        } else {
            getWatchFace(mComponentName);
        }
    }

    /**
     * Postpones the enter transition so the shared element has its image before it animates. Both
     * outcomes resume the transition, or the screen would stay postponed. A failure resumes at
     * once, while a success waits for the next pre-draw so the image is laid out first.
     */
    private void loadImageForTransition() {
        ActivityCompat.postponeEnterTransition(PreviewActivity.this);

        StorageReference iconReference = mStorageReference.child(mPreviewImagePath);
        Glide.with(this).using(new FirebaseImageLoader())
                .load(iconReference)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontTransform()
                .listener(new RequestListener<StorageReference, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, StorageReference model, Target<GlideDrawable> target, boolean isFirstResource) {
                        supportStartPostponedEnterTransition();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, StorageReference model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        Log.d(TAG, "onResourceReady: supportStartPostponedEnterTransition");
                        scheduleStartPostponedTransition(ivFakePreview);
                        return false;
                    }
                })
                .into(ivFakePreview);
    }

    /**
     * Sets the shared-element enter duration and attaches the listener whose transition end
     * triggers the face lookup.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initSharedElementTransListener() {
        Transition sharedElementEnterTransition = getWindow().getSharedElementEnterTransition();
        sharedElementEnterTransition.setDuration(TRANSITION_DURATION);
        sharedElementEnterTransition.addListener(mTransitionListenerAdapter);
    }

    /**
     * Only the transition end does work: it starts getWatchFace, so on the image path the network
     * lookup never competes with the animation.
     */
    private TransitionListenerAdapter mTransitionListenerAdapter = new TransitionListenerAdapter() {
        @Override
        public void onTransitionStart(Transition transition) {
            super.onTransitionStart(transition);
            Log.d(TAG, "onTransitionStart: ");
        }

        @Override
        public void onTransitionEnd(Transition transition) {
            super.onTransitionEnd(transition);
            Log.d(TAG, "onTransitionEnd: ");
            getWatchFace(mComponentName);
        }
    };

    /**
     * Decodes the DataMap carried as bytes under "KEY_RESULT" and applies it; broadcasts without
     * that extra are ignored.
     */
    private BroadcastReceiver mSettingsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive intent: " + intent);
            byte[] byteDataMap = intent.getByteArrayExtra("KEY_RESULT");
            if (byteDataMap != null) {
                final DataMap config = DataMap.fromByteArray(byteDataMap);
                setConfig(config);
            }
        }
    };
    
    /**
     * The button's text decides what happens. If it equals the rate label, which setWatchFace sets
     * when the face is installed, a rating dialog opens. Otherwise the Utils open call gets the
     * package and 2 for the design group or 3 for the developers group. The comparison ignores
     * case because the label was uppercased.
     */
    private View.OnClickListener mButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mWatchFace != null) {
                String buttonText = ((Button) v).getText().toString();
                EventTrackingHelper.trackButtonClickEvent((AppMain) getApplication(), buttonText,
                        mWatchFace.getPackageName());
                if (buttonText.equalsIgnoreCase(getString(R.string.button_rate))) {
                    RatingDialog ratingDialog = RatingDialog.newInstance(mWatchFace.getName(),
                            mWatchFace.getPackageName());
                    ratingDialog.show(getSupportFragmentManager(), "ratingDialog");
                } else {
                    String value = PreferencesManager.getABTestUserValue(PreviewActivity.this);
                    if (value.equals("AB_TEST_DESIGN")) {
                        Utils.openInGooglePlayMain(PreviewActivity.this, mWatchFace.getPackageName(), 2);
                    }
                    if (value.equals("AB_TEST_DEVELOPERS")) {
                        Utils.openInGooglePlayMain(PreviewActivity.this, mWatchFace.getPackageName(), 3);
                    }
                }
            }
        }
    };

    /**
     * Once the preview's resources are ready, the placeholder image is hidden. The interactive
     * icon appears only when the hint-dialog flag is off, the face is interactive and the activity
     * is visible. A non-empty face message is shown as a long toast.
     */
    private BaseWatchFacePreview.ResourceDownloadListener mResourceDownloadListener = new BaseWatchFacePreview.ResourceDownloadListener() {
        @Override
        public void onResourceDownloadFinished() {
            ivFakePreview.setVisibility(View.GONE);
            if (!shouldShowInteractiveDialog() && displayInteractiveIcon()) {
                ivInteractiveIcon.setVisibility(View.VISIBLE);
            }
            String message = mWatchFace.getMessage();
            if (TextUtils.isEmpty(message)) {
                Log.d(TAG, "onResourceDownloadFinished: message empty");
            } else {
                Toast.makeText(PreviewActivity.this, message, Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Edits from the settings list are tracked, applied to the preview and sent to the watch. The
     * adapter exists only after setUpPreviewView, so the face and the preview are both set when
     * these handlers run.
     */
    private SettingsChangeListener mSettingChangeListener = new SettingsChangeListener() {
        @Override
        public void settingsChange(String k, boolean v) {
            Log.d(TAG, "settingsChange k: " + k + " v: " + v);
            EventTrackingHelper.trackSettingsChangeEvent((AppMain) getApplication(), mWatchFace.getName(), k, String.valueOf(v));
            mWatchFacePreview.updateSetting(k, v);
            updateSettingsIntent(k, v);
        }

        @Override
        public void settingsChange(String k, int v) {
            Log.d(TAG, "settingsChange k: " + k + " v: " + v);
            EventTrackingHelper.trackSettingsChangeEvent((AppMain) getApplication(), mWatchFace.getName(), k, String.valueOf(v));
            mWatchFacePreview.updateSetting(k, v);
            updateSettingsIntent(k, v);
        }

        @Override
        public void settingsChange(String k, String v) {
            Log.d(TAG, "settingsChange k: " + k + " v: " + v);
            EventTrackingHelper.trackSettingsChangeEvent((AppMain) getApplication(), mWatchFace.getName(), k, v);
            mWatchFacePreview.updateSetting(k, v);
            updateSettingsIntent(k, v);
            if ("KEY_WEATHER_TYPE".equals(k)) {
                mWatchFacePreview.updateSetting("KEY_WEATHER_TYPE", v);
            }
        }
    };

    /**
     * Changes that start in the preview itself are only forwarded to the watch; the preview
     * already has them, and the list is not updated.
     */
    private WatchFaceSettingsListener mWatchFaceSettingsListener = new WatchFaceSettingsListener() {
        @Override
        public void updateSettings(String k, int v) {
            Log.d(TAG, "updateSettings: key: " + k + " value: " + v);
            updateSettingsIntent(k, v);
        }

        @Override
        public void updateSettings(String k, boolean v) {
            Log.d(TAG, "updateSettings: key: " + k + " value: " + v);
            updateSettingsIntent(k, v);
        }

        @Override
        public void updateSettings(String k, String v) {
            Log.d(TAG, "updateSettings: key: " + k + " value: " + v);
            updateSettingsIntent(k, v);
        }
    };

    /**
     * Connectivity poll: each message finishes the activity when there is no active network, then
     * reposts itself after 100 ms for as long as mNeedInet stays true.
     */
    private final Handler mCheckInetConnectionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CHECK_INET:
                    if (!isNetworkConnected()) finish();
                    if (mNeedInet) {
                        sendEmptyMessageDelayed(MSG_CHECK_INET, 100);
                    }
                    break;
            }
        }
    };

    /**
     * With a preview present, each key is applied to both the preview and the list, and the
     * adapter is refreshed once after the loop. Without a preview, the same map is retried every
     * 100 ms until the preview exists or onPause removes the pending retry. A null map is ignored.
     */
    private void setConfig(final DataMap config) {
        Log.d(TAG, "setConfig: " + config);
        if (config != null) {
            if (mWatchFacePreview != null) {
                for (String key: config.keySet()) {
                    int intValue = config.getInt(key, -1);
                    boolean booleanValue = config.getBoolean(key, false);
                    String stringValue = config.getString(key, "");
                    Log.d(TAG, "setConfig: key: " + key + " " + stringValue);
                    // the value's own type decides, so an int of -1 (opaque white) and an empty string keep theirs
                    if( config.get(key) instanceof Integer ) {
                        mWatchFacePreview.updateSetting(key, intValue);
                        setSettingsListValue(key, intValue);
                    } else if(config.get(key) instanceof String) {
                        Log.d(TAG, "setConfig: STRING");
                        // Runs once for each String-valued key in the map, and each run reads the
                        // same weather and colour keys from the whole map.
                        setCityOrCustomColorIfPresent(config);
                        mWatchFacePreview.updateSetting(key, stringValue);
                        setSettingsListValue(key, stringValue);
                    } else {
                        mWatchFacePreview.updateSetting(key, booleanValue);
                        setSettingsListValue(key, booleanValue);
                    }
                }
                if (mSettingsListAdapter != null) mSettingsListAdapter.notifyDataSetChanged();
            } else {
                mSetConfigHandler = new Handler();
                mSetConfigRunnable = new Runnable() {
                    @Override
                    public void run() {
                        setConfig(config);
                    }
                };
                mSetConfigHandler.postDelayed(mSetConfigRunnable, 100);
            }
        }
    }

    /**
     * The weather value is parsed as JSON, skipping empty strings. An "error" field is only
     * logged; otherwise "city" is stored with Pref.setCity. A missing "city" or malformed JSON
     * throws JSONException, which is printed and ignored. A custom colour string is stored only
     * when it is not empty.
     */
    private void setCityOrCustomColorIfPresent(DataMap config) {
        if (config.containsKey("KEY_WEATHER_TYPE")) {
            String weatherModel = config.getString("KEY_WEATHER_TYPE");
            Log.d(TAG, "setCityIfPresent: weatherModel: " + weatherModel);
            if (!weatherModel.equals("")) {
                try {
                    JSONObject weatherJson = new JSONObject(weatherModel);
                    if (weatherJson.has("error")) {
                        String error = weatherJson.getString("error");
                        Log.d(TAG, "setCityIfPresent: " + error);
                    } else {
                        String city = weatherJson.getString("city");
                        Pref.setCity(this, city);
                        Log.d(TAG, "setCityIfPresent: city: " + city);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        if (config.containsKey("KEY_CUSTOM_COLOR")) {
            Log.d(TAG, "setCustomColor: ");
            String customColor = config.getString("KEY_CUSTOM_COLOR");
            if (!TextUtils.isEmpty(customColor)) {
                Pref.setCustomColor(this, customColor);
                Log.d(TAG, "setCustomColor add");
            }
        }
    }

    /**
     * Only the first setting with the matching key changes, and unknown keys are ignored. A
     * setting with sub-options stores the int as its selected sub in text form, so 3 becomes "3";
     * any other setting stores the int value.
     */
    private void setSettingsListValue(String k, int v) {
        for (WatchSetting watchSetting: mWatchSettingsList) {
            if (watchSetting.getKey().equals(k)) {
                if (watchSetting.getSub() != null ) {
                    watchSetting.setSelectedSub(String.valueOf(v));
                } else {
                    watchSetting.setIntValue(v);
                }
                break;
            }
        }
    }

    private void setSettingsListValue(String k, boolean v) {
        for (WatchSetting watchSetting: mWatchSettingsList) {
            if (watchSetting.getKey().equals(k)) {
                watchSetting.setValue(v);
                break;
            }
        }
    }

    private void setSettingsListValue(String k, String v) {
        for (WatchSetting watchSetting: mWatchSettingsList) {
            if (watchSetting.getKey().equals(k)) {
                watchSetting.setValue(v);
                break;
            }
        }
    }

    /**
     * A single-value query for "watches" children whose "className" equals the component's class
     * name. setWatchFace runs for each matching child, so with duplicate records mWatchFace ends
     * as the last one. The installed flag is computed from the local package manager, and no setup
     * happens while the activity is finishing.
     */
    private void getWatchFace(ComponentName componentName) {
        Query query = FirebaseUtils.getDatabaseReference().child("watches").orderByChild(
                "className").equalTo(componentName.getClassName());
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(final DataSnapshot dataSnapshot) {
                if (dataSnapshot != null) {
                    Log.d(TAG, "onDataChange: " + dataSnapshot);
                    for (DataSnapshot postSnapshot: dataSnapshot.getChildren()) {
                        mWatchFace = postSnapshot.getValue(WatchFace.class);
                        mWatchFace.setIsInstalled(Utils.isInstalled(getPackageManager(), mWatchFace.getPackageName()));
                        if (!isFinishing()) {
                            setWatchFace();
                        }
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.d(TAG, "getWatchFace canceled ");
            }
        });
    }

    /**
     * When the face is installed, the button shows the uppercased rate label. Otherwise it shows
     * the price with a "$" prefix, or the uppercased get label when the price is 0. The tape view
     * is visible only for faces that are not installed.
     */
    public void setWatchFace() {
        EventTrackingHelper.trackSetWFEvent((AppMain)getApplication(), mWatchFace.getPackageName());
        String price = "$" + mWatchFace.getPrice();
        if (mWatchFace.getPrice() == 0) {
            price = getString(R.string.button_get).toUpperCase();
        }
        mActionButton.setText(mWatchFace.isInstalled() ? getString(R.string.button_rate).toUpperCase() : price);
        mTape.setVisibility(mWatchFace.isInstalled() ? View.GONE : View.VISIBLE);

        getSupportActionBar().setTitle(mWatchFace.getName().toUpperCase());

        // An icon is loaded here only when no transition image was given; otherwise ivFakePreview
        // already shows that image.
        if (TextUtils.isEmpty(mPreviewImagePath)) {
            final boolean isCircle = PreferencesManager.getShowCircleIcons(this);
            String iconPath = isCircle ? mWatchFace.getIcon_circle() : mWatchFace.getIcon_square();
            StorageReference iconReference = mStorageReference.child(iconPath);
            Glide.with(this).using(new FirebaseImageLoader()).load(iconReference)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .dontTransform()
                    .into(ivFakePreview);
        }

        // The receiver is registered before the fetch request starts, so a reply broadcast on the
        // bridge action is not missed. The preview download follows.
        registerSettingsReceiver(mWatchFace);
        getWatchFacePreviewSettings();

        getPreview();
    }

    /**
     * Asks the data layer service for the face's current settings, addressed by package name and
     * config path.
     */
    private void getWatchFacePreviewSettings() {
        Intent intent = DataLayerListenerService.IntentBuilder.getFetchSettingsIntent(mWatchFace.getPackageName(), mWatchFace.getConfigPath());
        startService(intent);
    }

    /**
     * Tracks registration so that unregistering is skipped when nothing is registered;
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered.
     */
    private boolean mSettingsReceiverRegistered = false;
    /**
     * The action is the face's package name followed by ".CONFIG_BRIDGE", so only that face's
     * broadcasts reach setConfig.
     */
    private void registerSettingsReceiver(WatchFace watchFace) {
        IntentFilter intentFilter = new IntentFilter();
        String filterString = watchFace.getPackageName() + ".CONFIG_BRIDGE";
        Log.d(TAG, "registerSettingsReceiver: " + filterString);
        intentFilter.addAction(filterString);
        registerReceiver(mSettingsReceiver, intentFilter);
        mSettingsReceiverRegistered = true;
    }

    private void unregisterSettingsReceiver() {
        if (mSettingsReceiverRegistered) {
            unregisterReceiver(mSettingsReceiver);
            mSettingsReceiverRegistered = false;
        }
    }

    /**
     * The cache file name is the lowercased face name with spaces removed, plus ".dex", so "Night
     * Sky" becomes "nightsky.dex". The cached file is used only when the stored last-success
     * timestamp equals the face's timestamp and the file exists; otherwise it is downloaded again.
     */
    private void getPreview() {
        Log.d(TAG, "getPreview: ");
        Long lastSuccessDownload = PreferencesManager.getLastSuccessDownload(this, mWatchFace.getPackageName());
        String name = mWatchFace.getName().toLowerCase().replace(" ", "") + ".dex";
        File file = new File(getCacheDir(), name);
        if (lastSuccessDownload.equals(mWatchFace.getTimeStamp())) {
            if (file.exists()) {
                loadLocalDexFile(file);
            } else {
                Log.d(TAG, "LOCAL LOAD CLASS file do not exist");
                getDexFile(name);
            }
        } else {
            Log.d(TAG, "DOWNLOAD CLASS");
            getDexFile(name);
        }
    }

    /**
     * Optimized dex output goes to the private "dex" directory. The app's class loader is the
     * parent, so shared types such as BaseWatchFacePreview resolve to the app's own classes. The
     * loaded class needs a public constructor taking a Context. Any failure dismisses the progress
     * dialog and shows an error toast.
     */
    private void loadLocalDexFile(File file) {
        Log.d(TAG, "LOCAL LOAD CLASS");
        String dex_dir = getDir("dex", Context.MODE_PRIVATE).getAbsolutePath();
        ClassLoader parent = getClass().getClassLoader();
        DexClassLoader loader;
        try {
            loader = new DexClassLoader(file.getAbsolutePath(), dex_dir, null, parent);
            Class clazz = loader.loadClass(mWatchFace.getPreviewClassName());
            Log.d(TAG, "class : " + clazz.toString());
            Constructor<?> cons = clazz.getConstructor(Context.class);
            mResultView = (View) cons.newInstance(this);

            setUpPreviewView();
        } catch (Exception e) {
            e.printStackTrace();
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            Toast.makeText(this, getString(R.string.error_downloading), Toast.LENGTH_SHORT).show();
        }
        Log.d(TAG, "LOCAL LOAD CLASS finished");
    }

    /**
     * Shows the progress dialog and starts the connectivity poll, then resolves the stored preview
     * path to a download URL. On success the loader takes over; nothing happens while the activity
     * is finishing.
     */
    private void getDexFile(final String fileName) {
        Log.d(TAG, "getDexFile: " + isFinishing());
        if (!isFinishing()) {
            mProgressDialog.show();
            mNeedInet = true;
            mCheckInetConnectionHandler.sendEmptyMessage(MSG_CHECK_INET);

            final String dexFilePath = mWatchFace.getPreviewUrl();
            mStorageReference.child(dexFilePath).getDownloadUrl()
                    .addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri downloadUri) {
                            String dexFileURL = downloadUri.toString();
                            initClassLoader(dexFileURL, fileName);
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Log.d(TAG, "onFailure: ERROR GETTING URL FOR DEX FILE: " + mWatchFace.getPreviewUrl());
                    e.printStackTrace();
                    // dismissing also ends the connection check
                    mProgressDialog.dismiss();
                    Toast.makeText(PreviewActivity.this, getString(R.string.error_downloading), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * The bundle keys are read by ViewLoader. initLoader reuses an existing loader with the same
     * id and ignores the new arguments, and forceLoad makes that loader run now.
     */
    private void initClassLoader(String dexFileURL, String fileName) {
        Bundle b = new Bundle();
        b.putString("KEY_URL", dexFileURL);
        b.putString("KEY_CLASS_NAME", mWatchFace.getPreviewClassName());
        b.putString("KEY_FILE_NAME", fileName);
        getLoaderManager().initLoader(LOADER_CLASS, b, this);
        Loader<View> loader = getLoaderManager().getLoader(LOADER_CLASS);
        loader.forceLoad();
    }

    /**
     * The result must be a BaseWatchFacePreview. The preview is wired to this activity's
     * listeners, the shape preference and the progress dialog before its resource download starts.
     * Any earlier preview is removed so the container holds only one. The settings list is then
     * built from the new preview, and the colour picker opens when the camera flag was set.
     */
    public void setUpPreviewView() {
        Log.d(TAG, "setUpPreviewView: ");
        mWatchFacePreview = (BaseWatchFacePreview) mResultView;
        mWatchFacePreview.setWatchFace(mWatchFace);
        mWatchFacePreview.setOnResourceDownloadFinishedListener(mResourceDownloadListener);
        mWatchFacePreview.setSettingsListener(mWatchFaceSettingsListener);
        mWatchFacePreview.setConfigIsRound(PreferencesManager.getShowCircleIcons(this));
        mWatchFacePreview.setProgressDialog(mProgressDialog);
        mWatchFacePreview.startResourcesDownload();

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        mWatchFacePreview.setLayoutParams(params);

        if (mContainer.getChildCount() > 0) mContainer.removeAllViews();
        mContainer.addView(mWatchFacePreview);

        setWatchFacePreviewSettings();
        if (mStartCamera) {
            startActivityForResult(new Intent(this, ColorPickerActivity.class), REQUEST_CUSTOM_COLOR_ACTIVITY);
        }
    }

    /**
     * The dialog cannot be cancelled by the user. Its dismissal always ends the connectivity poll.
     * For an interactive face it then either offers the hint dialog, when the flag is on, or shows
     * the interactive icon.
     */
    private void initProgressDialog() {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setTitle(getString(R.string.progress_dialog_loading));
        mProgressDialog.setMessage(getString(R.string.progress_dialog_wait_for_downloading));
        mProgressDialog.setCancelable(false);
        mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                mNeedInet = false;
                mCheckInetConnectionHandler.removeMessages(MSG_CHECK_INET);
                if (mWatchFace != null && mWatchFace.isInteractive()) {
                    if (shouldShowInteractiveDialog()) {
                        showInteractiveDialogOnce(mWatchFace.getClassName());
                    } else {
                        if (mWatchFace.isInteractive()) {
                            ivInteractiveIcon.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
    }

    private boolean shouldShowInteractiveDialog() {
        return PreferencesManager.getShowInteractiveDialog(this);
    }

    /**
     * The settings list is shown only when the preview reports at least one setting; otherwise it
     * is hidden. A weather refresh is sent only with an active network, and the custom colour
     * action opens the picker.
     */
    private void setWatchFacePreviewSettings() {
        mWatchSettingsList = mWatchFacePreview.getSettings();
        if (mWatchSettingsList.size() != 0) {
            mSettingsListAdapter = new SettingsListAdapter(this, mWatchSettingsList, mSettingChangeListener);
            mSettingsListAdapter.setOnClickListener(new SettingsListAdapter.OnClickListener() {
                @Override
                public void onClickUpdateWeather(String city) {
                    Log.d(TAG, "onClickUpdateWeather: ");
                    if (isNetworkConnected()) {
                        getNewWeatherData(city);
                    } else {
                        Toast.makeText(PreviewActivity.this, "Check Network State", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onClickCustomColor() {
                    startActivityForResult(new Intent(PreviewActivity.this, ColorPickerActivity.class), REQUEST_CUSTOM_COLOR_ACTIVITY);
                }
            });
            mSettingsList.setAdapter(mSettingsListAdapter);
        } else {
            mSettingsList.setVisibility(View.GONE);
        }
    }

    private void getNewWeatherData(String city) {
        mCity = city;
        Log.d(TAG, "getNewEatherData: launchUpdateWeatherIntent");
        launchUpdateWeatherIntent();
    }

    /**
     * Asks the data layer service to refresh the weather for mCity, addressed by the face's
     * package name and config path.
     */
    private void launchUpdateWeatherIntent() {
        Intent intent = DataLayerListenerService.IntentBuilder.getUpdateWeatherIntent(mWatchFace.getPackageName(), mWatchFace.getConfigPath(), mCity);
        startService(intent);
    }

    /**
     * PreferencesManager decides, per face class name, whether the hint is shown. Pressing "Got
     * it" turns off the global hint flag and plays the interactive animation.
     */
    private void showInteractiveDialogOnce(String className) {
        boolean showDialog = PreferencesManager.showInteractiveDialog(this, className);
        Log.d(TAG, "showInteractiveDialogOnce: showDialog: " + showDialog);
        if (showDialog) {
            new AlertDialog
                    .Builder(this)
                    .setMessage(R.string.interactive_dialog_message)
                    .setPositiveButton(R.string.dialog_button_got_it, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            PreferencesManager.disableShowInteractiveDialog(PreviewActivity.this);
                            playInteractiveAnim();
                        }
                    })
                    .create()
                    .show();
        }
    }

    /**
     * All three conditions must hold: the hint flag is off, the face is interactive and the
     * activity is visible.
     */
    private boolean displayInteractiveIcon() {
        return !PreferencesManager.getShowInteractiveDialog(this)
                && mWatchFace.isInteractive() && mVisible;
    }

    /**
     * When isSharedViewAvailable returns true, the activity simply finishes. Otherwise the
     * placeholder is made visible again so the reverse shared-element transition has an image to
     * animate.
     */
    @Override
    public void onBackPressed() {
        boolean isWatchListFragmentDestroyed = PreferencesManager.isSharedViewAvailable(getApplicationContext());
        if (isWatchListFragmentDestroyed) {
            finish();
        } else {
            ivFakePreview.setVisibility(View.VISIBLE);
            supportFinishAfterTransition();
        }
    }

    /**
     * Builds a ViewLoader from the download bundle and gives it the progress dialog; any other id
     * yields null.
     */
    @Override
    @SuppressWarnings("ConstantConditions")
    public Loader<View> onCreateLoader(int id, Bundle args) {
        Loader<View> loader = null;
        if (id == LOADER_CLASS) {
            loader = new ViewLoader(this, args, mProgressDialog);
            Log.d(TAG, "onCreateLoader: " + loader.hashCode());
        }
        return loader;
    }

    /**
     * The loaded View goes through the same setUpPreviewView path as a locally cached dex.
     */
    @Override
    public void onLoadFinished(Loader<View> loader, View result) {
        Log.d(TAG, "onLoadFinished for loader " + loader.hashCode() + ", result = " + result);
        mResultView = result;
        setUpPreviewView();
    }

    @Override
    public void onLoaderReset(Loader<View> loader) {
        Log.d(TAG, "onLoaderReset for loader " + loader.hashCode());
    }

    /**
     * Any active network counts; its connection state is not checked.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }

    /**
     * Only RESULT_OK from the colour picker is handled. The colour defaults to 0 when the extra is
     * missing, and it is added to the stored custom colours before the full stored list is sent
     * under "KEY_CUSTOM_COLOR".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode){
                case REQUEST_CUSTOM_COLOR_ACTIVITY:
                    int newColor = data.getIntExtra("EXTRA_COLOR", 0);

                    Utils.addNewCustomColorToPref(this, newColor);

                    // After a restart the face and its preview may still be loading; the colour
                    // is kept with the others, and a loaded face sends them to the watch.
                    if (mWatchFacePreview != null) mWatchFacePreview.updateSetting("KEY_NEW_CUSTOM_COLOR", newColor);
                    if (mWatchFace != null) updateSettingsIntent("KEY_CUSTOM_COLOR", Pref.getCustomColors(this));

                    break;
            }
        }
    }

    /**
     * Plays the reveal, the slide-in and the slide-back one after another. When the whole set
     * ends, the animation flag is turned off and the icon flag is turned on.
     */
    private void playInteractiveAnim() {
        mAnimatorSet = new AnimatorSet();
        mAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                PreferencesManager.setShowInteractiveAnim(PreviewActivity.this, false);
                PreferencesManager.setShowInteractiveIcon(PreviewActivity.this, true);
            }
        });
        mAnimatorSet.playSequentially(getCircularRevealAnimator(),
                getSlideToAnimator(),
                getSlideBackAnimator());
        mAnimatorSet.start();
    }

    /**
     * Reveals from the icon's centre to half its larger side. A 96 by 64 icon gives a centre of
     * (48, 32) and a radius of 48, and the integer division drops a remainder, so 97 also gives
     * 48. The icon is made visible before the animator is returned, because the reveal needs a
     * visible view.
     */
    private Animator getCircularRevealAnimator() {
        int cx = ivInteractiveIcon.getMeasuredWidth() / 2;
        int cy = ivInteractiveIcon.getMeasuredHeight() / 2;
        float finalRadius = Math.max(ivInteractiveIcon.getWidth(), ivInteractiveIcon.getHeight()) / 2;

        // create the animator for this view (the start radius is zero)
        Animator anim =
                ViewAnimationUtils.createCircularReveal(ivInteractiveIcon, cx, cy, 0, finalRadius);
        anim.setDuration(REVEAL_ANIM_DURATION);
        anim.setInterpolator(new BounceInterpolator());
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                ivInteractiveSlider.setVisibility(View.VISIBLE);
                ivInteractiveSlider.bringToFront();
                ivInteractiveIcon.bringToFront();
            }
        });
        ivInteractiveIcon.setVisibility(View.VISIBLE);

        return anim;
    }

    /**
     * Moves the slider from one window width off the left edge to its resting position,
     * overshooting with a tension of 1.5.
     */
    private ObjectAnimator getSlideToAnimator() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(ivInteractiveSlider, "translationX", -getWindowWidth(), 0);
        animator.setDuration(SLIDE_ANIM_LENGTH);
        animator.setInterpolator(new OvershootInterpolator(1.5f));

        return animator;
    }

    /**
     * Moves the slider back off the left edge after the 3000 ms delay, using the default duration.
     */
    private ObjectAnimator getSlideBackAnimator() {
        ObjectAnimator backAnim = ObjectAnimator.ofFloat(ivInteractiveSlider, "translationX", 0, -getWindowWidth());
        backAnim.setStartDelay(SLIDE_ANIM_DELAY);

        return backAnim;
    }

    /**
     * The window width in pixels, taken from the default display's metrics, sets how far the
     * slider travels.
     */
    private int getWindowWidth() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.widthPixels;
    }


    /**
     * The listener removes itself so it fires only once, on the first pre-draw after the image is
     * set. It then starts the postponed transition and returns true so that frame is drawn.
     */
    private void scheduleStartPostponedTransition(final View sharedElement) {
        sharedElement.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        Log.d(TAG, "onPreDraw: ");
                        sharedElement.getViewTreeObserver().removeOnPreDrawListener(this);
                        ActivityCompat.startPostponedEnterTransition(PreviewActivity.this);
                        Log.d(TAG, "onPreDraw: startPostponedEnterTransition");
                        return true;
                    }
                });
    }

}
