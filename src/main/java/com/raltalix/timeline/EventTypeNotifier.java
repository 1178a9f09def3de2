/*
 * Posts and schedules per-event-type goal reminders through AlarmManager broadcasts that come back
 * to this receiver. scheduleNotification evaluates the goal, picks an alarm time from the last
 * goal transition and sets an alarm with the "show_notification" action. onReceive then builds the
 * custom notification through showNotification and records on the event type which time is
 * showing. Dismissing the notification broadcasts "notification_dismissed" with that same time,
 * which is stored so scheduleNotification will not raise that reminder again for a non-persistent
 * type. The event type id is both the notification id and the PendingIntent request code, so each
 * new alarm or notification for a type replaces the previous one.
 */
package com.raltalix.timeline;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.raltalix.timeline.model.EventType;
import com.raltalix.timeline.model.Global;
import com.raltalix.timeline.store.DataAccess;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class EventTypeNotifier extends BroadcastReceiver {


    /**
     * Returns an epoch-millisecond alarm time derived from the last transition, either as a daily
     * clock time or as a fixed lead before it.
     */
    private static long computeNextAlarmTime(GoalProgress.GoalEvaluation status, EventType et) {
        long eventTransitionTime = (status.lastTransition.timestamp).getTime();
        long alarmTime = eventTransitionTime;
        if (et.goalNotifyTimeMethod.get().equals("time_of_day")) {
            // time of day
            // find the occurrence of this time of day that lies closest to the transition time
            int hour = et.goalNotifyTimeOfDay.get() / 60;
            // goalNotifyTimeOfDay counts minutes after midnight, so 570 gives hour 9, minute 30.
            int minute = et.goalNotifyTimeOfDay.get() % 60;
            // Only hour and minute are set, so seconds and milliseconds keep the transition's
            // values.
            Calendar instDayBefore = Calendar.getInstance();
            instDayBefore.setTimeInMillis(eventTransitionTime);
            instDayBefore.add(Calendar.DAY_OF_MONTH, -1);
            instDayBefore.set(Calendar.HOUR_OF_DAY, hour);
            instDayBefore.set(Calendar.MINUTE, minute);
            Long lastDiff = null;
            // Walks forward one day at a time while the distance shrinks, then steps back once it
            // grows. Example: transition at 10:00 on day D with 08:00 configured gives D-1 08:00
            // (26h), D 08:00 (2h), D+1 08:00 (22h, larger), so the result is D 08:00, which can
            // fall before the transition.
            while (true) {
                long diff = Math.abs(instDayBefore.getTimeInMillis() - eventTransitionTime);
                if (lastDiff != null && diff > lastDiff) {
                    // gone too far
                    instDayBefore.add(Calendar.DAY_OF_MONTH, -1);
                    break;
                }
                lastDiff = diff;
                instDayBefore.add(Calendar.DAY_OF_MONTH, 1);
            }
            alarmTime = instDayBefore.getTimeInMillis();
        } else {
            // a fixed number of seconds before the transition
            long offsetMillis = 1000L * et.goalNotifySecondsBefore.get();
            // Example: goalNotifySecondsBefore of 900 puts the alarm 15 minutes before the
            // transition.
            alarmTime = eventTransitionTime - offsetMillis;
        }
        return  alarmTime;
    }

    /**
     * Calendar.getInstance uses the default time zone, and both year and day of year must match
     * for the short form, so the same date in another year gets the weekday.
     */
    private static String formatEventTime(long eventTime) {
        Calendar calNow = Calendar.getInstance();
        Calendar calEventTime = Calendar.getInstance();
        calEventTime.setTimeInMillis(eventTime);
        SimpleDateFormat sdf;
        String timeStr;
        // Today prints just the time, such as "3:15PM"; another day gets the weekday prefixed, as in
        // "Tuesday 3:15PM".
        if (calNow.get(Calendar.YEAR) == calEventTime.get(Calendar.YEAR)
                && calNow.get(Calendar.DAY_OF_YEAR) == calEventTime.get(Calendar.DAY_OF_YEAR)) {
            sdf = new SimpleDateFormat("h:mma");
            timeStr = sdf.format(new Date(eventTime));
        }
        else {
            sdf = new SimpleDateFormat("EEEE h:mma");
            timeStr = sdf.format(new Date(eventTime));
        }
        return timeStr;
    }

    public static void rescheduleAll(Context context) {
        // Schedule the notification of every event type
        DataAccess.getAll(EventType.FACTORY).forEach(et -> {
            scheduleNotification(context, et);
        });
    }

    public static void cancelNotification(Context context, EventType et) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Uses the same id that showNotification passes to notify, so it removes that type's
        // notification.
        notificationManager.cancel(et.getId());
    }

    /**
     * notificationTime is carried into the delete intent so a dismissal can be matched against a
     * later alarm time.
     */
    private void showNotification(Context context, EventType et, Long notificationTime) {
        if (DataAccess.get(Global.FACTORY, "disable_notifications").value.get().equals("yes")) {
            return;
        }
        if (!et.goalActive.get()) {
            return;
        }
        Intent mainIntent = new Intent(context, EventListActivity.class);
        mainIntent.putExtra("event_type", et.getId());
        mainIntent.putExtra("launched_from_notification", true);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        long currentTime = System.currentTimeMillis();

        GoalProgress.GoalEvaluation status = GoalProgress.evaluateGoal(et);
        long goalMetTime = status.lastTransition.timestamp.getTime();
        boolean goalMetInFuture = goalMetTime > currentTime;

        String eventName = et.name.get();

        String goalMessage;
        // For an AtLeast goal the text shows the shortfall. If the transition is still ahead, it
        // uses the shortfall from the timeline entry at that moment and appends when it is due, as
        // in "2 hours required by Tuesday 3:15PM".
        if (status.goal.direction == GoalProgress.Comparison.AtLeast) {
            if (goalMetInFuture) {
                double value = status.timeline.entryAt(goalMetTime).getShortfall();
                goalMessage = DurationFormatter.formatDecimal(value) + " " + et.unitName.get() + " required";
            } else {
                goalMessage = DurationFormatter.formatDecimal(status.shortfall) + " " + et.unitName.get() + " required";
            }
            if (goalMetInFuture) {
                goalMessage += " by " + formatEventTime(goalMetTime);
            }
        } else {
            goalMessage = "Goal Met";
        }

        // PendingIntents match on request code plus intent action and target class, not extras, so
        // FLAG_CANCEL_CURRENT replaces an older one for this type with one carrying fresh extras.
        PendingIntent mainPendingIntent = PendingIntent.getActivity(context, et.getId(), mainIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Intent dismissIntent = new Intent(context, EventTypeNotifier.class);
        dismissIntent.setAction("notification_dismissed");
        dismissIntent.putExtra("event_type", et.getId());
        dismissIntent.putExtra("notification_time", notificationTime);

        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.event_type_notification);
        contentView.setTextViewText(R.id.group_name, eventName);
        contentView.setTextViewText(R.id.notification_text, goalMessage);
        contentView.setImageViewResource(R.id.timeline_image, R.mipmap.ic_launcher);

        Intent addIntent = new Intent(context, EventActivity.class);
        addIntent.setAction("add_from_notification");
        addIntent.putExtra("event_type", et.getId());
        // This shares the request code with the main intent but targets a different activity, so
        // it is a separate PendingIntent.
        PendingIntent addPendingIntent = PendingIntent.getActivity(context, et.getId(), addIntent, 0);

        Intent groupListIntent = new Intent(context, EventTypeListActivity.class);
        PendingIntent groupListPendingIntent = PendingIntent.getActivity(context, et.getId(), groupListIntent, 0);

        contentView.setOnClickPendingIntent(R.id.timeline_image, groupListPendingIntent);
        contentView.setOnClickPendingIntent(R.id.notification_text, mainPendingIntent);
        contentView.setOnClickPendingIntent(R.id.add_button, addPendingIntent);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, "timeline_notifications");
        mBuilder.setSmallIcon(R.drawable.ic_notification);
        mBuilder.setContent(contentView);
        // Re-posting under the same id updates the view without sounding again.
        mBuilder.setOnlyAlertOnce(true);
        mBuilder.setAutoCancel(false);
        mBuilder.setOngoing(status.goal.persistNotification);
        mBuilder.setGroup(String.valueOf(et.getId()));
        mBuilder.setDeleteIntent(PendingIntent.getBroadcast(context, et.getId(), dismissIntent, PendingIntent.FLAG_CANCEL_CURRENT));
        mBuilder.setContentIntent(mainPendingIntent);

        int defaults;
        Uri notificationSoundUri = Uri.parse(DataAccess.get(Global.FACTORY, "notification_sound_uri").value.get());
        // A non-empty stored sound URI replaces the default sound, while vibration and lights stay
        // on defaults.
        if (!notificationSoundUri.toString().isEmpty()) {
            mBuilder.setSound(notificationSoundUri);
            defaults = Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
        } else {
            defaults = Notification.DEFAULT_ALL;
        }
        mBuilder.setDefaults(defaults);

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(et.getId(), mBuilder.build());
        // When the goal transition is still ahead, an alarm at that moment re-runs this method so
        // the text is refreshed. It has the same request code and action as the scheduler's alarm,
        // so it replaces it.
        if (goalMetInFuture) {
            Intent alarmReceiverIntent = new Intent(context, EventTypeNotifier.class);
            alarmReceiverIntent.putExtra("event_type", et.getId());
            alarmReceiverIntent.putExtra("notification_time", goalMetTime);
            alarmReceiverIntent.setAction("show_notification");
            PendingIntent alarmIntent = PendingIntent.getBroadcast(context, et.getId(), alarmReceiverIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.set(AlarmManager.RTC_WAKEUP, goalMetTime, alarmIntent);
        }
    }

    /**
     * Must run after the event type or its goal changes. It always cancels the pending alarm
     * first, so a type that no longer notifies keeps no stale alarm.
     */
    public static void scheduleNotification(Context context, EventType et) {

        GoalProgress.GoalEvaluation status = GoalProgress.evaluateGoal(et);

        // Delete any existing alarms and notifications
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(context, EventTypeNotifier.class);
        alarmIntent.putExtra("event_type", et.getId());
        alarmIntent.setAction("show_notification");
        PendingIntent pendingAlarmIntent = PendingIntent.getBroadcast(context, et.getId(), alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        // The cancel matches the alarm set at the end of this method because action, target and
        // request code agree, even though extras differ.
        am.cancel(pendingAlarmIntent);

        boolean globalDisableNotifications = DataAccess.get(Global.FACTORY, "disable_notifications").value.get().equals("yes");

        // lastTransition is checked before computeNextAlarmTime reads it, since there is no time
        // to schedule without one.
        if (globalDisableNotifications || !status.goal.enabled || !status.goal.notifies || status.lastTransition == null) {
            cancelNotification(context, et);
            return;
        }

        long currentTime = System.currentTimeMillis();
        long alarmTime = computeNextAlarmTime(status, et);

        // A future alarm removes the current notification, which the alarm will post again when it
        // fires.
        if (alarmTime > currentTime) {
            cancelNotification(context, et);
        }

        // Reusing the cancelled intent is fine because extras do not affect PendingIntent
        // matching.
        alarmIntent.putExtra("notification_time", alarmTime);

        if (!et.persistNotification.get()) {

            // For non-persistent types, a past alarm time is skipped while a notification is
            // already showing, and so is a time the user already dismissed.
            if (alarmTime < currentTime && !et.showingNotificationForTime.isNull()) {
                return;
            }
            if (alarmTime == et.dismissedNotificationForTime.get()) {
                return;
            }
        }
        // An alarm time already in the past fires at once, which posts an overdue reminder
        // immediately.
        am.set(AlarmManager.RTC_WAKEUP, alarmTime, PendingIntent.getBroadcast(context, et.getId(), alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT));
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        if (action.equals("show_notification")) {
            EventType et = DataAccess.find(EventType.FACTORY, intent.getIntExtra("event_type", 0));
            // The default of 1 only applies when the extra is missing.
            Long notificationTime = intent.getLongExtra("notification_time", 1);
            if (et.isNull()) {
                return;
            }
            showNotification(context, et, notificationTime);
            // Recorded after posting, so scheduleNotification can see that a notification is
            // already on screen.
            et.showingNotificationForTime.set(notificationTime);
        }
        else if (action.equals("notification_dismissed")) {
            EventType et = DataAccess.find(EventType.FACTORY, intent.getIntExtra("event_type", 0));
            Long notificationTime = intent.getLongExtra("notification_time", 1);
            // Stores the dismissed time and clears the showing marker, then persists them so later
            // rescheduling suppresses this reminder.
            et.dismissedNotificationForTime.set(notificationTime);
            et.showingNotificationForTime.clear();
            TimelineApplication.saveData();
        }
    }
}
