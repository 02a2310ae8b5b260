/*
 * Tests the alarm service end to end under Robolectric. Setup grants location, stores the home and
 * registers media info for the three sounds. startAlert turns the main screen's start request into
 * a running service. Fixes fed due north then let each test check the shown distance, the vibrator
 * and the player. METER turns a latitude offset into a known number of meters.
 */
package com.elrorel.radiustep;

import static com.elrorel.radiustep.MainActivityTest.backgroundColor;
import static com.elrorel.radiustep.MainActivityTest.click;
import static com.elrorel.radiustep.MainActivityTest.colorOf;
import static com.elrorel.radiustep.MainActivityTest.feed;
import static com.elrorel.radiustep.MainActivityTest.open;
import static com.elrorel.radiustep.MainActivityTest.prefs;
import static com.elrorel.radiustep.MainActivityTest.saveHome;
import static com.elrorel.radiustep.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Vibrator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The alarm service, started by the main screen's alert button, with a home at 32.0, 34.8. */
@RunWith(RobolectricTestRunner.class)
public class CheckServiceTest {
    /**
     * 111195 m is one degree of latitude on a sphere of Earth's mean radius; 300 * METER moves a
     * fix about 300 m north.
     */
    static final double METER = 1 / 111195.0; // degrees of latitude in one meter
    Application app;
    Vibrator vibrator;
    ActivityController<MainActivity> mainScreen;
    MainActivity main;

    @Before
    public void openMainScreen() {
        app = RuntimeEnvironment.getApplication();
        // Grants fine location so the GPS requests of the screen and the service are allowed.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        saveHome(32.0f, 34.8f);
        for (String sound : new String[]{"annoy", "siren", "pleasant"}) {
            int id = app.getResources().getIdentifier(sound, "raw", app.getPackageName());
            // Registers a 600 ms clip for each raw sound's resource URI; without it the shadow
            // player cannot prepare the source that MediaPlayer.create opens.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + id),
                    new ShadowMediaPlayer.MediaInfo(600, 0));
        }
    }

    /** Taps the alert button and starts the service it asked for, as the system would. */
    ServiceController<CheckService> startAlert() {
        mainScreen = open();
        main = mainScreen.get();
        click(main, R.id.hatraa);
        // Robolectric records service starts instead of running them, so the service is built from
        // the recorded intent.
        Intent intent = shadowOf(app).getNextStartedService();
        // create followed by startCommand runs onStartCommand with flags 0 and start id 1.
        return Robolectric.buildService(CheckService.class, intent).create().startCommand(0, 1);
    }

    int shownMeters() {
        // The distance view shows the meters followed by "מ"; stripping it leaves the number to
        // parse.
        return Integer.parseInt(text(main, R.id.distance).replace("מ", ""));
    }

    @Test
    public void alertTracksTheDistanceAndRingsOnlyOutsideTheRadius() {
        // Sound on with the siren; vibration keeps its default of on.
        prefs("vibrate").edit().putBoolean("sound", true).putString("soundType", "siren").commit();
        ServiceController<CheckService> service = startAlert();
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // onStartCommand registered exactly one GPS listener.
        assertEquals(1, shadowOf(locationManager).getLocationUpdateListeners().size());

        feed(32.0 + 300 * METER, 34.8);
        // The 5 m tolerance covers the gap between Location's ellipsoid distance and the spherical
        // METER estimate.
        assertEquals(300, shownMeters(), 5);
        // 300 m is inside the default 1000 m radius: normal colour, no vibration, no player.
        assertEquals(colorOf(R.drawable.distance_o_meter), backgroundColor(main));
        assertFalse(shadowOf(vibrator).isVibrating());
        assertNull(service.get().player);

        feed(32.0 + 1200 * METER, 34.8);
        assertEquals(1200, shownMeters(), 5);
        assertEquals(colorOf(R.drawable.distance_o_meter_red), backgroundColor(main));
        assertTrue(shadowOf(vibrator).isVibrating());
        // Repeat index 0 shows the vibration pattern loops.
        assertEquals(0, shadowOf(vibrator).getRepeat());
        assertTrue(service.get().player.isPlaying());
        assertEquals(R.raw.siren, shadowOf(service.get().player).getSourceResId());

        feed(32.0 + 100 * METER, 34.8);
        // Moving back inside stops both the vibration and the sound.
        assertFalse(shadowOf(vibrator).isVibrating());
        assertNull(service.get().player);

        // A main screen opened again asks with "checkOn" and gets "imOn": the alert shows as on.
        mainScreen.pause().stop().destroy();
        main = open().get();
        assertEquals("כבה התרעה", text(main, R.id.hatraa));

        click(main, R.id.hatraa);
        // The second tap only asks for a stop, so the test destroys the service itself, as the
        // system would.
        assertEquals(CheckService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        // onDestroy removed the GPS listener.
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void outsideWithVibrationAndSoundOffStaysQuiet() {
        // Sound is off by default, so with vibration off as well nothing should ring.
        prefs("vibrate").edit().putBoolean("vibrator", false).commit();
        ServiceController<CheckService> service = startAlert();

        feed(32.0 + 1200 * METER, 34.8);

        // The distance is still broadcast while no alarm plays.
        assertEquals(1200, shownMeters(), 5);
        assertFalse(shadowOf(vibrator).isVibrating());
        assertNull(service.get().player);
    }
}
