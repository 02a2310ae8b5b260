package com.elrorel.radiustep;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Settings screen. It stores the alarm radius, vibration, sound and sound type in the "vibrate"
 * prefs that MainActivity and CheckService read, with the same defaults they use.
 */
public class settings extends AppCompatActivity {
    SharedPreferences vibratePrefs;
    EditText length;
    CompoundButton vibrator;
    CompoundButton sound;
    RadioGroup soundType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        vibratePrefs = getSharedPreferences("vibrate", Context.MODE_PRIVATE);

        length = findViewById(R.id.length);
        vibrator = findViewById(R.id.vibrator);
        sound = findViewById(R.id.sound);
        soundType = findViewById(R.id.soundType);

        length.setText(vibratePrefs.getInt("length", 1000) + "");
        vibrator.setChecked(vibratePrefs.getBoolean("vibrator", true));
        sound.setChecked(vibratePrefs.getBoolean("sound", false));
        // Each radio button's tag is the sound type it stands for.
        ((RadioButton) soundType.findViewWithTag(vibratePrefs.getString("soundType", "annoy"))).setChecked(true);

        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or zero radius would make an alarm that can never be quiet.
                String text = length.getText().toString();
                int meters = text.isEmpty() ? 0 : Integer.parseInt(text);
                if (meters == 0) {
                    Toast.makeText(settings.this, "צריך לקבוע רדיוס!", Toast.LENGTH_SHORT).show();
                    return;
                }
                vibratePrefs.edit()
                        .putInt("length", meters)
                        .putBoolean("vibrator", vibrator.isChecked())
                        .putBoolean("sound", sound.isChecked())
                        .putString("soundType", (String) findViewById(soundType.getCheckedRadioButtonId()).getTag())
                        .apply();
                finish();
            }
        });
    }
}
