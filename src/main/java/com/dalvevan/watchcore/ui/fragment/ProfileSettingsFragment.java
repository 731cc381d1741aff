/*
 * Shows two settings checkboxes, analytics and notifications, which are loaded from and saved to
 * PreferencesManager. Each title text also works its checkbox. Notifications are saved on every
 * checked change. Analytics goes through onClick and enableAnalyticsClick, which asks for
 * confirmation before turning analytics off. onCreateView finds the views first and then sets them
 * up.
 */
package com.dalvevan.watchcore.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dalvevan.watchcore.R;
import com.dalvevan.watchcore.utils.PreferencesManager;

public class ProfileSettingsFragment
        extends Fragment
        implements View.OnClickListener {

    //UI
    private CheckBox mAnalyticsCheckBox;
    private CheckBox mNotificationsCheckBox;
    private ProgressDialog mProgressDialog;
    private TextView mAnalyticsTitle, mNotificationTitle;

    public ProfileSettingsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView =  inflater.inflate(R.layout.fragment_profile_settings, container, false);

        initUI(rootView);
        setUI();
        initProgressDialog();

        return rootView;
    }

    private void initProgressDialog() {
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.progress_dialog_loading));
        mProgressDialog.setCancelable(false);
    }

    private void initUI(View rootView) {
        mAnalyticsCheckBox = (CheckBox) rootView.findViewById(R.id.enabledAnalytics_CheckBox_fragment_app_settings);
        mNotificationsCheckBox = (CheckBox) rootView.findViewById(R.id.enabledNotifications_CheckBox_fragment_app_settings);
        mAnalyticsTitle = (TextView) rootView.findViewById(R.id.tvAnalytics_settings);
        mNotificationTitle = (TextView) rootView.findViewById(R.id.tvNotification_settings);
    }

    private void setUI() {
        // The analytics title uses callOnClick, which runs onClick without toggling the box;
        // enableAnalyticsClick then sets the box itself.
        mAnalyticsTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAnalyticsCheckBox.callOnClick();
            }
        });

        mNotificationTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling the box fires its checked-change listener, which saves the new value.
                mNotificationsCheckBox.setChecked(!mNotificationsCheckBox.isChecked());
            }
        });

        // The stored values are set before any listener is attached, so loading them writes
        // nothing back.
        mAnalyticsCheckBox.setChecked(PreferencesManager.isEnableAnalytics(getActivity()));
        mNotificationsCheckBox.setChecked(PreferencesManager.isEnableNotifications(getActivity()));
        mAnalyticsCheckBox.setOnClickListener(this);
        mNotificationsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferencesManager.setEnableNotifications(getActivity(), isChecked);
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.enabledAnalytics_CheckBox_fragment_app_settings:
                enableAnalyticsClick();
                break;
        }
    }

    /**
     * Decides from the stored preference rather than from the checkbox, which a direct tap has
     * already toggled. Example: stored true, user taps the box, the box shows unchecked and the
     * dialog opens; Cancel re-checks it and stores true, Turn off stores false. With stored false,
     * the box and the preference are set to true with no dialog.
     */
    private void enableAnalyticsClick() {
        boolean isChecked = PreferencesManager.isEnableAnalytics(getActivity());

        if (isChecked) {
            getAlertDialog().show();
        } else {
            mAnalyticsCheckBox.setChecked(true);
            PreferencesManager.setEnableAnalytics(getActivity(), true);
        }
    }



    /**
     * The dialog cannot be cancelled, so it cannot close without a choice. Closing that way would
     * leave the box unchecked while the stored value stays true.
     */
    private Dialog getAlertDialog() {
        AlertDialog.Builder builder
                = new AlertDialog.Builder(getActivity())
                .setMessage(R.string.analytics_disable_dialog_title)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mAnalyticsCheckBox.setChecked(true);
                        PreferencesManager.setEnableAnalytics(getActivity(), true);
                    }
                })
                .setPositiveButton(R.string.button_turn_off, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mAnalyticsCheckBox.setChecked(false);
                        PreferencesManager.setEnableAnalytics(getActivity(), false);
                    }
                })
                .setCancelable(false);

        return builder.create();
    }
}
