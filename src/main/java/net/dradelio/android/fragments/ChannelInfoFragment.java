/*
 * Shows the programme now airing on a channel: its title, start and stop times, description and a
 * progress bar. loadChannel() stores the channel and requests its EPG entry, with the fragment
 * acting as the Retrofit callback. A failed request or non-success reply is shown as a new empty
 * EpgProgramme. While resumed, a Timer task advances the bar each minute and, once the stop time
 * has passed, requests the EPG again, so the reply updates the views through the same callback.
 * startCalendar and stopCalendar are written by showProgramme() and read by the timer task.
 */
package net.dradelio.android.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.daldatro.android.api.ApiPresenter;
import com.daldatro.android.models.Channel;
import com.daldatro.android.models.epg.EpgProgramme;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import net.dradelio.android.R;
import net.dradelio.android.activities.BaseActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChannelInfoFragment extends Fragment implements Callback<EpgProgramme> {
	@BindView(R.id.gw)
	TextView name;
	@BindView(R.id.gz)
	TextView timeStart;
	@BindView(R.id.h0)
	TextView timeStop;
	@BindView(R.id.gv)
	TextView description;
	@BindView(R.id.h1)
	ProgressBar programmeProgress;

	private ApiPresenter repository;
	private Channel channel;
	/**
	 * Set only by a successful reply; the timer task does nothing until it is non-null.
	 */
	private EpgProgramme programme;
	/**
	 * Replaced on every onResume() and cancelled in onPause().
	 */
	private Timer progressTimer;
	// Advances the progress bar and reloads the EPG once the current programme has ended
	private class ProgrammeProgressTask extends TimerTask {
		@Override
		public void run() {
			if (programme != null) {
				final Calendar calendar = Calendar.getInstance();
				// Progress is the milliseconds elapsed since the programme started, in the same
				// units as the maximum set in showProgramme().
				programmeProgress.setProgress((int) (calendar.getTimeInMillis() - ChannelInfoFragment.this.startCalendar.getTimeInMillis()));
				// Once past the stop time, the EPG is requested on every tick until a newer
				// programme moves stopCalendar forward.
				if (calendar.compareTo(stopCalendar) > 0) {
					repository.getEpg(channel.getCategory().getRemoteId(), channel.getRemoteId(), ChannelInfoFragment.this);
				}
			}
		}
	}

	/**
	 * Reused instances; showProgramme() sets their times from the parsed start and stop strings.
	 */
	private Calendar stopCalendar = Calendar.getInstance();
	private Calendar startCalendar = Calendar.getInstance();

	/**
	 * Parses a 14-digit year-month-day-hour-minute-second string. It is static and shared, so the
	 * UTC zone set in onCreate() applies to every user, while timeFormat shows those instants in the
	 * device zone.
	 */
	public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
	public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

	private void showProgramme(EpgProgramme programme) {
		if (programme != null) {
			// A programme without a title clears the views and puts the R.string.eg text in the
			// name field.
			if (programme.getTitle() == null) {
				clearProgrammeViews();
				name.setText(R.string.eg);
			} else {
				name.setText(programme.getTitle());
				try {
					Calendar currentCalendar = Calendar.getInstance();
					startCalendar.setTime(dateTimeFormat.parse(programme.getStart()));
					stopCalendar.setTime(dateTimeFormat.parse(programme.getStop()));

					timeStart.setText(timeFormat.format(startCalendar.getTime()));
					timeStop.setText(timeFormat.format(stopCalendar.getTime()));
					programmeProgress.setVisibility(View.VISIBLE);
					// The bar works in milliseconds: a 30-minute programme gets a maximum of
					// 1,800,000, and 10 minutes in, the progress is 600,000.
					programmeProgress.setMax((int) (stopCalendar.getTimeInMillis() - startCalendar.getTimeInMillis()));
					programmeProgress.setProgress((int) (currentCalendar.getTimeInMillis() - startCalendar.getTimeInMillis()));
				} catch (ParseException e) {
					e.printStackTrace();
				}

				description.setText(programme.getDescription());
			}
		} else {
			clearProgrammeViews();
		}
	}

	private void clearProgrammeViews() {
		name.setText("");
		timeStop.setText("");
		timeStart.setText("");
		description.setText("");
		// Maximum 100, progress 0, hidden: a neutral state until the next programme sets
		// millisecond values.
		programmeProgress.setMax(100);
		programmeProgress.setProgress(0);
		programmeProgress.setVisibility(View.INVISIBLE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.b0, container, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		repository = ((BaseActivity) getActivity()).getApi();
		dateTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Binding happens here, after onCreateView() has returned the view, so the fields are null
		// before this point.
		ButterKnife.bind(this, view);
	}

	/**
	 * Needs a non-null channel with a category; the channel is kept so the timer can request the
	 * EPG again.
	 */
	public void loadChannel(final Channel channel) {
		this.channel = channel;
		repository.getEpg(channel.getCategory().getRemoteId(), channel.getRemoteId(), this);
	}

	@Override
	public void onResponse(Call<EpgProgramme> call, Response<EpgProgramme> response) {
		if (!response.isSuccessful()) {
			showProgramme(new EpgProgramme());
		} else {
			programme = response.body();
			showProgramme(programme);
		}
	}

	@Override
	public void onFailure(Call<EpgProgramme> call, Throwable throwable) {
		showProgramme(new EpgProgramme());
	}

	public void resetView() {
		clearProgrammeViews();
	}

	@Override
	public void onResume() {
		super.onResume();
		progressTimer = new Timer();
		// Runs immediately and then every 60 s. A new Timer is created each time and cancelled in
		// onPause().
		progressTimer.scheduleAtFixedRate(new ProgrammeProgressTask(), 0, 60 * 1000);
	}

	@Override
	public void onPause() {
		super.onPause();
		// A cancelled Timer cannot be scheduled again, which is why onResume() creates a new one.
		progressTimer.cancel();
	}
}
