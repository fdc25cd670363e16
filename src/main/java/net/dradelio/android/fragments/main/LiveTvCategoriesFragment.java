/*
 * Presents live TV categories as swipeable pages, each a ChannelHorizontalListFragment, with tabs
 * that show the category's image and name. onCreate builds the category list, with an "all" entry,
 * then favorites, then the stored categories, and picks the starting page from the most recently
 * watched channel. onCreateView then attaches the pager, selects that page and replaces each tab
 * with a custom view. The same list backs both the pager adapter and the tab loop, so tab i always
 * describes page i.
 */
package net.dradelio.android.fragments.main;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.daldatro.android.models.Category;
import com.daldatro.android.models.Channel;
import com.daldatro.android.utils.DbQueries;

import net.dradelio.android.R;
import net.dradelio.android.util.CategoryFactory;

import java.util.List;

public class LiveTvCategoriesFragment extends Fragment {
    @BindView(R.id.ko)
    ViewPager viewPager;

    @BindView(R.id.gh)
    TabLayout pagerTabStrip;

    private List<Category> categories;

    /**
     * Defaults to 0, the "all" entry at the front of the list, when no recently watched channel
     * matches.
     */
    private int selectedIndex = 0;

    /**
     * Each page is created from the category's remote id alone. FragmentPagerAdapter keeps the
     * pages it has created in the given fragment manager and reuses them, so getItem is called
     * only for positions it does not yet hold.
     */
    class CategoryPagerAdapter extends FragmentPagerAdapter {
        private final List<Category> categories;

        CategoryPagerAdapter(FragmentManager fm, List<Category> categories) {
            super(fm);
            this.categories = categories;
        }

        @Override
        public Fragment getItem(int position) {
            return ChannelHorizontalListFragment.newInstance(categories.get(position).getRemoteId());
        }

        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return categories.get(position).getName();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.b5, container, false);
        ButterKnife.bind(this, root);

        // The child fragment manager makes the page fragments belong to this fragment rather than
        // to the activity.
        viewPager.setAdapter(new CategoryPagerAdapter(getChildFragmentManager(), categories));
        // The page is selected before setupWithViewPager, so the tab strip picks up the same
        // selection; false skips the scroll animation.
        viewPager.setCurrentItem(selectedIndex, false);
        pagerTabStrip.setupWithViewPager(viewPager);

        // setupWithViewPager created one tab per page, titled from getPageTitle, so index i lines
        // up with categories.get(i).
        for (int i = 0; i < pagerTabStrip.getTabCount(); i++) {
            TabLayout.Tab tab = pagerTabStrip.getTabAt(i);

            if (tab != null) {
                View tabView = inflater.inflate(R.layout.c4, pagerTabStrip, false);
                final ImageView tabImage = (ImageView) tabView.findViewById(R.id.ba);
                ImageLoader.getInstance().displayImage(categories.get(i).getImageUrl(), tabImage,
                        new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {

                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                // The image is hidden whenever no bitmap is shown, whether the
                                // result was null, the load failed or it was cancelled, so only
                                // the label takes up the tab.
                                if (loadedImage == null) {
                                    view.setVisibility(View.GONE);
                                } else {
                                    view.setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                                view.setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                view.setVisibility(View.GONE);
                            }
                        });
                TextView tabLabel = (TextView) tabView.findViewById(R.id.be);
                tabLabel.setText(categories.get(i).getName());

                tab.setCustomView(tabView);
            }
        }

        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        categories = DbQueries.getCategories(false);

        // Both inserts go to index 0, so the final order is "all", then favorites, then the stored
        // categories.
        categories.add(0, CategoryFactory.createFavoritesCategory(getContext()));
        categories.add(0, CategoryFactory.createAllCategory(getContext()));

        // Only the first returned channel is used. For example, with the list "all", favorites and
        // a category with remote id 7, a recent channel in category 7 gives selectedIndex 2; with
        // no recent channel or no match, the index stays 0.
        List<Channel> channels = DbQueries.getRecentlyWatchedChannels(1);

        if (channels.size() > 0) {
            int remoteId = channels.get(0).getCategory().getRemoteId();

            for (int i = 0; i < categories.size(); i++) {
                if (categories.get(i).getRemoteId() == remoteId) {
                    selectedIndex = i;
                    break;
                }
            }
        }
    }

    /**
     * Does nothing beyond the superclass call.
     */
    @Override
    public void onResume() {
        super.onResume();
    }
}
