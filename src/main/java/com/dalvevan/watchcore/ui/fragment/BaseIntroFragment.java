package com.dalvevan.watchcore.ui.fragment;

import android.support.v4.app.Fragment;

/**
 * The page that the intro screens extend.
 */
public abstract class BaseIntroFragment extends Fragment {
}
