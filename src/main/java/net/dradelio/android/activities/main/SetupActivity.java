/*
 * Runs a short first-run wizard as a swipeable pager of setup steps. onCreate inflates the layout,
 * binds the pager and installs an adapter that builds each step fragment by reflection from a
 * fixed class list, with a fade transition between pages. Each step fragment reports completion
 * through goNext, which advances one page or closes the activity after the last step, so the order
 * of the class list is the order the user sees.
 */
package net.dradelio.android.activities.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.Arrays;
import java.util.List;

import net.dradelio.android.R;
import net.dradelio.android.activities.BaseActivity;
import net.dradelio.android.fragments.main.BaseSetupFragment;
import net.dradelio.android.fragments.main.SetupInitFragment;
import net.dradelio.android.fragments.main.SetupPasswordFragment;
import net.dradelio.android.views.transformers.FadePageTransformer;

public class SetupActivity extends BaseActivity implements BaseSetupFragment.OnSetupNextListener {
    @BindView(R.id.ko)
    ViewPager viewPager;


    private void setupPager() {
        viewPager.setAdapter(new SetupPagerAdapter(getSupportFragmentManager()));
        viewPager.setPageTransformer(true, new FadePageTransformer());
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ad);
        ButterKnife.bind(this);
        setupPager();
    }

    @Override
    public void goNext() {
        // With the two listed steps, page 0 moves to page 1 and page 1 finishes the activity; the
        // last index comes from the adapter count, so adding a class to the list extends the flow
        // without changing this check.
        if(viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1) {
            finish();
        } else {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
        }
    }


    private class SetupPagerAdapter extends FragmentPagerAdapter {
        /**
         * Each class is instantiated through its public no-argument constructor in getItem, so
         * every step fragment listed here must have one.
         */
        private final List<Class<? extends BaseSetupFragment>> fragmentClasses = Arrays.asList(SetupInitFragment.class, SetupPasswordFragment.class);


        SetupPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment result = null;
            try {
                result = fragmentClasses.get(position).newInstance();
            } catch(Exception e) {e.printStackTrace();}
            return result;
        }

        @Override
        public int getCount() {
            return fragmentClasses.size();
        }
    }
}
