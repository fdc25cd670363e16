/*
 * Shows one notification (title, body, and an icon chosen by its icon type), then removes itself
 * after a delay. The Notification arrives as a Parcelable argument read in onCreate. onViewCreated
 * fills the views and posts the fragment itself as a Runnable on the handler, and run() removes
 * the fragment with an animation. A click on a notification with a link opens it and removes the
 * fragment at once, and onDestroy cancels the pending removal.
 */
package net.dradelio.android.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.daldatro.android.models.Notification;

import net.dradelio.android.R;

/**
 * Shows a notification for a limited time.
 * `duration` in the notification data is the shown time in seconds (from 0 to 60 seconds, 4 by default).
 * A click opens the notification link, if there is one.
 */

public class NotificationFragment extends Fragment implements Runnable {
    @BindView(R.id.g8)
    TextView body;
    @BindView(R.id.gc)
    TextView title;
    @BindView(R.id.gb)
    View root;
    @BindView(R.id.g9)
    ImageView icon;
    private Notification notification;
    /**
     * Created along with the fragment, so it posts to the looper of the thread that constructed
     * it.
     */
    private Handler handler = new Handler();

    public static NotificationFragment newInstance(Notification notification) {
        NotificationFragment fragment = new NotificationFragment();
        Bundle args = new Bundle();
        args.putParcelable("message", notification);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ba, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            notification = args.getParcelable("message");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (notification.getBody() != null) body.setText(notification.getBody());
        if (notification.getTitle() != null) title.setText(notification.getTitle());
        // "warning" and "danger" have their own icons; any other value gets the default icon.
        switch (notification.getIcon()) {
            case "warning":
                icon.setImageResource(R.drawable.as);
                break;
            case "danger":
                icon.setImageResource(R.drawable.u);
                break;
            default:
                icon.setImageResource(R.drawable.a4);
        }

        // Defaults to 4 s. A parsable duration is clamped to 0..60, so "90" becomes 60 and "-3"
        // becomes 0, while "abc" keeps 4.
        int duration = 4;
        if (notification.getData().containsKey("duration")) {
            String value = notification.getData().get("duration");
            try {
                duration = Math.max(0, Math.min(60, Integer.parseInt(value)));
            } catch (NumberFormatException e) {
                // Ignore number format error, use default value
            }
        }

        // Seconds become milliseconds: 4 schedules the removal after 4000 ms.
        handler.postDelayed(this, duration * 1000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the pending removal, so run() is not called for a fragment that is already being
        // destroyed.
        handler.removeCallbacks(this);
    }

    @OnClick(R.id.gb)
    public void onClickNotification() {
        // Without a link the click does nothing, and the timer still removes the fragment later.
        if (notification.getUrlLink() != null) {
            Intent i = new Intent(Intent.ACTION_VIEW, notification.getUrlLink());
            startActivity(i);
            run();
        }
    }

    @Override
    public void run() {
        // The fragment may already be detached here, so failures are ignored
        try {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.u, R.anim.x, R.anim.u, R.anim.x)
                    .remove(this)
                    .commit();
        } catch (Exception e) {
            // Do nothing
        }
    }
}
