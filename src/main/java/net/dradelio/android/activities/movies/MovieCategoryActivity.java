/*
 * Browses a tree of movie categories, one fragment per level, and opens a movie's detail screen
 * when a leaf is picked. Fragments report picks through onMovieCategorySelected together with
 * their tag. Opening a sub category pushes a new fragment onto the back stack and appends an
 * id/tag entry to categoryPath, which drives the breadcrumb text. Back presses pop that path in
 * step with the fragment back stack, and the path is saved in the instance state so the breadcrumb
 * survives recreation. Categories flagged for auditing need a PIN before they open.
 */
package net.dradelio.android.activities.movies;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.Pair;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.daldatro.android.models.MovieCategory;

import java.util.ArrayList;
import java.util.Collections;

import net.dradelio.android.DialogHelper;
import net.dradelio.android.R;
import net.dradelio.android.activities.BaseActivity;
import net.dradelio.android.fragments.movies.MovieCategoryFragment;

public class MovieCategoryActivity extends BaseActivity
                                   implements MovieCategoryFragment.OnMovieCategorySelectedListener,
                                              MovieCategoryFragment.SearchViewProvider {
    @BindView(R.id.gn)
    TextView textView;
    @BindView(R.id.i0)
    EditText searchMovie;

    private FragmentManager fragmentManager;
    /**
     * The path always starts with the root entry tagged "Main", matching the tag given to the root
     * fragment in onCreate; each later fragment is tagged with its category name, so fragment tags
     * and path entries line up.
     */
    private ArrayList<IdTagPair> categoryPath = new ArrayList<>(Collections.singleton(new IdTagPair(0, "Main")));


    private void openNode(MovieCategory category) {
        // Set the current screen.
        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, category.getName(), null);

        // Only the type "cat" is treated as a sub category; every other type opens the movie
        // detail screen with the category id as the movie id.
        if(category.getType().equals("cat")) {
            // Open sub category.
            MovieCategoryFragment fragment = MovieCategoryFragment.newInstance(category.getId());
            fragmentManager.beginTransaction()
                           .setCustomAnimations(R.anim.o, R.anim.p, R.anim.o, R.anim.p)
                           .replace(R.id.dy, fragment, category.getName())
                           .addToBackStack(category.getName())
                           .commit();
            categoryPath.add(new IdTagPair(category.getId(), category.getName()));
            // Appending keeps the breadcrumb in the form rebuildPathTitle produces, so " > Main"
            // becomes " > Main > Drama" when a category named Drama opens.
            textView.setText(textView.getText() + " > " + category.getName());
            searchMovie.setText("");
        } else {
            // Open movie detail.
            openMovieDetail(category);
        }
    }

    private void openMovieDetail(MovieCategory category) {
        Intent intent = new Intent(this, MovieDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("movieId", category.getId());
        intent.putExtras(bundle);
        startActivityWithAnimation(intent, R.anim.o, R.anim.p);
    }

    private void rebuildPathTitle() {
        textView.setText("");
        // Rebuilds the breadcrumb from scratch after the path shrinks; a path of Main and Drama
        // yields " > Main > Drama", and an empty path leaves it blank.
        for(Pair<Integer, String> entry : categoryPath) textView.setText(textView.getText() + " > " + entry.second);
    }



    @Override
    public void onMovieCategorySelected(final MovieCategory category, String tag) {
        // Ignore selections from fragments other than the current one.
        if(categoryPath.size() > 0) {
            // The tag is compared with the last path entry, so a pick from any fragment other than
            // the one at the top of the path is dropped.
            if(!tag.equals(categoryPath.get(categoryPath.size() - 1).second)) return;
        }

        if(category.getAuditing()) {
            DialogHelper.showPinDialog(this, getSettings(), new DialogHelper.ConfirmListener() {
                @Override
                public void onConfirm() {
                    openNode(category);
                }
            });
        } else {
            openNode(category);
        }
    }

    @Override
    public void onBackPressed() {
        // When the path is already empty, only the default handling runs. Otherwise the last entry
        // is removed before the fragment manager pops, so the breadcrumb matches the fragment that
        // becomes visible. At the root, with no back stack entries, the search field is cleared
        // and the default handling closes the activity.
        if(categoryPath.size() == 0) super.onBackPressed(); else {
            categoryPath.remove(categoryPath.size() - 1);
            rebuildPathTitle();

            if(fragmentManager.getBackStackEntryCount() > 0) super.onBackPressed(); else {
                searchMovie.setText("");
                super.onBackPressed();
            }
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The saved path replaces the default before the title is rebuilt below; a non-null but
        // empty bundle keeps the default root-only path.
        if(savedInstanceState != null && !savedInstanceState.isEmpty())
            categoryPath = savedInstanceState.getParcelableArrayList("saved_path");

        setContentView(R.layout.a6);
        ButterKnife.bind(this);
        fragmentManager = getSupportFragmentManager();

        // On recreation the fragment manager restores its own fragments, so the root fragment is
        // added only on a fresh start.
        if(savedInstanceState == null)
            fragmentManager.beginTransaction().replace(R.id.dy, MovieCategoryFragment.newInstance(0), "Main").commit();

        rebuildPathTitle();

        setSoftInputStateHidden();

        // Firebase analytics.
        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, null, null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("saved_path", categoryPath);
    }


    @Override
    public EditText getSearchField() {
        return searchMovie;
    }


    /**
     * An entry of the category path: the category id and its fragment tag.
     */
    public static class IdTagPair extends Pair<Integer, String> implements Parcelable {
        /**
         * Reads in the same order writeToParcel writes, an int and then a string; first must not
         * be null, because writeInt unboxes it.
         */
        protected IdTagPair(Parcel in) {
            super(in.readInt(), in.readString());
        }

        public IdTagPair(Integer first, String second) {
            super(first, second);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(first);
            dest.writeString(second);
        }

        public static final Creator<IdTagPair> CREATOR = new Creator<IdTagPair>() {
            @Override
            public IdTagPair createFromParcel(Parcel p) {
                return new IdTagPair(p);
            }

            @Override
            public IdTagPair[] newArray(int size) {
                return new IdTagPair[size];
            }
        };
    }
}
