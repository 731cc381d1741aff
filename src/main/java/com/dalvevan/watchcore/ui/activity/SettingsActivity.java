/*
 * Puts a ProfileSettingsFragment into the window's content view, with no layout of its own.
 */
package com.dalvevan.watchcore.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dalvevan.watchcore.ui.fragment.ProfileSettingsFragment;

/**
 * The app's settings screen: shows ProfileSettingsFragment.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the fragment on its own, so adding it
        // again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new ProfileSettingsFragment())
                    .commit();
        }
    }
}
