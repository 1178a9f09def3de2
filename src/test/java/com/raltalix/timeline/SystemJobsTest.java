/*
 * Robolectric tests of the app's work with the system: goal alarms and the notifications they
 * raise, the CREATE_EVENT broadcast, saving and loading through documents and the private
 * timeline.dat, migration of old data, and the main screen's settings menu. Each test builds data
 * with the AppHarness helpers, drives the app through shadows of the alarm and notification
 * managers, activity results and dialogs, then reads the outcome back through DataAccess. Alarms
 * are fired by handing the saved intent of their PendingIntent straight to
 * EventTypeNotifier.onReceive, not by moving the clock.
 */
package com.raltalix.timeline;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.raltalix.timeline.model.Event;
import com.raltalix.timeline.model.EventName;
import com.raltalix.timeline.model.EventType;
import com.raltalix.timeline.model.Global;
import com.raltalix.timeline.store.DataAccess;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.TimeZone;

public class SystemJobsTest extends AppHarness {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * peekNextScheduledAlarm leaves the alarm in the shadow's list while getNextScheduledAlarm
     * takes it out, which matters when a test reads one alarm after another.
     */
    private ShadowAlarmManager alarms() {
        return shadowOf(ctx.getSystemService(AlarmManager.class));
    }

    private ShadowNotificationManager notifications() {
        return shadowOf(ctx.getSystemService(NotificationManager.class));
    }

    /**
     * DataAccess.get creates the Global node when the key is new rather than returning a null
     * item.
     */
    private static String global(String key) {
        return DataAccess.get(Global.FACTORY, key).value.get();
    }

    /**
     * Resolves a group by name through its EventName node; for an unknown name nothing is created
     * and the result reports isNull, which the load test checks for Swim.
     */
    private static EventType group(String name) {
        return DataAccess.find(EventName.FACTORY, name).eventType.getValue();
    }

    /** A group whose goal "at least 2 a day" turns unmet one day after an entry of 2 at the given time. */
    private static EventType goalGroup(String name, long entryTime) {
        // With one entry of 2 at entryTime and a goal of at least 2 per day, the goal holds until
        // entryTime + DAY; notifying 3600 seconds before puts the alarm at entryTime + DAY - HOUR.
        EventType et = newGroup(name);
        et.goalActive.set(true);
        et.goalNotify.set(true);
        et.goalLeastOrMost.set("least");
        et.goalTimes.set(2.0);
        // DAY and HOUR are milliseconds, since the tests add them to currentTimeMillis, while the
        // goal period is kept in seconds.
        et.goalEverySeconds.set(DAY / 1000);
        et.goalNotifyTimeMethod.set("seconds_before");
        et.goalNotifySecondsBefore.set(3600);
        // Callers expect an alarm to be scheduled once this returns and read it straight away.
        entry(et, entryTime, 2, "");
        return et;
    }

    private void deliver(PendingIntent pi) {
        // Runs the receiver directly on the intent the PendingIntent wraps, so no alarm has to
        // fire and no broadcast is queued.
        new EventTypeNotifier().onReceive(ctx, shadowOf(pi).getSavedIntent());
    }

    private static EventTypeListActivity mainScreen() {
        EventTypeListActivity a = start(EventTypeListActivity.class, null).get();
        // Closes the dialogs shown at start, so later getLatestDialog calls find the ones the test
        // itself opens.
        dismissDialogs();
        return a;
    }

    private static int icon(Activity a) {
        TextView item = a.findViewById(R.id.toggle_notifications);
        // Index 0 is the left compound drawable; the resource it was created from tells
        // notifications_on from notifications_off.
        return shadowOf(item.getCompoundDrawables()[0]).getCreatedFromResId();
    }

    /** Alarm before the goal turns (re-armed on boot), the notification it shows, dismissal remembered. */
    @Test
    public void goalAlarmShowsNotificationAndDismissalIsRemembered() {
        // With the entry an hour old, the alarm at t + DAY - HOUR lies about 22 hours ahead.
        long t = System.currentTimeMillis() - HOUR;
        EventType et = goalGroup("Run", t);
        ShadowAlarmManager alarms = alarms();
        // Cancels the alarm set while the group was built, so the alarm read below can only come
        // from the boot broadcast.
        ctx.getSystemService(AlarmManager.class).cancel(alarms.peekNextScheduledAlarm().operation);
        ctx.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(ctx.getPackageName()));
        // Robolectric delivers sent broadcasts through the main looper; idling it runs the boot
        // receiver.
        ShadowLooper.idleMainLooper();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(t + DAY - HOUR, alarm.triggerAtTime);

        deliver(alarm.operation);
        Notification n = notifications().getNotification(et.getId());
        // contentView is a RemoteViews; applying it inflates real views whose texts and buttons
        // can be checked.
        View v = n.contentView.apply(ctx, new FrameLayout(ctx));
        assertEquals("Run", ((TextView) v.findViewById(R.id.group_name)).getText().toString());
        assertTrue(((TextView) v.findViewById(R.id.notification_text)).getText().toString().startsWith("2 Times required by "));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(EventListActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(et.getId(), open.getIntExtra("event_type", 0));
        // The add button's click opens EventActivity with the add_from_notification action.
        v.findViewById(R.id.add_button).performClick();
        Intent add = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("add_from_notification", add.getAction());
        assertEquals(EventActivity.class.getName(), add.getComponent().getClassName());
        // Once the warning has shown, the next alarm sits at t + DAY, the moment the goal turns
        // unmet; peek leaves it scheduled.
        assertEquals(t + DAY, alarms.peekNextScheduledAlarm().triggerAtTime);

        // The delete intent is what the system sends when the user clears the notification; the
        // group records t + DAY - HOUR as dismissed.
        deliver(n.deleteIntent);
        assertEquals(t + DAY - HOUR, group("Run").dismissedNotificationForTime.get());
        // Rescheduling after the dismissal sets no alarm at all, dropping the t + DAY alarm seen
        // above too.
        EventTypeNotifier.scheduleNotification(ctx, group("Run"));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    /** time_of_day takes the occurrence closest to the change; no alarm without notify, goal or entries; showing/persist. */
    @Test
    public void alarmTimeRules() {
        // UTC gives hour and minute fields without daylight-saving jumps; the saved zone is put
        // back at the end.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        long t = System.currentTimeMillis() - HOUR;
        EventType et = goalGroup("Run", t);
        Calendar change = Calendar.getInstance();
        change.setTimeInMillis(t + DAY);
        int minutes = change.get(Calendar.HOUR_OF_DAY) * 60 + change.get(Calendar.MINUTE);
        et.goalNotifyTimeMethod.set("time_of_day");
        for (int shift : new int[]{600, -600}) {
            // Shifts the notify time 600 minutes either way, and adding 1440 keeps the modulo
            // non-negative: a change at 03:00 (180) with shift -600 gives (180 - 600 + 1440) %
            // 1440 = 1020, 17:00.
            int timeOfDay = (minutes + shift + 1440) % 1440;
            et.goalNotifyTimeOfDay.set(timeOfDay);
            EventTypeNotifier.scheduleNotification(ctx, et);
            Calendar alarm = Calendar.getInstance();
            alarm.setTimeInMillis(alarms().getNextScheduledAlarm().triggerAtTime);
            assertEquals(timeOfDay, alarm.get(Calendar.HOUR_OF_DAY) * 60 + alarm.get(Calendar.MINUTE));
            long diff = alarm.getTimeInMillis() - (t + DAY);
            // The chosen occurrence must lie within 12 hours of the change and on the side of the
            // shift: 10 hours after it for +600, 10 hours before for -600.
            assertTrue(Math.abs(diff) < 12 * HOUR && diff * shift > 0);
        }
        et.goalNotifyTimeMethod.set("seconds_before");
        // Two days before the change puts the alarm at t + DAY - 2 * DAY = t - DAY, already past.
        et.goalNotifySecondsBefore.set(2 * DAY / 1000);
        et.showingNotificationForTime.set(t);
        // With a notification recorded as showing and persistNotification off, scheduling sets no
        // alarm.
        EventTypeNotifier.scheduleNotification(ctx, et);
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        et.persistNotification.set(true);
        // With persistNotification on, the alarm is set at t - DAY even though that time has
        // passed.
        EventTypeNotifier.scheduleNotification(ctx, et);
        assertEquals(t - DAY, alarms().getNextScheduledAlarm().triggerAtTime);
        et.goalNotify.set(false);
        EventTypeNotifier.scheduleNotification(ctx, et);
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        // A group with an active, notifying goal but no entries gets no alarm.
        EventType idle = newGroup("Idle");
        idle.goalActive.set(true);
        idle.goalNotify.set(true);
        EventTypeNotifier.scheduleNotification(ctx, idle);
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        TimeZone.setDefault(zone);
    }

    /** The menu switches notifications off and on, and the chosen sound is stored and offered again. */
    @Test
    public void menuTogglesNotificationsAndPicksSound() {
        goalGroup("Run", System.currentTimeMillis() - HOUR);
        // Kept so the alarm can be delivered after notifications are switched off.
        PendingIntent fire = alarms().peekNextScheduledAlarm().operation;
        EventTypeListActivity main = mainScreen();
        ShadowActivity menu = shadowOf(main);
        // Switching off stores yes in disable_notifications, cancels the alarm and swaps the menu
        // icon.
        menu.clickMenuItem(R.id.toggle_notifications);
        assertEquals("yes", global("disable_notifications"));
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertEquals(R.drawable.notifications_off, icon(main));
        deliver(fire);
        assertTrue(notifications().getAllNotifications().isEmpty());
        menu.clickMenuItem(R.id.toggle_notifications);
        assertEquals("no", global("disable_notifications"));
        // Switching back on stores no and re-arms the one goal group's alarm.
        assertEquals(1, alarms().getScheduledAlarms().size());
        assertEquals(R.drawable.notifications_on, icon(main));

        menu.clickMenuItem(R.id.select_notification_sound);
        ShadowActivity.IntentForResult pick = menu.getNextStartedActivityForResult();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, pick.intent.getAction());
        assertEquals(1002, pick.requestCode);
        // No sound is stored yet, so the first picker gets no existing URI.
        assertFalse(pick.intent.hasExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI));
        Uri sound = Uri.parse("content://media/internal/audio/media/7");
        // The picked URI is stored as a string, and the next picker intent carries it back as the
        // existing URI.
        menu.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, sound));
        assertEquals(sound.toString(), global("notification_sound_uri"));
        menu.clickMenuItem(R.id.select_notification_sound);
        assertEquals(sound, menu.getNextStartedActivityForResult().intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI));
    }

    /** A CREATE_EVENT broadcast adds one entry with its groups, amounts and trimmed note. */
    @Test
    public void createEventBroadcastAddsEntry() {
        EventType run = newGroup("Run");
        EventType swim = newGroup("Swim");
        long before = System.currentTimeMillis();
        // The data extra is JSON: under a, one object per group with its name in a and its amount
        // in b; under b, the note, padded with spaces here.
        ctx.sendBroadcast(new Intent("com.raltalix.timeline.CREATE_EVENT")
                .putExtra("data", "{\"a\":[{\"a\":\"Run\",\"b\":2.5},{\"a\":\"Swim\",\"b\":1}],\"b\":\" note \"}"));
        ShadowLooper.idleMainLooper();
        assertEquals(1, DataAccess.getAll(Event.FACTORY).size());
        Event ev = DataAccess.getAll(Event.FACTORY).toSet().iterator().next();
        assertEquals("note", ev.note.get());
        assertTrue(ev.time.get() >= before);
        assertEquals(2, ev.eventType.size());
        assertEquals(2.5, ev.unitTotal.getValue(run), 0);
        assertEquals(1.0, ev.unitTotal.getValue(swim), 0);

        // A broadcast without data adds nothing, and one without a note still adds an entry,
        // giving two entries in all, both on Run.
        ctx.sendBroadcast(new Intent("com.raltalix.timeline.CREATE_EVENT"));
        ctx.sendBroadcast(new Intent("com.raltalix.timeline.CREATE_EVENT").putExtra("data", "{\"a\":[{\"a\":\"Run\",\"b\":1}]}"));
        ShadowLooper.idleMainLooper();
        assertEquals(2, DataAccess.getAll(Event.FACTORY).size());
        assertEquals(2, run.event.size());
    }

    /** Save to a chosen file, then load it back only after two Yes answers. */
    @Test
    public void saveToFileAndLoadBackAfterTwoConfirmations() throws Exception {
        entry(newGroup("Run"), System.currentTimeMillis() - HOUR, 3, "saved");
        ShadowActivity menu = shadowOf(mainScreen());
        menu.clickMenuItem(R.id.save_data_to_file);
        ShadowActivity.IntentForResult save = menu.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, save.intent.getAction());
        assertEquals(1003, save.requestCode);
        Uri uri = Uri.parse("content://documents/timeline.dat");
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // The shadow resolver hands this stream to the app when it opens the chosen URI for
        // writing, capturing the saved bytes.
        shadowOf(ctx.getContentResolver()).registerOutputStream(uri, saved);
        menu.receiveResult(save.intent, Activity.RESULT_OK, new Intent().setData(uri));
        assertEquals("Data successfully saved!", ShadowToast.getTextOfLatestToast());
        shadowOf(ctx.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(saved.toByteArray()));

        // Swim exists only after the save, so it stays unless a load replaces the data.
        newGroup("Swim");
        // Three rounds: No at the first question, Yes then No, and Yes twice; only the last must
        // load.
        for (int[] answers : new int[][]{{DialogInterface.BUTTON_NEGATIVE}, {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE},
                {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_POSITIVE}}) {
            menu.clickMenuItem(R.id.load_data_from_file);
            ShadowActivity.IntentForResult load = menu.getNextStartedActivityForResult();
            assertEquals(1004, load.requestCode);
            menu.receiveResult(load.intent, Activity.RESULT_OK, new Intent().setData(uri));
            // After a Yes the second question becomes the latest dialog, so each answer goes to
            // the dialog then showing.
            for (int which : answers) click((AlertDialog) ShadowDialog.getLatestDialog(), which);
            assertEquals(answers.length < 2 || answers[1] != DialogInterface.BUTTON_POSITIVE, !group("Swim").isNull());
        }
        assertEquals("Data successfully loaded!", ShadowToast.getTextOfLatestToast());
        // The load replaced everything, leaving only the saved Run group.
        assertEquals(1, DataAccess.getAll(EventType.FACTORY).size());
        Event ev = group("Run").event.all().toSet().iterator().next();
        assertEquals("saved", ev.note.get());
        assertEquals(3.0, ev.unitTotal.getValue(group("Run")), 0);

        // Unreadable bytes: after both confirmations the load reports an error and the data loaded
        // before stays.
        shadowOf(ctx.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream("garbage".getBytes()));
        menu.clickMenuItem(R.id.load_data_from_file);
        menu.receiveResult(menu.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(uri));
        for (int i = 0; i < 2; i++) click((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Error loading data...", ShadowToast.getTextOfLatestToast());
        assertEquals("saved", group("Run").event.all().toSet().iterator().next().note.get());
    }

    /** Timeline.dat comes back after a restart; a corrupt file starts empty. */
    @Test
    public void timelineDatKeptAcrossRestartsAndCorruptFileStartsEmpty() throws Exception {
        entry(newGroup("Run"), System.currentTimeMillis() - HOUR, 2, "kept");
        // Writes the store to timeline.dat; reset then empties memory, so the next load can only
        // get its data from the file.
        TimelineApplication.saveData();
        DataAccess.reset();
        TimelineApplication.loadData();
        assertEquals("kept", group("Run").event.all().toSet().iterator().next().note.get());
        // With bytes the loader cannot read, loading leaves the store empty instead of throwing.
        try (OutputStream out = ctx.openFileOutput("timeline.dat", Context.MODE_PRIVATE)) {
            out.write("garbage".getBytes());
        }
        DataAccess.reset();
        TimelineApplication.loadData();
        assertEquals(0, DataAccess.getAll(EventType.FACTORY).size());
    }

    /** Old data (no data_version) is migrated to version 4 on load. */
    @Test
    public void oldDataIsMigratedOnLoad() throws Exception {
        // Builds a group in the older shape, with hours and days fields and no data_version
        // Global, and saves it to timeline.dat through DataAccess.save.
        DataAccess.reset();
        EventType old = DataAccess.create(EventType.FACTORY);
        old.name.set("Old");
        old.goalNotifyHoursBefore.set(2);
        old.goalNotifyTimeMethod.set("hours_before");
        old.goalEvery.set(3);
        old.goalDaysOrHours.set("days");
        Event ev = DataAccess.create(Event.FACTORY);
        ev.time.set(System.currentTimeMillis() - HOUR);
        ev.eventType.add(old);
        try (OutputStream out = ctx.openFileOutput("timeline.dat", Context.MODE_PRIVATE)) {
            DataAccess.save(out);
        }
        DataAccess.reset();
        TimelineApplication.loadData();
        EventType et = group("Old");
        // Migration: 2 hours become 7200 seconds under seconds_before; every 3 days becomes 3 *
        // 86400 = 259200 seconds; the unit becomes Times with 1 per entry; forgiveness is added
        // off, by_end_of_day, 3600 seconds; data_version becomes 4.
        assertEquals(7200, et.goalNotifySecondsBefore.get());
        assertEquals("seconds_before", et.goalNotifyTimeMethod.get());
        assertEquals(259200, et.goalEverySeconds.get());
        assertEquals("Times", et.unitName.get());
        assertEquals(1.0, et.defaultUnits.get(), 0);
        assertEquals(1.0, et.event.all().toSet().iterator().next().unitTotal.getValue(et), 0);
        assertFalse(et.forgiveLateness.get());
        assertEquals("by_end_of_day", et.forgiveLatenessType.get());
        assertEquals(3600, et.forgiveLatenessSeconds.get());
        assertEquals("4", global("data_version"));
    }

    /** Background through ColorPickerActivity: solid colour, then the default gradient. */
    @Test
    public void backgroundColourPickedAndApplied() {
        ShadowActivity menu = shadowOf(mainScreen());
        menu.clickMenuItem(R.id.select_background);
        ShadowActivity.IntentForResult pick = menu.getNextStartedActivityForResult();
        assertEquals(1001, pick.requestCode);
        assertEquals(TimelineApplication.getDefaultColor(), pick.intent.getIntExtra("color", 0));
        assertEquals("GRADIENT", pick.intent.getStringExtra("background_type"));
        assertEquals(TimelineApplication.getDefaultColor(), pick.intent.getIntExtra("default_color", 0));

        ColorPickerActivity picker = Robolectric.buildActivity(ColorPickerActivity.class, pick.intent).setup().get();
        // A touch at (0, 0) maps to hue 0 across and brightness 1 down, HSV (0, 1, 1), which is
        // opaque red 0xFFFF0000.
        picker.findViewById(R.id.color_picker).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        picker.findViewById(R.id.solid_color_button).performClick();
        picker.findViewById(R.id.save_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(0xFFFF0000, result.getIntExtra("color", 0));
        // The main screen stores a solid background from this result, and a newly started screen
        // paints its decor with that colour.
        menu.receiveResult(pick.intent, Activity.RESULT_OK, result);
        assertEquals(TimelineApplication.BackgroundType.SOLID_COLOR, TimelineApplication.getBackground().type);
        EventTypeListActivity shown = start(EventTypeListActivity.class, null).get();
        assertEquals(0xFFFF0000, ((ColorDrawable) shown.getWindow().getDecorView().getBackground()).getColor());

        picker = Robolectric.buildActivity(ColorPickerActivity.class, pick.intent).setup().get();
        picker.findViewById(R.id.gradient_button).performClick();
        // Gradient with the default colour clears background_color and sets type GRADIENT, so new
        // screens get a GradientDrawable.
        picker.findViewById(R.id.default_button).performClick();
        picker.findViewById(R.id.save_button).performClick();
        menu.receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertTrue(DataAccess.get(Global.FACTORY, "background_color").value.isNull());
        assertEquals(TimelineApplication.BackgroundType.GRADIENT, TimelineApplication.getBackground().type);
        shown = start(EventTypeListActivity.class, null).get();
        assertTrue(shown.getWindow().getDecorView().getBackground() instanceof GradientDrawable);
    }

    /** Date display format (4 choices), transition animation and the day's start from the menu. */
    @Test
    public void dateFormatTransitionAndDayBegins() {
        ShadowActivity menu = shadowOf(mainScreen());
        // Picking indexes 3 down to 0 makes each click change the format and checks the item order
        // against DateDisplayFormat.values().
        for (int i = 3; i >= 0; i--) {
            menu.clickMenuItem(R.id.select_date_display_format);
            shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(i);
            assertEquals(DateDisplayFormat.values()[i], TimelineApplication.getDateDisplayFormat());
        }
        menu.clickMenuItem(R.id.select_transition_animation);
        // Item 1 stores none, and a new screen then has no pending enter animation; item 0 stores
        // fade and gives fade_in.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        assertEquals("none", global("transition_animation"));
        assertEquals(0, shadowOf(start(EventTypeListActivity.class, null).get()).getPendingTransitionEnterAnimationResourceId());
        menu.clickMenuItem(R.id.select_transition_animation);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        assertEquals("fade", global("transition_animation"));
        assertEquals(android.R.anim.fade_in, shadowOf(start(EventTypeListActivity.class, null).get()).getPendingTransitionEnterAnimationResourceId());

        menu.clickMenuItem(R.id.day_begins);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(5, shadowOf(time).getHourOfDay());
        time.updateTime(6, 30);
        click(time, DialogInterface.BUTTON_POSITIVE);
        // The day start is stored as minutes after midnight: 6 * 60 + 30 = 390.
        assertEquals(390, TimelineApplication.getDayBegins());
    }
}
