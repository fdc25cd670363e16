// Stand-in for ExoPlayer's OkHttp extension, OkHttpDataSourceFactory (ExoPlayer can't be had here),
// under the obfuscated name the app uses. Its data sources do the GET on OkHttp.
package com.google.android.exoplayer2.c.a;

import com.google.android.exoplayer2.i.g;
import com.google.android.exoplayer2.i.j;
import com.google.android.exoplayer2.i.o;
import com.google.android.exoplayer2.i.r;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public final class b_2 implements g.a_2 {

    private final Call.Factory callFactory;
    private final String userAgent;
    private final r<? super g> listener;

    public b_2(Call.Factory callFactory, String userAgent, r<? super g> listener) {
        this.callFactory = callFactory;
        this.userAgent = userAgent;
        this.listener = listener;
    }

    @Override
    public g a() {
        return new OkHttpDataSource();
    }

    /** An HttpDataSource on OkHttp; tells the listener (when there is one) of its transfer. */
    private final class OkHttpDataSource implements o {

        private Response response;
        private InputStream stream;

        @Override
        public long open(j dataSpec) throws IOException {
            Request request = new Request.Builder().url(dataSpec.uri.toString())
                    .header("User-Agent", userAgent).build();
            response = callFactory.newCall(request).execute();
            if (!response.isSuccessful()) {
                int code = response.code();
                close();
                throw new o.e(code, dataSpec);
            }
            stream = response.body().byteStream();
            if (listener != null) {
                listener.a(this, dataSpec);
            }
            return response.body().contentLength();
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            int read = stream.read(buffer, offset, length);
            if (read > 0 && listener != null) {
                listener.a(this, read);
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
                    listener.a(this);
                }
            }
        }
    }
}
