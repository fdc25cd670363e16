/*
 * Plays a movie or trailer stream on top of PlayerFragment, adding subtitles, a resume prompt,
 * saved positions and a subtitle settings dialog. readArguments takes the stream, controls flag,
 * volume, trailer flag, IMDb id and name from the arguments; onCreate loads caption size and style
 * from settings, and onCreateView applies them and builds the resume dialog. preparePlayer either
 * starts a session login, after which onComplete builds or restarts playback, or it creates the
 * player, plays a token URI and, for non-trailers, fetches subtitles whose names fill the selector
 * spinner. Positions are saved in onPause and offered back through the dialog when the player
 * becomes ready.
 */
package net.dradelio.android.fragments.player;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.OkHttpClient;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.text.CaptionStyleCompat;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.daldatro.android.api.callbacks.ResultCallback;
import com.daldatro.android.subtitles.opensubtitles.OpenSubtitlesProvider;
import com.daldatro.error.CodedException;
import com.daldatro.playback.SubtitleOutput;

import retrofit2.Call;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.dradelio.android.R;
import net.dradelio.android.activities.BaseActivity;
import net.dradelio.android.activities.TubiControllerActivity;
import net.dradelio.android.util.ApiCallback;

public class MoviePlayerFragment extends PlayerFragment implements AdapterView.OnItemSelectedListener, ResultCallback {
    @BindView(R.id.j5)
    SubtitleView subtitleView;
    @BindView(R.id.j0)
    Spinner subtitleSelector;
    @BindView(R.id.iz)
    ImageButton subtitleSettings;
    /**
     * Taken from the arguments (default 1.0) and applied to each player preparePlayer builds.
     */
    private float volume;
    private AlertDialog.Builder dialogBuilder;
    /**
     * Counts subtitle responses; onSuccess asks a second source only when the first response,
     * count 1, came back empty.
     */
    private int subtitleAttempts = 0;
    /**
     * A trailer skips the resume prompt, subtitles and position saving, and is released on pause;
     * with controlsEnabled false the control bar stays hidden and keys are not handled.
     */
    private boolean trailer, controlsEnabled;
    /**
     * Maps each subtitle name shown in the spinner to the value passed to player.play along with
     * the stream.
     */
    private Map<String, String> subtitles;
    private ArrayAdapter<String> subtitleAdapter;
    /**
     * Position saved for this stream, loaded on each ready state and used by the resume dialog's
     * seek.
     */
    private long playbackPosition;
    private PlaybackListener playbackListener;
    private String imdbId, movieName;
    /**
     * Replaced in the creation step by the value stored in settings.
     */
    private int subtitleSize = 16;
    /**
     * Parsed from a string array in onCreate; the settings dialog offers these sizes and matches
     * subtitleSize against them.
     */
    private int[] subtitleSizes;
    /**
     * Index into getSubtitleStyle: 1 and 2 pick boxed styles, anything else the outlined default.
     */
    private int subtitleStyleIndex = 0;

    /**
     * Leaves out the IMDb id and name, so readArguments falls back to empty strings for them;
     * controls are off and the trailer flag is set.
     */
    public static PlayerFragment newTrailerInstance(String streamUrl, float vol) {
        PlayerFragment fragment = new MoviePlayerFragment();
        Bundle args = new Bundle();
        args.putString("stream_url", streamUrl);
        args.putBoolean("controls_enabled", false);
        args.putFloat("volume", vol);
        args.putBoolean("trailer", true);
        fragment.setArguments(args);

        return fragment;
    }

    public static PlayerFragment newInstance(String streamUrl, String movieName, String imdbId, boolean controls, float vol, boolean isTrailer) {
        PlayerFragment fragment = new MoviePlayerFragment();
        Bundle args = new Bundle();
        args.putString("stream_url", streamUrl);
        args.putString("imdbid", imdbId);
        args.putBoolean("controls_enabled", controls);
        args.putFloat("volume", vol);
        args.putBoolean("trailer", isTrailer);
        args.putString("movie_name", movieName);
        fragment.setArguments(args);

        return fragment;
    }

    private void applySubtitleStyle() {
        CaptionStyleCompat style = getSubtitleStyle(subtitleStyleIndex);
        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so the stored size is in density-independent
        // pixels; subtitleView must already be bound, so this runs after super.onCreateView.
        subtitleView.setFixedTextSize(1, subtitleSize);
        subtitleView.setStyle(style);
    }

    /**
     * Built once per view and shown from onPlayerStateChanged. Accepting seeks only when a ready
     * player exists and the saved position is positive; declining leaves playback where it is.
     */
    private void createResumeDialog() {
        dialogBuilder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.gf)
                .setMessage(R.string.dv)
                .setPositiveButton(R.string.el, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (player != null && playerReady && playbackPosition > 0) {
                            player.seekTo(playbackPosition);
                        }
                    }
                })
                .setNegativeButton(R.string.ef, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
    }

    private CaptionStyleCompat getSubtitleStyle(int style) {
        CaptionStyleCompat subtitleStyle;

        // Example: index 1 gives white text on a black box and index 2 black on white; 0 and any
        // other value give white text with no background and a black outline (edge type 1 is
        // EDGE_TYPE_OUTLINE).
        switch (style) {
            case 1:
                subtitleStyle = new CaptionStyleCompat(Color.WHITE, Color.BLACK, 0, 0, 0, Typeface.DEFAULT);
                break;
            case 2:
                subtitleStyle = new CaptionStyleCompat(Color.BLACK, Color.WHITE, 0, 0, 0, Typeface.DEFAULT);
                break;
            default:
                subtitleStyle = new CaptionStyleCompat(Color.WHITE, Color.TRANSPARENT, 0, 1, Color.BLACK, Typeface.DEFAULT);
                break;

        }

        return subtitleStyle;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base view creation binds the views used below; applySubtitleStyle also needs the
        // size and style read in onCreate.
        View root = super.onCreateView(inflater, container, savedInstanceState);

        applySubtitleStyle();
        createResumeDialog();

        if (!controlsEnabled) {
            controlRoot.setVisibility(View.GONE);
        } else {
            showControls();
        }

        subtitleSelector.setOnItemSelectedListener(this);

        return root;
    }

    @Override
    public void onResult(int code, String message) {
        // Ends the screen on any result, whatever the code and message, after a short notice.
        Toast.makeText(getActivity(), getString(R.string.bz), Toast.LENGTH_SHORT).show();
        getActivity().finish();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Optional: a host without PlaybackListener still works, it just gets no ready or failure
        // reports.
        if (context instanceof PlaybackListener) {
            playbackListener = (PlaybackListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        settings = ((BaseActivity) getActivity()).getSettings();

        // Integer.parseInt throws NumberFormatException on any entry that is not a whole number.
        String[] subtitleSizeStrings = getResources().getStringArray(R.array.a);
        subtitleSizes = new int[subtitleSizeStrings.length];
        for (int i = 0; i < subtitleSizeStrings.length; i++) {
            subtitleSizes[i] = Integer.parseInt(subtitleSizeStrings[i]);
        }
        subtitleSize = settings.getCaptionSize();
        subtitleStyleIndex = settings.getCaptionStyle();
    }

    @Override
    public void onError(Exception e) {
        super.onError(e);

        // A 403 coded error starts a new login with this fragment as the listener; onComplete then
        // clears the listener and restarts playback.
        if (e instanceof CodedException) {
            if (((CodedException) e).getErrorCode() == 403) {
                sessionManager.setViewListener(this);
                sessionManager.login();
            }
        }

        // Failure is reported for every error, including a 403 that triggers the login.
        if (playbackListener != null) {
            playbackListener.onPlaybackFailed();
        }
    }

    @Override
    public void showControls() {
        // Both overrides turn the base show and hide calls into no-ops when controls are disabled,
        // as for players made by newTrailerInstance.
        if (controlsEnabled) {
            super.showControls();
        }
    }

    @Override
    public void hideControls() {
        if (controlsEnabled) {
            super.hideControls();
        }
    }

    @Override
    protected void preparePlayer() {
        Log.d(TAG, "Preparing player: " + streamUrl);
        // Any previous player is released before a replacement is built.
        if (player != null) {
            player.release();
        }

        // Without a session no player is built; the login reports back through onComplete, which
        // calls this method again when player is null.
        if (!sessionManager.isLoggedIn()) {
            sessionManager.setViewListener(this);
            sessionManager.login();
        } else {
            player = createPlayer();
            player.prepare();
            player.setVideoSurfaceView(surfaceView);
            player.setPlayWhenReady(true);
            player.setPlayerListener(this);
            // The stream is played through a URI built by the session manager from streamUrl, not
            // through the raw URL.
            player.play(sessionManager.buildTokenUri(streamUrl));
            player.setVolume(volume);
            player.setSubtitleOutput(new SubtitleOutput(subtitleView));

            // Subtitles are fetched only for non-trailers with a non-empty IMDb id; readArguments
            // makes the id default to an empty string.
            if (!trailer && !imdbId.isEmpty()) {
                OpenSubtitlesProvider provider = new OpenSubtitlesProvider(
                        getActivity(), sessionManager, new OkHttpClient(), OpenSubtitlesProvider.createClient()
                );

                provider.fetchSubtitles(imdbId, new ApiCallback<Map<String, String>>() {
                    @Override
                    public void onResponse(Call<Map<String, String>> call, Response<Map<String, String>> response) {
                        // Counted before the base handler runs, so the first response already
                        // counts as 1 by the time onSuccess compares it.
                        subtitleAttempts++;

                        super.onResponse(call, response);
                    }

                    @Override
                    public void onFailure(Call<Map<String, String>> call, Throwable t) {
                        Log.e(TAG, "onFailure: ", t);
                        if (isAdded()) {
                            Toast.makeText(getActivity(), "Failed to fetch subtitles.", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onSuccess(Map<String, String> response) {
                        if (!response.isEmpty()) {
                            Log.d(TAG, "onSuccess: got subtitles: " + response.toString());
                            Log.d(TAG, "onSuccess: count: " + response.size());
                            subtitles = response;
                            Set<String> keys = response.keySet();
                            List<String> list = new ArrayList<>();
                            Collections.addAll(list, keys.toArray(new String[0]));

                            // Fallback label for when getString throws IllegalStateException
                            // because the fragment is no longer attached.
                            String noSubtitles = "No Subtitles";

                            try {
                                noSubtitles = MoviePlayerFragment.this.getString(R.string.ej);
                            } catch (IllegalStateException e) {
                            }

                            // Index 0 stands for no subtitles, matching onItemSelected. Example:
                            // keys English and French give [No Subtitles, English, French], and
                            // picking index 2 plays with subtitles.get("French").
                            list.add(0, noSubtitles);

                            FragmentActivity context = getActivity();
                            // Skipped when the activity is gone, so a late response does not build
                            // an adapter without a context.
                            if (context != null) {
                                subtitleAdapter = new ArrayAdapter<>(context,
                                        android.R.layout.simple_spinner_item,
                                        list
                                );
                                subtitleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                subtitleSelector.setAdapter(subtitleAdapter);
                                subtitleSelector.setVisibility(View.VISIBLE);
                                subtitleSettings.setVisibility(View.VISIBLE);
                            }
                        } else if (subtitleAttempts == 1) {
                            sessionManager.getImdbSubtitles(imdbId, this);
                        }
                    }

                    @Override
                    public void onUnsuccessful(Map<String, String> body, int code) {
                        if (isAdded()) {
                            Toast.makeText(getActivity(), "Failed to fetch subtitles.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        playbackListener = null;
    }

    @Override
    protected void readArguments(Bundle args) {
        super.readArguments(args);

        // Defaults: controls on, full volume, not a trailer, empty id and name.
        controlsEnabled = args.getBoolean("controls_enabled", true);
        volume = args.getFloat("volume", 1.0f);
        trailer = args.getBoolean("trailer", false);
        imdbId = args.getString("imdbid", "");
        movieName = args.getString("movie_name", "");
    }

    @Override
    public void onPlayerStateChanged(int state) {
        // 3: ready
        if (state == ExoPlayer.STATE_READY) {
            // The prompt shows only for non-trailers with a saved position above 1 and while
            // playerReady is still false.
            playbackPosition = settings.getPlaybackPosition(streamUrl);
            if (playbackPosition > 1 && !trailer && !playerReady) {
                dialogBuilder.show();
            }

            if (playbackListener != null) {
                playbackListener.onPlaybackReady();
            }
        }

        // 4: ended
        if (state == 4) {
            Log.d(TAG, "Media ended");
            // Skipped silently when no callbacks object is set.
            if (callbacks != null) {
                Log.d(TAG, "Sending event to listener");
                callbacks.onMediaEnded();
            }
        }
        super.onPlayerStateChanged(state);
    }

    @Override
    public void onComplete() {
        // Clears the listener so later session events stop reaching this fragment. Without a
        // player it builds one; otherwise it replays with the current spinner choice, where
        // position 0, or -1 with nothing selected, means no subtitles.
        sessionManager.setViewListener(null);

        if (player == null) {
            preparePlayer();
        } else {
            int position = subtitleSelector.getSelectedItemPosition();
            if (player != null && streamUrl != null
                    && (position <= 0 || subtitles != null)
                    && sessionManager != null) {
                if (position <= 0) {
                    player.play(sessionManager.buildTokenUri(streamUrl));
                } else {
                    player.play(sessionManager.buildTokenUri(streamUrl),
                            subtitles.get(subtitleAdapter.getItem(position)));
                }
            }
        }
    }

    @Override
    public void onCast() {
        // Hands the token URI and movie name to the controller activity instead of playing
        // locally.
        startActivity(TubiControllerActivity.newMovieIntent(
                getActivity(),
                sessionManager.buildTokenUri(streamUrl),
                movieName
        ));
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the no-subtitles entry added in onSuccess; other positions look up the
        // subtitle value by their spinner label.
        if (position == 0) {
            player.play(sessionManager.buildTokenUri(streamUrl));
        } else {
            player.play(sessionManager.buildTokenUri(streamUrl),
                    subtitles.get(subtitleAdapter.getItem(position)));
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // With controls disabled no key is consumed, so it passes on to other handlers.
        return controlsEnabled && super.onKey(v, keyCode, event);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int pos, boolean fromUser) {
        super.onProgressChanged(seekBar, pos, fromUser);
        // Treats automatic progress within 10 units of the maximum as the end. Example: with a max
        // of 6000, a non-user update to 5991 triggers onMediaEnded.
        if (!fromUser && playerReady && player != null
                && seekBar.getMax() > 0
                && (pos > seekBar.getMax() - 10) && callbacks != null) {
            Log.d(TAG, "onProgressChanged: Media reached end");
            callbacks.onMediaEnded();
        }
    }

    @OnClick(R.id.iz)
    public void subtitleSettings() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Subtitle Settings");

        View view = getActivity().getLayoutInflater().inflate(R.layout.c3, null);

        final SeekBar seekBar = (SeekBar) view.findViewById(R.id.j2);
        final TextView offsetText = (TextView) view.findViewById(R.id.j1);

        // the middle of the seek bar stands for a zero subtitle offset
        final int max = seekBar.getMax();
        // The offset is kept in milliseconds and shown in whole seconds. Example: if max were
        // 20000, half is 10000, and an offset of 2500 places the thumb at 12500 and shows 2.
        int offset = (int) player.getSubtitleOffset();
        final int half = max / 2;
        int currentPosition = half + offset;
        seekBar.setProgress(currentPosition);

        offsetText.setText(String.valueOf(offset / 1000));

        seekBar.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = false;

                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        // Left and right move by 1000, one second, clamped to the bar. Example
                        // with half 10000: from 12500, left gives 11500, offset 1500, text 1;
                        // integer division truncates toward zero, so -1500 shows -1.
                        seekBar.setProgress(Math.max(seekBar.getProgress() - 1000, 0));
                        int pos = seekBar.getProgress() - half;
                        offsetText.setText(String.valueOf(pos / 1000));
                        player.setSubtitleOffset(pos);

                        result = true;
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        int position = Math.min(seekBar.getProgress() + 1000, seekBar.getMax());
                        seekBar.setProgress(position);
                        position = position - half;
                        offsetText.setText(String.valueOf(position / 1000));
                        player.setSubtitleOffset(position);

                        result = true;
                }

                return result;
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Key presses set the offset themselves, so here only user drags update the
                // player, while the label follows every change.
                int finalProgress = progress - half;

                if (fromUser) {
                    player.setSubtitleOffset(finalProgress);
                }

                offsetText.setText(String.valueOf(finalProgress / 1000));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        final Spinner spinner = (Spinner) view.findViewById(R.id.j3);
        List<Integer> sizes = new ArrayList<>();
        int position = 0;
        // Finds the spinner index of the current size; if the size is not in the list, index 0 is
        // selected.
        for (int i = 0; i < subtitleSizes.length; i++) {
            final int size = subtitleSizes[i];
            sizes.add(size);
            if (size == subtitleSize) {
                position = i;
            }
        }

        spinner.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, sizes));
        spinner.setSelection(position);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // subtitleSize is saved as well, so applySubtitleStyle applies it if the view is
                // rebuilt.
                subtitleSize = subtitleSizes[position];
                subtitleView.setFixedTextSize(1, subtitleSizes[position]);

                if (settings != null) {
                    // Saved to settings, which onCreate reads back the next time the fragment is
                    // created.
                    settings.setCaptionSize(subtitleSizes[position]);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        final Spinner spinner2 = (Spinner) view.findViewById(R.id.j4);
        String[] styles = getResources().getStringArray(R.array.b);
        spinner2.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, styles));
        spinner2.setSelection(subtitleStyleIndex);
        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                subtitleView.setStyle(getSubtitleStyle(position));
                // Stored so applySubtitleStyle uses it if the view is rebuilt, and saved to
                // settings below.
                subtitleStyleIndex = position;

                if (settings != null) {
                    settings.setCaptionStyle(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        builder.setView(view);

        // A null listener means Close just dismisses the dialog.
        builder.setPositiveButton("Close", null);
        builder.show();

        // Focus on the seek bar lets the left and right keys change the offset at once.
        seekBar.requestFocus();
    }

    @Override
    public void onResume() {
        // Trailers get a new player whenever none exists. onPause() releases and clears it, so
        // each showing starts a fresh one.
        if (trailer && player == null) {
            preparePlayer();
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        // Trailers are released and nulled here, so the save below skips them.
        if (trailer && player != null) {
            player.release();
            player = null;
        }
        // Saved per stream URL and read back in onPlayerStateChanged the next time that stream
        // becomes ready.
        if (player != null && player.getCurrentPosition() > 0 && !trailer) {
            settings.savePlaybackPosition(streamUrl, player.getCurrentPosition());
        }
        super.onPause();
    }

    public interface PlaybackListener {
        void onPlaybackReady();

        void onPlaybackFailed();
    }
}
