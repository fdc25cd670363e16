/*
 * Shows the details of one movie and offers playback of the film, a peer-to-peer stream and a
 * trailer. onCreate reads the movie id, hides the content, and either restores a serialized Movie
 * or requests it from the API with this activity as the Retrofit callback. onResponse then calls
 * bindMovie, which fills the views, loads a blurred background, embeds a small trailer player,
 * reveals the content with an animation and fetches the subtitle languages. Playback starts from
 * the button handlers through player intents, with request code 256 for the movie and 257 for the
 * trailer. A trailer that finishes with RESULT_OK leads to a prompt to play the movie itself.
 */
package net.dradelio.android.activities.movies;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.OkHttpClient;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.forcetech.android.ForceTV;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.daldatro.android.models.Movie;
import com.daldatro.android.subtitles.opensubtitles.OpenSubtitlesProvider;
import com.daldatro.android.utils.ImageBlur;

import retrofit2.Callback;
import retrofit2.Response;

import java.util.List;
import java.util.Map;
import java.util.Set;

import net.dradelio.android.R;
import net.dradelio.android.activities.BaseActivity;
import net.dradelio.android.activities.QHDPlayerActivity;
import net.dradelio.android.fragments.player.MoviePlayerFragment;
import net.dradelio.android.util.AnalyticsLogger;
import net.dradelio.android.views.ParalaxImageView;

public class MovieDetailActivity extends BaseActivity implements Callback<Movie>, MoviePlayerFragment.PlaybackListener {
    public static final String TAG = MovieDetailActivity.class.getSimpleName();

    // Views.
    @BindView(R.id.fu)
    LinearLayout movieRoot;
    @BindView(R.id.fw)
    ImageView movieThumbnail;
    @BindView(R.id.fx)
    TextView movieTitle;
    @BindView(R.id.fr)
    TextView movieLength;
    @BindView(R.id.fs)
    TextView moviePlot;
    @BindView(R.id.fv)
    TextView movieSubtitles;
    @BindView(R.id.fy)
    TextView movieWriters;
    @BindView(R.id.fn)
    TextView movieActors;
    @BindView(R.id.fp)
    TextView movieCountry;
    @BindView(R.id.fo)
    TextView movieAwards;
    @BindView(R.id.fq)
    TextView movieGenre;
    @BindView(R.id.ft)
    TextView movieRating;
    @BindView(R.id.fz)
    TextView movieYear;
    @BindView(R.id.gp)
    Button buttonPlay;
    @BindView(R.id.gq)
    Button buttonPlayP2p;
    @BindView(R.id.gr)
    Button buttonPlayTrailer;
    @BindView(R.id.fk)
    TextView message;
    @BindView(R.id.a7)
    FrameLayout root;
    /**
     * The scroll view and the trailer container, hidden in onCreate and faded in one after another
     * by showRoots.
     */
    @BindViews({R.id.hr, R.id.k4})
    List<View> roots;
    @BindView(R.id.h4)
    ProgressBar progressBar;
    @BindView(R.id.hr)
    ScrollView scrollView;
    @BindView(R.id.k3)
    AspectRatioFrameLayout trailer;

    /**
     * Stays 0 when the intent has no extras and becomes -1 when the extras lack "movieId"; either
     * value is still sent to the API and to analytics.
     */
    private int movieId;
    private Movie movie;
    private ParalaxImageView backgroundImage;
    /**
     * Set after the first failed background load so that imageLoadListener retries only once.
     */
    private boolean fallbackTried = false;
    private FirebaseAnalytics analytics;
    /**
     * Receives the result of the background load started in setupBackground; backgroundImage must
     * already exist by then, which setupBackground ensures by creating it before starting the
     * load.
     */
    private com.nostra13.universalimageloader.core.listener.ImageLoadingListener imageLoadListener = new SimpleImageLoadingListener() {
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            Log.i(TAG, "Loading compelte. starting animation.");
            // A non-null bitmap is blurred with argument 3 and the initially transparent
            // background fades in over 2000 ms; a null bitmap leads to a single retry.
            if(loadedImage != null) {
                // success
                backgroundImage.setImageBitmap(ImageBlur.blur(MovieDetailActivity.this, loadedImage, 3));
                backgroundImage.animate()
                               .alpha(1.0f)
                               .setInterpolator(new AccelerateDecelerateInterpolator())
                               .setDuration(2000)
                               .start();
            } else if(!fallbackTried) {
                fallbackTried = true;
                // Retries the same image URI and passes this listener again, so a second failure,
                // with fallbackTried already true, ends the retries.
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(movie.getImage(), this);
            }
        }
    };
    /**
     * Queried only from Android N, where multi-window mode exists; on older versions it stays
     * false.
     */
    private boolean inMultiWindow = false;


    private void hideRoots() {
        for(View v : roots) v.setVisibility(View.INVISIBLE);
    }

    /**
     * Each root starts transparent and 30 pixels lower, then slides into place over 1000 ms. Start
     * delays grow by 200 ms per root, so the scroll view starts at once and the trailer container
     * 200 ms later. The spinner is hidden at the same time.
     */
    private void showRoots() {
        int i = 0;
        for(View v : roots) {
            v.setAlpha(0.0f);
            v.setVisibility(View.VISIBLE);
            v.setTranslationY(30.0f);
            v.animate()
             .alpha(1.0f)
             .translationY(0.0f)
             .setInterpolator(new AccelerateDecelerateInterpolator())
             .setStartDelay(i * 200)
             .setDuration(1000)
             .start();
            i ++;
        }

        progressBar.setVisibility(View.GONE);
    }

    /**
     * Does nothing while movie is null. It runs after a network response and again after restoring
     * saved state, so the trailer fragment is added only when its container is empty, which avoids
     * stacking a second player.
     */
    private void bindMovie() {
        if(movie != null) {
            // Report an event.
            AnalyticsLogger.logMovieSelected(analytics, movie);

            // When the movie cannot be watched, the play button keeps its initial state and only a
            // toast explains why, while the trailer button is still enabled below.
            if(movie.getCanWatch()) {
                buttonPlay.setEnabled(true);
                buttonPlay.requestFocus();
            } else {
                Toast.makeText(this, R.string.en, Toast.LENGTH_SHORT).show();
            }

            buttonPlayTrailer.setEnabled(true);

            setupBackground();

            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(movie.getImage(),
                              movieThumbnail,
                              new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY_STRETCHED).build());

            // Check if p2p is available.
            if(movie.getP2pId() != null && !movie.getP2pId().isEmpty()) {
                // The peer-to-peer button is shown only for movies with a non-empty p2p id;
                // otherwise it keeps the visibility it has in the layout.
                buttonPlayP2p.setVisibility(View.VISIBLE);
                buttonPlayP2p.setEnabled(true);
            }

            movieTitle.setText(movie.getTitle());
            movieYear.setText(movie.getYear());
            movieGenre.setText(movie.getGenre());
            movieLength.setText(movie.getRuntime());
            movieRating.setText(getString(R.string.f_, movie.getImdbRating()));
            moviePlot.setText(movie.getPlot());

            // A line break is inserted after every comma, so a list of three names shows on three
            // lines.
            if(movie.getWriter() != null) movieWriters.setText(movie.getWriter().replace(",", ",\n"));
            if(movie.getActors() != null) movieActors.setText(movie.getActors().replace(",", ",\n"));


            movieCountry.setText(movie.getCountry());
            movieAwards.setText(movie.getAwards());

            // Set trailer.
            if(getSupportFragmentManager().findFragmentById(R.id.k3) == null)
                getSupportFragmentManager().beginTransaction().add(R.id.k3,
                                                             MoviePlayerFragment.newTrailerInstance(movie.getTrailer(),
                                                                                                    0.25f)).commit();

            // Show the movie.
            showRoots();

            // Fetch subtitles.
            OpenSubtitlesProvider subtitlesProvider = new OpenSubtitlesProvider(this,
                                                                                getApi(),
                                                                                new OkHttpClient(),
                                                                                OpenSubtitlesProvider.createClient());

            // Only the keys of the returned map are shown, one per line. An empty or missing body
            // leaves the field unchanged, a non-success code shows a toast, and a network error is
            // only logged.
            subtitlesProvider.fetchSubtitles(movie.getImdbId(), new Callback<Map<String, String>>() {
                @Override
                public void onResponse(retrofit2.Call<Map<String, String>> call, Response<Map<String, String>> response) {
                    if(response.isSuccessful()) {
                        // Add subtitles.
                        Map<String, String> subtitles = response.body();
                        if(subtitles != null && !subtitles.isEmpty()) {
                            Set<String> sub = subtitles.keySet();
                            StringBuilder sb = new StringBuilder();
                            for(String s : sub) sb.append(s).append('\n');
                            movieSubtitles.setText(sb.toString());
                        }
                    } else {
                        Toast.makeText(MovieDetailActivity.this, "Failed to fetch subtitles.", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<Map<String, String>> call, Throwable t) {
                    Log.e(TAG, "Open subs error", t);
                }
            });
        }
    }

    /**
     * The background is built transparent so imageLoadListener can fade it in, and it is inserted
     * at index 0 of root so every other child draws over it.
     */
    private void setupBackground() {
        backgroundImage = new ParalaxImageView(this, scrollView);
        backgroundImage.setReverseX(true);
        backgroundImage.setReverseY(true);
        backgroundImage.setAlpha(0.0f);
        backgroundImage.setInterpolator(new AccelerateDecelerateInterpolator());

        // Start loading the background.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(movie.getImage(), imageLoadListener);

        backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        backgroundImage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                               ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(backgroundImage, 0);
    }



    /**
     * Reached after a trailer completes. The positive button leads into playStream, which asks for
     * a second confirmation showing the movie's tickets value, and the negative button only closes
     * the dialog.
     */
    private void confirmPlay() {
        new AlertDialog.Builder(this).setTitle(R.string.ge)
                                   .setMessage(R.string.du)
                                   .setPositiveButton(R.string.el, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(final DialogInterface dialogInterface, int i) {
                                            playStream();
                                        }
                                    })
                                   .setNegativeButton(R.string.ah, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {

                                        }
                                    })
                                   .show();
    }


    @Override
    public void onResponse(retrofit2.Call<Movie> call, Response<Movie> response) {
        // A non-success HTTP code and a transport failure in onFailure both end in the same error
        // message shown in place of the content.
        if(response.isSuccessful()) {
            movie = response.body();
            bindMovie();
        } else {
            showLoadError();
        }
    }

    private void showLoadError() {
        progressBar.setVisibility(View.GONE);
        message.setVisibility(View.VISIBLE);
        message.setText(R.string.c_);
    }

    @Override
    public void onFailure(retrofit2.Call<Movie> call, Throwable t) {
        t.printStackTrace();
        showLoadError();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The trailer has finished playing.
        if(requestCode == 257 && resultCode == RESULT_OK) {
            confirmPlay();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a7);
        ButterKnife.bind(this);

        analytics = FirebaseAnalytics.getInstance(this);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) inMultiWindow = isInMultiWindowMode();

        // 16 dp is converted to pixels for the current density, for example 32 px at a density of
        // 2.0, and applied on all four sides.
        if(inMultiWindow) {
            // Set padding.
            int i = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                                                              16.0f,
                                                                              getResources().getDisplayMetrics());
            movieRoot.setPadding(i, i, i, i);
        }

        // Read movie id.
        Bundle b = getIntent().getExtras();
        if(b != null) movieId = b.getInt("movieId", -1);

        // Set the current screen.
        analytics.setCurrentScreen(this, String.valueOf(movieId), null);

        // Hide the rest.
        hideRoots();


        // Restoring the saved movie skips the network request; if the saved value is null because
        // the first load had not finished, the request is made again.
        if(savedInstanceState != null && savedInstanceState.getSerializable("saved_movie") != null) {
            movie = (Movie) savedInstanceState.getSerializable("saved_movie");
            bindMovie();

            // Show the rest.
            showRoots();
        } else {
            // Start request.
            getApi().getMovie(movieId, this);
        }

        // Fixed-width mode derives the trailer height from its width, so a width of 1280 px gives
        // a height of 720 px.
        trailer.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
        trailer.setAspectRatio(16.0f / 9.0f);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("saved_movie", movie);
    }

    /**
     * Asks for confirmation in a dialog that shows the movie's tickets value, then opens the
     * player for the movie URL with request code 256; nothing happens while the movie is still
     * loading.
     */
    @OnClick(R.id.gp)
    public void playStream() {
        if(movie != null) {
            new AlertDialog.Builder(this).setTitle(movie.getTitle())
                                        .setMessage(getString(R.string.e9, movie.getTickets()))
                                        .setPositiveButton(R.string.h9, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                Intent intent = QHDPlayerActivity.createPlayerIntent(MovieDetailActivity.this,
                                                                                                          movie.getUrl(),
                                                                                                          movie.getTitle(),
                                                                                                          movie.getImdbId(),
                                                                                                          false);
                                                MovieDetailActivity.this.startActivityForResult(intent, 256);
                                            }
                                        })
                                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                            @Override
                                            public void onCancel(DialogInterface dialogInterface) {
                                                dialogInterface.dismiss();
                                            }
                                        })
                                        .show();
        }
    }

    @OnClick(R.id.gq)
    public void playStreamP2p() {
        if(movie != null && movie.getP2pId() != null && !movie.getP2pId().isEmpty()) {
            // Disabled while the channel request is in flight so repeated taps do not start it
            // twice; both callbacks enable it again.
            buttonPlayP2p.setEnabled(false);

            // Start the p2p service.
            ForceTV.start();

            // The local service is started before the API call, and on success the player is
            // pointed at a local address built from the p2p id.
            getApi().startChannel(movie.getP2pId(), new Callback<String>() {
                @Override
                public void onResponse(retrofit2.Call<String> call, Response<String> response) {
                    if(response.isSuccessful()) {
                        // The service is running.
                        Intent intent = QHDPlayerActivity.createPlayerIntent(MovieDetailActivity.this,
                                                                                  "http://0.0.0.0:9096/" + movie.getP2pId(),
                                                                                  movie.getTitle(),
                                                                                  movie.getImdbId(),
                                                                                  false);
                        MovieDetailActivity.this.startActivityForResult(intent, 256);
                    } else {
                        // Request failed.
                        Toast.makeText(MovieDetailActivity.this, "Could not start P2P service.", Toast.LENGTH_SHORT).show();
                    }

                    buttonPlayP2p.setEnabled(true);
                }

                @Override
                public void onFailure(retrofit2.Call<String> call, Throwable t) {
                    // Network error.
                    Toast.makeText(MovieDetailActivity.this, "Could not start P2P service.", Toast.LENGTH_SHORT).show();
                    buttonPlayP2p.setEnabled(true);
                }
            });
        }
    }

    /**
     * Request code 257 lets onActivityResult tell a finished trailer apart from movie playback,
     * which uses 256.
     */
    @OnClick(R.id.gr)
    public void playTrailer() {
        if(movie != null) {
            Intent intent = QHDPlayerActivity.createStreamIntent(this,
                                                                     movie.getTrailer(),
                                                                     movie.getTitle(),
                                                                     true);
            startActivityForResult(intent, 257);
        }
    }

    /**
     * Called by the embedded trailer fragment: the container is revealed only once playback is
     * ready and removed from the layout on failure.
     */
    @Override
    public void onPlaybackReady() {
        trailer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPlaybackFailed() {
        trailer.setVisibility(View.GONE);
    }
}
