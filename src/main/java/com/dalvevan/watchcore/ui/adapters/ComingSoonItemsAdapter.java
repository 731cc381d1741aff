/*
 * Binds coming-soon items into cards that show a title, text, an image loaded by Glide from
 * Firebase Storage, the current user's like state, a like count and a vote button. The like image
 * and the vote button share one click listener from the caller. Each of them carries its item as a
 * view tag, so the listener can tell which item was tapped. A static last-bound position and a
 * lock flag drive a scale-in animation that is staggered by position.
 */
package com.dalvevan.watchcore.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvevan.watchcore.R;
import com.dalvevan.watchcore.model.ComingSoonItem;
import com.dalvevan.watchcore.utils.FirebaseImageLoader;
import com.dalvevan.watchcore.utils.FirebaseUtils;
import com.bumptech.glide.Glide;
import com.google.firebase.storage.StorageReference;

import java.util.List;

/**
 * This class provides adapter for recycler view of coming soon items.
 */

public class ComingSoonItemsAdapter extends RecyclerView.Adapter<ComingSoonItemsAdapter.ViewHolder> {

    private static final Interpolator INTERPOLATOR = new DecelerateInterpolator();
    private static final int ANIMATION_STEP_PER_ITEM = 10;
    private static final int MAX_PHOTO_ANIMATION_DELAY = 100;
    /**
     * Static, so it is shared by every instance of this adapter; it only grows, holding the
     * highest position bound so far.
     */
    private static int mLastAnimatedItem = -1;
    private final Context mContext;
    private List<ComingSoonItem> mData;
    private String mUsersEmail;
    private View.OnClickListener mOnClickListener;
    /**
     * Once true, animate does nothing; it is set when the card at the last bound position is
     * animated.
     */
    private boolean islockedAnimations = false;
    private StorageReference mStorageReference;
    /**
     * Zero means no header start time is known; nothing shown here changes it from zero.
     */
    private long profileHeaderAnimationStartTime = 0;


    public ComingSoonItemsAdapter(Context context, List<ComingSoonItem> data, View.OnClickListener onClick, String email) {
        mContext = context;
        mData = data;
        mOnClickListener = onClick;
        mUsersEmail = email;
        // The storage root must be ready before any bind, because bindData resolves each image
        // path against it.
        initFirebaseStorage();
    }

    @Override
    public ComingSoonItemsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.coming_soon_item, parent, false);
        return new ComingSoonItemsAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ComingSoonItemsAdapter.ViewHolder holder, int position) {
        ComingSoonItem post = mData.get(position);
        holder.bindData(post);
        // Keeps the maximum: binding position 4 after position 7 leaves the value at 7.
        if (mLastAnimatedItem < (position + 1))
            mLastAnimatedItem = position;

    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    /*** ===== VIEW HOLDER ===== ***/

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView mTitle;
        public TextView mText;
        public ImageView mIconImage;
        public View mRootView;
        public ImageView mLike;
        public TextView mLikeCount;
        public Button mButtonVote;

        public ViewHolder(View v) {
            super(v);
            mTitle = (TextView) v.findViewById(R.id.tvTitle_coming_soon_item);
            mText = (TextView) v.findViewById(R.id.tvText_coming_soon_item);
            mIconImage = (ImageView) v.findViewById(R.id.ivIcon_coming_soon_item);
            mLike = (ImageView) v.findViewById(R.id.ivLike_coming_soon_item);
            mLikeCount = (TextView) v.findViewById(R.id.tvLikeCount_coming_soon_item);

            mRootView = v.findViewById(R.id.rootView_coming_soon_item);
            // The listener is fixed when the holder is created; the data for each item comes from
            // the tags set in bindData.
            mLike.setOnClickListener(mOnClickListener);

            mButtonVote = (Button) v.findViewById(R.id.btnVote_coming_soon_item);
            mButtonVote.setOnClickListener(mOnClickListener);


        }

        public void bindData(ComingSoonItem item) {
            // The title is shown upper-cased in the default locale.
            mTitle.setText(item.getTitle().toUpperCase());

            mText.setText(item.getText());

            // getImageUrl is treated as a child path under the storage root, not as a full URL.
            StorageReference photoReference = mStorageReference.child(item.getImageUrl());

            Glide.with(mContext)
                    .using(new FirebaseImageLoader())
                    .load(photoReference)
                    .into(mIconImage);

            Boolean mark;
            // The marks map is keyed by the user's email, and a missing entry counts as not liked.
            if (item.getMarks().get(mUsersEmail) != null) {
                mark = item.getMarks().get(mUsersEmail);
            } else {
                mark = false;
            }

            if (!mark) {
                mLike.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_like_inactive));
                mLike.setBackground(mContext.getResources().getDrawable(R.drawable.image_like_inactive));
            } else {
                mLike.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_like_active));
                mLike.setBackground(mContext.getResources().getDrawable(R.drawable.image_like_active));
            }

            String like = " likes";
            if (item.getLikeCount() == 1) {
                like = " like";
            }

            // Counts above 999 show "999+" with no suffix; otherwise 1 reads "1 like" and 5 reads
            // "5 likes".
            mLikeCount.setText(item.getLikeCount() > 999 ? "999+" : String.valueOf(item.getLikeCount()) + like);

            mLike.setTag(item);

            // A null or empty button text leaves the button's current text unchanged.
            if (item.getButtonText() != null && !item.getButtonText().equals("")) {
                mButtonVote.setText(item.getButtonText());
            }

            // The same item is tagged on the vote button as on the like image, so the shared
            // listener gets it from either view.
            mButtonVote.setTag(item);

        }
    }

    private void initFirebaseStorage() {
        mStorageReference = FirebaseUtils.getStorageReference();
    }

    /**
     * Scales a card from zero to full size over 200 ms. With no header start time, the delay is
     * 100 ms plus 10 ms per position, so position 3 waits 130 ms. With a start time, the delay is
     * whatever remains of the 100 ms window plus 10 ms per position. If that window has already
     * passed, the delay is only 10 ms per position. Animating the last bound position locks all
     * later animation.
     */
    private void animate(final ComingSoonItemsAdapter.ViewHolder holder) {
        if (!islockedAnimations()) {
            if (mLastAnimatedItem == holder.getPosition()) {
                setIslockedAnimations(true);
            }

            long animationDelay = profileHeaderAnimationStartTime + MAX_PHOTO_ANIMATION_DELAY - System.currentTimeMillis();
            if (profileHeaderAnimationStartTime == 0) {
                animationDelay = MAX_PHOTO_ANIMATION_DELAY + holder.getPosition()
                        * ANIMATION_STEP_PER_ITEM;
            } else if (animationDelay < 0) {
                animationDelay = holder.getPosition()
                        * ANIMATION_STEP_PER_ITEM;
            } else {
                animationDelay = animationDelay + (holder.getPosition() * ANIMATION_STEP_PER_ITEM);
            }

            holder.mRootView.setScaleY(0);
            holder.mRootView.setScaleX(0);
            holder.mRootView.animate()
                    .scaleY(1)
                    .scaleX(1)
                    .setDuration(200)
                    .setInterpolator(INTERPOLATOR)
                    .setStartDelay(animationDelay)
                    .start();
        }
    }

    public boolean islockedAnimations() {
        return islockedAnimations;
    }

    public void setIslockedAnimations(boolean islockedAnimations) {
        this.islockedAnimations = islockedAnimations;
        Log.d("Animation locked: ", islockedAnimations + " ");
    }

}
