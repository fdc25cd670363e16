/*
 * Shows a row of channel action buttons and keeps their labels and visibility in line with the
 * channel passed to bindChannel(). Clicks and up/down key presses go to the host activity through
 * ChannelButtonListener. bindChannel() sets the buttons from the channel's timeshift value, then
 * asks the API for the stream's recordings. A successful reply for the same channel overwrites
 * that timeshift and relabels the timeshift and EPG texts. The cast button follows the known
 * device list: onResume() registers for device events when the cast setting is on, onPause()
 * unregisters, and add and remove events post a visibility update to the button.
 */
package net.dradelio.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.daldatro.android.api.ApiPresenter;
import com.daldatro.android.models.Channel;
import com.daldatro.android.models.stream.StreamInfo;
import com.daldatro.track.Track;
import com.daldatro.track.TrackListener;
import com.memo.cable.MemoDeviceServiceHelper;
import com.memo.sdk.IMemoDeviceListener;
import com.memo.sdk.MemoTVCastSDK;

import java.util.Calendar;
import java.util.List;

import net.dradelio.android.R;
import net.dradelio.android.activities.BaseActivity;

import org.cybergarage.upnp.Device;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChannelButtonsFragment extends Fragment implements TrackListener, IMemoDeviceListener {
	@BindView(R.id.b5)
	LinearLayout root;
	@BindView(R.id.ax)
	View buttonFavorite;
	@BindView(R.id.ay)
	ImageView favoriteIcon;
	@BindView(R.id.az)
	TextView favoriteText;
	@BindView(R.id.b6)
	View buttonTimeshift;
	@BindView(R.id.at)
	TextView buttonTimeshiftText;
	@BindView(R.id.av)
	View buttonEpg;
	@BindView(R.id.aw)
	TextView buttonEpgText;
	@BindView(R.id.b2)
	View buttonMemoCast;
	@BindView(R.id.b7)
	View buttonTrack;
	@BindView(R.id.b8)
	TextView buttonTrackText;

	/**
	 * Taken from the host BaseActivity in onCreate(); bindChannel() uses it for the recordings
	 * request.
	 */
	private ApiPresenter repository;
	/**
	 * Host activity, set in onAttach() and set to null in onDetach(); every click handler checks
	 * it for null before forwarding.
	 */
	private ChannelButtonListener callback;
	/**
	 * Last channel passed to bindChannel(), possibly null. Click handlers forward it as is, and
	 * the recordings callback compares it by reference to drop replies meant for an earlier
	 * channel.
	 */
	private Channel channel;

	/**
	 * Callbacks the host activity must implement; onAttach() rejects any other context.
	 */
	public interface ChannelButtonListener {
		void onFavoriteClicked(Channel channel);

		void onTimeshiftClicked(Channel channel);

		void onEpgRequested(Channel channel);

		void onChannelKeyNavigated();

		void onCastRequested();

		void onTrackSelected();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ay, container, false);
		// Binding here, before onViewCreated() attaches the key listeners, ensures the button
		// fields are already set when that runs.
		ButterKnife.bind(this, view);
		return view;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// A host without the listener fails at attach time with a RuntimeException rather than
		// later on a click.
		if (context instanceof ChannelButtonListener) {
			callback = (ChannelButtonListener) context;
		} else {
			throw new RuntimeException(context.toString() + " must implement ChannelButtonListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast assumes the host is a BaseActivity; getActivity() is available because
		// onAttach() has already run.
		repository = ((BaseActivity) getActivity()).getApi();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Up/down keys on the buttons hand navigation back to the host
		View.OnKeyListener keyListener = new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP) {
					callback.onChannelKeyNavigated();
				}
				// Returning false leaves the key unconsumed, so normal focus movement still
				// happens after the host is told.
				return false;
			}
		};
		// Only these three buttons get the key listener; the cast and track buttons do not.
		buttonFavorite.setOnKeyListener(keyListener);
		buttonEpg.setOnKeyListener(keyListener);
		buttonTimeshift.setOnKeyListener(keyListener);
	}

	/**
	 * Shows the track button labelled with the track's name; bindChannel() hides it again for each
	 * non-null channel.
	 */
	@Override
	public void onTrackSelected(Track track) {
		Log.d("ChannelButtons", "onTrackChanged: " + track.getName());
		buttonTrack.setVisibility(View.VISIBLE);
		buttonTrackText.setText(track.getName());
	}

	public void bindChannel(Channel channel) {
		this.channel = channel;
		// A null channel hides the three channel buttons and sends no request; the track button
		// keeps its current visibility.
		if (channel == null) {
			buttonFavorite.setVisibility(View.GONE);
			buttonTimeshift.setVisibility(View.GONE);
			buttonEpg.setVisibility(View.GONE);
		} else {
			setFavorite(channel.isFavorite());
			buttonFavorite.setVisibility(View.VISIBLE);
			// The EPG label starts as R.string.ai and is switched to R.string.bg below only when
			// the channel has no timeshift.
			buttonEpgText.setText(getString(R.string.ai));
			buttonEpg.setVisibility(View.VISIBLE);
			Calendar calendar = Calendar.getInstance();
			// A negative timeshift means none is available; zero or more is read as a start time
			// in epoch seconds. Example: now 1,700,000,000 s and timeshift 1,699,985,600 give
			// 14,400 s, so the label ends in "(4h)"; 5,399 s would give "(1h)" because integer
			// division truncates.
			buttonTimeshift.setVisibility(channel.getAvailableTimeshift() < 0 ? View.GONE : View.VISIBLE);

			if (channel.getAvailableTimeshift() < 0) {
				buttonEpgText.setText(getString(R.string.bg));
			}
			if (channel.getAvailableTimeshift() >= 0) {
				// Hours between the timeshift start (in seconds) and now
				final long from = (calendar.getTimeInMillis() / 1000 - channel.getAvailableTimeshift()) / 3600;
				buttonTimeshiftText.setText(getString(R.string.g0) + " (" + from + "h)");
			}

			// Hidden for each new channel until onTrackSelected() reports a track.
			buttonTrack.setVisibility(View.GONE);

			if (!isDetached()) {
				// The reply can arrive after another bindChannel() call, which is why the callback
				// captures this channel and checks it against the field.
				repository.getRecordings(channel.getStreamUrl(), new Callback<List<StreamInfo>>() {
					@Override
					public void onResponse(Call<List<StreamInfo>> call, Response<List<StreamInfo>> response) {
						// Three guards: a successful HTTP status, the fragment still added so
						// getString() and the views can be used, and the captured channel being
						// the same object as the current one.
						if (response.isSuccessful() && isAdded() && channel == ChannelButtonsFragment.this.channel) {
							final List<StreamInfo> streamInfos = response.body();
							// Only the first StreamInfo is examined; a null body or an empty list
							// leaves the labels as bindChannel() set them.
							if (streamInfos != null && streamInfos.size() > 0) {
								final StreamInfo streamInfo = streamInfos.get(0);
								// A reported error is only logged and changes nothing on screen.
								if (streamInfo.getError() == null) {
									if (streamInfo.getRanges().size() > 0) {
										// The fragment's channel is still the one the request was
										// made for. The range start replaces its timeshift value
										// and goes through the same hours calculation.
										Log.d("ChannelButtons", "onResponse: before" + ChannelButtonsFragment.this.channel.toString());
										ChannelButtonsFragment.this.channel.setAvailableTimeshift(streamInfo.getRanges().get(0).getFrom());
										Log.d("ChannelButtons", "onResponse: after" + ChannelButtonsFragment.this.channel.toString());
										Log.d("ChannelButtons", "onResponse: stream info: " + streamInfo);
										buttonTimeshift.setVisibility(View.VISIBLE);
										final Calendar calendar = Calendar.getInstance();
										final long from = (calendar.getTimeInMillis() / 1000 - ChannelButtonsFragment.this.channel.getAvailableTimeshift()) / 3600;
										buttonTimeshiftText.setText(getString(R.string.g0) + " (" + from + "h)");
										// A range exists, so the EPG label returns to R.string.ai
										// even if bindChannel() had switched it.
										buttonEpgText.setText(getString(R.string.ai));
									} else {
										// With no ranges the EPG label takes R.string.bg, while
										// the timeshift button and the channel's stored value stay
										// as bindChannel() left them.
										buttonEpgText.setText(getString(R.string.bg));
									}
								} else {
									Log.e("ChannelButtons", "getAvailableTimeshift: " + streamInfo.getError());
								}
							}
						}
						// Logged for every reply, including ones dropped by the guards above.
						Log.d("ChannelButtons", "onResponse: " + response.toString());
					}

					@Override
					public void onFailure(Call<List<StreamInfo>> call, Throwable throwable) {
						// A failed request is only logged; the labels from bindChannel() remain.
						Log.e("ChannelButtons", "onFailure: ", throwable);
					}
				});
			}
		}
	}

	/**
	 * Chooses one of two icon and text pairs. Public, so it can be called without rebinding the
	 * channel; bindChannel() calls it with channel.isFavorite().
	 */
	public void setFavorite(final boolean favorite) {
		if (favorite) {
			favoriteIcon.setImageResource(R.drawable.z);
			favoriteText.setText(R.string.cs);
		} else {
			favoriteIcon.setImageResource(R.drawable.x);
			favoriteText.setText(R.string.cr);
		}
	}

	public void requestRootFocus() {
		root.requestFocus();
	}


	@Override
	public void onDetach() {
		super.onDetach();
		// From here on the click handlers do nothing, because each one checks callback for null.
		callback = null;
	}

	@OnClick(R.id.b2)
	public void onCast() {
		Log.i("TeraCast", "onCast button pressed");
		// Pressing cast with no known devices hides the button. It reappears on a device-add event
		// or when the device list is checked again in onResume().
		if (MemoDeviceServiceHelper.getInstance().getDevices().size() > 0) {
			Log.i("TeraCast", "onCast theres devices available");
			// Devices exist but no host is attached: the press is ignored and the button stays
			// visible.
			if (callback != null) {
				Log.i("TeraCast", "onCast callback");
				callback.onCastRequested();
			}
		} else {
			buttonMemoCast.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDeviceAdd(final Device device) {
		Log.i("TeraCast", "onDeviceAdd: " + device + ", device count: " + MemoDeviceServiceHelper.getInstance().getDevices().size());
		buttonMemoCast.post(new Runnable() {
			@Override
			public void run() {
				buttonMemoCast.setVisibility(MemoDeviceServiceHelper.getInstance().getDevices().size() > 0 ? View.VISIBLE : View.GONE);
			}
		});
	}

	@Override
	public void onDeviceRemove(final Device device) {
		Log.i("TeraCast", "onDeviceRemove: " + device + ", device count: " + MemoDeviceServiceHelper.getInstance().getDevices().size());
		buttonMemoCast.post(new Runnable() {
			@Override
			public void run() {
				buttonMemoCast.setVisibility(MemoDeviceServiceHelper.getInstance().getDevices().size() > 0 ? View.VISIBLE : View.GONE);
			}
		});
	}

	@Override
	public void onDeviceCheated(String s, String s1) {

	}

	@OnClick(R.id.av)
	public void onEpgClick() {
		if (callback != null) callback.onEpgRequested(channel);
	}

	@OnClick(R.id.ax)
	public void onFavoriteClick() {
		Log.d("ChannelButtons", "onFavoriteClick");
		if (callback != null) {
			Log.d("ChannelButtons", "onFavoriteClick listened not null");
			callback.onFavoriteClicked(channel);
		}
	}

	@OnClick(R.id.b6)
	public void onTimeshiftClick() {
		if (callback != null) callback.onTimeshiftClicked(channel);
	}

	@OnClick(R.id.b7)
	public void onTrackSelect() {
		// Unlike the other handlers, this one passes no channel to the host.
		if (callback != null) callback.onTrackSelected();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Cast discovery starts only when the utilities flag is set. onPause() checks the same flag, so
		// register and unregister stay paired.
		if (((BaseActivity) getActivity()).getSettings().getMemoCast()) {
			MemoTVCastSDK.onResume(getActivity());
			MemoTVCastSDK.registerDeviceListener(this);
			MemoTVCastSDK.startSearchLiveDevice();
			// Shows the cast button only if devices are already known, while later changes come
			// through onDeviceAdd() and onDeviceRemove(). With the setting off, the button keeps
			// whatever visibility it already has.
			buttonMemoCast.setVisibility(MemoDeviceServiceHelper.getInstance().getDevices().size() > 0 ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (((BaseActivity) getActivity()).getSettings().getMemoCast()) {
			// The listener is removed before the SDK's own pause call, the reverse of the order
			// used in onResume().
			MemoTVCastSDK.unRegisterDeviceListener(this);
			MemoTVCastSDK.onPause(getActivity());
		}
	}
}
