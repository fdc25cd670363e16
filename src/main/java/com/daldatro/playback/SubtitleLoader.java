/*
 * Fetches an SRT subtitle file from a URL, caches it in app file storage, parses it, and keeps the
 * on-screen cue in step with the player. loadSubtitles downloads and parses on an AsyncTask, then
 * schedules a CueTicker on the shared Timer. Each tick calls updateCue, which matches the player
 * position minus offset against caption times and hands the result to showCue. showCue posts to
 * the Handler, turns the caption's HTML into styled text and passes it to the SubtitleOutput
 * listener. Set the path and listener before loadSubtitles; after release the Timer is gone, so
 * later loads still parse but never schedule.
 */
package com.daldatro.playback;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import com.google.android.exoplayer2.text.Cue;
import com.daldatro.android.subtitles.Caption;
import com.daldatro.android.subtitles.SrtParser;
import com.daldatro.android.subtitles.SubtitleFile;
import com.daldatro.android.subtitles.SubtitleException;
import com.daldatro.player.MediaPlayerApi;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.io.FileUtils;

/**
 * Class loading and parsing subtitle files. Shows the cue that matches the player position.
 */
public class SubtitleLoader
{
    // ==============================
    // Public static final properties
    // ------------------------------
    public static final String TAG = SubtitleLoader.class.getSimpleName();
    // ========================
    // Private static property
    // ------------------------
    // N/A
    // ================
    // Private property
    // ----------------
    private File subtitleFile;
    /**
     * Parsed captions, written by the background task and read on the Timer thread; null means
     * updateCue shows nothing.
     */
    private SubtitleFile subtitleData;
    /**
     * Created with no Looper argument, so it posts to the thread that constructed this loader, and
     * every showCue runs there.
     */
    private final Handler handler;
    private Context context;
    private String subtitlePath;
    /**
     * Last matched caption; updateCue checks it first so the full scan is skipped while the
     * position stays inside it.
     */
    private Caption currentCue;
    /**
     * This first instance is never scheduled; loadSubtitles cancels and replaces it because a
     * TimerTask can be scheduled only once.
     */
    private TimerTask cueTicker = new CueTicker();
    private MediaPlayerApi player;
    private SubtitleOutput listener;
    private Timer timer;
    /**
     * Subtracted from the player position before matching; with offset 300 and position 12,300 the
     * captions covering 12,000 are shown.
     */
    private long offset = 0;

    // ===========
    // Constructor
    // -----------
    public SubtitleLoader(Context context, MediaPlayerApi player)
    {
        super();
        this.context = context;
        this.player = player;
        // Handler() needs a Looper on the calling thread, so the loader must be built on such a
        // thread.
        handler = new Handler();
        timer = new Timer();
    }


    // ==============================
    // Public / Protected static methods
    // ------------------------------
    // N/A
    // ============================
    // Methods
    // ----------------------------
    private void copyStream(InputStream input,
                            OutputStream output) throws IOException
    {
        // Each read fills at most 1024 bytes, and only count bytes are written because the last
        // read is usually partial.
        byte buffer[] = new byte[1024];
        while (true) {
            int count;
            count = input.read(buffer);
            if (count == -1)
                break;
            output.write(buffer, 0, count);
        }
    }


    /**
     * Null entries are skipped, so streams that were never opened before a failure can be passed
     * as they are; a failing close is logged and the rest are still closed.
     */
    private void closeAll(Closeable... closeables)
    {
        if (closeables != null) {
            for (Closeable closeable : closeables)
            {
                if (closeable != null) {
                    try {
                        closeable.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    private String cacheSubtitle(String path) throws IOException
    {
        // The file name is the path's hash code, so loading the same URL again reuses the cached
        // file instead of downloading.
        File file = this.context.getFileStreamPath(String.valueOf(path.hashCode()));
        if (!file.exists()) {
            Log.d(TAG, "Subtitle does not exists, download it.");
            InputStream in = null;
            FileOutputStream out = null;
            try {
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .url(path)
                        .build();
                // A blocking call, which is acceptable only because this runs inside
                // doInBackground.
                okhttp3.Response response = client.newCall(request).execute();
                in = response.body().byteStream();
                // A non-success status is turned into an IOException and falls into the shared
                // failure handling below.
                if (!response.isSuccessful()) {
                    throw new IOException("Subtitle download failed: " + response.code());
                }
                out = new FileOutputStream(file, false);
                copyStream(in, out);

                return file.getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeAll(new Closeable[]{in, out});
            }
            // Any download failure ends here: the partial file is removed, so a later load downloads
            // again, and an empty string is returned instead of an exception.
            file.delete();
            return "";
        } else {
            Log.d(TAG, "Subtitle already exists");
            return file.getAbsolutePath();
        }
    }


    public synchronized void release()
    {
        // A cancelled Timer cannot be scheduled again, so it is nulled, and loadSubtitles checks
        // for null, under the same lock, before scheduling. The empty list then clears the shown cue.
        if (timer != null) timer.cancel();
        timer = null;
        if (listener != null) {
            listener.onCues(Collections.<Cue>emptyList());
        }
    }


    public void setOffset(long offset)
    {
        this.offset = offset;
    }


    public void setListener(SubtitleOutput listener)
    {
        this.listener = listener;
    }


    /**
     * Runs the listener call on the Handler's thread rather than the Timer thread; a null cue
     * clears the display.
     */
    protected void showCue(final Caption cue)
    {
        handler.post(new Runnable() {
            @Override
            public void run()
            {
                if (cue == null) {
                    if (listener != null) {
                        listener.onCues(Collections.<Cue>emptyList());
                    }
                } else {
                    SpannableStringBuilder ssb = (SpannableStringBuilder)
                            Html.fromHtml(cue.text);

                    // Colours from font tags in the caption are dropped, so the text keeps the
                    // view's own colour.
                    ForegroundColorSpan[] spans = ssb.getSpans(0, ssb.length(), ForegroundColorSpan.class);
                    for (ForegroundColorSpan span : spans) {
                        ssb.removeSpan(span);
                    }

                    // Only one trailing newline is removed, so the cue does not end with an empty
                    // line.
                    if (ssb.length() > 0 && ssb.charAt(ssb.length() - 1) == '\n') {
                        ssb.delete(ssb.length() - 1, ssb.length());
                    }
                    if (listener != null) {
                        List<Cue> cues = new ArrayList<>();
                        cues.add(new Cue(ssb));
                        listener.onCues(cues);
                    }
                }
            }
        });
    }


    /**
     * A new non-null path loads nothing until loadSubtitles is called; null also drops the parsed
     * captions so ticks show nothing.
     */
    public void setSubtitlePath(String path)
    {
        subtitlePath = path;
        if (subtitlePath == null) {
            subtitleData = null;
        }
    }


    public String getSubtitlePath()
    {
        return subtitlePath;
    }


    public void clear()
    {
        // Only the current ticker stops; the Timer stays usable, so a later loadSubtitles can
        // schedule a new one.
        cueTicker.cancel();
        subtitlePath = null;
        if (listener != null) {
            listener.onCues(Collections.<Cue>emptyList());
        }
    }


    /**
     * Downloads, parses and renders the subs
     */
    public void loadSubtitles()
    {
        // Download and parsing block, so they run off the calling thread.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params)
            {
                try {
                    subtitleFile = new File(cacheSubtitle(subtitlePath));

                    SrtParser subtitleParser = new SrtParser();
                    String data = FileUtils.readFileToString(subtitleFile, Charset.forName("UTF-8"));
                    subtitleData = subtitleParser.parse(subtitleFile.toString(), data);

                    // Cancelling first keeps repeated loads from stacking tickers on the same
                    // Timer.
                    cueTicker.cancel();
                    cueTicker = new CueTicker();
                    synchronized (SubtitleLoader.this) {
                        if (timer != null) {
                            // No initial delay, then one tick every 1000 ms, so a cue can appear
                            // up to about a second late.
                            timer.scheduleAtFixedRate(cueTicker, 0, 1000);
                        }
                    }
                } catch (FileNotFoundException fe) {
                    // When the message contains EBUSY, the whole load is retried in a new task;
                    // other file errors are only logged.
                    if (fe.getMessage().contains("EBUSY")) {
                        loadSubtitles();
                    }
                    fe.printStackTrace();
                } catch (IOException | SubtitleException e) {
                    e.printStackTrace();
                }

                return null;
            }
        }.execute();

    }


    public long getOffset()
    {
        return offset;
    }


    protected void updateCue()
    {
        if (player != null && player.isPlaying() && subtitleData != null) {
            Collection<Caption> cues = subtitleData.captions.values();
            // Example: position 12,300 ms with offset 300 gives 12,000, which falls inside a
            // caption timed 11,500 to 13,000.
            double position = player.getCurrentPosition() - offset;
            if ((currentCue != null) &&
                    (position >= currentCue.startTime.getMilliseconds()) && (position <= currentCue.endTime.getMilliseconds())) {
                showCue(currentCue);
                return;
            }

            // Regular scanning
            for (Caption cue : cues) {
                if ((position >= cue.startTime.getMilliseconds()) && (position <= cue.endTime.getMilliseconds())) {
                    currentCue = cue;
                    showCue(currentCue);
                    break;
                } else if (position > cue.endTime.getMilliseconds()) {
                    this.showCue(null);
                }
            }
        }
    }
    // ============================
    // Package private methods
    // ----------------------------
    // N/A
    // ==============================
    // Public static class / interface
    // ------------------------------
    // N/A
    // ===============================
    // Private inner class
    // -------------------------------
    private class CueTicker extends TimerTask
    {
        /**
         * An IllegalStateException from updateCue stops the current ticker, so cues freeze until
         * loadSubtitles schedules a new one.
         */
        @Override
        public void run()
        {
            try {
                updateCue();
            } catch (IllegalStateException e) {
                cueTicker.cancel();
            }
        }
    }
    // ===============================
    // Private static class / interface
    // -------------------------------
    // N/A
}
