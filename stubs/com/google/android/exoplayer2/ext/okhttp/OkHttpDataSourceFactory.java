// Stand-in for ExoPlayer's OkHttp extension, OkHttpDataSourceFactory (ExoPlayer can't be had here).
// Its data sources do the GET on OkHttp.
package com.google.android.exoplayer2.ext.okhttp;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public final class OkHttpDataSourceFactory implements DataSource.Factory {

    private final Call.Factory callFactory;
    private final String userAgent;
    private final TransferListener<? super DataSource> listener;

    public OkHttpDataSourceFactory(Call.Factory callFactory, String userAgent,
                                   TransferListener<? super DataSource> listener) {
        this.callFactory = callFactory;
        this.userAgent = userAgent;
        this.listener = listener;
    }

    @Override
    public DataSource createDataSource() {
        return new OkHttpDataSource();
    }

    /** An HttpDataSource on OkHttp; tells the listener (when there is one) of its transfer. */
    private final class OkHttpDataSource implements HttpDataSource {

        private Response response;
        private InputStream stream;

        @Override
        public long open(DataSpec dataSpec) throws IOException {
            // Sends only the URL and User-Agent and ignores the DataSpec's position and length, so
            // no Range header goes out; ExoPlayer's OkHttpDataSource requests the spec's byte
            // range.
            Request request = new Request.Builder().url(dataSpec.uri.toString())
                    .header("User-Agent", userAgent).build();
            response = callFactory.newCall(request).execute();
            if (!response.isSuccessful()) {
                int code = response.code();
                close();
                throw new HttpDataSource.InvalidResponseCodeException(code, dataSpec);
            }
            stream = response.body().byteStream();
            if (listener != null) {
                listener.onTransferStart(this, dataSpec);
            }
            return response.body().contentLength();
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            int read = stream.read(buffer, offset, length);
            if (read > 0 && listener != null) {
                listener.onBytesTransferred(this, read);
            }
            return read;
        }

        @Override
        public void close() {
            if (response != null) {
                response.close();
                response = null;
            }
            if (stream != null) {
                stream = null;
                if (listener != null) {
                    listener.onTransferEnd(this);
                }
            }
        }
    }
}
