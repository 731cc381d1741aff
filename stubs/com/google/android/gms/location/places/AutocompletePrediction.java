// Stand-in for Google Play services' AutocompletePrediction: one place name from the places file.
package com.google.android.gms.location.places;

import android.text.style.CharacterStyle;

public class AutocompletePrediction {
    private final String mFullText;

    AutocompletePrediction(String fullText) {
        mFullText = fullText;
    }

    // The style is not applied: the place name comes back as plain text.
    public CharSequence getFullText(CharacterStyle matchStyle) {
        return mFullText;
    }

    @Override
    public String toString() {
        return mFullText;
    }
}
