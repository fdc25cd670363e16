/*
 * Shows a filterable grid of movie categories for one category id taken from the fragment
 * arguments. onCreate asks the API held by the host BaseActivity for the list. The answer reaches
 * onResponse, which stores it and draws the grid if the views are already bound; otherwise
 * onCreateView draws it once they are. showMovies builds the adapter, enlarges the selected cell,
 * forwards clicks to the host's OnMovieCategorySelectedListener and registers the fragment on the
 * host's search field, so typing narrows the grid by name. The host must implement both nested
 * interfaces, or attaching fails.
 */
package net.dradelio.android.fragments.movies;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.daldatro.android.api.ApiPresenter;
import com.daldatro.android.models.MovieCategory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import net.dradelio.android.DialogHelper;
import net.dradelio.android.R;
import net.dradelio.android.activities.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class MovieCategoryFragment extends Fragment implements TextWatcher, AdapterView.OnItemClickListener, Callback<List<MovieCategory>> {
    /**
     * Shared by every cell the adapter draws: a recycled image view is cleared before its new
     * thumbnail loads, images are cached in memory and on disk, fade in over 500 ms and are
     * downsampled by powers of two.
     */
    public static final DisplayImageOptions IMAGE_OPTIONS = new DisplayImageOptions.Builder()
            .resetViewBeforeLoading(true)
            .cacheOnDisk(true)
            .cacheInMemory(true)
            .displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(500))
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .build();
    @BindView(R.id.e1)
    GridView gridView;
    @BindView(R.id.h3)
    ProgressBar progressBar;
    @BindView(R.id.fk)
    TextView message;
    /**
     * Stays 0 when the fragment has no arguments; category 0 with an empty list makes showMovies
     * open the settings prompt.
     */
    private int categoryId;
    /**
     * Null until the first successful response; onCreateView uses it to decide whether the grid
     * can be drawn at once.
     */
    private List<MovieCategory> movies;
    /**
     * Null until showMovies runs; setUserVisibleHint checks for that before resetting the filter.
     */
    private MovieGridAdapter adapter;
    private ApiPresenter movieRepository;
    private OnMovieCategorySelectedListener listener;
    private SearchViewProvider searchViewProvider;
    /**
     * Cleared by the first 403 and never set again, so any later 403 in this fragment's life goes
     * straight to the error message.
     */
    private boolean retryAllowed = true;

    /**
     * The id travels in the arguments bundle, which the framework keeps across recreation, and
     * onCreate reads it back under the same key.
     */
    public static MovieCategoryFragment newInstance(int id) {
        MovieCategoryFragment fragment = new MovieCategoryFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("category_id", id);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.b9, container, false);
        // Fills gridView, progressBar and message; until this runs they are null, which is why
        // onResponse checks gridView before drawing.
        ButterKnife.bind(this, root);

        // The request starts in onCreate, so its answer can arrive before this view exists, or the
        // view can be rebuilt after data came in; either way stored data is drawn here.
        if (movies != null) {
            showMovies();
        }

        return root;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Both host interfaces are checked at attach time, so a host missing either one fails
        // immediately instead of on the first click or the first list draw.
        if (context instanceof OnMovieCategorySelectedListener) {
            listener = (OnMovieCategorySelectedListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnMovieCategorySelectedListener");
        }

        if (context instanceof SearchViewProvider) {
            searchViewProvider = (SearchViewProvider) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement SearchViewProvider");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            categoryId = getArguments().getInt("category_id", 0);
        } else {
            categoryId = 0;
        }

        // Casting requires the host to be a BaseActivity. The request goes out once per fragment
        // creation, and its result comes back to onResponse or onFailure on this object.
        movieRepository = ((BaseActivity) getActivity()).getApi();
        movieRepository.getVodList(categoryId, this);
    }


    @Override
    public void onResponse(Call<List<MovieCategory>> call, Response<List<MovieCategory>> response) {
        if (response.isSuccessful()) {
            movies = response.body();
            if (gridView != null) {
                showMovies();
            }
        } else {
            if (response.code() == 403) {
                // the first 403 is retried once after a short delay
                if (retryAllowed) {
                    retryAllowed = false;
                    // The retry reuses this fragment as the callback, so its answer comes back
                    // into this method with retryAllowed already false.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            movieRepository.getVodList(categoryId, MovieCategoryFragment.this);
                        }
                    }, 3000);
                    return;
                } else {
                    // A repeated 403 gets its own message, distinct from the one used for other
                    // error codes below.
                    progressBar.setVisibility(View.GONE);
                    message.setText(R.string.ca);
                    return;
                }
            }

            // Reached for every unsuccessful code except 403.
            progressBar.setVisibility(View.GONE);
            message.setText(R.string.bq);
        }
    }

    @Override
    public void onFailure(Call<List<MovieCategory>> call, Throwable t) {
        // Network or parsing failures end loading with a third, separate message.
        t.printStackTrace();

        progressBar.setVisibility(View.GONE);
        message.setText(R.string.cc);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every fragment registered on the search field hears each change; only the visible one
        // filters its grid.
        if (isVisible()) {
            adapter.filter(s.toString());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * Expects movies to be non-null and the views bound, which onCreateView and onResponse check
     * before calling; a second call replaces the adapter and listeners.
     */
    void showMovies() {
        progressBar.setVisibility(View.GONE);

        // Category 0 returning nothing opens the settings prompt, but the empty grid is still set
        // up below.
        if (categoryId == 0 && movies.size() == 0) {
            DialogHelper.showSettingsPrompt(getActivity());
        }

        // A fresh adapter starts unfiltered, showing every category.
        adapter = new MovieGridAdapter(movies);
        // enlarges the image of the selected grid item
        gridView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // The image view last enlarged, kept so the next selection or a cleared selection can
            // shrink it back to normal size.
            private View previousView = null;

            private void scale(View target, float scale) {
                target.animate()
                        .scaleX(scale)
                        .scaleY(scale)
                        .setDuration(100)
                        .start();
            }

            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                if (v != null) {
                    View current = v.findViewById(R.id.jt);
                    // Example: moving from the first cell to the second grows the second image to
                    // 1.15 times its size over 100 ms, then shrinks the first back to 1.
                    scale(current, 1.15f);

                    if (previousView != null) {
                        scale(previousView, 1.f);
                    }

                    previousView = current;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                if (previousView != null) {
                    scale(previousView, 1.f);
                }
            }
        });
        gridView.setOnItemClickListener(this);

        gridView.setAdapter(adapter);
        // Selecting position 0 on an empty adapter is skipped, as no such position exists.
        if (adapter.getCount() > 0) {
            gridView.setSelection(0);
        }

        // Null only after onDetach, so a response landing after detach does not register the
        // watcher again.
        if (searchViewProvider != null) {
            // Registered here and removed in onDetach(), before the provider reference is dropped.
            searchViewProvider.getSearchField().addTextChangedListener(this);
        }

        if (getView() != null) {
            getView().requestFocus();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        searchViewProvider.getSearchField().removeTextChangedListener(this);
        searchViewProvider = null;
        listener = null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Becoming visible clears any filter typed while another fragment was shown, so the grid
        // starts with every category.
        if (isVisibleToUser && adapter != null) {
            adapter.filter("");
        }

        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener != null) {
            // position indexes the filtered list, so a click on a narrowed grid returns the
            // category actually shown; the fragment tag tells the host which fragment sent it.
            listener.onMovieCategorySelected((MovieCategory) adapter.getItem(position), getTag());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Puts key focus on the grid each time the fragment resumes.
        gridView.requestFocus();
    }

    public interface OnMovieCategorySelectedListener {
        void onMovieCategorySelected(MovieCategory movie, String tag);
    }

    public interface SearchViewProvider {
        EditText getSearchField();
    }

    /**
     * allMovies is the list handed in; filteredMovies is a separate list rebuilt on every filter
     * call, and all position lookups read it.
     */
    class MovieGridAdapter extends BaseAdapter {
        private List<MovieCategory> allMovies, filteredMovies;

        MovieGridAdapter(List<MovieCategory> list) {
            allMovies = list;
            filteredMovies = new ArrayList<>(list.size());
            filteredMovies.addAll(list);
        }

        /**
         * Matches names case-insensitively by substring: filter "ACT" becomes "act" and keeps
         * "Action" and "Fact", whose lowercased names contain it. An empty filter restores every
         * category, and notifyDataSetChanged then redraws the grid.
         */
        public void filter(String filter) {
            if (allMovies != null) {
                filter = filter.toLowerCase();
                filteredMovies.clear();

                if (filter.length() == 0) {
                    filteredMovies.addAll(allMovies);
                } else {
                    for (MovieCategory category : allMovies) {
                        if (category.getName().toLowerCase().contains(filter)) {
                            filteredMovies.add(category);
                        }
                    }
                }

                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return filteredMovies.size();
        }

        @Override
        public Object getItem(int position) {
            return filteredMovies.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Returns the category's own id rather than the position.
            return filteredMovies.get(position).getId();
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            LayoutInflater inflater = MovieCategoryFragment.this.getLayoutInflater(null);

            // Only a missing view is inflated; a recycled cell keeps its layout and gets its title
            // and image rewritten below.
            if (view == null) {
                view = inflater.inflate(R.layout.bz, parent, false);
            }

            TextView titleView = (TextView) view.findViewById(R.id.jv);
            ImageView imageView = (ImageView) view.findViewById(R.id.jt);

            titleView.setText(filteredMovies.get(position).getName());
            // Loads asynchronously; since IMAGE_OPTIONS resets the view first, a recycled cell
            // does not briefly show the previous category's thumbnail.
            ImageLoader.getInstance().displayImage(filteredMovies.get(position).getThumbnail(), imageView, IMAGE_OPTIONS);

            return view;
        }
    }
}
