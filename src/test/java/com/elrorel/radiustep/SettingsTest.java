/*
 * Tests the settings screen as reached from the main screen. openFrom taps the settings button and
 * builds the activity from the recorded intent. One test saves new values and checks that the main
 * screen's radius label, circle and alert intent use them. The other checks that an empty radius
 * is refused and nothing is stored.
 */
package com.elrorel.radiustep;

import static com.elrorel.radiustep.MainActivityTest.click;
import static com.elrorel.radiustep.MainActivityTest.open;
import static com.elrorel.radiustep.MainActivityTest.prefs;
import static com.elrorel.radiustep.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The settings screen, opened from the main screen's settings button. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    static settings openFrom(MainActivity main) {
        click(main, R.id.settings);
        // Robolectric records the start instead of launching it, so the screen is built from that
        // intent.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(settings.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(settings.class, next).setup().get();
    }

    @Test
    public void savedSettingsReachTheMainScreenAndTheAlert() {
        MainActivityTest.saveHome(32.08f, 34.78f);
        ActivityController<MainActivity> controller = open();
        settings screen = openFrom(controller.get());
        // Pauses the main screen as if settings covered it, so the later resume can show the new
        // values.
        controller.pause();
        // The radius field shows the 1000 default while nothing is saved.
        assertEquals("1000", ((EditText) screen.findViewById(R.id.length)).getText().toString());

        ((EditText) screen.findViewById(R.id.length)).setText("250");
        ((Switch) screen.findViewById(R.id.vibrator)).setChecked(false);
        ((Switch) screen.findViewById(R.id.sound)).setChecked(true);
        RadioGroup soundType = screen.findViewById(R.id.soundType);
        // Radio buttons are found by tag, because the screen saves the checked button's tag as the
        // sound type.
        soundType.check(soundType.findViewWithTag("siren").getId());
        screen.findViewById(R.id.save).performClick();
        // A valid save closes the screen.
        assertTrue(screen.isFinishing());

        MainActivity main = controller.resume().get();
        // On resume the new radius shows in the label and in a 250 m circle.
        assertEquals("250מ'", text(main, R.id.distance_diss));
        MainActivityTest.assertHomeDrawn(main.map, 32.08, 250);
        click(main, R.id.hatraa);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The alert intent carries the saved switches and sound.
        assertFalse(started.getBooleanExtra("isVibrating", true));
        assertTrue(started.getBooleanExtra("isSound", false));
        assertEquals("siren", started.getStringExtra("soundType"));
    }

    @Test
    public void emptyRadiusIsRefused() {
        settings screen = openFrom(open().get());

        ((EditText) screen.findViewById(R.id.length)).setText("");
        screen.findViewById(R.id.save).performClick();

        assertEquals("צריך לקבוע רדיוס!", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        // The refused save wrote no length key.
        assertFalse(prefs("vibrate").contains("length"));
    }
}
