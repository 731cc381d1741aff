// Stand-in for Google Play services' Api: a named token for an API that a GoogleApiClient is built with.
package com.google.android.gms.common.api;

public class Api<O> {
    private final String mName;

    public Api(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
