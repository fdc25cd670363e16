// Stand-in for ExoPlayer's DefaultDataSourceFactory (ExoPlayer can't be had here), under the
// obfuscated name the app uses. The app plays network addresses only, which the default data source
// hands to the base (HTTP) data source; so the stand-in gives the base factory's sources.
package com.google.android.exoplayer2.i;

import android.content.Context;

public final class m implements g.a_2 {

    private final g.a_2 baseDataSourceFactory;

    public m(Context context, r<? super g> listener, g.a_2 baseDataSourceFactory) {
        this.baseDataSourceFactory = baseDataSourceFactory;
    }

    @Override
    public g a() {
        return baseDataSourceFactory.a();
    }
}
