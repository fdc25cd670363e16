/*
 * Shows a channel's programme guide as two lists: the days that have programmes, and the
 * programmes starting within the selected day. onCreate loads the channel and its reminders from
 * the database and requests the guide asynchronously. Either onViewCreated or onResponse,
 * whichever finds both data and views, calls setupEpg; it builds the day list, preselects today
 * and fills the programme list. Tapping a day reloads the programme adapter for that day's range.
 * Tapping a programme opens a menu to play it with timeshift, add a reminder or remove one, all
 * driven by the shared reminders list.
 */
package net.dradelio.android.remake;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.daldatro.android.api.ApiPresenter;
import com.daldatro.android.models.Channel;
import com.daldatro.android.models.Reminder;
import com.daldatro.android.models.epg.EpgChannel;
import com.daldatro.android.models.epg.EpgProgramme;
import com.daldatro.android.utils.DbQueries;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import net.dradelio.android.R;
import net.dradelio.android.activities.BaseActivity;
import net.dradelio.android.services.ReminderService;
import net.dradelio.android.util.ClockUpdater;

public class RemakeEPGFragment extends Fragment implements Callback<EpgChannel> {
    /**
     * Shared by every instance and by the static calendar helpers. onCreate switches its zone to
     * UTC, so feed stamps are read as UTC, while dayFormat and timeFormat keep the device zone.
     */
    public static final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
    public static final SimpleDateFormat dayFormat = new SimpleDateFormat("MM-dd EEEE", Locale.getDefault());
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

    @BindView(R.id.d4)
    TextView epgTitle;
    @BindView(R.id.cz)
    TextView epgDate;
    @BindView(R.id.d3)
    TextView epgTime;

    @BindView(R.id.d0)
    RecyclerView recycler;
    @BindView(R.id.d1)
    RecyclerView recyclerProgramme;
    @BindView(R.id.h4)
    View progressBar;
    @BindView(R.id.h8)
    ProgressBar progress;
    @BindView(R.id.f6)
    TextView listEmpty;
    @BindView(R.id.d2)
    View epgRoot;

    private ApiPresenter epgRepository;
    /**
     * Guide from the last successful response and null until then. Both setupEpg and
     * EpgAdapter.loadRange read its programme list.
     */
    private EpgChannel epgData;
    private RemakeEPGFragment.EpgDayAdapter dayAdapter;
    private RemakeEPGFragment.EpgAdapter epgAdapter;
    private Channel channel;

    /**
     * Host activity as set in onAttach; null after onDetach.
     */
    private RemakeEPGFragment.ChannelButtonListener listener;

    private ClockUpdater clockUpdater;
    /**
     * This channel's reminders, loaded in onCreate and reloaded after one is added. findReminder
     * and the row binding both match them against programme start millis.
     */
    private List<Reminder> reminders;

    /**
     * Returns the first reminder whose timestamp equals the programme start exactly, or null if
     * none does. A reminder one millisecond off does not match.
     */
    private Reminder findReminder (long actualTimestamp) {
        for (Reminder r : reminders) {
            if (r.getTimestamp() == actualTimestamp) {
                return r;
            }
        }

        return null;
    }

    /**
     * Parses with the shared formatter, so the result depends on the UTC zone that onCreate sets.
     */
    public static Calendar getStartCalendar(EpgProgramme programme) {
        Calendar result = Calendar.getInstance();

        try {
            result.setTime(timestampFormat.parse(programme.getStart()));
        } catch (ParseException e) {
            // unparsable dates fall back to the current time
        }

        return result;
    }

    /**
     * Stores the channel id and timeshift under the keys that onCreate reads back.
     */
    public static RemakeEPGFragment newInstance(long channelID, long availableTimeshift) {
        RemakeEPGFragment fragment = new RemakeEPGFragment();

        Bundle bundle = new Bundle();
        bundle.putLong("channel_id", channelID);
        bundle.putLong("availableTimeshift", availableTimeshift);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Counterpart of getStartCalendar for the stop stamp. Rows and the scroll search treat a
     * programme as current while start ≤ now < stop.
     */
    public static Calendar getEndCalendar(EpgProgramme programme) {
        Calendar result = Calendar.getInstance();

        try {
            result.setTime(timestampFormat.parse(programme.getStop()));
        } catch (ParseException e) {
            // unparsable dates fall back to the current time
        }

        return result;
    }

    /**
     * Builds both lists from epgData. With no data, no bound views or no programmes, it only swaps
     * the spinner for the empty message. Otherwise it collects each distinct local day on which a
     * programme starts and selects the one matching today. It then loads the programmes from that
     * day up to the next listed day.
     */
    private void setupEpg() {
        if (epgData == null || recycler == null || epgData.getProgramme().size() == 0) {
            progress.setVisibility(View.GONE);
            listEmpty.setVisibility(View.VISIBLE);
            return;
        }

        Log.d("EPGFragment", "init: " + epgData.toString());

        progressBar.setVisibility(View.GONE);
        epgRoot.setVisibility(View.VISIBLE);

        // Kept in first-seen programme order, not sorted. A day's range ends at the next entry in
        // this list.
        List<Long> days = new LinkedList<>();
        for (EpgProgramme programme : epgData.getProgramme()) {

            try {
                // Truncates the parsed UTC start to midnight in the device zone. A programme at
                // 06:00 and one at 23:30 on the same local day give the same millis, so they add
                // one entry.
                Calendar start = Calendar.getInstance();
                start.setTime(timestampFormat.parse(programme.getStart()));
                start.set(Calendar.HOUR_OF_DAY, 0);
                start.set(Calendar.MINUTE, 0);
                start.set(Calendar.SECOND, 0);
                start.set(Calendar.MILLISECOND, 0);

                long timeMillis = start.getTimeInMillis();
                if (!days.contains(timeMillis)) {
                    days.add(timeMillis);
                }
            } catch (ParseException e) {
                Log.e("EPGFragment", "init: failed to parse date", e);
            }
        }
        dayAdapter = new RemakeEPGFragment.EpgDayAdapter(days);

        recycler.setAdapter(dayAdapter);

        // Used when no listed day is today: the range 0 to Long.MAX_VALUE admits every programme,
        // and no day is marked.
        long start = 0;
        long stop = Long.MAX_VALUE;

        Calendar cal = Calendar.getInstance();
        Calendar today = Calendar.getInstance();
        int todayDay = today.get(Calendar.DAY_OF_YEAR);

        // Days are matched on DAY_OF_YEAR only. For days [D0, D1, D2] with D1 today, the range is
        // [D1, D2). If D2 is today, stop stays Long.MAX_VALUE.
        for (int i = 0; i < days.size(); i++) {
            long day = days.get(i);
            cal.setTimeInMillis(day);

            int dayDay = cal.get(Calendar.DAY_OF_YEAR);
            if (dayDay == todayDay) {
                start = days.get(i);
                stop = i < days.size() - 1 ? days.get(i + 1) : stop;

                dayAdapter.setSelectedPosition(i);
                break;
            }
        }

        // The adapter reads epgData in its constructor, so it can be built only after the null and
        // empty checks above.
        epgAdapter = new RemakeEPGFragment.EpgAdapter(start, stop);
        epgAdapter.setItemClickListener(new RemakeEPGFragment.EpgItemClickListener() {
            @Override
            public void onItemClick(final int position, View v, final EpgProgramme programme) {
                long now = Calendar.getInstance().getTimeInMillis();
                final long startTimestamp = programme.getStartMillis();

                PopupMenu popup = new PopupMenu(getActivity(), v);
                Menu menu = popup.getMenu();
                final Reminder reminder = findReminder(startTimestamp);
                // Item 0 appears only for programmes that have already started, and only if the
                // channel has timeshift. The default of -1 from onCreate excludes it.
                if (startTimestamp < now && channel.getAvailableTimeshift()>0) {
                    menu.add(0, 0, 0, R.string.ae);
                }

                // Item 1 appears only for future programmes without a reminder, and item 2
                // whenever a reminder exists. A future programme gets exactly one of the two. A
                // started one with a reminder can get items 0 and 2.
                if (now < startTimestamp && reminder == null) {
                    menu.add(1, 1, 1, R.string.a6);
                }

                if (reminder != null) {
                    menu.add(2, 2, 2, R.string.fc);
                }

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case 0:
                                // Passes the channel and the programme's start millis to the host
                                // listener.
                                listener.onChannelSelected(channel, startTimestamp);
                                return true;
                            case 1: {
                                // Saves the reminder, then reloads the list from the database so
                                // the rebound row and later findReminder calls see it. It is then
                                // scheduled with ReminderService.
                                Reminder reminder = new Reminder(programme.getTitle(), startTimestamp, channel.getRemoteId());
                                reminder.save();

                                reminders = DbQueries.getRemindersForChannel(channel.getRemoteId());

                                ReminderService.addReminder(getActivity(), reminder);
                                epgAdapter.notifyItemChanged(position);
                                return true;
                            }
                            case 2:
                                // Unschedules the reminder captured when the menu was built and
                                // drops it from the in-memory list. The refreshed row then hides
                                // its icon, and the next menu offers item 1 again.
                                ReminderService.removeReminder(getActivity(), reminder);
                                reminders.remove(reminder);

                                epgAdapter.notifyItemChanged(position);

                                return true;
                            default:
                                return false;
                        }
                    }
                });

                // A started programme on a channel without timeshift and without a reminder gives
                // an empty menu, which stays hidden.
                if (menu.size() > 0) {
                    popup.show();
                }
            }
        });

        recyclerProgramme.setAdapter(epgAdapter);

        //scroll to current item
        for (int i = 0; i < epgAdapter.getItemCount(); i++) {
            // Stops at the first loaded programme with start ≤ now < stop. If none is current, as
            // on another day or between programmes, no scroll happens.
            EpgProgramme item = epgAdapter.getItem(i);

            long nowMillis = Calendar.getInstance().getTimeInMillis();
            Calendar startCal = getStartCalendar(item);
            Calendar endCal = getEndCalendar(item);

            if (nowMillis >= startCal.getTimeInMillis() && nowMillis < endCal.getTimeInMillis()) {
                recyclerProgramme.scrollToPosition(i);
                break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ButterKnife.bind fills every @BindView field from this layout before onViewCreated runs.
        View view = inflater.inflate(R.layout.bf, container, false);
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Any host that does not implement ChannelButtonListener fails the attach with a
        // RuntimeException.
        if (context instanceof RemakeEPGFragment.ChannelButtonListener) {
            listener = (RemakeEPGFragment.ChannelButtonListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement ChannelButtonListener");
        }
    }

    /**
     * Setting the static timestamp formatter to UTC affects every instance and the static helpers.
     * The method then resolves the channel and its reminders and starts the guide request.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // parse EPG timestamps as UTC
        timestampFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        // The host must be a BaseActivity, or the cast throws.
        this.epgRepository = ((BaseActivity) getActivity()).getApi();

        if (getArguments() != null) {
            long channelID = getArguments().getLong("channel_id");
            channel = DbQueries.findChannelByRemoteId(channelID);
            // Completes later through onResponse or onFailure.
            epgRepository.getEpgForChannel(channelID, this);
            // Without this argument the timeshift becomes -1, and menu item 0 never appears.
            channel.setAvailableTimeshift(getArguments().getLong("availableTimeshift", -1));
            reminders = DbQueries.getRemindersForChannel(channelID);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Layout managers are set here, before setupEpg attaches adapters, whether from below or
        // from a later onResponse.
        recycler.setNestedScrollingEnabled(false);
        recycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        recyclerProgramme.setNestedScrollingEnabled(false);
        recyclerProgramme.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        // Covers a response that arrived before the view existed, when onResponse skipped setup
        // because recycler was null.
        if (epgData != null) {
            setupEpg();
        }

        // clockUpdater is started in onResume() and stopped in onPause().
        clockUpdater = new ClockUpdater(epgTime, epgDate);

        epgTitle.setText(channel.getName());
    }

    @Override
    public void onResponse(Call<EpgChannel> call, Response<EpgChannel> response) {
        // A non-success response leaves epgData and the views unchanged.
        if (response.isSuccessful()) {
            epgData = response.body();
            // recycler is null until the view is bound; setup then waits for onViewCreated.
            if (recycler != null) {
                setupEpg();
            }
        }
    }

    @Override
    public void onFailure(Call<EpgChannel> call, Throwable t) {
        // With no view bound the failure is only dropped. Since epgData stays null, onViewCreated
        // will not call setupEpg either.
        if (progressBar != null) {
            progress.setVisibility(View.GONE);
            listEmpty.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // onResume and onPause dereference listener, so they rely on the fragment being attached.
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Playback is marked inactive while the guide is in front, and onPause marks it active
        // again.
        clockUpdater.start();
        recycler.requestFocus();
        listener.setPlaybackActive(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        clockUpdater.stop();
        listener.setPlaybackActive(true);
    }

    interface EpgItemClickListener {
        void onItemClick(int position, View v, EpgProgramme programme);
    }

    public interface ChannelButtonListener {
        void onChannelSelected(Channel channel, long startMillis);
        void setPlaybackActive(boolean isActive);
    }

    /**
     * Lists the programmes whose start falls in the selected day's [start, stop), reading epgData
     * from the enclosing fragment.
     */
    class EpgAdapter extends RecyclerView.Adapter<EpgAdapter.EpgViewHolder> {
        private List<EpgProgramme> items = new ArrayList<>();
        private EpgItemClickListener itemClickListener;

        public EpgAdapter(long start, long stop) {
            loadRange(start, stop);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public EpgViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.bu, parent, false);

            return new EpgViewHolder(view);
        }

        /**
         * Replaces the items with programmes whose parsed start t meets start ≤ t < stop, keeping
         * feed order. With start 0 and stop Long.MAX_VALUE, every parsable programme is kept.
         * epgData must be non-null.
         */
        public void loadRange(long start, long stop) {
            this.items.clear();

            Calendar cal = Calendar.getInstance();
            // filter the days
            for (EpgProgramme programme : epgData.getProgramme()) {
                try {
                    cal.setTime(timestampFormat.parse(programme.getStart()));

                    if (cal.getTimeInMillis() >= start && cal.getTimeInMillis() < stop) {
                        this.items.add(programme);
                    }
                } catch (ParseException e) {
                    Log.e("EPGFragment", "setRange: parse error", e);
                }
            }

            // Refreshes the whole list, since switching days can replace every item.
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(final EpgViewHolder holder, int position) {
            holder.bind(items.get(position));
            // The click reads getAdapterPosition when it fires, not the bound position, so it
            // follows rows that moved after binding.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(holder.getAdapterPosition(), holder.itemView, items.get(holder.getAdapterPosition()));
                    }
                }
            });
        }


        public void setItemClickListener(EpgItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        public EpgProgramme getItem(int i) {
            return items.get(i);
        }

        class EpgViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.h2)
            TextView title;
            @BindView(R.id.gx)
            ProgressBar progress;
            @BindView(R.id.h1)
            TextView time;
            @BindView(R.id.gv)
            TextView description;
            @BindView(R.id.gy)
            ImageView reminder;

            public EpgViewHolder(View view) {
                super(view);

                ButterKnife.bind(this, view);
            }

            /**
             * Fills one row: the title, and the description, hidden when null or empty. It also
             * sets the local start and stop times, a progress bar for the programme airing now,
             * and the reminder icon when a reminder has this start.
             */
            public void bind(EpgProgramme programme) {
                title.setText(programme.getTitle());
                description.setVisibility(programme.getDescription() == null || programme.getDescription().isEmpty() ? View.GONE : View.VISIBLE);
                description.setText(programme.getDescription());
                progress.setVisibility(View.GONE);

                long nowMillis = Calendar.getInstance().getTimeInMillis();
                Calendar startCal = RemakeEPGFragment.getStartCalendar(programme);
                Calendar endCal = RemakeEPGFragment.getEndCalendar(programme);

                time.setText(String.format(Locale.getDefault(), "%s - %s",
                        timeFormat.format(startCal.getTime()),
                        timeFormat.format(endCal.getTime())));

                if (nowMillis >= startCal.getTimeInMillis() && nowMillis < endCal.getTimeInMillis()) {
                    // Progress is in milliseconds: a 30-minute programme gives max 1,800,000, and
                    // ten minutes in gives 600,000. The int casts hold for spans under about 24
                    // days.
                    progress.setMax((int) (endCal.getTimeInMillis() - startCal.getTimeInMillis()));
                    progress.setProgress((int) (nowMillis - startCal.getTimeInMillis()));
                    progress.setVisibility(View.VISIBLE);
                }

                // Reset first because holders are recycled; a row that showed the icon would
                // otherwise keep it.
                reminder.setVisibility(View.GONE);
                for (Reminder r : reminders) {
                    if (startCal.getTimeInMillis() == r.getTimestamp()) {
                        reminder.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Lists the distinct days from setupEpg and marks one as selected. Clicking a day reloads the
     * programme adapter for that day.
     */
    class EpgDayAdapter extends RecyclerView.Adapter<EpgDayAdapter.EpgViewHolder> {
        private List<Long> days;
        /**
         * -1 means no day is selected, as when no listed day is today.
         */
        private int selectedPosition = -1;

        public EpgDayAdapter(List<Long> days) {
            this.days = days;
        }

        @Override
        public int getItemCount() {
            return days == null ? 0 : days.size();
        }

        @Override
        public EpgViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.bt, parent, false);

            return new EpgViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final EpgViewHolder holder, int position) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(this.days.get(position));
            holder.textView.setText(dayFormat.format(calendar.getTime()));
            // Only the selected row shows the marker. setSelectedPosition rebinds both the old and
            // new rows, so one row at most stays marked.
            holder.selected.setVisibility(this.selectedPosition == position ? View.VISIBLE : View.GONE);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getAdapterPosition();
                    setSelectedPosition(pos);
                    long start = EpgDayAdapter.this.days.get(pos);
                    // The range runs to the next listed day. For days [A, B, C], tapping B loads
                    // [B, C) and tapping C loads [C, Long.MAX_VALUE).
                    long stop = pos < EpgDayAdapter.this.days.size() - 1 ? EpgDayAdapter.this.days.get(pos + 1) : Long.MAX_VALUE;
                    // epgAdapter exists by now, because setupEpg creates it right after attaching
                    // this adapter.
                    RemakeEPGFragment.this.epgAdapter.loadRange(start, stop);
                }
            });
        }

        /**
         * Notifies the old and the new selected rows, each only if it lies within the list. So -1
         * or an out-of-range index triggers no rebind.
         */
        public void setSelectedPosition(int position) {
            if (this.selectedPosition >= 0 && this.selectedPosition < this.days.size()) {
                notifyItemChanged(this.selectedPosition);
            }
            this.selectedPosition = position;
            if (this.selectedPosition >= 0 && this.selectedPosition < this.days.size()) {
                notifyItemChanged(this.selectedPosition);
            }
        }

        class EpgViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.c9)
            TextView textView;
            @BindView(R.id.kd)
            View selected;

            public EpgViewHolder(View view) {
                super(view);

                ButterKnife.bind(this, view);
            }
        }
    }

}
