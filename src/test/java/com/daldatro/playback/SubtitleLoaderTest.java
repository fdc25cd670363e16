/*
 * Robolectric tests of SubtitleLoader's background loading. Releasing the loader at many delays
 * after a reload must let no thread end in an uncaught exception. A download answered with a
 * missing file, or cut off partway, must leave no cache file. Both tests find the cache as the
 * decimal hashCode() of the subtitle path inside the app's files directory.
 */
package com.daldatro.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

/** A subtitle reload still running when the player releases the loader. */
@RunWith(RobolectricTestRunner.class)
public class SubtitleLoaderTest {

    @Test
    public void aReloadEndingAsTheLoaderIsReleasedSchedulesNothing() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String path = "http://subtitles.service.example:82/srt/cached.srt";
        // A one-cue file is written under the cache name before any loader exists, so every loader
        // in the loop starts from a copy of this path that is already cached.
        try (FileOutputStream cached = new FileOutputStream(context.getFileStreamPath(String.valueOf(path.hashCode())))) {
            cached.write("1\n00:00:01,000 --> 00:00:03,500\nWhere does this road go?\n\n".getBytes("UTF-8"));
        }
        List<Throwable> thrown = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions on background threads never reach the test thread, so the default handler
        // collects them; the finally block restores the earlier handler even when the loop throws.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.add(e));
        try {
            // The background step and release() meet at every distance, a few times in each.
            for (int i = 0; i < 3000; i++) {
                SubtitleLoader loader = new SubtitleLoader(context, null);
                loader.setSubtitlePath(path);
                loader.loadSubtitles();
                // Busy-waits (i % 50) * 20 µs, from 0 to 980 µs in 20 µs steps, so release() lands
                // at 50 delays after loadSubtitles(), each used 60 times in the 3000 rounds;
                // spinning on nanoTime resolves steps finer than Thread.sleep can.
                for (long end = System.nanoTime() + (i % 50) * 20000L; System.nanoTime() < end; ) {
                }
                loader.release();
            }
            Thread.sleep(1000);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertEquals(new ArrayList<Throwable>(), thrown);
    }

    /** Loads the path and waits until the load has ended; returns the file it was cached in. */
    private static File load(Context context, String path) throws Exception {
        SubtitleLoader loader = new SubtitleLoader(context, null);
        loader.setSubtitlePath(path);
        loader.loadSubtitles();
        CountDownLatch done = new CountDownLatch(1);
        // The serial executor runs one task at a time in queue order, so the latch drops only
        // after the tasks queued before it are done; await's result is ignored, so after 10 s the
        // method goes on regardless.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await(10, TimeUnit.SECONDS);
        loader.release();
        return context.getFileStreamPath(String.valueOf(path.hashCode()));
    }

    @Test
    public void aFailedDownloadIsNotCached() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The subtitles host has no such file.
        assertFalse(load(context, "http://subtitles.service.example:82/srt/missing.srt").exists());

        // A host that drops the connection partway through the file.
        try (ServerSocket host = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread server = new Thread(() -> {
                try (Socket socket = host.accept()) {
                    InputStream request = socket.getInputStream();
                    // Reads one byte at a time until a '\n' is directly followed by '\r', which
                    // first happens at the blank line ending the headers; a '\n' followed by any
                    // other byte consumes that byte too.
                    while (request.read() != '\n' || request.read() != '\r') {
                    }
                    OutputStream out = socket.getOutputStream();
                    // Promises a 1000-byte body but sends only the start of the first cue; the
                    // socket closes on leaving the try block, which cuts the transfer short.
                    out.write("HTTP/1.1 200 OK\r\nContent-Length: 1000\r\n\r\n1\n00:00:01,000 --> 00:00:03,500\n".getBytes("UTF-8"));
                    out.flush();
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            });
            server.start();
            assertFalse(load(context, "http://127.0.0.1:" + host.getLocalPort() + "/movie.srt").exists());
            server.join();
        }
    }
}
