package net.dradelio.android.fragments.main;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.m;
import android.support.v4.app.p;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.b.a.b.d_2;
import com.daldatro.android.models.Category;
import com.daldatro.android.models.Channel;
import com.daldatro.android.utils.DbQueries;

import net.dradelio.android.R;
import net.dradelio.android.util.CategoryFactory;

import java.util.List;

public class LiveTvCategoriesFragment extends Fragment {
    @BindView
    ViewPager viewPager;

    @BindView
    TabLayout pagerTabStrip;

    private List<Category> categories;

    private int selectedIndex = 0;

    class CategoryPagerAdapter extends p {
        private final List<Category> categories;

        CategoryPagerAdapter(m fm, List<Category> categories) {
            super(fm);
            this.categories = categories;
        }

        @Override
        public Fragment a(int position) {
            return ChannelHorizontalListFragment.newInstance(categories.get(position).getRemoteId());
        }

        @Override
        public int b() {
            return categories.size();
        }

        @Override
        public CharSequence b(int position) {
            return categories.get(position).getName();
        }
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.b5, container, false);
        ButterKnife.a(this, root);

        viewPager.setAdapter(new CategoryPagerAdapter(p(), categories));
        viewPager.a(selectedIndex + 1, false);
        pagerTabStrip.setupWithViewPager(viewPager);

        for (int i = 0; i < pagerTabStrip.getTabCount(); i++) {
            TabLayout.e tab = pagerTabStrip.a(i);

            if (tab != null) {
                View tabView = inflater.inflate(R.layout.c4, pagerTabStrip, false);
                final ImageView tabImage = (ImageView) tabView.findViewById(R.id.ba);
                d_2.a().a(categories.get(i).getImageUrl(), tabImage,
                        new com.b.a.b.f.a_2() {
                            @Override
                            public void a(String imageUri, View view) {

                            }

                            @Override
                            public void a(String imageUri, View view, Bitmap loadedImage) {
                                if (loadedImage == null) {
                                    view.setVisibility(View.GONE);
                                } else {
                                    view.setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public void a(String imageUri, View view, com.b.a.b.a.b_2 failReason) {
                                view.setVisibility(View.GONE);
                            }

                            @Override
                            public void b(String imageUri, View view) {
                                view.setVisibility(View.GONE);
                            }
                        });
                TextView tabLabel = (TextView) tabView.findViewById(R.id.be);
                tabLabel.setText(categories.get(i).getName());

                tab.a(tabView);
            }
        }

        return root;
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);

        categories = DbQueries.getCategories(false);

        categories.add(0, CategoryFactory.createFavoritesCategory(l()));
        categories.add(0, CategoryFactory.createAllCategory(l()));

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

    @Override
    public void y() {
        super.y();
    }
}
