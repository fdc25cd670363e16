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

import b.x;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.b.a.b.f.c_2;
import com.forcetech.android.ForceTV;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.daldatro.android.models.Movie;
import com.daldatro.android.subtitles.opensubtitles.OpenSubtitlesProvider;
import com.daldatro.android.utils.ImageBlur;

import d.d_2;
import d.l;

import java.util.List;
import java.util.Map;
import java.util.Set;

import net.dradelio.android.R;
import net.dradelio.android.activities.BaseActivity;
import net.dradelio.android.activities.QHDPlayerActivity;
import net.dradelio.android.fragments.player.MoviePlayerFragment;
import net.dradelio.android.util.AnalyticsLogger;
import net.dradelio.android.views.ParalaxImageView;

public class MovieDetailActivity extends BaseActivity implements d_2<Movie>, MoviePlayerFragment.PlaybackListener {
    public static final String TAG = MovieDetailActivity.class.getSimpleName();

    // Views.
    @BindView(R.id.o2)
    LinearLayout movieRoot;
    @BindView(R.id.hh)
    ImageView movieThumbnail;
    @BindView(R.id.ol)
    TextView movieTitle;
    @BindView(R.id.g_)
    TextView movieLength;
    @BindView(R.id.o1)
    TextView moviePlot;
    @BindView(R.id.ms)
    TextView movieSubtitles;
    @BindView(R.id.k4)
    TextView movieWriters;
    @BindView(R.id.gy)
    TextView movieActors;
    @BindView(R.id.gx)
    TextView movieCountry;
    @BindView(R.id.fe)
    TextView movieAwards;
    @BindView(R.id.ho)
    TextView movieGenre;
    @BindView(R.id.kc)
    TextView movieRating;
    @BindView(R.id.kq)
    TextView movieYear;
    @BindView(R.id.bc)
    Button buttonPlay;
    @BindView(R.id.bd)
    Button buttonPlayP2p;
    @BindView(R.id.bb)
    Button buttonPlayTrailer;
    @BindView(R.id.ne)
    TextView message;
    @BindView(R.id.jp)
    FrameLayout root;
    @BindViews({R.id.o6, R.id.o7, R.id.o8, R.id.o9, R.id.o_, R.id.oa, R.id.ob})
    List<View> roots;
    @BindView(R.id.h4)
    ProgressBar progressBar;
    @BindView(R.id.o4)
    ScrollView scrollView;
    @BindView(R.id.k3)
    AspectRatioFrameLayout trailer;

    private int movieId;
    private Movie movie;
    private ParalaxImageView backgroundImage;
    private boolean fallbackTried = false;
    private FirebaseAnalytics analytics;
    private com.b.a.b.f.a_2 imageLoadListener = new c_2() {
        @Override
        public void a(String imageUri, View view, Bitmap loadedImage) {
            Log.i(TAG, "Loading compelte. starting animation.");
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
                com.b.a.b.d_2.a().a(movie.getImage(), this);
            }
        }
    };
    private boolean inMultiWindow = false;


    private void hideRoots() {
        for(View v : roots) v.setVisibility(View.INVISIBLE);
    }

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

    private void bindMovie() {
        if(movie != null) {
            // Report an event.
            AnalyticsLogger.logMovieSelected(analytics, movie);

            if(movie.getCanWatch()) {
                buttonPlay.setEnabled(true);
                buttonPlay.requestFocus();
            } else {
                Toast.makeText(this, R.string.en, Toast.LENGTH_SHORT).show();
            }

            buttonPlayTrailer.setEnabled(true);

            setupBackground();

            com.b.a.b.d_2.a().a(movie.getImage(),
                              movieThumbnail,
                              new com.b.a.b.c_2.a_2().a(com.b.a.b.a.d_2.EXACTLY_STRETCHED).a());

            // Check if p2p is available.
            if(movie.getP2pId() != null && !movie.getP2pId().isEmpty()) {
                buttonPlayP2p.setVisibility(View.VISIBLE);
                buttonPlayP2p.setEnabled(true);
            }

            movieTitle.setText(movie.getTitle());
            movieYear.setText(movie.getYear());
            movieGenre.setText(movie.getGenre());
            movieLength.setText(movie.getRuntime());
            movieRating.setText(getString(R.string.f_, movie.getImdbRating()));
            moviePlot.setText(movie.getPlot());

            if(movie.getWriter() != null) movieWriters.setText(movie.getWriter().replace(",", ",\n"));
            if(movie.getActors() != null) movieActors.setText(movie.getActors().replace(",", ",\n"));


            movieCountry.setText(movie.getCountry());
            movieAwards.setText(movie.getAwards());

            // Set trailer.
            getSupportFragmentManager().beginTransaction().a(R.id.k3,
                                                         MoviePlayerFragment.newTrailerInstance(movie.getTrailer(),
                                                                                                0.25f)).c();

            // Show the movie.
            showRoots();

            // Fetch subtitles.
            OpenSubtitlesProvider subtitlesProvider = new OpenSubtitlesProvider(this,
                                                                                getMainComponent(),
                                                                                new x(),
                                                                                OpenSubtitlesProvider.createClient());

            subtitlesProvider.fetchSubtitles(movie.getImdbId(), new d_2<Map<String, String>>() {
                @Override
                public void a(d.b_2<Map<String, String>> call, l<Map<String, String>> response) {
                    if(response.b()) {
                        // Add subtitles.
                        Map<String, String> subtitles = response.c();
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
                public void a(d.b_2<Map<String, String>> call, Throwable t) {
                    Log.e(TAG, "Open subs error", t);
                }
            });
        }
    }

    private void setupBackground() {
        backgroundImage = new ParalaxImageView(this, scrollView);
        backgroundImage.setReverseX(true);
        backgroundImage.setReverseY(true);
        backgroundImage.setAlpha(0.0f);
        backgroundImage.setInterpolator(new AccelerateDecelerateInterpolator());

        // Start loading the background.
        com.b.a.b.d_2.a().a(movie.getImage(), imageLoadListener);

        backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        backgroundImage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                               ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(backgroundImage, 0);
    }



    private void confirmPlay() {
        new AlertDialog.Builder(this).a(R.string.ge)
                                   .b(R.string.du)
                                   .a(R.string.el, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(final DialogInterface dialogInterface, int i) {
                                            playStream();
                                        }
                                    })
                                   .b(R.string.ah, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {

                                        }
                                    })
                                   .c();
    }


    @Override
    public void a(d.b_2<Movie> call, l<Movie> response) {
        if(response.b()) {
            movie = response.c();
            bindMovie();
        } else {
            progressBar.setVisibility(View.GONE);
            message.setVisibility(View.VISIBLE);
            message.setText(R.string.c_);
        }
    }

    @Override
    public void a(d.b_2<Movie> call, Throwable t) {
        t.printStackTrace();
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


        if(savedInstanceState != null) {
            movie = (Movie) savedInstanceState.getSerializable("saved_movie");
            bindMovie();

            // Show the rest.
            showRoots();
        } else {
            // Start request.
            getMainComponent().getMovie(movieId, this);
        }

        trailer.setResizeMode(1);
        trailer.setAspectRatio(16.0f / 9.0f);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("saved_movie", movie);
    }

    @OnClick(R.id.bc)
    public void playStream() {
        if(movie != null) {
            new AlertDialog.Builder(this).a(movie.getTitle())
                                        .b(getString(R.string.e9, movie.getTickets()))
                                        .a(R.string.h9, new DialogInterface.OnClickListener() {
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
                                        .a(new DialogInterface.OnCancelListener() {
                                            @Override
                                            public void onCancel(DialogInterface dialogInterface) {
                                                dialogInterface.dismiss();
                                            }
                                        })
                                        .c();
        }
    }

    @OnClick(R.id.bd)
    public void playStreamP2p() {
        if(movie != null && movie.getP2pId() != null && !movie.getP2pId().isEmpty()) {
            buttonPlayP2p.setEnabled(false);

            // Start the p2p service.
            ForceTV.start();

            getMainComponent().requestP2pStream(movie.getP2pId(), new d_2<String>() {
                @Override
                public void a(d.b_2<String> call, l<String> response) {
                    if(response.b()) {
                        // The service is running.
                        Intent intent = QHDPlayerActivity.createStreamIntent(MovieDetailActivity.this,
                                                                                  "http://0.0.0.0:9096/" + movie.getP2pId(),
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
                public void a(d.b_2<String> call, Throwable t) {
                    // Network error.
                    Toast.makeText(MovieDetailActivity.this, "Could not start P2P service.", Toast.LENGTH_SHORT).show();
                    buttonPlayP2p.setEnabled(true);
                }
            });
        }
    }

    @OnClick(R.id.bb)
    public void playTrailer() {
        if(movie != null) {
            Intent testInt = QHDPlayerActivity.createStreamIntent(this,
                                                                     movie.getTrailer(),
                                                                     movie.getTitle(),
                                                                     true);
            startActivityForResult(testInt, 257);
        }
    }

    @Override
    public void onPlaybackReady() {
        trailer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPlaybackFailed() {
        trailer.setVisibility(View.GONE);
    }
}
