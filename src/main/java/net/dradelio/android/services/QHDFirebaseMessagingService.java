/*
 * Handles incoming Firebase messages in two independent ways. A message with a notification part
 * becomes a Notification model, is saved according to its data, and is broadcast under the MESSAGE
 * permission. A message whose data has a function key is rebroadcast as a FUNCTION intent carrying
 * every data pair as a string extra. One message can trigger both.
 */
package net.dradelio.android.services;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.daldatro.android.models.Notification;

import java.util.Calendar;
import java.util.Map;

public class QHDFirebaseMessagingService extends FirebaseMessagingService {
	public static final String TAG = QHDFirebaseMessagingService.class.getSimpleName();

	/**
	 * Uses the full constructor with title, body, click action, link and icon when a notification
	 * part exists, otherwise only id and data; the received time comes from the device clock at
	 * handling.
	 */
	private Notification buildNotification(RemoteMessage message) {
		RemoteMessage.Notification note = message.getNotification();
		if (note != null)
			return new Notification(message.getMessageId(), note.getTitle(), note.getBody(),
					note.getClickAction(), note.getLink(), note.getIcon(), message.getSentTime(),
					Calendar.getInstance().getTimeInMillis(), message.getData());
		else
			return new Notification(message.getMessageId(), message.getSentTime(),
					Calendar.getInstance().getTimeInMillis(), message.getData());
	}

	@Override
	public void onMessageReceived(RemoteMessage message) {
		if (message.getNotification() != null) {
			Notification notification = buildNotification(message);
			// stored unless the data says "save" is something other than "true"
			if (notification.getData().containsKey("save")) {
				// The comparison is case-sensitive, so save=TRUE or save=yes also skips saving.
				if (notification.getData().get("save").equals("true"))
					notification.save();
			} else {
				notification.save();
			}
			sendBroadcast(Notification.createIntent(notification, "net.dradelio.android.action.NOTIFICATION"),
					"net.dradelio.android.permission.MESSAGE");
		}

		// Runs whether or not a notification part was present.
		if (message.getData().containsKey("function")) {
			Intent i = new Intent();
			i.setAction("net.dradelio.android.action.FUNCTION");
			for (Map.Entry<String, String> entry : message.getData().entrySet()) {
				i.putExtra(entry.getKey(), entry.getValue());
			}
			sendBroadcast(i, "net.dradelio.android.permission.MESSAGE");
		}
	}
}
