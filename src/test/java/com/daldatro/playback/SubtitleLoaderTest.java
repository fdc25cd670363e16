package com.daldatro.playback;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** #19: a subtitle reload still running when the player releases the loader. */
@RunWith(RobolectricTestRunner.class)
public class SubtitleLoaderTest {

    @Test
    public void aReloadEndingAsTheLoaderIsReleasedSchedulesNothing() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String path = "http://subtitles.service.example:82/srt/cached.srt";
        try (FileOutputStream cached = new FileOutputStream(context.getFileStreamPath(String.valueOf(path.hashCode())))) {
            cached.write("1\n00:00:01,000 --> 00:00:03,500\nWhere does this road go?\n\n".getBytes("UTF-8"));
        }
        List<Throwable> thrown = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.add(e));
        try {
            // The background step and release() meet at every distance, a few times in each.
            for (int i = 0; i < 3000; i++) {
                SubtitleLoader loader = new SubtitleLoader(context, null);
                loader.setSubtitlePath(path);
                loader.loadSubtitles();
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
}
