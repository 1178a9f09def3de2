/*
 * Fixed list of help tips, each pairing a title with an HTML-marked body. TipDialogFragment reads
 * a tip by its index, shows the title as the header and renders the body with Html.fromHtml.
 */
package com.raltalix.timeline;

/**
 * Tips for helping users understand how to use Timeline,
 * Displayed by {@link TipDialogFragment}.
 */
public class TipContent {
    /**
     * Plain holder for one tip; its fields are public and can be set freely, and this class does
     * not check them.
     */
    public static class Tip {
        /**
         * Shown as the dialog header text.
         */
        public String title;
        /**
         * An HTML fragment that uses br tags for line breaks and b, u and i tags for emphasis,
         * rendered as styled text.
         */
        public String body;

        public Tip(String title, String body) {
            this.title = title;
            this.body = body;
        }
    }

    /**
     * Array order is the display order. TipDialogFragment saves the reader's place as a number, so
     * inserting or reordering tips changes what a saved position points to, while appending keeps
     * earlier positions valid. The 23 entries make the dialog counter run from "1 / 23" to "23 /
     * 23". The array length also drives the clamping and button states in TipDialogFragment.
     */
    public static Tip[] tips = new Tip[] {
            new Tip("Welcome!",
                "Welcome to Timeline!<br><br>" +
                "You can always see these tips by tapping the Info button in the top right corner. <br><br>" +
                "Use the buttons below to navigate through the tips. Tap <b>X</b> to close tips and start using Timeline."),

            new Tip("Adding Groups and Entries",
                "Start by adding groups for activities you want to track using the <b>Add</b> button on the main screen. <br><br>" +
                "Tap the <b>+</b> sign on the right edge of the group row to add a new entry, or tap the group row to go to the group screen and use the <b>Add</b> button there instead. <br><br>" +
                "Adding entries to the group will show you when and how long ago each entry was made, " +
                "as well as the time elapsed between each entry."),

            new Tip("Setting Goals",
                "Tap the <b>gear</b> button on the group screen to go to the group settings, where you can set a goal for the group. <br><br>" +
                "<u>At Least</u> goals let you specify the minimum number of times you want to perform the activity in a given length of time. " +
                "<u>At Most</u> goals let you specify the maximum number of times you want to allow yourself the activity in a given length of time, " +
                "and are good for things you don't want to overdo. <br><br>" +
                "Use the four buttons at the top of the settings screen to specify the goal parameters. Tap the <b>Goal Active</b> checkbox to activate the goal."),

            new Tip("Not Using Goals",
                "Groups don't need to have an active goal for them to be useful. " +
                "Sometimes just having a chronological record of when the activity was performed is enough, " +
                "and deactivating or reactivating the goal as fits your needs is par for the course."),

            new Tip("Goal Tracking",
                "Goal tracking is continuous. " +
                "For example, if you set the goal to '3 times every 7 days', " +
                "the goal will be considered <u>unmet</u> the moment 7 days have passed with less than three entries, " +
                "and <u>met</u> again when enough entries are added. <br><br>" +
                "A day is measured exactly as a 24 hour period, but the score penalty for being a little late to meet the goal is usually pretty minimal. <br><br>" +
                "Timeline functions as a sort of goal calculator, so adding entries retroactively will re-adjust the goal status and score."),

            new Tip("Goal Score",
                "The goal score is shown on the main screen and the group screen, " +
                "and reflects the percentage of time passed with the goal met. "
                + "For example if your score for a group is 87.5%, that means the goal was met for 87.5% of the time (and unmet 12.5% of the time). <br><br>"
                + "It's up to you to decide how important the score is to you, or whether to try to keep the score above a certain number, " +
                "but the better you are at maintaining the goal, the better your score will be."),

            new Tip("Adding Entries Later",
                "Entries can very easily be added retroactively. " +
                "Just make sure to tap the date and time buttons to specify the exact time for the entry. <br><br>" +
                "You can also edit an entry time after it was added by tapping the entry in the entry list on the group screen, " +
                "then tapping the <b>Edit</b> button at the bottom."),

            new Tip("Goal Score Range",
                "By default, a new group is set to calculate the goal score for the last 30 days. " +
                "This is to keep the score relevant to your more recent performance. <br><br>" +
                "Use the <b>Calculate Score</b> setting on the Settings screen to change the number of days the score is calculated for. " +
                "Often, a small number of days like 7 or 14 is better to provide a more dynamic picture of your level of performance. "
                + "For example, if I create a group to track my water consumption, the last 7 days correspond better to my level of hydration, "
                + "and a low score usually means I'm rather dehydrated. <br><br>" +
                "You can also use the <b>Calculate Score</b> setting to calculate the score beginning with the oldest entry, or from a specific point in time."),

            new Tip("Group Units",
                "You can use the <b>Unit Name</b> setting on the Settings screen to change the base unit for the group. " +
                "The default <b>Unit Name</b> is 'Times', and the <b>Default Units</b> for each new entry is 1.0, meaning each new entry counts as 1 time. <br><br>" +
                "You can use decimal fractions when adding or editing an entry, to specify that the entry counts as less or more than 1 time. " +
                "Values such as 0.5 or 1.75 for example are allowed, and count as such toward the set goal. " +
                "Even a value of 0 is allowed, which won't count at all toward the goal but can be useful for adding general notes to the group. <br><br>" +
                "The goal can also be specified as a decimal fraction. " +
                "For a 'Walking' group, you might use 'Steps' as the unit name, and set the goal to something like 50,000 steps every 7 days. " +
                "For a 'Water' group, you might use liters and set the goal to 1.5 a day."),

            new Tip("Entry Units and Groups",
                "When adding or editing an entry, tap the button showing the number of units next to the group name to change the number of units for the entry. <br><br>" +
                "You can also use the <b>+</b> button to add other groups to the entry. " +
                "A single entry can belong to multiple groups and have a different type and number of units for each group. <br><br>" +
                "For example, I can have a Walking group as well as an Exercise group. " +
                "The Walking group uses 'Steps' as a unit and its goal is 50,000 steps every 7 days. " +
                "The Exercise group just uses the default 'Times' unit and the goal is set to 3 times every 10 days. " +
                "After a long walk, I can add one entry that's associated with both groups, and helps satisfy both groups' goal. <br><br>" +
                "You can also tap the button showing the group name to change it to a different group, " +
                "or remove the group is there's at least one other group associated with the entry."),

            new Tip("Notifications",
                "An important part of maintaining your <u>At Least</u> goals is notifications. " +
                "Use the <b>Notify Me</b> setting to decide when you'll receive the notification. " +
                "You can choose to receive the notification when the goal is unmet, a certain number of minutes or hours beforehand, or at a specified time of day. <br><br>" +
                "If you use the time of day option and pick 8:00PM for example, Timeline will notify you the 8:00PM of the day that's closest to the time the goal is unmet, " +
                "which may end up being a little before or after the goal becomes unmet if you're relatively consistent.<br><br>" +
                "Tap the <b>+</b> button in the notification to add a new entry directly from the notification. " +
                "Tap the notification text to go to the group screen. " +
                "Tap the Timeline icon to go to the main screen."),

            new Tip("Persistent Notifications",
                "Use the <b>Persistent Notification</b> checkbox to make it so that the notification can't be dismissed until the goal is met " +
                "by adding a new entry or entries. <br><br>" +
                "Using persistent notifications can provide you with a continual picture of what requires your attention in the notification section of your phone, " +
                "and correspondingly the lock screen if it shows notifications."),

            new Tip("Disabling Notifications",
                "If you feel like you need a break from notifications, tap the bell icon on the main screen to completely disable them. " +
                "Tap it a second time to re-enable notifications. " +
                "Bear in mind that your goals will degrade as usual while notifications are disabled."),

            new Tip("Groups by Priority",
                "By default, your groups on the main screen are ordered by priority, " +
                "and appear in these sections in this order:" +
                "<br><br><b>Today</b>: <u>At Least</u> groups with goals that are currently unmet or will become unmet today." +
                "<br><br><b>Later</b>: <u>At Least</u> groups that will become unmet after today, from closest to expiring to farthest." +
                "<br><br><b>Low Priority</b>: <u>At Least</u> groups you've manually marked Low Priority in their settings." +
                "<br><br><b>Allowed</b>: <u>At Most</u> groups with any number of units currently allowed." +
                "<br><br><b>Not Allowed</b>: <u>At Most</u> groups with no units currently allowed, from closest to becoming allowed to farthest." +
                "<br><br><b>No Goal</b>: Groups with no active goal." +
                "<br><br>You can tap the ordering buttons at the bottom of the screen to toggle between ordering by priority, " +
                "alphabetical ordering, or by latest entry time."),

            new Tip("Hidden and Low Priority Groups",
                "If for any reason you have a group you don't wish to appear on the main screen by default, " +
                "go to the group's settings and tap the <b>Hide</b> button. " +
                "To see hidden groups on the main screen, tap the <b>Visible</b> button. " +
                "Tap it a second time to hide them again." +
                "<br><br>You can also check <b>Low Priority</b> for <u>At Least</u> groups, " +
                "it won't hide them, but they'll appear below other <u>At Least</u> goals when the main screen is ordered by priority."),

            new Tip("Selecting Entries",
                "Selecting an entry in the entry list on the group screen allows you to <b>Edit</b> or <b>Delete</b> the entry, " +
                "but it also shows you the time difference between the selected entry and all other entries. " +
                "This is a very handy way to measure the time elapsed between any two entries on the list."),

            new Tip("Entry Notes",
                "When adding a new entry, you can provide an optional note to describe the entry. " +
                "As you type, recent entry notes will appear at the bottom that contain the word or words you're typing. <br><br>" +
                "This saves time if your group contains a lot of repeated entries, " +
                "but if you have a group that doesn't benefit from this behavior, " +
                "you can always turn it off by tapping the <b>Suggest Entry Notes</b> checkbox on the group settings screen to uncheck it."),

            new Tip("Deleting Groups and Entries",
                "Tapping the <b>Delete</b> button at the bottom of the group settings screen " +
                "allows you to delete the <b>Group</b> itself, <b>All Entries</b> in it, or entries <b>Older Than</b> a selected number of days. <br><br>" +
                "You can also set the group to automatically delete entries that reach a certain age in days. " +
                "Tap the <b>Days</b> button next to the <b>Auto-Delete Entries Older Than</b> checkbox to enter the number of days past which entries will be deleted. " +
                "Check the box to activate automatic deletion. <br><br>" +
                "Deleting any entries will lose goal information related to those entries and affect your all time goal score, " +
                "but regularly deleting very old entries is a good way to keep your groups tidy and app performance snappy."),

            new Tip("Detailed Goal Info",
                "Once a goal is set for a group, the goal status and score will appear on the button in the top right corner of the group screen. " +
                "<br><br>Tap the button to see detailed goal information, including the last time the goal became met or unmet, " +
                "and the exact amount of time spent with the goal met and unmet during the goal score period as well as since the first entry. <br><br>" +
                "Additionally, all known upcoming changes to unit requirements and allowances will be shown in a list, " +
                "which should help you plan ahead with more complex goals."),

            new Tip("Partially Met Goals",
                "By default, when your <u>At Least</u> goal becomes unmet, it counts as %100 unmet, " +
                "meaning that %100 of the time spent with the goal unmet is factored into your score. <br><br>" +
                "This makes sense if your goal is an all or nothing proposition, but can be a little harsh if, " +
                "for example, you have a goal like <i>50,000 steps every 7 days</i>, and you're only 5,000 steps under. " +
                "Or <i>3 times every 3 days</i>, and you've done it twice."
                + "<br><br>In cases such as these, check the <b>Count Partially Met Goal in Score</b> box in the group settings. " +
                "For the steps example above, %90 of your unmet time will be considered met, and only %10 unmet, " +
                "which will greatly reduce the degradation of your goal score."),

            new Tip("Forgive Lateness",
                "There's nothing wrong with a less than perfect score. " +
                "Being a little late to make an entry in a group with an <u>At Least</u> goal will only reduce your score by a little bit. " +
                "Who cares if you're %100 there, or just %96.8? " +
                "But if you feel pressured to get things done before the goal expires, " +
                "the <b>Forgive Lateness</b> setting can give you some room to relax. " +
                "Select <b>By...</b>, and then a time interval to prevent a reduction to your score if your entry is made no more than that much later. " +
                "Select <b>By End of Day</b> to prevent a reduction to your score if an entry is made by the beginning of the next day, " +
                "as set via the <b>Day Begins...</b> menu option on the main screen."),

            new Tip("Data Backup",
                "You can always backup your Timeline data to a file. " +
                "Tap the menu button on the main screen and select <b>Data Backup</b>. " +
                "Select <b>Save Data to File</b> to select a file to backup your data to (Google Drive may be available as an option). " +
                "You can later on restore your data by selecting <b>Load Data from File</b> and selecting the file you selected previously."),

            new Tip("General Settings",
                "The <b>General Settings</b> submenu in the main screen menu lets you change the sound used for Timeline notifications, " +
                "change the app background, " +
                "and even disable the fade animation used when moving between app screens.")
    };
}
