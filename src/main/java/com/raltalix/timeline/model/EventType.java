/*
 * Integer item under the key "event_type" that gathers every per-type setting as typed properties,
 * plus the list of its events. Each field is built from another model class's FACTORY handle with
 * this instance as owner, so all of them are created during construction in declaration order.
 * Each property's kind matches the item class it wraps; for example, daysToDelete is an
 * IntProperty because DaysToDelete extends IntItem, and goalTimes is a DoubleProperty because
 * GoalTimes extends DoubleItem. Changing an item class's base type therefore means changing the
 * matching property type here too.
 */
package com.raltalix.timeline.model;

import com.raltalix.timeline.store.BoolProperty;
import com.raltalix.timeline.store.DoubleProperty;
import com.raltalix.timeline.store.Handle;
import com.raltalix.timeline.store.IntItem;
import com.raltalix.timeline.store.IntProperty;
import com.raltalix.timeline.store.ItemList;
import com.raltalix.timeline.store.LongProperty;
import com.raltalix.timeline.store.StringProperty;

public class EventType extends IntItem {
    public static Handle<EventType> FACTORY = new Handle<>("event_type", EventType::new);

    /**
     * Name string backed by EventName, whose handle key is "name"; EventName in turn carries an
     * integer eventType property typed by this class.
     */
    public StringProperty<EventName> name = new StringProperty<>(EventName.FACTORY, this);
    /**
     * daysToDelete is the integer and deleteOlderEntries the boolean of a paired setting, each
     * stored under its own handle key.
     */
    public IntProperty<DaysToDelete> daysToDelete = new IntProperty<>(DaysToDelete.FACTORY, this);
    public BoolProperty<DeleteOlderEntries> deleteOlderEntries = new BoolProperty<>(DeleteOlderEntries.FACTORY, this);
    /**
     * Flags through hidden are booleans; listOrder is the only string setting in this group.
     */
    public BoolProperty<ShowGoalButton> showGoalButton = new BoolProperty<>(ShowGoalButton.FACTORY, this);
    public BoolProperty<ShowOnAverage> showOnAverage = new BoolProperty<>(ShowOnAverage.FACTORY, this);
    public StringProperty<ListOrder> listOrder = new StringProperty<>(ListOrder.FACTORY, this);
    public BoolProperty<DontSuggestNotes> dontSuggestNotes = new BoolProperty<>(DontSuggestNotes.FACTORY, this);
    public BoolProperty<Hidden> hidden = new BoolProperty<>(Hidden.FACTORY, this);
    /**
     * goalActive, goalNotify and persistNotification are flags; goalLeastOrMost and
     * goalNotifyTimeMethod are strings; goalTimes is a double, so it can hold fractional amounts.
     */
    public BoolProperty<GoalActive> goalActive = new BoolProperty<>(GoalActive.FACTORY, this);
    public BoolProperty<GoalNotify> goalNotify = new BoolProperty<>(GoalNotify.FACTORY, this);
    public BoolProperty<PersistNotification> persistNotification = new BoolProperty<>(PersistNotification.FACTORY, this);
    public StringProperty<GoalLeastOrMost> goalLeastOrMost = new StringProperty<>(GoalLeastOrMost.FACTORY, this);
    public StringProperty<GoalNotifyTimeMethod> goalNotifyTimeMethod = new StringProperty<>(GoalNotifyTimeMethod.FACTORY, this);
    /**
     * Stored as a long because GoalNotifySecondsBefore extends LongItem, while goalNotifyTimeOfDay
     * on the next line is a separate integer setting.
     */
    public LongProperty<GoalNotifySecondsBefore> goalNotifySecondsBefore = new LongProperty<>(GoalNotifySecondsBefore.FACTORY, this);
    public IntProperty<GoalNotifyTimeOfDay> goalNotifyTimeOfDay = new IntProperty<>(GoalNotifyTimeOfDay.FACTORY, this);
    public DoubleProperty<GoalTimes> goalTimes = new DoubleProperty<>(GoalTimes.FACTORY, this);
    /**
     * Deprecated integer period, paired with the deprecated string goalDaysOrHours;
     * goalEverySeconds below holds a long period and is not deprecated.
     */
    @Deprecated
    public IntProperty<GoalEvery> goalEvery = new IntProperty<>(GoalEvery.FACTORY, this);
    @Deprecated
    public StringProperty<GoalDaysOrHours> goalDaysOrHours = new StringProperty<>(GoalDaysOrHours.FACTORY, this);
    public LongProperty<GoalEverySeconds> goalEverySeconds = new LongProperty<>(GoalEverySeconds.FACTORY, this);
    public BoolProperty<GoalLowPriority> goalLowPriority = new BoolProperty<>(GoalLowPriority.FACTORY, this);
    /**
     * Three start fields: a string goalStart, a long goalStartTime and an integer
     * goalStartLastDays.
     */
    public StringProperty<GoalStart> goalStart = new StringProperty<>(GoalStart.FACTORY, this);
    public LongProperty<GoalStartTime> goalStartTime = new LongProperty<>(GoalStartTime.FACTORY, this);
    public IntProperty<GoalStartLastDays> goalStartLastDays = new IntProperty<>(GoalStartLastDays.FACTORY, this);
    public BoolProperty<CountPartiallyMetGoal> countPartiallyMetGoal = new BoolProperty<>(CountPartiallyMetGoal.FACTORY, this);
    /**
     * Two long values, one for the shown notification and one for the dismissed one; their item
     * classes carry different handle keys, so the two values stay separate.
     */
    public LongProperty<ShowingNotificationForTime> showingNotificationForTime = new LongProperty<>(ShowingNotificationForTime.FACTORY, this);
    public LongProperty<DismissedNotificationForTime> dismissedNotificationForTime = new LongProperty<>(DismissedNotificationForTime.FACTORY, this);
    /**
     * Lateness settings use a boolean flag, a string type and a long seconds amount.
     */
    public BoolProperty<ForgiveLateness> forgiveLateness = new BoolProperty<>(ForgiveLateness.FACTORY, this);
    public StringProperty<ForgiveLatenessType> forgiveLatenessType = new StringProperty<>(ForgiveLatenessType.FACTORY, this);
    public LongProperty<ForgiveLatenessSeconds> forgiveLatenessSeconds = new LongProperty<>(ForgiveLatenessSeconds.FACTORY, this);
    /**
     * unitName is a string and defaultUnits a double; per-event totals live on Event.unitTotal,
     * which links UnitTotal to EventType.
     */
    public StringProperty<UnitName> unitName = new StringProperty<>(UnitName.FACTORY, this);
    public DoubleProperty<DefaultUnits> defaultUnits = new DoubleProperty<>(DefaultUnits.FACTORY, this);

    /**
     * Events of this type, as an item list built from Event.FACTORY; Event in turn holds an
     * eventType list built from EventType.FACTORY.
     */
    public ItemList<Event> event = new ItemList<>(Event.FACTORY, this);

    /**
     * Deprecated integer lead time in hours, declared after the event list;
     * goalNotifySecondsBefore holds the long-valued counterpart.
     */
    @Deprecated
    public IntProperty<GoalNotifyHoursBefore> goalNotifyHoursBefore = new IntProperty<>(GoalNotifyHoursBefore.FACTORY, this);
}
