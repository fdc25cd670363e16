/*
 * Fires each reminder at its timestamp using one Timer. onCreate schedules a task for every stored
 * reminder. Add and remove requests arrive as start intents carrying a reminder id, which is
 * looked up in the database before the task is scheduled or cancelled. When a task fires, it
 * broadcasts an in-app notification if the app is in the foreground and shows a system reminder
 * otherwise. It then deletes the reminder and drops itself from scheduledTasks, a list the timer
 * thread shares with the main thread.
 */
package net.dradelio.android.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.daldatro.android.models.Notification;
import com.daldatro.android.models.Reminder;
import com.daldatro.android.utils.DbQueries;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.dradelio.android.R;
import net.dradelio.android.util.ForegroundTracker;
import net.dradelio.android.util.ReminderNotifier;

public class ReminderService extends Service {
	private final Binder binder = new ReminderBinder();
	private Timer timer;
	private List<ReminderTask> scheduledTasks = new ArrayList<>();

	class ReminderBinder extends Binder {
	}

	/**
	 * An unsaved reminder is saved first so it has an id; the service reloads it from the database
	 * by that id.
	 */
	public static void addReminder(Context context, Reminder reminder) {
		Intent intent = new Intent(context, ReminderService.class);
		intent.setAction("com.daldatro.player.action.ADD_REMINDER");
		if (reminder.getId() == null)
			reminder.save();
		intent.putExtra("id", reminder.getId());
		context.startService(intent);
	}

	private void scheduleTask(Reminder reminder) {
		ReminderTask task = new ReminderTask(reminder);
		scheduledTasks.add(task);
		// The timestamp is read as epoch milliseconds; a time already past makes the Timer run the
		// task at once.
		Date date = new Date(reminder.getTimestamp());
		timer.schedule(task, date);
	}

	public static void removeReminder(Context context, Reminder reminder) {
		Intent intent = new Intent(context, ReminderService.class);
		intent.setAction("com.daldatro.player.action.REMOVE_REMINDER");
		intent.putExtra("id", reminder.getId());
		context.startService(intent);
	}

	private boolean isScheduled(Reminder reminder) {
		for (ReminderTask task : scheduledTasks) {
			// Compares unboxed values, since == on two Long objects would compare references.
			if (task.getReminder().getId().longValue() == reminder.getId().longValue())
				return true;
		}
		return false;
	}

	/**
	 * Cancels and removes every task with this reminder's id, so duplicate entries are cleared
	 * too.
	 */
	private void cancelTask(Reminder reminder) {
		Iterator<ReminderTask> iterator = scheduledTasks.iterator();
		while (iterator.hasNext()) {
			ReminderTask task = iterator.next();
			if (task.getReminder().getId().longValue() == reminder.getId().longValue()) {
				task.cancel();
				iterator.remove();
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		timer = new Timer("ReminderTimer");
		List<Reminder> reminders = DbQueries.getAllReminders();
		for (Reminder r : reminders) {
			scheduleTask(r);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		timer.cancel();
		timer = null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// -1 stands for a null intent or a missing id; such starts, and ids no longer in the
		// database, only reach the default return.
		long id = -1;
		if (intent != null) {
			id = intent.getLongExtra("id", -1);
		}
		if (id == -1)
			return super.onStartCommand(intent, flags, startId);

		Reminder reminder = DbQueries.findReminder(id);
		if (reminder == null)
			return super.onStartCommand(intent, flags, startId);

		switch (intent.getAction()) {
			case "com.daldatro.player.action.ADD_REMINDER":
				// Skips reminders that already have a task, such as those scheduled from the
				// database when onCreate ran for this same start.
				if (!isScheduled(reminder)) {
					scheduleTask(reminder);
				}
				break;
			case "com.daldatro.player.action.REMOVE_REMINDER":
				// The task is cancelled before the record is deleted, so a removed reminder does
				// not fire later.
				cancelTask(reminder);
				reminder.delete();
				break;
		}

		return super.onStartCommand(intent, flags, startId);
	}

	private class ReminderTask extends TimerTask {
		private Reminder reminder;

		ReminderTask(Reminder reminder) {
			this.reminder = reminder;
		}

		Reminder getReminder() {
			return reminder;
		}

		@Override
		public void run() {
			Log.i("ReminderNotification", "reminder: " + reminder + " app in foreground: " + ForegroundTracker.get(getApplication()).isInForeground());
			// In the foreground the reminder goes out as an in-app broadcast with id "-1" and
			// empty data; otherwise a system reminder is shown.
			if (ForegroundTracker.get(getApplication()).isInForeground()) {
				Intent intent = Notification.createIntent(new Notification("-1", reminder.getName(),
								getString(R.string.fb, reminder.getChannel().getName()),
								null, null, null, 0, 0, new HashMap<String, String>()),
						"net.dradelio.android.action.NOTIFICATION");
				sendBroadcast(intent, "net.dradelio.android.permission.MESSAGE");
			} else {
				ReminderNotifier.showReminder(getApplicationContext(), reminder);
			}
			// Each reminder fires once: it is deleted from the database and its task removed from
			// the list after notifying.
			reminder.delete();
			scheduledTasks.remove(this);
		}
	}
}
