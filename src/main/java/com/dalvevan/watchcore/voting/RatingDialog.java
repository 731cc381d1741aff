/*
 * Builds a two-button prompt that asks the user to rate an app, from a display name and a package
 * name carried in the fragment's arguments. onCreateDialog reads both strings back, so the
 * fragment must come from newInstance. The positive button marks the vote in preferences and then
 * opens the store page for that package; the negative one only dismisses.
 */
package com.dalvevan.watchcore.voting;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.dalvevan.watchcore.R;
import com.dalvevan.watchcore.utils.PreferencesManager;
import com.dalvevan.watchcore.utils.Utils;

/**
 * Asks the user to rate an app in the store. Rating records the vote and opens the store page;
 * later only closes the dialog.
 */
public class RatingDialog extends DialogFragment {

    private static final String ARG_NAME = "ARG_NAME";
    private static final String ARG_PACKAGE_NAME = "ARG_PACKAGE_NAME";

    /**
     * The values travel in the argument Bundle, which the fragment manager restores when it
     * recreates the fragment, rather than in fields that would be lost.
     */
    public static RatingDialog newInstance(String name, String packageName) {
        RatingDialog dialog = new RatingDialog();
        Bundle args = new Bundle();
        args.putString(ARG_NAME, name);
        args.putString(ARG_PACKAGE_NAME, packageName);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String name = getArguments().getString(ARG_NAME);
        final String packageName = getArguments().getString(ARG_PACKAGE_NAME);
        return new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.rating_dialog_title, name))
                .setMessage(getString(R.string.rating_dialog_message, name))
                .setPositiveButton(R.string.rating_dialog_positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The vote is saved before the store opens, so it is kept even if no app
                        // handles the view intent and startActivity throws.
                        PreferencesManager.setVoted(getActivity());
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Utils.GOOGLE_PLAY_DETAILS + packageName)));
                    }
                })
                .setNegativeButton(R.string.rating_dialog_negative, null)
                .create();
    }
}
