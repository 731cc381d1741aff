/*
 * Shows a scrolling list of posts from the Firebase Realtime Database and lets signed-in users
 * toggle their own mark on a post or open its community link. onResume attaches
 * mValueEventListener to the posts node and onPause removes it, so the list is rebuilt on data
 * changes only while the fragment is resumed. Each rebuild makes a new adapter, sorts the posts
 * and reapplies the scroll state in mLayoutManagerState, which comes from the saved bundle or from
 * the list being replaced. Clicks reach mOnClickListener through the adapter and act on the
 * ComingSoonItem stored in the clicked view's tag.
 */
package com.dalvevan.watchcore.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.dalvevan.watchcore.R;
import com.dalvevan.watchcore.global.AppMain;
import com.dalvevan.watchcore.model.ComingSoonItem;
import com.dalvevan.watchcore.ui.adapters.ComingSoonItemsAdapter;
import com.dalvevan.watchcore.utils.FirebaseUtils;
import com.dalvevan.watchcore.utils.Utils;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;

public class ComingSoonFragment extends Fragment {

    private final String TAG = getClass().getSimpleName();

    private Activity mParentActivity;

    private View rootView;
    private RecyclerView mRecyclerView;
    private ComingSoonItemsAdapter mAdapter;
    private DatabaseReference mFirebaseRef;
    private ProgressBar mProgressBar;

    private AlertDialog mLoginDialog;

    private static final String SAVED_LAYOUT_MANAGER = "SAVED_LAYOUT_MANAGER";

    /**
     * Scroll position to reapply after the next adapter swap; while it is null,
     * restoreLayoutManagerState does nothing.
     */
    private Parcelable mLayoutManagerState = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParentActivity = getActivity();

        rootView = inflater.inflate(R.layout.fragment_watch_list, container, false);

        mProgressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.watch_RecyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mParentActivity, LinearLayoutManager.VERTICAL, false));
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        mRecyclerView.setItemAnimator(itemAnimator);

        // Set only on recreation. The state is applied later, once onDataChange has attached an
        // adapter with data.
        if (savedInstanceState != null) {
            mLayoutManagerState = savedInstanceState.getParcelable(SAVED_LAYOUT_MANAGER);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");

        // Paired with the removal in onPause so that at most one copy of the listener is attached.
        // Adding a value listener also delivers the current data at once, so each resume refreshes
        // the list.
        getComingSoonPost();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The state also goes into mLayoutManagerState so that a later onDataChange in this same
        // instance can reuse it.
        if (mRecyclerView != null && mRecyclerView.getLayoutManager() != null) {
            outState.putParcelable(SAVED_LAYOUT_MANAGER, mRecyclerView.getLayoutManager().onSaveInstanceState());
            mLayoutManagerState = mRecyclerView.getLayoutManager().onSaveInstanceState();
            Log.d(TAG, "onSaveInstanceState layoutState: " + mLayoutManagerState);
        }
    }

    public void getComingSoonPost() {
        // Reassigned on each resume so that onPause removes the listener from the same reference
        // it was added to.
        mFirebaseRef = FirebaseUtils.getDatabaseReference().child("version_2_7/posts");

        mFirebaseRef.addValueEventListener(mValueEventListener);
    }

    private ValueEventListener mValueEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // Hidden on the first result whether or not any posts exist; an empty node gives an
            // empty list.
            mProgressBar.setVisibility(View.GONE);

            ArrayList<ComingSoonItem> posts = new ArrayList<>();

            for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {

                ComingSoonItem item = postSnapshot.getValue(ComingSoonItem.class);

                // The key lives in the snapshot, not in the stored value, so it is copied into the
                // item for later writes to that post's marks path.
                item.setPostID(postSnapshot.getKey());

                item.countUpMarks();

                posts.add(item);

                Log.d(TAG, "post: " + item);
            }

            // An empty key is passed for a missing or anonymous user. Otherwise it is the
            // lowercased, encoded email, the same key that markClick and writeMark use.
            String encodedEmail = "";

            FirebaseAuth auth = FirebaseAuth.getInstance();
            FirebaseUser user = auth.getCurrentUser();

            if (user != null && !user.isAnonymous()) {
                // Lowercasing before encoding gives one key for an address whatever its letter
                // case, which matches markClick.
                String unprocessedEmail = user.getEmail().toLowerCase();
                encodedEmail = Utils.encodeEmail(unprocessedEmail);
            }

            mAdapter = new ComingSoonItemsAdapter(getActivity(), posts, mOnClickListener, encodedEmail);

            // Sorted by ComingSoonItem's natural ordering after the adapter is built but before it
            // is attached.
            Collections.sort(posts);

            // A later change keeps the position that the user has scrolled to.
            if (mRecyclerView.getAdapter() != null) {
                mLayoutManagerState = mRecyclerView.getLayoutManager().onSaveInstanceState();
            }
            // Attaching a new adapter loses the scroll position, so the state is captured just
            // before and reapplied just after.
            mRecyclerView.setAdapter(mAdapter);

            restoreLayoutManagerState();
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            Log.d(TAG, "onCancelled: " + databaseError.getMessage());
            mProgressBar.setVisibility(View.GONE);
        }
    };

    /**
     * Reapplies the most recent saved scroll state, if there is one, to the current layout
     * manager.
     */
    private void restoreLayoutManagerState() {
        if (mLayoutManagerState != null) {
            mRecyclerView.getLayoutManager().onRestoreInstanceState(mLayoutManagerState);
        }
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Both buttons carry their ComingSoonItem as the view tag; clicks with any other id
            // are ignored.
            switch (view.getId()) {
                case R.id.ivLike_coming_soon_item:
                    markClick((ComingSoonItem) view.getTag());
                    break;

                case R.id.btnVote_coming_soon_item: {
                    goByUrl((ComingSoonItem) view.getTag());
                    break;
                }
            }
        }
    };

    /**
     * A null user is only logged, an anonymous user gets the sign-in dialog, and a user with an
     * account flips their mark and an analytics event is logged.
     */
    private void markClick(ComingSoonItem item) {
        Log.d(TAG, "onClick mark");

        FirebaseAuth auth = FirebaseAuth.getInstance();
        FirebaseUser user = auth.getCurrentUser();

        if (user != null) {
            if (user.isAnonymous()) { // if anonymously authorized
                showLogInDialog();
            } else {    // authorized with an account

                String unprocessedEmail = user.getEmail().toLowerCase();
                String encodedEmail = Utils.encodeEmail(unprocessedEmail);

                // toggle the current user's mark on this post
                boolean isMarked = item.getMarks().get(encodedEmail) != null ? item.getMarks().get(encodedEmail) : false;
                // Example: with no entry in marks, isMarked is false, so mark becomes true and the
                // event is tracked as "Like". An entry of true becomes false and is tracked as
                // "Dislike".
                boolean mark = ! (isMarked);

                writeMark(item, encodedEmail, mark);

                ((AppMain) getActivity().getApplication())
                        .trackEvent(getString(R.string.analytics_category_coming_soon_vote),
                                getString(R.string.analytics_action_click),
                                !isMarked
                                        ? "Like" : "Dislike");
            }

        } else {
            Log.d(TAG, "user isn't authenticated");
        }
    }

    /**
     * Writes to posts/<postID>/marks/<encodedEmail>, then updates the local item and redraws at
     * once. The attached listener later delivers the stored change and rebuilds the list, and the
     * scroll position is kept by the capture step in onDataChange.
     */
    private void writeMark(ComingSoonItem item, String encodedEmail, boolean mark) {
        DatabaseReference ref;
        ref = FirebaseUtils.getDatabaseReference().child("version_2_7/posts")
                .child(item.getPostID()).child("marks").child(encodedEmail);

        ref.removeValue();
        ref.setValue(mark);

        item.setMark(encodedEmail, mark);

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Logs an analytics event with the post title, then hands the community URL to an app that
     * handles ACTION_VIEW.
     */
    private void goByUrl(ComingSoonItem item) {

        ((AppMain) getActivity().getApplication())
                .trackEvent(getString(R.string.analytics_category_coming_soon_g_plus),
                        getString(R.string.analytics_action_click),
                        item.getTitle());

        Uri uri = Uri.parse(item.getCommunityUrl());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    /**
     * The sign-in button signs out the current anonymous session, and cancel only closes the
     * dialog. The dialog is kept in mLoginDialog so that onPause can dismiss it.
     */
    private void showLogInDialog() {
        mLoginDialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.please_sign_in)
                .setPositiveButton(R.string.button_sign_in, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        FirebaseAuth.getInstance().signOut();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null).create();


        mLoginDialog.show();
    }

    @Override
    public void onPause() {
        super.onPause();

        // the listener is added again in onResume
        if (mFirebaseRef != null) {
            mFirebaseRef.removeEventListener(mValueEventListener);
        }

        // Dismissing here keeps the dialog from staying open while the fragment is not in the
        // foreground.
        if (mLoginDialog != null && mLoginDialog.isShowing()) {
            mLoginDialog.dismiss();
        }
    }
}
