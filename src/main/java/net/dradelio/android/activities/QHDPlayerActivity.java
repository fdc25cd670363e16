/*
 * The intent factories fill extras that onCreate reads back to choose and build the player
 * fragment. The fragment reports back through PlayerCallbacks: closing just finishes, and reaching
 * the end finishes with RESULT_OK only for a trailer. The stream_name extra is the switch between
 * the two fragments: newPlayerIntent sets it, and the create methods never do.
 */
package net.dradelio.android.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import net.dradelio.android.R;
import net.dradelio.android.fragments.player.MoviePlayerFragment;
import net.dradelio.android.fragments.player.PlayerFragment;
import net.dradelio.android.fragments.player.TimeshiftPlayerFragment;

/**
 * Full-screen player. A channel's timeshift or catch-up (stream name given) plays in
 * TimeshiftPlayerFragment; a movie or trailer plays in MoviePlayerFragment. A trailer that plays
 * to its end returns RESULT_OK.
 */
public class QHDPlayerActivity extends BaseActivity implements PlayerFragment.PlayerCallbacks {

    public static Intent newPlayerIntent(Context context, String streamName, String url, long timeshift) {
        // -1: no position to seek to.
        return newPlayerIntent(context, streamName, url, timeshift, -1L);
    }

    /**
     * timeshift is the start of the recording in seconds, startMillis the moment to play from.
     */
    public static Intent newPlayerIntent(Context context, String streamName, String url, long timeshift, long startMillis) {
        Intent intent = new Intent(context, QHDPlayerActivity.class);
        intent.putExtra("stream_name", streamName);
        intent.putExtra("stream_url", url);
        intent.putExtra("timeshift", timeshift);
        intent.putExtra("start_millis", startMillis);

        return intent;
    }

    public static Intent createPlayerIntent(Context context, String url, String title, String imdbId, boolean trailer) {
        Intent intent = new Intent(context, QHDPlayerActivity.class);
        intent.putExtra("stream_url", url);
        intent.putExtra("title", title);
        intent.putExtra("imdbid", imdbId);
        intent.putExtra("trailer", trailer);

        return intent;
    }

    /**
     * An empty imdb id is passed, not null.
     */
    public static Intent createStreamIntent(Context context, String url, String title, boolean trailer) {
        return createPlayerIntent(context, url, title, "", trailer);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        // After a restart the fragment manager brings the player back by itself.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            String url = intent.getStringExtra("stream_url");
            String streamName = intent.getStringExtra("stream_name");

            PlayerFragment fragment;
            // A null stream name, even one given to newPlayerIntent, takes the movie branch.
            if (streamName != null) {
                fragment = TimeshiftPlayerFragment.newInstance(streamName, url,
                        intent.getLongExtra("timeshift", 0), intent.getLongExtra("start_millis", -1L));
            } else {
                // A missing trailer extra counts as false.
                fragment = MoviePlayerFragment.newInstance(url, intent.getStringExtra("title"),
                        intent.getStringExtra("imdbid"), true, 1.0f, intent.getBooleanExtra("trailer", false));
            }

            // replace, rather than add, keeps a single player fragment in the container.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.player_container, fragment)
                    .commit();
        }
    }

    @Override
    public void onPlayerClose() {
        finish();
    }

    @Override
    public void onMediaEnded() {
        // Only a trailer reports success; when a movie ends, the default result is used.
        if (getIntent().getBooleanExtra("trailer", false)) {
            setResult(RESULT_OK);
        }
        finish();
    }
}
