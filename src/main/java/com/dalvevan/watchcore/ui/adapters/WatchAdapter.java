/*
 * Shows a list of watch faces as cards in a RecyclerView, loading each card's preview icon from
 * Firebase Storage through Glide and scaling each card in with a short staggered animation.
 * onCreateViewHolder inflates a card and its ViewHolder wires the button and icon clicks to a
 * PreviewClickListener, gated by a network check. onBindViewHolder first animates the card, then
 * bindData fills the name, icon, tag, interactive badge and button text. The circle/square shape,
 * badge visibility and placeholder drawable are adapter state read by every holder. The static
 * last-animated position and the lock flag together decide when animations stop.
 */
package com.dalvevan.watchcore.ui.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvevan.watchcore.R;
import com.dalvevan.watchcore.model.WatchFace;
import com.dalvevan.watchcore.utils.FirebaseImageLoader;
import com.dalvevan.watchcore.utils.FirebaseUtils;
import com.dalvevan.watchcore.utils.PreferencesManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.firebase.storage.StorageReference;

import java.util.List;

public class WatchAdapter extends RecyclerView.Adapter<WatchAdapter.ViewHolder> {

    private static final String TAG = WatchAdapter.class.getSimpleName();
    /**
     * Extra start delay in milliseconds added per adapter position, so later cards pop in slightly
     * after earlier ones.
     */
    private static final int ANIMATION_STEP_PER_ITEM = 10;
    /**
     * Base start delay in milliseconds for the first wave of card animations.
     */
    private static final int MAX_PHOTO_ANIMATION_DELAY = 100;
    /**
     * Highest position bound so far; static, so it is shared by every adapter instance and
     * outlives any one of them.
     */
    private static int mLastAnimatedItem = -1;
    private static final Interpolator INTERPOLATOR = new DecelerateInterpolator();
    /**
     * Once true, animatePhoto does nothing, so cards bound afterwards appear at full scale.
     */
    private boolean islockedAnimations = false;
    /**
     * Never set in the shown code, so it keeps its initial 0 and animatePhoto takes its first
     * delay branch.
     */
    private long profileHeaderAnimationStartTime = 0;
    private StorageReference mStorageReference;
    private boolean mIsCircle;
    private boolean mIsShowInteractiveIcon;
    private Context mContext;
    private List<WatchFace> mWatchFaces;
    private PreviewClickListener mPreviewClickListener;
    private FirebaseImageLoader mFirebaseImageLoader;
    private Drawable mPlaceHolderDrawable, mErrorDrawable;

    /**
     * The order matters: mContext must be assigned before setDisplayImageOptions, which reads
     * resources through it.
     */
    public WatchAdapter(Context context, List<WatchFace> watchFaceList) {
        mContext = context;
        mWatchFaces = watchFaceList;
        mIsCircle = PreferencesManager.getShowCircleIcons(context);
        setDisplayImageOptions(mIsCircle);
        mIsShowInteractiveIcon = PreferencesManager.getShowInteractiveIcon(mContext);
        initFirebaseStorage();
        mFirebaseImageLoader = new FirebaseImageLoader();
        mErrorDrawable = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.img_smile_bad, null);
    }

    public void setPreviewClickListener(PreviewClickListener previewClickListener) {
        mPreviewClickListener = previewClickListener;
    }

    /**
     * Unlike setCircle, this also swaps the placeholder and rebinds every row, so visible icons
     * reload in the new shape.
     */
    public void changeWatchFaceIconShape(boolean isCircle) {
        mIsCircle = isCircle;
        setDisplayImageOptions(mIsCircle);
        notifyDataSetChanged();
    }

    /**
     * Does not notify the RecyclerView; the caller must trigger a refresh for the new list to
     * show.
     */
    public void setWatchFaces(List<WatchFace> watchFaces) {
        mWatchFaces = watchFaces;
    }

    private void initFirebaseStorage() {
        mStorageReference = FirebaseUtils.getStorageReference();
    }

    /**
     * Updates only the flag. The placeholder drawable and already bound rows keep the old shape
     * until setDisplayImageOptions is called and rows rebind.
     */
    public void setCircle(boolean circle) {
        mIsCircle = circle;
    }

    public void onChangeInteractiveIconVisib(boolean isShowInteractiveIcon) {
        mIsShowInteractiveIcon = isShowInteractiveIcon;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.watch_face_card_item_cardview, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Animation runs before binding, so the card is already at scale 0 when its content is
        // set.
        WatchFace watchFace = mWatchFaces.get(position);
        animatePhoto(holder);
        holder.bindData(watchFace, mIsCircle);
        // Keeps the value non-decreasing. For example, with last 4, binding position 2 leaves it
        // at 4, while binding 5 raises it to 5.
        if (mLastAnimatedItem < position + 1) {
            mLastAnimatedItem = position;
        }
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty rather than failing.
        return mWatchFaces == null ? 0 : mWatchFaces.size();
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private CardView mRootCardView;
        private View mRootView;
        private TextView mNameText, mTagText;
        private ImageView mWatchFaceIcon;
        private ImageView mIconInteractive;
        private Button mActionButton;
        private WatchFace mWatchFace;
        private boolean mIsWatchFaceIconLoaded;
        /**
         * Indexed by a position stored in preferences; that stored value must lie in 0..3.
         */
        int[] iconResources = {
                R.drawable.ic_interactive_circle_orange_shadow_v1,
                R.drawable.ic_interactive_circle_orange_shadow_v2,
                R.drawable.ic_interactive_dark_orange_shadow_v3,
                R.drawable.ic_interactive_dark_orange_shadow_v4
        };

        public ViewHolder(View v) {
            super(v);
            // Holders are never reused for another position, so mWatchFace and
            // mIsWatchFaceIconLoaded stay tied to the item first bound.
            setIsRecyclable(false);
            findViews(v);
            // Clicks do nothing without a listener and show a toast when offline. The icon view is
            // passed so the listener can use it for the shared-element transition named in
            // findViews.
            mActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPreviewClickListener != null) {
                        if (isNetworkAvailable()) {
                            mPreviewClickListener.onButtonClick(mWatchFace, v, mWatchFaceIcon, getLayoutPosition(), mIsWatchFaceIconLoaded);
                        } else {
                            showNoInternetToast();
                        }
                    }
                }
            });
            mWatchFaceIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPreviewClickListener != null) {
                        if (isNetworkAvailable()) {
                            mPreviewClickListener.onWatchFaceIconClick(mWatchFace, v, mWatchFaceIcon, getLayoutPosition(), mIsWatchFaceIconLoaded);
                        } else {
                            showNoInternetToast();
                        }
                    }
                }
            });
        }

        private void findViews(View v) {
            mRootCardView = (CardView) v.findViewById(R.id.rootCardView_watch_face_card_item);
            mRootView = v.findViewById(R.id.rootView_watch_face_card_item);
            mNameText = (TextView) v.findViewById(R.id.tvName_watch_face_card_item);
            mTagText = (TextView) v.findViewById(R.id.tvTag_watch_face_card_item);
            mIconInteractive = (ImageView) v.findViewById(R.id.ivIcon_interactive);
            mWatchFaceIcon = (ImageView) v.findViewById(R.id.ivIcon_watch_face_card_item);
            // Transition names exist only from Lollipop on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mWatchFaceIcon.setTransitionName(mContext.getString(R.string.preview_transition));
            }
            mActionButton = (Button) v.findViewById(R.id.btnAction_watch_face_card_item);
        }

        /**
         * Must run after the constructor's findViews. A null name from the model would throw here.
         */
        public void bindData(WatchFace watchFace, boolean showCircleIcon) {
            mWatchFace = watchFace;
            mNameText.setText(mWatchFace.getName().toUpperCase());
            displayWatchFaceIcon(showCircleIcon);
            setTagImageView();
            setInteractivityIcon();
            setRateText();
        }

        /**
         * A null or empty path for the chosen shape skips loading entirely and leaves the
         * ImageView as the layout set it.
         */
        private void displayWatchFaceIcon(boolean showCircleIcon) {
            String iconPath;
            if (showCircleIcon) {
                iconPath = mWatchFace.getIcon_circle();
            } else {
                iconPath = mWatchFace.getIcon_square();
            }
            if (!TextUtils.isEmpty(iconPath)) {
                StorageReference storageReference = mStorageReference.child(iconPath);
                Glide.with(mContext).using(mFirebaseImageLoader)
                        .load(storageReference)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(mPlaceHolderDrawable)
                        .error(mErrorDrawable)
                        .listener(new RequestListener<StorageReference, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, StorageReference model, Target<GlideDrawable> target, boolean isFirstResource) {
                                mIsWatchFaceIconLoaded = false;
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, StorageReference model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                mIsWatchFaceIconLoaded = true;
                                return false;
                            }
                        })
                        .dontTransform()
                        .into(mWatchFaceIcon);
            }
        }

        private void setTagImageView() {
            // No tag shows none. The lowercasing makes every comparison below case-insensitive.
            String watchFaceTag = mWatchFace.getTag() == null ? "" : mWatchFace.getTag().toLowerCase();
            // Tags other than the three named below are still shown in upper case but keep the
            // layout's background. For example, "Popular" becomes "POPULAR" on a red background.
            if (!TextUtils.isEmpty(watchFaceTag)) {
                if ("None".toLowerCase().equals(watchFaceTag)) {
                    mTagText.setVisibility(View.INVISIBLE);
                } else {
                    if ("New".toLowerCase().equals(watchFaceTag))
                        mTagText.setBackground(mContext.getResources().getDrawable(R.drawable.tag_bg_gold));
                    if ("Updated".toLowerCase().equals(watchFaceTag))
                        mTagText.setBackground(mContext.getResources().getDrawable(R.drawable.tag_bg_blue));
                    if ("Popular".toLowerCase().equals(watchFaceTag))
                        mTagText.setBackground(mContext.getResources().getDrawable(R.drawable.tag_bg_red));
                    mTagText.setText(watchFaceTag.toUpperCase());
                    mTagText.setVisibility(View.VISIBLE);
                    // Only visible tags push the interactive badge to sit after the tag text; a
                    // hidden tag leaves the badge's layout rules unchanged.
                    RelativeLayout.LayoutParams params =
                            (RelativeLayout.LayoutParams) mIconInteractive.getLayoutParams();
                    params.addRule(RelativeLayout.END_OF, R.id.tvTag_watch_face_card_item);
                    mIconInteractive.setLayoutParams(params);
                }
            } else {
                mTagText.setVisibility(View.INVISIBLE);
            }
        }

        private void setInteractivityIcon() {
            // The badge needs both the user setting and an interactive face. INVISIBLE rather than
            // GONE keeps its space in the layout.
            if (mIsShowInteractiveIcon && mWatchFace.isInteractive()) {
                mIconInteractive.setVisibility(View.VISIBLE);
                mIconInteractive.setImageResource(iconResources[PreferencesManager.getResourcePos(mContext)]);
            } else
                mIconInteractive.setVisibility(View.INVISIBLE);
        }

        private void setRateText() {
            // Not-installed faces keep the button text from the layout.
            if (mWatchFace.isInstalled()) {
                mActionButton.setText(mContext.getString(R.string.button_rate));
            }

        }

        private void showNoInternetToast() {
            Toast.makeText(mContext, mContext.getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The lock engages when a holder's position equals the last animated position, i.e. a position
     * bound again after being the highest seen. With the start time at 0, position 3 waits 100 +
     * 3*10 = 130 ms. With a start time set, the remaining part of the 100 ms window plus the
     * per-item step is used, or just the step once that window has passed.
     */
    private void animatePhoto(ViewHolder holder) {
        if (!islockedAnimations()) {
            if (mLastAnimatedItem == holder.getPosition()) {
                setIslockedAnimations(true);
            }
            long animationDelay = profileHeaderAnimationStartTime + MAX_PHOTO_ANIMATION_DELAY - System.currentTimeMillis();
            if (profileHeaderAnimationStartTime == 0) {
                animationDelay = MAX_PHOTO_ANIMATION_DELAY + holder.getPosition() * ANIMATION_STEP_PER_ITEM;
            } else if (animationDelay < 0) {
                animationDelay = holder.getPosition() * ANIMATION_STEP_PER_ITEM;
            } else {
                animationDelay += holder.getPosition() * ANIMATION_STEP_PER_ITEM;
            }
            // Starts from zero scale so the 200 ms animation grows the card to full size after the
            // delay.
            holder.mRootCardView.setScaleY(0);
            holder.mRootCardView.setScaleX(0);
            holder.mRootCardView.animate().scaleY(1).scaleX(1)
                    .setDuration(200).setInterpolator(INTERPOLATOR)
                    .setStartDelay(animationDelay).start();
        }
    }

    public boolean islockedAnimations() {
        return islockedAnimations;
    }

    public void setIslockedAnimations(boolean islockedAnimations) {
        this.islockedAnimations = islockedAnimations;
    }

    /**
     * The placeholder shape follows the icon shape so loading cards match their final icon
     * outline.
     */
    public void setDisplayImageOptions(boolean showCircleIcon) {
        int resId = showCircleIcon ? R.drawable.ic_circle_watch_placeholder : R.drawable.ic_square_watch_placeholder;
        mPlaceHolderDrawable = ResourcesCompat.getDrawable(mContext.getResources(), resId, null);
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network reports unavailable, as does a network that exists but is not
        // connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Both callbacks get the face, the clicked view, the icon view, the layout position at click
     * time and whether the icon finished loading.
     */
    public interface PreviewClickListener {
        void onButtonClick(WatchFace watchFace, View view, ImageView watchFaceIcon, int position, boolean isWatchfaceIconLoaded);

        void onWatchFaceIconClick(WatchFace watchFace, View view, ImageView watchFaceIcon, int position, boolean isWatchfaceIconLoaded);
    }
}
