/*
 * Lets the user choose a package and a duration to buy. On creation it first fetches member info
 * to learn whether any current package ends more than a week from now, then, whether that worked
 * or not, requests the orderable packages with this fragment as the callback. Each returned
 * package becomes a tab in a ViewPager, backed by a nested PackageFragment that lists its
 * durations sorted by length. Tapping a duration opens PaymentActivity, after a confirmation
 * dialog when a long-term package exists. The flag is set before the package request is sent, so
 * the tab fragments built from that response receive its final value.
 */
package net.dradelio.android.fragments.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.daldatro.android.api.ApiPresenter;
import com.daldatro.android.models.Duration;
import com.daldatro.android.models.OrderPackage;
import com.daldatro.android.models.Package;
import com.daldatro.android.models.UserResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.dradelio.android.QHDApplication;
import net.dradelio.android.R;
import net.dradelio.android.activities.PaymentActivity;
import net.dradelio.android.listeners.PositionListener;

public class OrderPackageFragment extends Fragment implements Callback<List<OrderPackage>> {

    @BindView(R.id.view_pager)
    ViewPager viewPager;
    @BindView(R.id.pager_tab_strip)
    TabLayout pagerTabStrip;
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;

    private PackagePagerAdapter pagerAdapter;
    /**
     * Stays false unless member info shows a package ending more than a week out; getItem copies
     * it into each tab fragment as havePackage.
     */
    private boolean hasLongTermPackage;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_order_package, container, false);
        ButterKnife.bind(this, view);

        // Pages are nested fragments owned by this fragment, so they go through the child fragment
        // manager.
        pagerAdapter = new PackagePagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        pagerTabStrip.setupWithViewPager(viewPager);

        return view;
    }

    /**
     * Requests start here, before onCreateView, while onResponse later uses the adapter and
     * progress bar that onCreateView creates.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The API presenter comes from the application object, so the cast assumes the application
        // class is QHDApplication.
        final ApiPresenter api = ((QHDApplication) getActivity().getApplication()).getApi();
        api.getMemberInfo(new Callback<UserResponse>() {

            @Override
            public void onResponse(final Call<UserResponse> call, final Response<UserResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    for (final Package pack : response.body().getPackages()) {
                        // End times must match this pattern and are read in the default time zone;
                        // a value that fails to parse throws ParseException, and the empty catch
                        // skips that package.
                        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        try {
                            final Date packEndTime = sdf.parse(pack.getEndTime());
                            final Date now = new Date();
                            // Package ends more than a week from now
                            if (packEndTime.getTime() - now.getTime() > 604800000L) {
                                // 604800000 ms is 7 × 24 × 60 × 60 × 1000, one week. The
                                // comparison is strict, so a package ending exactly a week from
                                // now does not count. The first match sets the flag and stops the
                                // scan.
                                hasLongTermPackage = true;
                                break;
                            }
                        } catch (ParseException e) {
                        }
                    }
                }

                // Both the success and failure paths request the orders, so a failed or empty
                // member lookup only leaves the flag false and still loads packages.
                api.getOrders(OrderPackageFragment.this);
            }

            @Override
            public void onFailure(final Call<UserResponse> call, final Throwable t) {
                api.getOrders(OrderPackageFragment.this);
            }
        });
    }

    @Override
    public void onResponse(final Call<List<OrderPackage>> call, final Response<List<OrderPackage>> response) {
        // The body can be null on an unsuccessful response; setPackages(null) then makes getCount
        // return 0, and the progress bar is hidden either way.
        final List<OrderPackage> packages = response.body();
        pagerAdapter.setPackages(packages);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onFailure(final Call<List<OrderPackage>> call, final Throwable t) {
        // On failure the error is only logged and the progress bar stays visible.
        Log.e("OrderPackageFragment", "getOrderPackages->onFailure: ", t);
    }

    public class PackagePagerAdapter extends FragmentPagerAdapter {

        /**
         * Null until the order response arrives; while it is null the pager shows no tabs.
         */
        private List<OrderPackage> packages;

        PackagePagerAdapter(final FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(final int i) {
            // FragmentPagerAdapter asks only for positions below getCount, so packages is non-null
            // whenever this runs.
            final OrderPackage pack = packages.get(i);
            return PackageFragment.newInstance(
                    pack.getName(),
                    pack.getDescription(),
                    pack.getDurations(), hasLongTermPackage);
        }

        void setPackages(final List<OrderPackage> packages) {
            this.packages = packages;
            // Notifying makes the pager ask again for the count, titles and pages, turning the new
            // list into tabs.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return packages == null ? 0 : packages.size();
        }

        @Override
        public CharSequence getPageTitle(final int position) {
            return packages.get(position).getName();
        }
    }

    /**
     * One tab's content: it takes the package's name, description, durations and the long-term
     * flag from its arguments bundle, sorts the durations, and shows them in a RecyclerView whose
     * clicks come back through onPositionChanged.
     */
    public static class PackageFragment extends Fragment implements PositionListener {
        private String packageName;
        private String description;
        private List<Duration> durations;
        private boolean havePackage;
        @BindView(R.id.duration_list)
        RecyclerView listView;

        /**
         * Data passes through arguments, so it is restored when the system recreates the fragment.
         * The cast means the list passed in must be a Serializable implementation, or this throws
         * ClassCastException.
         */
        public static PackageFragment newInstance(final String packageName, final String description, final List<Duration> durationArray, final boolean havePackage) {
            final PackageFragment fragment = new PackageFragment();
            final Bundle args = new Bundle();
            args.putString("package_name", packageName);
            args.putString("description", description);
            args.putSerializable("duration_array", (Serializable) durationArray);
            args.putBoolean("have_package", havePackage);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
            final View rootView = inflater.inflate(R.layout.fragment_package, container, false);
            ButterKnife.bind(this, rootView);

            // durations was filled in onCreate, which runs before onCreateView; the adapter holds
            // the same list object the fragment indexes in onPositionChanged.
            final DurationAdapter adapter = new DurationAdapter(getActivity(), durations);
            final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            listView.setLayoutManager(layoutManager);
            listView.addItemDecoration(new DividerItemDecoration(getContext(), layoutManager.getOrientation()));
            listView.setAdapter(adapter);
            listView.invalidate();
            // Registers this fragment so row taps reach onPositionChanged; onItemClicked ignores
            // taps while no listener is set.
            adapter.setListener(this);

            return rootView;
        }

        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            final Bundle args = getArguments();
            if (args != null) {
                packageName = (String) args.getString("package_name");
                description = (String) args.getString("description");
                durations = (List<Duration>) args.getSerializable("duration_array");
                // The default of true applies only when the key is absent; newInstance always
                // writes it.
                havePackage = args.getBoolean("have_package", true);

                // Sorts in place by time period, ascending; for example periods 30, 7 and 90
                // become 7, 30, 90. Because the adapter and onPositionChanged use this same list,
                // a tapped position maps to the Duration shown in that row.
                Collections.sort(durations, new Comparator() {
                    public int compareDurations(final Duration lhs, final Duration rhs) {
                        return lhs.getTimePeriod() < rhs.getTimePeriod() ? -1 : (lhs.getTimePeriod() > rhs.getTimePeriod() ? 1 : 0);
                    }

                    @Override
                    public int compare(final Object lhs, final Object rhs) {
                        return compareDurations((Duration) lhs, (Duration) rhs);
                    }
                });
            }
        }

        /**
         * The intent gets the duration id as text, the description, the price, the difference
         * total minus price, the total and the currency. For example, price 10.0 and total 12.5
         * give "10.0", "2.5" and "12.5".
         */
        public void purchase(final Duration duration) {
            final Intent i = PaymentActivity.createIntent(getActivity(),
                    String.valueOf(duration.getId()),
                    description,
                    Double.toString(duration.getPrice()),
                    Double.toString(duration.getTotal() - duration.getPrice()),
                    Double.toString(duration.getTotal()),
                    duration.getCurrency());
            getActivity().startActivity(i);
        }

        @Override
        public void onPositionChanged(final int pos) {
            // pos is an index into the sorted list.
            final Duration duration = durations.get(pos);

            // With a long-term package, the purchase goes ahead only on confirm, and cancel just
            // closes the dialog; otherwise it starts at once.
            if (havePackage) {
                new AlertDialog.Builder(getActivity())
                        .setTitle("Are you sure?")
                        .setMessage("You still have a package that will not expire for more than a week. Do you wish to continue?")
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                purchase(duration);
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show();
            } else {
                purchase(duration);
            }
        }

        public class DurationAdapter extends RecyclerView.Adapter {
            /**
             * Formats the computed end date to the minute, in the default locale.
             */
            private final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
            private final Context context;
            private PositionListener listener;
            private List<Duration> durations;

            DurationAdapter(final Context context, final List<Duration> durations) {
                this.context = context;
                this.durations = durations;
            }

            @Override
            public int getItemCount() {
                // A null list gives zero rows.
                return durations == null ? 0 : durations.size();
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            public DurationViewHolder inflateHolder(final ViewGroup parent, final int viewType) {
                final View view = LayoutInflater.from(context).inflate(R.layout.item_duration, parent, false);
                return new DurationViewHolder(view);
            }

            @Override
            public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
                bindDuration((DurationViewHolder) viewHolder, position);
            }

            void setListener(final PositionListener listener) {
                this.listener = listener;
            }

            public void bindDuration(final DurationViewHolder holder, final int position) {
                final Calendar calendar = Calendar.getInstance();
                final Duration duration = durations.get(position);
                // The calendar starts at the current moment, so a 30-day duration shows the date
                // and time 30 days from when the row is bound.
                calendar.add(Calendar.DATE, duration.getTimePeriod());

                final int timePeriod = duration.getTimePeriod();
                // The plural resource picks its quantity form from timePeriod, and the chosen word
                // is joined after the number with a single space.
                final String quantityString = PackageFragment.this.getResources().getQuantityString(R.plurals.days, timePeriod);

                // duration_period gets two arguments, the number with its plural word and the
                // formatted end date, and the result is parsed as HTML below, so the resource may
                // carry markup.
                final String durationText = PackageFragment.this.getString(R.string.duration_period, timePeriod + " " + quantityString, dateFormat.format(calendar.getTime()));
                final Spanned labelText;

                // On API 24 and later the overload that takes flags is used; older versions only
                // have the single-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    labelText = Html.fromHtml(durationText, Html.FROM_HTML_MODE_LEGACY);
                } else {
                    labelText = Html.fromHtml(durationText);
                }

                final String price;

                // Without tax text the price is one line; otherwise the tax text goes on a second
                // line. For example, price 9.5 with currency "EUR" gives "9.50 EUR", with the
                // default locale's decimal separator.
                if (duration.getTax() == null) {
                    price = String.format(Locale.getDefault(), "%.2f %s", duration.getPrice(), duration.getCurrency());
                } else {
                    price = String.format(Locale.getDefault(), "%.2f %s\n%s", duration.getPrice(), duration.getCurrency(), duration.getTax());
                }

                // The total always has two decimals and the currency, after a fixed English
                // "Total:" prefix.
                final String total = String.format(Locale.getDefault(), "Total: %.2f %s", duration.getTotal(), duration.getCurrency());

                // The discount can be null, and bind then hides the subtitle view.
                holder.bind(labelText, price, duration.getDiscount(), total);
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
                return inflateHolder(parent, viewType);
            }

            void onItemClicked(int position) {
                if (listener != null) listener.onPositionChanged(position);
            }

            /**
             * Looks up its four text views once per inflated row and handles taps on the whole
             * item.
             */
            class DurationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
                private TextView titleView;
                private TextView priceView;
                private TextView subtitleView;
                private TextView totalView;

                DurationViewHolder(final View itemView) {
                    super(itemView);

                    titleView = (TextView) itemView.findViewById(R.id.duration_title);
                    priceView = (TextView) itemView.findViewById(R.id.duration_price);
                    subtitleView = (TextView) itemView.findViewById(R.id.duration_discount);
                    totalView = (TextView) itemView.findViewById(R.id.duration_total);

                    itemView.setOnClickListener(this);
                }

                void bind(final CharSequence title, final CharSequence price, final CharSequence subtitle, final CharSequence total) {
                    titleView.setText(title);
                    priceView.setText(price);
                    // A null subtitle hides the view with GONE, so it takes no space in the row.
                    subtitleView.setVisibility(subtitle != null ? View.VISIBLE : View.GONE);
                    subtitleView.setText(subtitle);
                    totalView.setText(total);
                }

                @Override
                public void onClick(final View v) {
                    // The current adapter position is forwarded, so it indexes the same sorted
                    // list the row was bound from.
                    onItemClicked(getAdapterPosition());
                }
            }
        }
    }
}
