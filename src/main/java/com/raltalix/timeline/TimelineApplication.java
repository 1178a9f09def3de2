/*
 * Application entry point that owns persistence and global settings. onCreate records the
 * singleton and loads timeline.dat into DataAccess, which prunes and migrates the data and
 * reschedules notifications. It then enables caching, creates the notification channel on Android
 * O and later, and registers the create-event receiver. Background, day start and date format are
 * kept as strings in Global records, and each setter writes them out at once through saveData.
 * saveData refuses to run before loadData has set the loaded flag.
 */
package com.raltalix.timeline;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.widget.Toast;

import com.raltalix.timeline.model.Event;
import com.raltalix.timeline.model.EventType;
import com.raltalix.timeline.model.Global;
import com.raltalix.timeline.model.Value;
import com.raltalix.timeline.store.DataAccess;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class TimelineApplication extends Application {
    /**
     * Value pair returned by getBackground.
     */
    public static class BackgroundSettings {
        public int color;
        public BackgroundType type;

        public BackgroundSettings(int color, BackgroundType type) {
            this.color = color;
            this.type = type;
        }
    }

    public static enum BackgroundType {
        GRADIENT,
        SOLID_COLOR
    }
    /**
     * Assigned first in onCreate; the static helpers reach files and toasts through it, so
     * onCreate must have run before they are used.
     */
    private static TimelineApplication instance;

    /**
     * Set by loadData even when the file is missing or unreadable; saveData checks it.
     */
    private static boolean loaded;

    /**
     * Registered at runtime in onCreate for the CREATE_EVENT action.
     */
    NewEventBroadcastReceiver eventReceiver = new NewEventBroadcastReceiver();

    /**
     * A method to migrate an application's data
     */
    private static void migrateData() {
        // A missing or non-numeric data_version counts as 0 (Integer.valueOf throws
        // NumberFormatException on null too), so every step below runs.
        int dataVersion = 0;
        try {
            dataVersion = Integer.valueOf(DataAccess.get(Global.FACTORY, "data_version").value.get());
        } catch (NumberFormatException ignored) {
        }
        // Update all events with unit totals
        if (dataVersion == 0) {
            // Runs only for exactly version 0. It fills in Times and 1.0 defaults, and gives every
            // event a unit total of 1 for each of its types that lacks one.
            DataAccess.getAll(EventType.FACTORY).forEach((et) -> {
                if (et.unitName.isNull()) {
                    et.unitName.set("Times");
                }
                if (et.defaultUnits.isNull()) {
                    et.defaultUnits.set(1.0);
                }
            });
            DataAccess.getAll(Event.FACTORY).forEach((ev) -> {
                ev.eventType.all().forEach((et) -> {
                    if (ev.unitTotal.resolve(et).isNull()) {
                        ev.unitTotal.set(et, 1.0);
                    }
                });
            });
        }

        // Convert the notification lead time from hours to seconds
        if (dataVersion < 2) {
            DataAccess.getAll(EventType.FACTORY).forEach((et) -> {
                int hours = et.goalNotifyHoursBefore.get();
                String timeMethod = et.goalNotifyTimeMethod.get();
                // Two hours becomes 7200 seconds. The stored method is renamed only when it was
                // hours_before.
                et.goalNotifySecondsBefore.set(hours * 3600);
                if (timeMethod.equals("hours_before")) {
                    et.goalNotifyTimeMethod.set("seconds_before");
                }
            });
        }

        if (dataVersion < 3) {
            DataAccess.getAll(EventType.FACTORY).forEach((et) -> {
                // Sets lateness forgiveness to off, with default type and seconds, for every type,
                // overwriting any earlier values.
                et.forgiveLateness.set(false);
                et.forgiveLatenessType.set("by_end_of_day");
                et.forgiveLatenessSeconds.set(3600L);
            });
        }

        if (dataVersion < 4) {
            DataAccess.getAll(EventType.FACTORY).forEach((et) -> {
                // A goalEvery of 3 with days gives 259200 seconds; any unit other than days is
                // treated as hours.
                long goalEverySeconds = et.goalEvery.get() * (et.goalDaysOrHours.get().equals("days") ? 86400L : 3600L);
                et.goalEverySeconds.set(goalEverySeconds);
            });
        }

        // Marks the latest version so the steps above are skipped on the next load; the new value
        // stays in memory until the next saveData.
        DataAccess.get(Global.FACTORY, "data_version").value.set(String.valueOf(4));
    }

    public static void setDayBegins(int minutesPastMidnight) {
        DataAccess.get(Global.FACTORY, "day_begins").value.set(String.valueOf(minutesPastMidnight));
        saveData();
    }

    public static void setBackground(int color, BackgroundType type) {
        // Storing nothing for the default color lets getBackground fall back to whatever
        // getDefaultColor returns.
        if (color != TimelineApplication.getDefaultColor()) {
            DataAccess.get(Global.FACTORY, "background_color").value.set(String.valueOf(color));
        } else {
            DataAccess.get(Global.FACTORY, "background_color").value.clear();
        }

        DataAccess.get(Global.FACTORY, "background_type").value.set(type.toString());
        saveData();
    }

    public static void setDateDisplayFormat(DateDisplayFormat fmt) {
        DataAccess.get(Global.FACTORY, "date_display_format").value.set(fmt.toString());
        saveData();
    }

    public static BackgroundSettings getBackground() {
        Value colorValue = DataAccess.get(Global.FACTORY, "background_color").value.getValue();
        // The color is stored as a decimal int string. The default 0xFF9AB4D0 is negative as an
        // int, and String.valueOf and Integer.valueOf round-trip it unchanged.
        int color = colorValue.isNull() ? getDefaultColor() : Integer.valueOf(colorValue.getString());
        Value typeValue = DataAccess.get(Global.FACTORY, "background_type").value.getValue();
        // An absent type means GRADIENT; otherwise the stored text is an enum name written by
        // setBackground.
        BackgroundType type = typeValue.isNull() ? BackgroundType.GRADIENT : BackgroundType.valueOf(typeValue.getString());
        return new BackgroundSettings(color, type);
    }

    public static DateDisplayFormat getDateDisplayFormat() {
        Value value = DataAccess.get(Global.FACTORY, "date_display_format").value.getValue();
        if (value.isNull()) {
            return DateDisplayFormat.MONTH_SLASH_DATE;
        } else {
            return DateDisplayFormat.valueOf(value.getString());
        }
    }

    public static int getDayBegins() {
        Value value = DataAccess.get(Global.FACTORY, "day_begins").value.getValue();
        if (value.isNull()) {
            // Unset means 300 minutes past midnight, which is 5:00 AM.
            return 300;
        } else {
            return Integer.valueOf(value.getString());
        }
    }

    public static int getDefaultColor() {
        return 0xFF9AB4D0;
    }

    public static TimelineApplication getInstance() {
        return instance;
    }

    /**
     * Clears event types and events before reading, so a missing or failed file leaves them empty.
     * The whole file is read into memory in 8 KB chunks before being passed to DataAccess.load.
     */
    public static void loadData() {
        try {
            DataAccess.remove(EventType.FACTORY);
            DataAccess.remove(Event.FACTORY);
            FileInputStream fis = TimelineApplication.getInstance().openFileInput("timeline.dat");
            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            int len;
            byte[] buffer = new byte[8192];
            try {
                while (true) {
                    len = fis.read(buffer);
                    if (len == -1) {
                        break;
                    }
                    bos.write(buffer, 0, len);
                }
            } finally {
                fis.close();
            }
            DataAccess.load(new ByteArrayInputStream(bos.toByteArray()));
        } catch (FileNotFoundException e) {
            // new file, nothing to load
            e.printStackTrace();
        } catch (IOException e) {
            // reset rather than crashing
            DataAccess.reset();
        }
        // Pruning, migration and rescheduling run in every case, including a first launch with no
        // file.
        loaded = true;
        DataAccess.prune();
        migrateData();
        EventTypeNotifier.rescheduleAll(TimelineApplication.getInstance());
    }

    /**
     * Writes all data to timeline.dat; data must have been loaded first.
     */
    public static void saveData() {
        // Prevents writing over the file before it has been read, which would replace the saved
        // data with an empty set.
        if (!loaded) throw new DataNotLoadedError();
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // The data is serialized into memory first, so a failure there throws before
            // openFileOutput opens and truncates the file.
            DataAccess.save(bos);
            FileOutputStream fos = TimelineApplication.getInstance().openFileOutput("timeline.dat", Context.MODE_PRIVATE);
            try {
                fos.write(bos.toByteArray());
            } finally {
                fos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A failure is reported only with a toast; the data in memory is kept.
            Toast.makeText(getInstance(), "Error saving data...", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate() {
        // Set before loadData, which calls getInstance to open the file.
        instance = TimelineApplication.this;
        super.onCreate();

        loadData();

        // Caching is switched on only after loading and migration have finished.
        DataAccess.setCaching(true);

        // Creating a channel whose id already exists does not add a second one, so this runs on
        // every start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel
            NotificationChannel mChannel = new NotificationChannel("timeline_notifications", "Timeline Notifications", NotificationManager.IMPORTANCE_HIGH);
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.createNotificationChannel(mChannel);
        }

        registerReceiver(eventReceiver, new IntentFilter("com.raltalix.timeline.CREATE_EVENT"));
    }

    /**
     * Thrown by saveData when it is called before loadData.
     */
    public static class DataNotLoadedError extends Error {
    }
}
