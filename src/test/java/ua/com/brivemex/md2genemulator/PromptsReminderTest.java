/*
 * Tests when MainActivity and MainActivity2 show the share and rate dialogs, driven by the
 * Repository's played-game count and its repeat flags. It also tests the reminder alarm and the
 * notification it leads to. setUp resets the database, sets Constants.permission_post_notification
 * to false, starts the server and takes the Repository injected into a FragmentAllGames, then
 * confirms the first start. promptOnResume pauses and resumes a screen and returns the title of
 * any dialog that appears. The reminder test checks the scheduled time, replays a denied
 * notification permission, fires AlarmReceiver directly and checks that Reminder.checkPoint adds
 * one more alarm.
 */
package ua.com.brivemex.md2genemulator;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import ua.com.brivemex.build.BuildHelper;
import ua.com.brivemex.md2genemulator.business.reminder.Reminder;
import ua.com.brivemex.md2genemulator.data.repository.Repository;
import ua.com.brivemex.md2genemulator.gui.activity.MainActivity;
import ua.com.brivemex.md2genemulator.gui.activity.MainActivity2;
import ua.com.brivemex.md2genemulator.gui.fragment.FragmentAllGames;
import ua.com.brivemex.md2genemulator.gui.fragment.FragmentMain;
import ua.com.brivemex.md2genemulator.notifications.Constants;
import ua.com.brivemex.md2genemulator.notifications.alarm.AlarmReceiver;
import ua.com.brivemex.md2genemulator.utils.java.Prefs;
import ua.com.brivemex.stubs.ResServer;

/** Share and rate prompts timed by the played count, the reminder alarm and its notification. */
@RunWith(RobolectricTestRunner.class)
public class PromptsReminderTest {
    /**
     * 6 × 3,600,000 ms = 21,600,000 ms.
     */
    private static final long SIX_HOURS = 6 * 3600_000L;
    private final Application app = RuntimeEnvironment.getApplication();
    private ResServer server;
    private Repository repository;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetGamesDatabase();
        // The flag is a static field, set here so each test starts with it false.
        Constants.permission_post_notification = false;
        server = TestSupport.startServer();
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        // The fragment serves only as an injection target; the model component fills its
        // repository field, which gives the test the Repository the component provides.
        FragmentAllGames probe = new FragmentAllGames();
        MyApplication.Companion.getModelComponent().inject(probe);
        repository = probe.repository;
        // The first start is confirmed so the first-start dialog does not appear and is not read
        // as a share or rate prompt.
        repository.confirmFirstStart();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ActivityController<MainActivity> startMain() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Waits up to 20 s for the splash to give way to FragmentMain, then waits another 200 ms
        // so start-up dialogs can appear.
        assertTrue(TestSupport.settleUntil(() -> controller.get().getSupportFragmentManager().findFragmentById(R.id.main_host)
                .getChildFragmentManager().getPrimaryNavigationFragment() instanceof FragmentMain, 20000));
        TestSupport.settleUntil(() -> false, 200);
        return controller;
    }

    /** Title of the dialog shown when the screen comes back to the front, or null. */
    private static String promptOnResume(ActivityController<? extends FragmentActivity> controller) throws Exception {
        // The reset comes before the resume, so only a dialog raised by this resume is seen; a
        // dialog that is not showing counts as none.
        ShadowDialog.reset();
        controller.pause().resume();
        TestSupport.settleUntil(() -> false, 100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? null : title(dialog);
    }

    private static String title(Dialog dialog) {
        // Alert dialogs place their title in the appcompat alertTitle view.
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    private static void press(int button) throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        TestSupport.settleUntil(() -> false, 100);
    }

    @Test
    public void shareOnceAtOnePlayedGameThenRateAtTwoUntilRated() throws Exception {
        // With one play counted before the start, the share dialog should appear on the first
        // start.
        repository.incrementPlayedGameCount();
        ActivityController<MainActivity> controller = startMain();
        assertEquals(app.getString(R.string.share_title), title(ShadowDialog.getLatestDialog()));
        ShadowDialog.getLatestDialog().dismiss();
        // Once dismissed, the share prompt does not come back on resume.
        assertNull(promptOnResume(controller));

        repository.incrementPlayedGameCount();
        // Two plays bring the rate dialog on the next resume.
        assertEquals(app.getString(R.string.rate_title), promptOnResume(controller));
        press(AlertDialog.BUTTON_NEGATIVE); // later
        // Answering "later" keeps the rate flag set, so the dialog comes back on the next resume.
        assertTrue(repository.getRateRepeat());
        assertEquals(app.getString(R.string.rate_title), promptOnResume(controller));
        press(AlertDialog.BUTTON_POSITIVE); // rate
        Intent store = shadowOf(app).getNextStartedActivity();
        // Rating opens an intent whose data is BuildHelper.SHARE_URL and clears the rate flag, so
        // no prompt follows.
        assertEquals(BuildHelper.SHARE_URL, store.getDataString());
        assertFalse(repository.getRateRepeat());
        assertNull(promptOnResume(controller));
    }

    @Test
    public void promptsOnlyAtExactCountsWhileFlagsAllow() throws Exception {
        ActivityController<MainActivity> controller = startMain();
        assertNull(promptOnResume(controller)); // 0 played
        repository.incrementPlayedGameCount();
        // Each flag is cleared before the matching count is reached, so neither prompt may appear
        // at 1 or 2 plays.
        repository.setShareRepeat(false);
        assertNull(promptOnResume(controller)); // 1, already offered
        repository.incrementPlayedGameCount();
        repository.setRateRepeat(false);
        assertNull(promptOnResume(controller)); // 2, already rated
        repository.setRateRepeat(true);
        repository.incrementPlayedGameCount();
        // Even with the rate flag set again, 3 plays gives no prompt on this screen.
        assertNull(promptOnResume(controller)); // 3
        controller.pause().stop().destroy();

        // the older screen rates at exactly 4
        ActivityController<MainActivity2> older = Robolectric.buildActivity(MainActivity2.class).setup();
        TestSupport.settleUntil(() -> false, 300);
        // The count kept in the repository is still 3 when MainActivity2 starts.
        assertNull(promptOnResume(older)); // 3
        repository.incrementPlayedGameCount();
        assertEquals(app.getString(R.string.rate_title), promptOnResume(older));
        repository.incrementPlayedGameCount();
        // At 5 plays there is no prompt, so this screen rates at 4 only.
        assertNull(promptOnResume(older)); // 5
    }

    @Test
    public void reminderSixHoursAheadPostsTheAlertAndPermissionIsAskedOnce() throws Exception {
        // The permission is granted before start so the main screen can schedule the exact
        // reminder alarm.
        shadowOf(app).grantPermissions(Manifest.permission.SCHEDULE_EXACT_ALARM);
        long start = System.currentTimeMillis();
        ActivityController<MainActivity> controller = startMain();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The trigger time must fall within six hours of the start window: no earlier than start +
        // 21,600,000 ms and no later than now + 21,600,000 ms.
        assertTrue(alarm.getTriggerAtMs() >= start + SIX_HOURS && alarm.getTriggerAtMs() <= System.currentTimeMillis() + SIX_HOURS);

        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        // The main screen asks for POST_NOTIFICATIONS as its first requested permission.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);
        controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // A denial stores 1 under notify_allow in Prefs, and with that value a second start asks
        // for nothing.
        assertEquals(1, Prefs.getInstance().getInt("notify_allow", 0));
        controller.pause().stop().destroy();
        MainActivity again = startMain().get();
        assertNull(shadowOf(again).getLastRequestedPermission());

        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // The alarm's PendingIntent targets AlarmReceiver, so onReceive is called directly with
        // its saved intent instead of waiting six hours.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());
        new AlarmReceiver().onReceive(app, fired);
        Notification posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        // The first posted notification must carry the alert title and text strings.
        assertEquals(app.getString(R.string.notification_alert_title), posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(app.getString(R.string.notification_alert_text), posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        long before = System.currentTimeMillis();
        int scheduled = alarms.getScheduledAlarms().size();
        Reminder.checkPoint(again);
        assertEquals(scheduled + 1, alarms.getScheduledAlarms().size());
        long latest = alarms.getScheduledAlarms().stream().mapToLong(a -> a.getTriggerAtMs()).max().getAsLong();
        // checkPoint adds exactly one alarm, and the latest trigger in the list lies six hours
        // after the call, within the same before/now window.
        assertTrue(latest >= before + SIX_HOURS && latest <= System.currentTimeMillis() + SIX_HOURS);
    }
}
