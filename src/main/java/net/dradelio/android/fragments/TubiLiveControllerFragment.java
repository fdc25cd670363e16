/*
 * Controls casting of live channels to a device found by the cast SDK. onCreate looks up the
 * channel by the remote id in the arguments, takes its category, and starts the device search.
 * onCreateView lists that category's channels, marks and scrolls to the current one, and then
 * either asks the user to pick a device or plays on the device already selected. Playing and
 * stopping go through the host's PlayerControls, and the adapter's selected and playing positions
 * are updated with each pick or stop so the list highlights the right row.
 */
package net.dradelio.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.daldatro.android.api.ApiPresenter;
import com.daldatro.android.models.Category;
import com.daldatro.android.models.Channel;
import com.daldatro.android.utils.DbQueries;
import com.memo.sdk.MemoTVCastSDK;

import java.util.ArrayList;
import java.util.List;

import net.dradelio.android.DialogHelper;
import net.dradelio.android.R;
import net.dradelio.android.activities.BaseActivity;
import net.dradelio.android.adapters.ChannelAdapter;
import net.dradelio.android.listeners.PlayerControls;

import org.cybergarage.upnp.Device;

public class TubiLiveControllerFragment extends Fragment {
    private Channel channel;
    private Category category;
    private ApiPresenter api;
    private PlayerControls castListener;

    @BindView(R.id.bb)
    TextView categoryName;
    @BindView(R.id.cj)
    TextView deviceName;
    @BindView(R.id.bm)
    ListView channelList;
    @BindView(R.id.s)
    FloatingActionButton stop;
    private ChannelAdapter channelListAdapter;

    /**
     * The id is the channel's remote id, as looked up with DbQueries.findChannelByRemoteId; -1
     * counts as no channel.
     */
    public static TubiLiveControllerFragment newInstance(long channelId) {
        TubiLiveControllerFragment fragment = new TubiLiveControllerFragment();
        Bundle args = new Bundle();
        args.putLong("channelId", channelId);
        fragment.setArguments(args);
        return fragment;
    }

    private void scrollToPosition(int position) {

        // A position past the end falls back to the first row, so 12 in a list of 10 becomes 0.
        // The row's top is placed half the list's height below the list's top, near the middle.
        int safePosition = position >= channelListAdapter.getCount() ? 0 : position;
        channelList.setSelectionFromTop(safePosition, channelList.getHeight() / 2);
        channelList.computeScroll();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.bl, container, false);
        ButterKnife.bind(this, view);
        // A channel id that is not in the database leaves nothing to cast
        if (category == null) {
            getActivity().finish();
            return view;
        }
        categoryName.setText(category.getName());
        channelListAdapter = new ChannelAdapter(getActivity());
        channelListAdapter.setData(category.getChannels(), null);
        channelList.setAdapter(channelListAdapter);

        // Stop resets both positions to -1 so no row is highlighted, and it hides the button until
        // a channel is picked again.
        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                castListener.stop();
                stop.hide();
                channelListAdapter.setSelectedPosition(-1);
                channelListAdapter.setPlayingPosition(-1);
                channelList.invalidateViews();
            }
        });
        channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // position indexes category.getChannels(), the same list given to the adapter.
                channelListAdapter.setSelectedPosition(position);
                channelListAdapter.setPlayingPosition(position);
                channel = category.getChannels().get(position);
                castListener.playChannel(channel);
                stop.show();
                channelList.invalidateViews();
            }
        });

        // Finds the current channel by remote id, then highlights it and scrolls it into view.
        for (int i = 0; i < category.getChannels().size(); i++) {
            if (category.getChannels().get(i).getRemoteId() == channel.getRemoteId()) {
                channelListAdapter.setSelectedPosition(i);
                channelListAdapter.setPlayingPosition(i);
                scrollToPosition(i);
                break;
            }
        }

        // Let the user pick a device when several are found or none is selected yet
        if (MemoTVCastSDK.getDevices().size() > 1 || MemoTVCastSDK.getSelectedDevice() == null) {
            // devices and deviceNames share indexes, so the index from the dialog picks the
            // matching device.
            final List<Device> devices = MemoTVCastSDK.getDevices();
            List<String> deviceNames = new ArrayList<>();
            for (Device device : devices) {
                deviceNames.add(device.getFriendlyName());
            }

            DialogHelper.showListDialog(getActivity(), getString(R.string.fi),
                    deviceNames.toArray(new String[0]), new DialogHelper.ItemSelectedListener() {
                        @Override
                        public void onItemSelected(int index) {
                            MemoTVCastSDK.setSelectedDevice(devices.get(index));
                            deviceName.setText(MemoTVCastSDK.getSelectedDevice().getFriendlyName());
                            castListener.playChannel(channel);
                        }
                    });
        } else {
            // At most one device is known and a device is already selected, so play starts without
            // a dialog.
            deviceName.setText(MemoTVCastSDK.getSelectedDevice().getFriendlyName());
            castListener.playChannel(channel);
        }

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PlayerControls) {
            castListener = (PlayerControls) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement PlayerControls");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = ((BaseActivity) getActivity()).getApi();
        if (getArguments() != null) {
            long channelId = getArguments().getLong("channelId", -1);
            if (channelId != -1) {
                channel = DbQueries.findChannelByRemoteId(channelId);
                // A channel that is not found leaves category null, and onCreateView then finishes
                // the activity.
                category = channel != null ? channel.getCategory() : null;
            }
        }

        // Runs on each creation, before onCreateView reads the SDK's device list.
        MemoTVCastSDK.startSearchLiveDevice();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The host is not kept after the fragment detaches.
        castListener = null;
    }
}
