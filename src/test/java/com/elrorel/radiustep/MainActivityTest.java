/*
 * Tests MainActivity under Robolectric with the map, location and ads classes replaced, and
 * supplies the static helpers that CheckServiceTest and SettingsTest import. Fixes go into the
 * shadow LocationManager. The test GoogleMap records markers, circles and camera state for
 * assertions to read. Each helper idles the main looper so that posted work, such as the map
 * callback, broadcasts and click handling, has run before anything is asserted.
 */
package com.elrorel.radiustep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import androidx.appcompat.app.AlertDialog;

import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen's jobs, run through the real activity with the stand-in map. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Toast text the screen shows when it has no fix.
     */
    static final String NO_FIX = "לא הצלחנו למצוא את המיקום שלך...";
    Application app;

    @Before
    public void grantLocation() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Feeds a GPS fix a second after the last one through Robolectric's LocationManager. */
    static void feed(double lat, double lng) {
        // Moving the clock a second first gives each fix a later time than the last, so a
        // newest-fix pick chooses it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        // Time and elapsed realtime come from Robolectric's clock, which idleFor just moved.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        Context context = RuntimeEnvironment.getApplication();
        // simulateLocation makes the fix the GPS provider's last known location and passes it to
        // the registered listeners.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // Runs the listener callbacks posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    static void saveHome(float lat, float lng) {
        // The same prefs and keys the screen reads the home from; commit writes at once, before
        // any screen opens.
        prefs("walkPrefs").edit().putFloat("lat", lat).putFloat("long", lng).commit();
    }

    /** Opens the main screen and lets the map become ready. */
    static ActivityController<MainActivity> open() {
        // setup runs create, start, post-create, resume and visible.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // MapView posts onMapReady to the main thread, so idling delivers the map before tests
        // read it.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        // Idles so work the click posted, such as dialogs or broadcasts, has run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int backgroundColor(MainActivity activity) {
        // The distance view's background is a GradientDrawable whose solid colour the screen
        // switches between two drawables.
        return ((GradientDrawable) activity.findViewById(R.id.distance).getBackground()).getColor().getDefaultColor();
    }

    static int colorOf(int drawable) {
        // The colour a drawable resource defines, to compare with the view's background.
        return ((GradientDrawable) RuntimeEnvironment.getApplication().getDrawable(drawable)).getColor().getDefaultColor();
    }

    static void assertHomeDrawn(GoogleMap map, double lat, int radius) {
        // Exactly one marker and one circle, so a redraw that left the old home in place would
        // fail here.
        assertEquals(1, map.markers.size());
        MarkerOptions marker = map.markers.get(0);
        assertEquals("בית", marker.getTitle());
        // The home is stored as floats, so positions match only to about 1e-5 degrees.
        assertEquals(lat, marker.getPosition().latitude, 1e-5);
        assertEquals(1, map.circles.size());
        CircleOptions circle = map.circles.get(0);
        assertEquals(lat, circle.getCenter().latitude, 1e-5);
        // The circle radius is the alarm radius in meters and must match exactly.
        assertEquals(radius, circle.getRadius(), 0);
    }

    static void assertGpsDialog() {
        assertEquals(NO_FIX, ShadowToast.getTextOfLatestToast());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Reads the AppCompat alert dialog's title through its alertTitle view.
        assertEquals("הדלק GPS", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
    }

    static int tutorialsShown(MainActivity activity) {
        // TapTargetView adds itself to the window's decor view, so counting those children counts
        // the tutorials on screen.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        int shown = 0;
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof TapTargetView) {
                shown++;
            }
        }
        return shown;
    }

    @Test
    public void startShowsRadiusHomeAndGoesToTheLastFix() {
        saveHome(32.08f, 34.78f);
        // The fix is fed before opening, so the screen finds it as the last known location.
        feed(32.1, 34.8);
        MainActivity activity = open().get();

        // Radius label shows the default 1000; "--" means no distance has arrived yet.
        assertEquals("1000מ'", text(activity, R.id.distance_diss));
        assertEquals("--מ", text(activity, R.id.distance));
        assertHomeDrawn(activity.map, 32.08, 1000);
        // The camera goes to the fix, not the home, at zoom 16.
        assertEquals(32.1, activity.map.cameraTarget.latitude, 1e-9);
        assertEquals(16, activity.map.cameraZoom, 0);
    }

    @Test
    public void tutorialOpensOnTheFirstResumeOnlyAndAgainFromItsButton() {
        assertEquals(1, tutorialsShown(open().get()));

        MainActivity again = open().get();
        // A second screen in the same test shows no tutorial until its button is tapped.
        assertEquals(0, tutorialsShown(again));
        click(again, R.id.tutorial);
        assertEquals(1, tutorialsShown(again));
    }

    @Test
    public void markHomeSavesTheFixAndRedrawsOneMarkerAndCircle() {
        saveHome(31.0f, 35.0f);
        MainActivity activity = open().get();
        feed(32.1, 34.8);

        click(activity, R.id.markHome);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button's handling is posted; idling runs it.
        shadowOf(Looper.getMainLooper()).idle();

        // Default 1 matches no stored value, so a missing key fails the check.
        assertEquals(32.1f, prefs("walkPrefs").getFloat("lat", 1), 0);
        assertEquals(34.8f, prefs("walkPrefs").getFloat("long", 1), 0);
        assertHomeDrawn(activity.map, 32.1, 1000);
    }

    @Test
    public void centerOnMeMovesTheCameraToTheFix() {
        MainActivity activity = open().get();
        // Before any fix there is no camera target, but zoom is 1, set by a zoom-only update that
        // leaves the target null.
        assertNull(activity.map.cameraTarget);
        assertEquals(1, activity.map.cameraZoom, 0);
        feed(32.1, 34.8);

        click(activity, R.id.centerMe);

        assertEquals(32.1, activity.map.cameraTarget.latitude, 1e-9);
        assertEquals(16, activity.map.cameraZoom, 0);
    }

    @Test
    public void withNoFixMarkHomeAndCenterOnMeAskToTurnOnGps() {
        MainActivity activity = open().get();
        // Resets so the toast checked is the one this click shows.
        ShadowToast.reset();

        click(activity, R.id.centerMe);
        assertGpsDialog();

        ShadowToast.reset();
        click(activity, R.id.markHome);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertGpsDialog();
        // getFloat still falls back to the default 1, so no home was saved.
        assertEquals(1, prefs("walkPrefs").getFloat("lat", 1), 0);
    }

    @Test
    public void alertWithNoHomeAsksToSetIt() {
        MainActivity activity = open().get();

        click(activity, R.id.hatraa);

        assertEquals("צריך לקבוע את מיקום הבית שלך!", ShadowToast.getTextOfLatestToast());
        // No service start was recorded.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals("תתריע לי אם אני יוצא מהגבול", text(activity, R.id.hatraa));
    }

    @Test
    public void alertButtonStartsAndStopsCheckService() {
        saveHome(32.08f, 34.78f);
        MainActivity activity = open().get();

        click(activity, R.id.hatraa);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(CheckService.class.getName(), started.getComponent().getClassName());
        // The home goes as Float.toString of the stored floats: 32.08f prints as "32.08".
        assertEquals("32.08", started.getStringExtra("lat"));
        assertEquals("34.78", started.getStringExtra("long"));
        // Defaults when prefs hold none: vibration on, sound off, sound "annoy".
        assertEquals(true, started.getBooleanExtra("isVibrating", false));
        assertEquals(false, started.getBooleanExtra("isSound", true));
        assertEquals("annoy", started.getStringExtra("soundType"));
        assertEquals("כבה התרעה", text(activity, R.id.hatraa));

        // A distance arrives before the stop, so the reset to "--" below can be seen.
        app.sendBroadcast(new Intent("loc").putExtra("meters", "42"));
        shadowOf(Looper.getMainLooper()).idle();
        click(activity, R.id.hatraa);
        assertEquals(CheckService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals("--מ", text(activity, R.id.distance));
        assertEquals("תתריע לי אם אני יוצא מהגבול", text(activity, R.id.hatraa));
    }

    @Test
    public void distanceOverFiveHundredMetersTurnsRed() {
        MainActivity activity = open().get();

        // Meters arrive as a string and are shown as sent.
        app.sendBroadcast(new Intent("loc").putExtra("meters", "420"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("420מ", text(activity, R.id.distance));
        assertEquals(colorOf(R.drawable.distance_o_meter), backgroundColor(activity));

        // 500.1 is past 500, so the view turns red; the decimal string is also accepted.
        app.sendBroadcast(new Intent("loc").putExtra("meters", "500.1"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("500.1מ", text(activity, R.id.distance));
        assertEquals(colorOf(R.drawable.distance_o_meter_red), backgroundColor(activity));
    }

    @Test
    public void imOnMarksTheAlertAsOn() {
        MainActivity activity = open().get();

        // imOn alone, with no service running, is enough to mark the alert as on.
        app.sendBroadcast(new Intent("imOn"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("כבה התרעה", text(activity, R.id.hatraa));
    }
}
