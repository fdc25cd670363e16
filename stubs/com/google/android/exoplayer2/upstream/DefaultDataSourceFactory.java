// Stand-in for ExoPlayer's DefaultDataSourceFactory (ExoPlayer can't be had here). The app plays
// network addresses only, which the default data source hands to the base (HTTP) data source; so the
// stand-in gives the base factory's sources.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {

    private final DataSource.Factory baseDataSourceFactory;

    public DefaultDataSourceFactory(Context context, TransferListener<? super DataSource> listener,
                                    DataSource.Factory baseDataSourceFactory) {
        // Context and listener are unused. ExoPlayer's factory gives the listener to each source
        // it makes, but here sources never report transfers.
        this.baseDataSourceFactory = baseDataSourceFactory;
    }

    @Override
    public DataSource createDataSource() {
        return baseDataSourceFactory.createDataSource();
    }
}
