/*
 * Runs as a foreground service that follows GPS fixes, broadcasts each fix's whole-meter distance
 * from a home point, and starts or stops an alarm as the phone crosses a radius. onStartCommand
 * reads the home and alarm choices from the intent and the radius from prefs, then registers for
 * GPS updates and a "checkOn" receiver. onLocationChanged compares each fix with the radius, and
 * the outside flag makes each crossing start the alarm once. stopAlarm and onDestroy undo what the
 * other two set up.
 */
package com.elrorel.radiustep;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Vibrator;

import androidx.core.app.NotificationCompat;

/**
 * Alarm service started by MainActivity. It follows the GPS, sends the distance to home in "loc"
 * broadcasts, and while the phone is outside the radius it vibrates and/or loops the chosen sound.
 * It answers each "checkOn" broadcast with "imOn", so the main screen knows it runs.
 */
public class CheckService extends Service implements LocationListener {
    LocationManager locationManager;
    Vibrator vibrator;
    MediaPlayer player;
    BroadcastReceiver checkOn;
    Location home;
    /**
     * Alarm radius in meters, compared with the rounded distance; 1000 when the prefs hold none.
     */
    int length;
    boolean isVibrating;
    boolean isSound;
    String soundType;
    /**
     * True while an alarm is running for the current stay outside, so later fixes beyond the
     * radius do not start it again.
     */
    boolean outside;

    @SuppressLint("MissingPermission")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Notification channels exist from API 26, and there the "check" channel must exist before
        // startForeground uses it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("check", "התרעה", NotificationManager.IMPORTANCE_LOW);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        startForeground(1, new NotificationCompat.Builder(this, "check")
                .setSmallIcon(R.drawable.homepin)
                .setContentTitle("ההתרעה פועלת")
                .build());

        // MainActivity sends the home as strings in Float.toString form.
        home = new Location("home");
        // Both extras must be present: a null string makes parseFloat throw. The home keeps only
        // float precision.
        home.setLatitude(Float.parseFloat(intent.getStringExtra("lat")));
        home.setLongitude(Float.parseFloat(intent.getStringExtra("long")));
        isVibrating = intent.getBooleanExtra("isVibrating", true);
        isSound = intent.getBooleanExtra("isSound", false);
        soundType = intent.getStringExtra("soundType");
        if (soundType == null)
            soundType = "annoy";
        // The radius comes from prefs, not the intent, so it is read again on each start command.
        length = getSharedPreferences("vibrate", Context.MODE_PRIVATE).getInt("length", 1000);

        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Asks for fixes about once a second with no minimum move; each one arrives in
        // onLocationChanged on this service.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);

        // A repeated start command reuses the receiver, so it is registered once and onDestroy
        // unregisters that same one.
        if (checkOn == null) {
            checkOn = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    sendBroadcast(new Intent("imOn"));
                }
            };
            registerReceiver(checkOn, new IntentFilter("checkOn"));
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Example: 1200.4 m rounds to 1200 and goes out as the string "1200".
        int meters = Math.round(location.distanceTo(home));
        Intent loc = new Intent("loc");
        loc.putExtra("meters", meters + "");
        sendBroadcast(loc);

        // Only the first fix past the radius starts the alarm; with length 1000, a fix at 1000
        // counts as inside and 1001 as outside.
        if (meters > length && !outside) {
            outside = true;
            if (isVibrating)
                vibrator.vibrate(new long[]{0, 800, 400}, 0);
            if (isSound) {
                // soundType names a raw resource such as "siren"; the player loops until stopAlarm
                // releases it.
                player = MediaPlayer.create(this, getResources().getIdentifier(soundType, "raw", getPackageName()));
                player.setLooping(true);
                player.start();
            }
        } else if (meters <= length && outside) {
            // Back within the radius, so the next crossing out starts a fresh alarm.
            stopAlarm();
        }
    }

    /** Stops the vibration and the sound. */
    void stopAlarm() {
        outside = false;
        vibrator.cancel();
        // player is null when sound is off or no alarm ran; after release the field is cleared so
        // a second stop does nothing.
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onDestroy() {
        // Removing updates first means no later fix reaches onLocationChanged to restart the
        // alarm.
        locationManager.removeUpdates(this);
        stopAlarm();
        unregisterReceiver(checkOn);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // No binding; the service is driven only by start and stop intents.
        return null;
    }
}
