// Stand-in for Google Play services' AutocompleteFilter: no filtering options are kept.
package com.google.android.gms.location.places;

public class AutocompleteFilter {
}
