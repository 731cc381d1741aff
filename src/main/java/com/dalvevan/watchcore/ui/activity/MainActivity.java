/*
 * Runs the main screen: a drawer, a tab pager of category fragments, a rotating banner pager and
 * one-off dialogs driven by stored counters and timestamps. onCreate builds the views, then
 * creates MainPresenterImpl, which delivers results back through the MainView callbacks
 * onCategoriesLoaded, onBannersLoaded and onJSONMessageLoaded. Those callbacks fill adapters
 * lazily and consume shared state: a pending category name, the current JSONMessage and the slider
 * handler. onResume and onPause pair presenter resume/pause, Google API connect/disconnect and
 * slider start/stop. Sign-in state comes from FirebaseAuth and decides the drawer's last item, the
 * header text, the sign-up reminder and the logout path.
 */
package com.dalvevan.watchcore.ui.activity;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalvevan.watchcore.R;
import com.dalvevan.watchcore.global.AppMain;
import com.dalvevan.watchcore.model.Banner;
import com.dalvevan.watchcore.model.JSONMessage;
import com.dalvevan.watchcore.model.WatchFace;
import com.dalvevan.watchcore.mvpview.MainView;
import com.dalvevan.watchcore.presenter.MainPresenter;
import com.dalvevan.watchcore.presenter.MainPresenterImpl;
import com.dalvevan.watchcore.ui.adapters.FragmentListAdapter;
import com.dalvevan.watchcore.ui.adapters.PlaceSlidesFragmentAdapter;
import com.dalvevan.watchcore.ui.fragment.WatchListFragment;
import com.dalvevan.watchcore.utils.EventTrackingHelper;
import com.dalvevan.watchcore.utils.FirebaseImageLoader;
import com.dalvevan.watchcore.utils.FirebaseUtils;
import com.dalvevan.watchcore.utils.PreferencesManager;
import com.dalvevan.watchcore.utils.Utils;
import com.dalvevan.watchcore.voting.Voting;
import com.bumptech.glide.Glide;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.StorageReference;

import java.util.List;

/**
 * Implements MainView so the presenter can push loaded data into the pagers and dialogs; most UI
 * actions check categoriesLoaded() first because mFragmentAdapter only exists after the first
 * onCategoriesLoaded call.
 */
public class MainActivity extends BaseActivity implements MainView {

    /**
     * Intent extra key whose value names a category tab to open on launch; fetchIntent reads it.
     */
    public static final String EXTRA_TAB_NAME = "EXTRA_TAB_NAME";
    private static final String URL_COMMUNITY = "https://community.example/";
    /**
     * The reminder shows only once the stored launch counter is strictly greater than this, so at
     * 13.
     */
    private static final int SIGNUP_REMINDER_AT = 12;
    private final String TAG = "MainActivity";
    /**
     * Delay in milliseconds between automatic banner advances, and also before the first one.
     */
    private static final int SLIDE_INTERVAL = 10000;
    @BindView(R.id.toolbar_activity_main)
    Toolbar mToolbar;
    @BindView(R.id.navigation)
    NavigationView mNavigationView;
    @BindView(R.id.drawer_layout)
    DrawerLayout mDrawerLayout;
    @BindView(R.id.tabs_tl_activity_main)
    TabLayout mTabLayout;
    @BindView(R.id.fragmentList_vp_activity_main)
    ViewPager mViewPager;
    @BindView(R.id.banner_pager)
    ViewPager mBannerPager;
    private ActionBarDrawerToggle mDrawerToggle;
    private FirebaseUser mFirebaseUser;
    private FragmentListAdapter mFragmentAdapter;
    private StorageReference mStorageReference;
    private AlertDialog mJSONMessageDialog;
    private ImageView ivJSONMessageIcon;
    private TextView tvJSONTitle;
    private PlaceSlidesFragmentAdapter mBannerAdapter;
    /**
     * Message currently shown; the dialog click listener and the launch helpers all read this
     * field, not a parameter.
     */
    private JSONMessage mJSONMessage;
    private View mJSONMessageView;
    private MainPresenter mMainPresenter;
    /**
     * Pending category to select; getCategoryPositionByName reads this field, and each consumer
     * clears it to null after use so it applies once.
     */
    private String mCategoryNameToSelect;
    private List<Banner> mBannerList;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Guards against posting a second slide runnable while one is already scheduled.
     */
    private boolean mIsSliderSet;
    private Handler mSlideHandler;
    private Runnable mSlideRunnable;
    private TextView tvUserEmail;
    private TextView tvUserName;

    /**
     * The order of steps matters: the window feature must be requested before super.onCreate and
     * setContentView, because features cannot be added once content exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        // Must run before initDrawerMenu and setUpNavigationViewHeader, which both read
        // mFirebaseUser.
        initFirebase();
        EventTrackingHelper.trackScreenEvent((AppMain) getApplication(), MainActivity.class.getSimpleName());
        initToolBar();
        initUI();
        // The dialog title view is inflated here so displayJSONAlertDialog can fill it later.
        initJSONMessageView();
        setCollapsedTitle();
        initDrawerMenu();
        setUpNavigationViewHeader();
        // The count is incremented on every onCreate, before shouldDisplayJSONMessage reads it
        // when a message arrives.
        updateJSONRunCount();

        // The presenter is created only after all views are bound, since its callbacks write into
        // them.
        mMainPresenter = new MainPresenterImpl(this, getPackageManager());
        // Stores a requested tab name for selectCategoryByName to consume when categories arrive.
        fetchIntent();
        checkSignupReminder();
        checkShowRating();
        initGoogleApiClient();
    }

    /**
     * Configures Google Sign-In with an ID token and email request; the client is connected in
     * onResume and disconnected in onPause, and disconnectGoogleAccountFromApp needs it connected
     * to revoke access.
     */
    private void initGoogleApiClient() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                        // Connection failures are only logged; revocation is then skipped because
                        // isConnected() stays false.
                        Log.d(TAG, "onConnectionFailed: ");
                    }
                } /* OnConnectionFailedListener */)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

    }

    /**
     * Shows the reminder when due and resets the counter to 0; otherwise counts launches, but only
     * for users who are not signed in with a real account. Example: a logged-out user with counter
     * 12 gets 13 stored; on the next launch 13 > 12 shows the dialog and the counter goes back to
     * 0.
     */
    private void checkSignupReminder() {
        if (shouldShowSignupReminder()) {
            showSignupReminderDialog();
            PreferencesManager.setSignupReminderCounter(this, 0);
        } else {
            if (!isUserLoggedIn()) {
                int currentSignupCounter = PreferencesManager.getSignupReminderCounter(this);
                Log.d(TAG, "checkSignupReminder: currentSignupCounter: " + currentSignupCounter);
                PreferencesManager.setSignupReminderCounter(this, ++currentSignupCounter);
            }
        }
    }

    /**
     * Signed-in, non-anonymous users never see the reminder, whatever the counter holds.
     */
    private boolean shouldShowSignupReminder() {
        boolean isStartedAppEnoughTimes = PreferencesManager.getSignupReminderCounter(this) > SIGNUP_REMINDER_AT;
        return !isUserLoggedIn() && isStartedAppEnoughTimes;
    }

    /**
     * Anonymous Firebase users count as not logged in.
     */
    private boolean isUserLoggedIn() {
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        return firebaseUser != null && !firebaseUser.isAnonymous();
    }

    private void showSignupReminderDialog() {
        AlertDialog.Builder signupReminderBuilder = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.signup_reminder_title))
                .setMessage(getString(R.string.signup_reminder_message))
                .setPositiveButton(getString(R.string.signup_reminder_positive),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Signs the current user out of FirebaseAuth; the negative button
                                // only closes the dialog.
                                FirebaseAuth.getInstance().signOut();
                            }
                        })
                .setNegativeButton(getString(R.string.signup_reminder_negative),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
        AlertDialog signupReminderDialog = signupReminderBuilder.create();
        signupReminderDialog.show();
    }

    /**
     * Reads the "watches" node once and counts how many listed watch faces have their package
     * installed. Example: three entries with two installed give a count of 2, which reaches the
     * threshold and calls Voting.tryVoting(); a read that is cancelled does nothing.
     */
    private void checkShowRating() {
        DatabaseReference watchFacesReference = FirebaseUtils.getDatabaseReference().child("watches");
        watchFacesReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                int installedWatchFaceCounter = 0;
                for (DataSnapshot watchSnapshot : dataSnapshot.getChildren()) {
                    WatchFace watchFace = watchSnapshot.getValue(WatchFace.class);
                    boolean isInstalled = Utils.isInstalled(getPackageManager(), watchFace.getPackageName());
                    if (isInstalled) {
                        installedWatchFaceCounter++;
                    }
                }

                if (installedWatchFaceCounter >= 2) {
                    Voting voting = new Voting(MainActivity.this);
                    voting.tryVoting();
                }
            }


            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Only the EXTRA_TAB_NAME extra is read; with no extras the pending name keeps its current
     * value.
     */
    private void fetchIntent() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mCategoryNameToSelect = extras.getString(EXTRA_TAB_NAME);
            Log.d(TAG, "fetchIntent: mCategoryNameToSelect: " + mCategoryNameToSelect);
        }
    }

    private void initUI() {
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each page change is tracked and saved, and selectCategoryByName restores this
                // saved tab when no category is pending.
                EventTrackingHelper.trackPageChangeEvent((AppMain) getApplication(), mFragmentAdapter, position);
                PreferencesManager.setSelectedTab(getApplicationContext(), position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Fades the banner pager out and builds the adapter only when the fade-out ends, then fades
     * back in. mBannerAdapter therefore stays null until the animation finishes, so setBanners
     * keeps taking this path until then.
     */
    private void setBannerPager() {
        Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        mBannerPager.startAnimation(fadeOut);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mBannerAdapter = new PlaceSlidesFragmentAdapter(getSupportFragmentManager(), mBannerList);
                mBannerPager.setAdapter(mBannerAdapter);
                Animation fadeIn = AnimationUtils.loadAnimation(MainActivity.this, R.anim.fade_in);
                mBannerPager.startAnimation(fadeIn);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * The drawer items are made non-checkable so no item stays highlighted after selection.
     */
    private void initDrawerMenu() {
        setLastDrawerItem();

        mNavigationView.setNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        for (int i = 0; i < mNavigationView.getMenu().size(); i++) {
            mNavigationView.getMenu().getItem(i).setCheckable(false);
        }

        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar, R.string.drawer_open,
                R.string.drawer_close) {
        };
        // The toggle is registered as the drawer listener so the hamburger icon animates with the
        // drawer; onPostCreate and onConfigurationChanged keep it in sync.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    /**
     * The same menu item means sign-up for anonymous users and logout otherwise; with no user the
     * item keeps its title from the menu resource.
     */
    private void setLastDrawerItem() {
        if (mFirebaseUser != null) {
            boolean isAnonym = mFirebaseUser.isAnonymous();
            mNavigationView.getMenu()
                    .findItem(R.id.drawer_item_logout)
                    .setTitle(isAnonym ? getString(R.string.drawer_item_signup) :
                              getString(R.string.drawer_item_category_logout));
        }
    }

    /**
     * Every item, including community, settings and logout, is ignored and returns false until
     * categories have loaded. Category items pass lowercase names that selectItemFromDrawerMenu
     * matches case-insensitively.
     */
    private NavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener =
            new NavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(MenuItem menuItem) {

                    EventTrackingHelper.trackMenuEvent((AppMain) getApplication(), menuItem);
                    if (categoriesLoaded()) {
                        switch (menuItem.getItemId()) {
                            case R.id.drawer_item_category_all:
                                selectItemFromDrawerMenu("all");
                                mDrawerLayout.closeDrawer(mNavigationView);
                                return true;
                            case R.id.drawer_item_category_giveaway:
                                selectItemFromDrawerMenu("giveaway");
                                mDrawerLayout.closeDrawer(mNavigationView);
                                return true;
                            case R.id.drawer_item_category_coming_soon:
                                selectItemFromDrawerMenu("coming soon");
                                mDrawerLayout.closeDrawer(mNavigationView);
                                return true;
                            case R.id.drawer_item_community:
                                startCommunity();
                                mDrawerLayout.closeDrawer(mNavigationView);
                                return true;
                            case R.id.drawer_item_settings:
                                startSettings();
                                mDrawerLayout.closeDrawer(mNavigationView);
                                return true;
                            case R.id.drawer_item_logout:
                                // Here the drawer closes before the handler runs, so any dialog or
                                // sign-out appears with the drawer already shut.
                                mDrawerLayout.closeDrawer(mNavigationView);
                                logoutItemPressed();
                                return true;

                            default:
                                return false;
                        }
                    }
                    return false;
                }
            };

    /**
     * Fills the drawer header from the Firebase user captured in initFirebase; with no user the
     * header text views keep their layout defaults.
     */
    public void setUpNavigationViewHeader() {
        View headerView = mNavigationView.getHeaderView(0);
        tvUserName = (TextView) headerView.findViewById(R.id.tvProfileName_navigation_header);
        tvUserEmail = (TextView) headerView.findViewById(R.id.tvProfileEmail_navigation_header);

        if (mFirebaseUser != null) {
            if (mFirebaseUser.isAnonymous()) {
                Log.d(TAG, "setUpNavigationViewHeader: anonym");
                tvUserName.setText("Anonymous");
                tvUserEmail.setText("");
            } else {
                String userName = mFirebaseUser.getDisplayName();
                String email = mFirebaseUser.getEmail();
                tvUserName.setText(userName);
                tvUserEmail.setText(email);
            }
        }
    }

    /**
     * The expanded title is drawn white over the collapsing toolbar, using the activity's own
     * title.
     */
    private void setCollapsedTitle() {
        CollapsingToolbarLayout collapsingToolbarLayout =
                (CollapsingToolbarLayout) findViewById(R.id.collapsingToolBarLayout);
        collapsingToolbarLayout.setTitle(getTitle());
        collapsingToolbarLayout.setExpandedTitleColor(Color.WHITE);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the drawer icon with the drawer's restored open or closed state.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        new MenuInflater(this).inflate(R.menu.menu_layout, menu);
        // set icon to opposite shape value
        menu.findItem(R.id.action_change_watch)
                .setIcon(PreferencesManager.getShowCircleIcons(this)
                         ? R.drawable.ic_watch_square : R.drawable.ic_watch_circle);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The drawer toggle gets the first chance at the click so the home button opens the drawer.
     * The shape toggle is ignored until the category adapter exists, since it pushes the change
     * into that adapter.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        switch (item.getItemId()) {
            case R.id.action_change_watch:
                if (categoriesLoaded()) {
                    onClickedChangeIconShape(item);
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Categories count as loaded once the adapter has been created, even if its lists are later
     * replaced.
     */
    private boolean categoriesLoaded() {
        return mFragmentAdapter != null;
    }

    /**
     * Flips the stored shape and shows the opposite icon. Example: stored true gives
     * isWatchIconCircle false, so the circle icon is shown and the adapter is told to use the
     * non-circle shape.
     */
    private void onClickedChangeIconShape(MenuItem item) {
        boolean isWatchIconCircle = !PreferencesManager.getShowCircleIcons(this);
        PreferencesManager.setShowCircleIcons(this, isWatchIconCircle);
        item.setIcon(isWatchIconCircle ? R.drawable.ic_watch_square : R.drawable.ic_watch_circle);
        mFragmentAdapter.changeWatchFaceIconShape(isWatchIconCircle);
        EventTrackingHelper.trackShapeChangeEvent((AppMain) getApplication(), isWatchIconCircle);
    }

    /**
     * Pairs with onPause, which disconnects the client and pauses the presenter.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mMainPresenter.onResume();
        mGoogleApiClient.connect();
    }


    private void initToolBar() {
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle(getString(R.string.title_activity_main).toUpperCase());

    }

    private void initFirebase() {
        mFirebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        mStorageReference = FirebaseUtils.getStorageReference();
    }

    /**
     * Every step is skipped if the activity is finishing, and isFinishing is checked again before
     * show. The icon is loaded with Glide from a storage path relative to mStorageReference, and
     * an empty path skips the load. The single inflated title view is attached only while
     * mJSONMessageDialog is still null, which is only the first time; later dialogs show the plain
     * setTitle text.
     */
    private void displayJSONAlertDialog() {
        if (!isFinishing()) {
            tvJSONTitle.setText(mJSONMessage.getTitle());
            String jsonMessageIconPath = mJSONMessage.getImageUrl();
            if (!TextUtils.isEmpty(jsonMessageIconPath)) {
                StorageReference jsonIconReference = mStorageReference.child(jsonMessageIconPath);
                Glide.with(getApplicationContext())
                        .using(new FirebaseImageLoader())
                        .load(jsonIconReference)
                        .into(ivJSONMessageIcon);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setTitle(mJSONMessage.getTitle())
                    .setMessage(mJSONMessage.getMessage())
                    .setNegativeButton(R.string.json_message_negative, mJSONDialogClickListener)
                    .setPositiveButton(mJSONMessage.getButtonText(), mJSONDialogClickListener);
            if (mJSONMessageDialog == null) {
                builder.setCustomTitle(mJSONMessageView);
            }
            mJSONMessageDialog = builder.create();

            // isShowing refers to the freshly created dialog, so this check mainly guards the
            // finishing state.
            if (!isFinishing() && !mJSONMessageDialog.isShowing()) {
                mJSONMessageDialog.show();
            }
        }
    }

    /**
     * Inflated once with the application context and no parent; displayJSONAlertDialog writes the
     * title and icon into these views.
     */
    private void initJSONMessageView() {
        mJSONMessageView = View.inflate(getApplicationContext(), R.layout.dialog_json_message_title, null);
        ivJSONMessageIcon = (ImageView) mJSONMessageView.findViewById(R.id.ivMessageIcon);
        tvJSONTitle = (TextView) mJSONMessageView.findViewById(R.id.tvMessageTitle);
    }

    private DialogInterface.OnClickListener mJSONDialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Log.d(TAG, which + " - which");
            // Only the positive button runs the message action, but either button records the
            // timestamp below. Because the dialog is not cancelable, a button press is the only way
            // to dismiss it.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                handleClick(mJSONMessage);
            }
            // shouldDisplayJSONMessage compares against this stored value, so a message with the
            // same updated time is not shown again.
            PreferencesManager.setLastJSONTimestamp(getApplicationContext(), mJSONMessage.getUpdated());
        }
    };

    /**
     * If categories are not loaded yet, the tab name is kept for selectCategoryByName. Otherwise,
     * each WatchListFragment whose lowercased category name equals the given tab string is
     * selected.
     */
    private void handleTypeTab(String tab) {
        if (!categoriesLoaded()) {
            // the tab is selected once the categories load
            mCategoryNameToSelect = tab;
            return;
        }
        List<Fragment> fragmentList = mFragmentAdapter.getFragments();
        for (int i = 0; i < fragmentList.size(); i++) {
            Fragment fragment = fragmentList.get(i);
            if (fragment instanceof WatchListFragment) {
                String category = ((WatchListFragment) fragment).getCategoryName().toLowerCase();
                Log.d(TAG, "handleTypeTab: " + category + " / " + tab);
                if (category.equals(tab)) {
                    mViewPager.setCurrentItem(i, true);
                }
            }
        }
    }

    /**
     * The type is matched case-insensitively, so "Tab" and "TAB" behave like "tab". Any other type
     * does nothing.
     */
    private void handleClick(JSONMessage jsonMessage) {
        Log.d(TAG, "handleClick: " + jsonMessage.getType());
        switch (jsonMessage.getType().toLowerCase()) {
            case "tab":
                handleTypeTab(jsonMessage.getTab());
                break;
            case "preview":
                launchPreviewActivityFromJSONMessage();
                break;
            case "play":
                launchPlayMarketFromJSONMessage();
                break;
            default:
                break;
        }
    }

    /**
     * Opens the message's URL with an ACTION_VIEW intent in a new task.
     */
    private void launchPlayMarketFromJSONMessage() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(mJSONMessage.getUrl()));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Opens PreviewActivity for the watch face named by the message's package and class, and
     * passes an empty preview photo URL.
     */
    private void launchPreviewActivityFromJSONMessage() {
        Intent intent = new Intent(getApplicationContext(), PreviewActivity.class);
        ComponentName componentName = new ComponentName(mJSONMessage.getPackageName(), mJSONMessage.getClassName());
        intent.putExtra("android.support.wearable.watchface.extra.WATCH_FACE_COMPONENT", componentName);
        intent.putExtra("KEY_PREVIEW_PHOTO_URL", "");
        startActivity(intent);
    }

    /**
     * Set by the first back press and cleared 1300 ms later by a posted runnable; a second press
     * within that window finishes the activity.
     */
    boolean doubleBackToExitPressedOnce = false;

    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            finish();
        } else {
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "Double tap to close app", Toast.LENGTH_SHORT).show();
            // The Handler is created on the main thread, so the reset runs on its looper.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 1300);
        }
    }

    /**
     * Puts the name into the shared field only because getCategoryPositionByName reads it from
     * there. It is cleared at the end so a later onCategoriesLoaded does not reselect it. A
     * missing name gives -1, which the bounds check skips.
     */
    private void selectItemFromDrawerMenu(String categoryNameToSelect) {
        mCategoryNameToSelect = categoryNameToSelect;
        List<String> categoryNames = mFragmentAdapter.getCategoryNames();
        Log.d(TAG, "selectItemFromDrawerMenu: " + categoryNames);
        int position = getCategoryPositionByName(categoryNames);
        Log.d(TAG, "selectItemFromDrawerMenu: " + categoryNameToSelect + " position is " + position);
        Log.d(TAG, "selectItemFromDrawerMenu: ");
        if (position >= 0 && position < mFragmentAdapter.getCount()) {
            mViewPager.setCurrentItem(position, true);
        }
        mCategoryNameToSelect = null;
    }


    private void startCommunity() {
        Intent intentView = new Intent(Intent.ACTION_VIEW);
        intentView.setData(Uri.parse(URL_COMMUNITY));
        startActivity(intentView);
    }

    private void startSettings() {
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        // Stops everything started in onResume, and also hides any message dialog and stops the
        // banner slider.
        super.onPause();
        mGoogleApiClient.disconnect();
        // Dismissing the dialog here keeps a message dialog from lingering on a paused activity;
        // it can be shown again when onJSONMessageLoaded next accepts a message.
        dismissDialogs();
        disableSliderHandler();
        mMainPresenter.onPause();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The presenter holds the view only while the window is attached; onDetachedFromWindow
        // releases it.
        mMainPresenter.onAttachView(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mMainPresenter.onDetachView();
    }

    private void dismissDialogs() {
        if (mJSONMessageDialog != null && mJSONMessageDialog.isShowing()) {
            mJSONMessageDialog.dismiss();
        }
    }

    /**
     * Anonymous users are signed out at once, while real accounts get a confirmation dialog; with
     * no user nothing happens.
     */
    private void logoutItemPressed() {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        FirebaseUser user = auth.getCurrentUser();
        if (user != null) {
            if (user.isAnonymous()) {
                FirebaseAuth.getInstance().signOut();
            } else {
                showLogoutDialog();
            }
        }
    }

    private void showLogoutDialog() {
        AlertDialog logoutDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.logout_dialog_title)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        disconnectGoogleAccountFromApp();
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .create();
        logoutDialog.show();
    }

    @Override
    public void onError(String errorMessage) {

    }

    /**
     * Revokes the Google grant and then lets the presenter remove the token and log out. The
     * callback logs the status but does not branch on it. If the client is not connected, nothing
     * happens at all.
     */
    private void disconnectGoogleAccountFromApp() {
        if (mGoogleApiClient.isConnected()) {
            Auth.GoogleSignInApi.revokeAccess(mGoogleApiClient).setResultCallback(
                    new ResultCallback<Status>() {
                        @Override
                        public void onResult(@NonNull Status status) {
                            Log.d(TAG, "onResult: " + status);
                            mMainPresenter.removeTokenAndLogout();
                        }
                    });
        }
    }

    /**
     * Stores the list first, because both setBanners and the slide runnable read mBannerList.
     */
    @Override
    public void onBannersLoaded(List<Banner> bannerList) {
        mBannerList = bannerList;
        setBanners();
        activateSlider();
    }

    /**
     * The first call creates the adapter and links the tabs to the pager; later calls swap the
     * fragments and names in place and notify the adapter. Selection runs in both cases.
     */
    @Override
    public void onCategoriesLoaded(List<String> categoryNames, List<Fragment> categoryFragments) {
        Log.d(TAG, "onCategoriesLoaded: " + (mFragmentAdapter == null));
        if (mFragmentAdapter == null) {
            mFragmentAdapter = new FragmentListAdapter(getSupportFragmentManager(), categoryFragments);
            mFragmentAdapter.setCategoryNames(categoryNames);
            mViewPager.setAdapter(mFragmentAdapter);
            mTabLayout.setupWithViewPager(mViewPager);
        } else {
            mFragmentAdapter.setFragments(categoryFragments);
            mFragmentAdapter.setCategoryNames(categoryNames);
            mFragmentAdapter.notifyDataSetChanged();
        }
        selectCategoryByName(categoryNames);
    }

    /**
     * A pending name takes priority and is cleared after one use. Without one, the tab saved by
     * onPageSelected is restored. A name that matches nothing gives -1 and leaves the current page
     * unchanged.
     */
    private void selectCategoryByName(List<String> categoryNames) {
        if (!TextUtils.isEmpty(mCategoryNameToSelect)) {
            int categoryPosition = getCategoryPositionByName(categoryNames);
            if (categoryPosition >= 0 && categoryPosition < categoryNames.size()) {
                mViewPager.setCurrentItem(categoryPosition, true);
            }
            mCategoryNameToSelect = null;
        } else {
            mViewPager.setCurrentItem(PreferencesManager.getSelectedTab(getApplicationContext()), true);
        }
    }

    /**
     * Matches names case-insensitively against the pending field, not a parameter. The loop does
     * not stop on a hit, so with duplicate names the last index wins; with no match it returns -1.
     */
    private int getCategoryPositionByName(List<String> categoryNames) {
        int categoryPosition = -1;
        for (int i = 0; i < categoryNames.size(); i++) {
            String currentCategoryName = categoryNames.get(i);
            if (currentCategoryName.toLowerCase().equals(mCategoryNameToSelect.toLowerCase())) {
                categoryPosition = i;
            }
        }
        return categoryPosition;
    }

    /**
     * The first load goes through the fade animation; later loads only replace the list and notify
     * the existing adapter.
     */
    private void setBanners() {
        if (mBannerAdapter == null) {
            setBannerPager();
        } else {
            mBannerAdapter.setBannerList(mBannerList);
            mBannerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Schedules a runnable that advances the banner pager every SLIDE_INTERVAL and then reposts
     * itself. Example: with three banners size is 2, so page 2 wraps to 0 and pages 0 and 1 step
     * to the next page.
     */
    private void setupSlider() {
        Log.d(TAG, "setupSlider: ");
        mSlideHandler = new Handler();

        mSlideRunnable = new Runnable() {
            @Override
            public void run() {
                int size = mBannerList.size() - 1;
                int currentBannerPosition = mBannerPager.getCurrentItem();
                // wrap around to the first banner after the last one
                mBannerPager.setCurrentItem(currentBannerPosition == size ? 0 : currentBannerPosition + 1);
                Log.d(TAG, "run: " + mBannerPager.getCurrentItem());
                mSlideHandler.postDelayed(mSlideRunnable, SLIDE_INTERVAL);
            }
        };
        mSlideHandler.postDelayed(mSlideRunnable, SLIDE_INTERVAL);
        mIsSliderSet = true;
    }

    /**
     * Prevents stacking runnables when banners load more than once; the flag is reset only by
     * disableSliderHandler.
     */
    private void activateSlider() {
        if (!mIsSliderSet) {
            setupSlider();
        }
    }

    /**
     * Removes the pending slide and clears the flag, so the slider restarts on the next
     * onBannersLoaded rather than on resume.
     */
    private void disableSliderHandler() {
        if (mSlideHandler != null) {
            mSlideHandler.removeCallbacks(mSlideRunnable);
            mIsSliderSet = false;
        }
    }

    /**
     * The message is stored only when accepted, so a rejected message never replaces the one the
     * dialog listener uses.
     */
    @Override
    public void onJSONMessageLoaded(JSONMessage jsonMessage) {
        Log.d(TAG, "onJSONMessageLoaded: " + jsonMessage);
        if (shouldDisplayJSONMessage(jsonMessage)) {
            mJSONMessage = jsonMessage;
            displayJSONAlertDialog();
        }
    }

    /**
     * Both conditions are required: the message must be newer than the last one answered, and the
     * run count must exceed 3. Example: if the count starts at 0, the fourth launch stores 4 and
     * is the first that can show a message.
     */
    private boolean shouldDisplayJSONMessage(JSONMessage jsonMessage) {
        long jsonMessageTimestamp = jsonMessage.getUpdated();
        long lastJSONTimestamp = PreferencesManager.getLastJSONTimestamp(this);
        int jsonRunCount = PreferencesManager.getJSONRunCount(this);
        Log.d(TAG, "shouldDisplayJSONMessage: lastJSONTimestamp: " + lastJSONTimestamp);
        Log.d(TAG, "shouldDisplayJSONMessage: jsonRunCount: " + jsonRunCount);
        return jsonMessageTimestamp > lastJSONTimestamp && jsonRunCount > 3;
    }

    private void updateJSONRunCount() {
        int jsonRunCount = PreferencesManager.getJSONRunCount(this);
        PreferencesManager.setJSONRunCount(this, ++jsonRunCount);
    }
}
