package com.elrorel.radiustep;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Main screen. It shows a map with the saved home point and a circle of the chosen radius, and a
 * button that starts or stops CheckService. It also shows the live distance sent back by "loc"
 * broadcasts and a one-time tutorial. The home point lives in walkPrefs as float "lat"/"long", and
 * a value of 1 in either key means no home is saved.
 */
public class MainActivity extends AppCompatActivity implements OnMapReadyCallback {
    MapView mapView;
    GoogleMap map;
    Button start;
    BroadcastReceiver getDistance;
    BroadcastReceiver isOn;
    private TextView distance;
    boolean activated;
    SharedPreferences prefs = null;

    private int width; // home marker width
    private int height; // home marker height
    private AdView mAdView;
    private TextView distanceDiss;

    Location lastLocation;

    SharedPreferences walkPrefs;
    SharedPreferences vibratePrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Marker size is in raw pixels, not dp, because createScaledBitmap works in pixels. The
        // same 50x80 image therefore looks smaller on denser screens.
        height = 80;
        width = 50;

        distanceDiss = findViewById(R.id.distance_diss);
        vibratePrefs = getSharedPreferences("vibrate", Context.MODE_PRIVATE);
        // Radius label in meters. It defaults to 1000 when settings never stored "length", the
        // same default drawCircle uses, so the label and the drawn circle agree.
        distanceDiss.setText(vibratePrefs.getInt("length", 1000) + "מ'");

        prefs = getSharedPreferences("com.mycompany.myAppName", Context.MODE_PRIVATE);

        findViewById(R.id.centerMe).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getLastLocation returns only a cached fix and does not request a new one, so it
                // can be null right after boot or with location turned off.
                FusedLocationProviderClient locationClient = LocationServices.getFusedLocationProviderClient(MainActivity.this);
                locationClient.getLastLocation()
                        .addOnSuccessListener(MainActivity.this, new OnSuccessListener<Location>() {
                            @Override
                            public void onSuccess(Location location) {
                                // Got last known location. In some rare situations this can be null.

                                if (location != null) {
                                    LatLng myLoc = new LatLng(location.getLatitude(), location.getLongitude());
                                    // Zoom 16 is street level. The same value is used when the map
                                    // first centers on the user, which onMapReady does itself
                                    // when the map is not ready yet.
                                    if (map != null)
                                        map.animateCamera(CameraUpdateFactory.newLatLngZoom(myLoc, 16.0f));

                                } else {
                                    Toast.makeText(MainActivity.this, "לא הצלחנו למצוא את המיקום שלך...", Toast.LENGTH_SHORT).show();
                                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                                    builder.setTitle("הדלק GPS");
                                    builder.setMessage("GPS מכובה... בבקשה הדלק אותו");
                                    builder.setPositiveButton("הדלק", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                            startActivity(intent);
                                        }
                                    });
                                    builder.setNegativeButton("צא", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.show();
                                }
                            }
                        });
            }
        });

        findViewById(R.id.settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(MainActivity.this, settings.class);
                startActivity(myIntent);

            }
        });
        findViewById(R.id.tutorial).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tutorial();

            }
        });

        // MapView must get every lifecycle call from its host. onCreate here, and onResume,
        // onPause, onDestroy and onLowMemory below, are all forwarded for that reason.
        mapView = findViewById(R.id.mapView);
        mapView.onCreate(savedInstanceState);

        start = findViewById(R.id.hatraa);
        distance = findViewById(R.id.distance);

        // Broadcast with action "checkOn". The only reply this screen handles is the "imOn" action
        // that isOn listens for.
        Intent checkOn = new Intent("checkOn");
        distance.setText("--מ");
        sendBroadcast(checkOn);

        // Runs once for each "imOn" broadcast. It sets the "turn off alert" label and inverts
        // activated, so two deliveries in a row leave activated where it started.
        isOn = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                start.setText("כבה התרעה");
                activated = !activated;

            }
        };
        getDistance = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // "meters" must be a numeric string, because parseFloat throws
                // NumberFormatException on anything else. Intents without the extra are ignored,
                // and the last shown distance stays.
                if (intent.getStringExtra("meters") != null) {
                    distance.setText(intent.getStringExtra("meters") + "מ");
                    // The cutoff is a strict 500. For example, "500" keeps the normal background
                    // and "500.1" switches to the red one. This value is separate from the user's
                    // radius setting.
                    if(Float.parseFloat(intent.getStringExtra("meters")) > 500)
                    distance.setBackground(ContextCompat.getDrawable(MainActivity.this, R.drawable.distance_o_meter_red));
                    else
                        distance.setBackground(ContextCompat.getDrawable(MainActivity.this, R.drawable.distance_o_meter));
                }

            }
        };

        // mobile ads
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Both receivers are registered only here, once per activity instance. onPause unregisters
        // isOn only, so getDistance keeps updating the label while the screen is paused, until
        // onDestroy unregisters it.
        registerReceiver(getDistance,
                new IntentFilter("loc"));
        registerReceiver(isOn,
                new IntentFilter("imOn"));
        walkPrefs = getSharedPreferences("walkPrefs", Context.MODE_PRIVATE);



        // The screen starts in the off state. activated becomes true only through startService or
        // an "imOn" broadcast.
        activated = false;

        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When off, startService sets activated itself, and only if a home is saved. When
                // on, the stop branch turns it off and resets the label and button text.
                if (!activated)
                    startService();
                else {
                    // Calls this class's no-argument stopService(), which in turn calls
                    // Context.stopService(Intent) for CheckService.
                    stopService();
                    activated = !activated;
                    // Placeholder shown while no distance is known. It matches the text set in
                    // onCreate.
                    distance.setText("--מ");
                    start.setText("תתריע לי אם אני יוצא מהגבול");
                }
            }
        });




        // onMapReady runs later on the main thread. Until then map is null.
        mapView.getMapAsync(this);


        findViewById(R.id.markHome).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new AlertDialog.Builder(MainActivity.this)
                        .setTitle("שינוי מיקום")
                        .setMessage("האם ברצונך לשנות את מיקום הבית שלך?")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton( "כן", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                FusedLocationProviderClient locationClient = LocationServices.getFusedLocationProviderClient(MainActivity.this);
                                locationClient.getLastLocation()
                                        .addOnSuccessListener(MainActivity.this, new OnSuccessListener<Location>() {
                                            @Override
                                            public void onSuccess(Location location) {
// Got last known location. In some rare situations this can be null.

                                                if (location != null) {
                                                    // clear() removes the old home marker and circle
                                                    // together, so re-marking home never leaves two
                                                    // circles.
                                                    if (map != null)
                                                        map.clear();
                                                    SharedPreferences.Editor editor = walkPrefs.edit();
                                                    // Coordinates are narrowed to float, which keeps
                                                    // about 7 significant digits. At a latitude near 32
                                                    // one float step is about 3.8e-6 degrees, roughly
                                                    // 0.4 m. A longitude above 128 steps about 1.5e-5
                                                    // degrees, roughly 1.7 m at the equator.
                                                    editor.putFloat("long", (float) location.getLongitude());
                                                    editor.putFloat("lat", (float) location.getLatitude());
                                                    // apply() updates the in-memory values at once and
                                                    // writes to disk in the background. A following
                                                    // startService therefore already reads the new home.
                                                    editor.apply();
                                                    // Before the map is ready, onMapReady draws the
                                                    // home just saved.
                                                    if (map == null)
                                                        return;
                                                    Bitmap markerPic = BitmapFactory.decodeResource(getResources(), R.drawable.homepin);
                                                    Bitmap scaledPic = Bitmap.createScaledBitmap(markerPic, width, height, false);
                                                    BitmapDescriptor marker = BitmapDescriptorFactory.fromBitmap(scaledPic);
                                                    LatLng myLoc = new LatLng(location.getLatitude(), location.getLongitude());
                                                    map.addMarker(new MarkerOptions().position(myLoc).title("בית").icon(marker));

                                                    drawCircle(myLoc);

                                                } else {
                                                    Toast.makeText(MainActivity.this, "לא הצלחנו למצוא את המיקום שלך...", Toast.LENGTH_SHORT).show();
                                                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                                                    builder.setTitle("הדלק GPS");
                                                    builder.setMessage("GPS מכובה... בבקשה הדלק אותו");
                                                    builder.setPositiveButton("הדלק", new DialogInterface.OnClickListener() {

                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                                            startActivity(intent);
                                                        }
                                                    });
                                                    builder.setNegativeButton("צא", new DialogInterface.OnClickListener() {

                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                        }
                                                    });
                                                    builder.show();
                                                }
                                            }
                                        });


                            }
                        })

                        .setNegativeButton("לא", null)

                        .show();

            }
        });




    }
    /**
     * Draws the alarm radius around point. It re-reads the "vibrate" prefs on each call so a
     * radius changed in settings is used on the next redraw. The caller must make sure map is not
     * null.
     */
    private void drawCircle(LatLng point){

        // Instantiating CircleOptions to draw a circle around the marker
        vibratePrefs = getSharedPreferences("vibrate", Context.MODE_PRIVATE);
        CircleOptions circleOptions = new CircleOptions();

        // Specifying the center of the circle
        circleOptions.center(point);

        // Radius of the circle
        circleOptions.radius(vibratePrefs.getInt("length", 1000));

        // Border color of the circle
        circleOptions.strokeColor(Color.BLACK);

        // Fill color of the circle
        circleOptions.fillColor(0x30ff0000);

        // Border width of the circle
        circleOptions.strokeWidth(2);

        // Adding the circle to the GoogleMap
        map.addCircle(circleOptions);

    }

    /**
     * Map callback. It stores the map, draws any saved home, shows the world view, then moves to
     * the user's last known position if there is one.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        this.map = map;
        this.map.getUiSettings().setMyLocationButtonEnabled(false);
        // This needs location permission already granted. Without it the Maps API throws
        // SecurityException.
        this.map.setMyLocationEnabled(true);

        Bitmap markerPic = BitmapFactory.decodeResource(getResources(), R.drawable.homepin);
        // This copy of the marker is scaled to 50x70, not the width/height fields used elsewhere,
        // so the first drawing can differ from later redraws.
        Bitmap scaledPic = Bitmap.createScaledBitmap(markerPic, 50, 70, false);

        BitmapDescriptor marker = BitmapDescriptorFactory.fromBitmap(scaledPic);
        // Both keys must differ from the sentinel 1. A home with a latitude or longitude of
        // exactly 1.0 is treated as not set.
        if(walkPrefs.getFloat("lat", 1) != 1 && walkPrefs.getFloat("long", 1) != 1)
        {
            LatLng point = new LatLng(walkPrefs.getFloat("lat", 1), walkPrefs.getFloat("long", 1));
            this.map.addMarker(new MarkerOptions().position(point).title("בית").icon(marker));
            drawCircle(point);
        }

        // Zoom 1 shows the whole world. It stays that way when the last location below is null,
        // and is replaced by a zoom-16 view of the user otherwise.
        this.map.animateCamera(CameraUpdateFactory.zoomTo(1));

        FusedLocationProviderClient locationClient = LocationServices.getFusedLocationProviderClient(this);
        locationClient.getLastLocation()
                .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        // Got last known location. In some rare situations this can be null.

                        if (location != null) {
                            // The last known fix is kept only here, on the first map load. The
                            // center button does not update it.
                            lastLocation = location;
                            LatLng myLoc = new LatLng(location.getLatitude(), location.getLongitude());
                            MainActivity.this.map.animateCamera(CameraUpdateFactory.newLatLngZoom(myLoc, 16.0f));

                        } else {
                            Toast.makeText(MainActivity.this, "לא הצלחנו למצוא את המיקום שלך...", Toast.LENGTH_SHORT).show();
                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                            builder.setTitle("הדלק GPS");
                            builder.setMessage("GPS מכובה... בבקשה הדלק אותו");
                            builder.setPositiveButton("הדלק", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    startActivity(intent);
                                }
                            });
                            builder.setNegativeButton("צא", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.show();
                        }
                    }
                });

    }


    /**
     * Starts the alarm service when a home is saved, and otherwise shows a toast asking to set
     * home. All settings are passed to CheckService as Intent extras.
     */
    public void startService() {
        Log.i("helll", walkPrefs.getFloat("lat", 1) + " i " + walkPrefs.getFloat("long", 1));


        // These two values are read with the same sentinel default 1 as the check below, so they
        // are sent only when both differ from 1.
        float lat = walkPrefs.getFloat("lat", 1);
        float lng = walkPrefs.getFloat("long", 1);



        if(walkPrefs.getFloat("lat", 1) != 1 && walkPrefs.getFloat("long", 1) != 1) {
            Intent serviceIntent = new Intent(this, CheckService.class);
            // Coordinates travel as strings. For example, the float 32.08 becomes "32.08", and
            // 1.0E-5 would become "1.0E-5", so the reader of the string has to accept
            // Float.toString format.
            serviceIntent.putExtra("lat", lat + "");
            serviceIntent.putExtra("long", lng + "");
            // Vibration defaults to on and sound to off when settings never stored them.
            if (vibratePrefs.getBoolean("vibrator", true)) {
                serviceIntent.putExtra("isVibrating", true);
                Log.i("check", "ttt");

            } else {
                serviceIntent.putExtra("isVibrating", false);
                Log.i("check", "fff");
            }
            if (vibratePrefs.getBoolean("sound", false)) {
                serviceIntent.putExtra("isSound", true);
            } else {
                serviceIntent.putExtra("isSound", false);
            }

            Log.i("greatt", vibratePrefs.getString("soundType", "annoy"));

            // Only "annoy", "siren" and "pleasant" are forwarded. Any other stored value leaves
            // the "soundType" extra absent. The default "annoy" applies when nothing was stored.
            if (vibratePrefs.getString("soundType", "annoy").equals("annoy")){
                serviceIntent.putExtra("soundType", "annoy");

            }
            else if (vibratePrefs.getString("soundType", "annoy").equals("siren")){
                serviceIntent.putExtra("soundType", "siren");
            }
            else if (vibratePrefs.getString("soundType", "annoy").equals("pleasant")){
                serviceIntent.putExtra("soundType", "pleasant");
            }

            start.setText("כבה התרעה");
            // activated flips before the service starts, so a second tap goes to the stop branch
            // even if no "imOn" reply has arrived yet.
            activated = !activated;
            // On Android 8 and later this starts the service as foreground. The platform then
            // expects the service to call startForeground within a few seconds.
            ContextCompat.startForegroundService(this, serviceIntent);
        }
        else    {
            Toast.makeText(this, "צריך לקבוע את מיקום הבית שלך!",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stops CheckService. Stopping a service that is not running has no effect.
     */
    public void stopService() {
        Intent serviceIntent = new Intent(this, CheckService.class);
        stopService(serviceIntent);
    }



    /**
     * Five-step tutorial: home button, alert button, center button, distance label, tutorial
     * button. Each step is shown from the previous step's onTargetClick. cancelable(false) means
     * only a tap on the highlighted view advances the tutorial. The findViewById calls run when
     * each step opens.
     */
    private void tutorial() {

        TapTargetView.showFor(this,
                TapTarget.forView(findViewById(R.id.markHome), "לחצ/י כאן כדי לשנות את מיקום הבית", "מיקום הבית הוא מתבסס על המיקום שלך כרגע, לחצ/י כאן רק כשאת/ה בבית")

                        .outerCircleColor(R.color.browser_actions_divider_color)      // Specify a color for the outer circle
                        .outerCircleAlpha(0.96f)            // Specify the alpha amount for the outer circle
                        .targetCircleColor(R.color.colorPrimary)   // Specify a color for the target circle
                        .titleTextSize(20)                  // Specify the size of the title text
                        .descriptionTextSize(10)            // Specify the size of the description text
                        .textColor(R.color.colorAccent)            // Specify a color for both the title and description text
                        .textTypeface(Typeface.SANS_SERIF)  // Specify a typeface for the text
                        .dimColor(R.color.colorPrimaryDark)            // Color used to dim behind the view
                        .drawShadow(true)                   // Whether to draw a drop shadow or not
                        .cancelable(false)                  // Whether tapping outside the outer circle dismisses the view
                        .tintTarget(true)                   // Whether to tint the target view's color
                        .transparentTarget(false)           // Specify whether the target is transparent (displays the content underneath)
                        .targetRadius(60),                  // Specify the target radius
                new TapTargetView.Listener() {
                    @Override
                    public void onTargetClick(TapTargetView view) {
                        super.onTargetClick(view);
                        TapTargetView.showFor(MainActivity.this,                 // `this` is an Activity
                                TapTarget.forView(findViewById(R.id.hatraa), "כפתור זה יפעיל את ההתרעה אם את/ה יוצא מהגבול", "ברגע שתצאו מהגבול, הטלפון יתחיל לרטוט עד שתחזרו לרדיוס")

                                        .outerCircleColor(R.color.browser_actions_divider_color)      // Specify a color for the outer circle
                                        .outerCircleAlpha(0.96f)            // Specify the alpha amount for the outer circle
                                        .targetCircleColor(R.color.colorPrimary)   // Specify a color for the target circle
                                        .titleTextSize(20)                  // Specify the size of the title text
                                        .descriptionTextSize(10)            // Specify the size of the description text
                                        .textColor(R.color.colorAccent)            // Specify a color for both the title and description text
                                        .textTypeface(Typeface.SANS_SERIF)  // Specify a typeface for the text
                                        .dimColor(R.color.colorPrimaryDark)            // Color used to dim behind the view
                                        .drawShadow(true)                   // Whether to draw a drop shadow or not
                                        .cancelable(false)                  // Whether tapping outside the outer circle dismisses the view
                                        .tintTarget(true)                   // Whether to tint the target view's color
                                        .transparentTarget(false)           // Specify whether the target is transparent (displays the content underneath)
                                        .targetRadius(60),                  // Specify the target radius
                                new TapTargetView.Listener() {
                                    @Override
                                    public void onTargetClick(TapTargetView view) {
                                        super.onTargetClick(view);
                                        TapTargetView.showFor(MainActivity.this,                 // `this` is an Activity
                                                TapTarget.forView(findViewById(R.id.centerMe), "כפתור המיקום", "לחצ/י כאן כדי להתמקם לפי מיקומכם על המפה")

                                                        .outerCircleColor(R.color.browser_actions_divider_color)      // Specify a color for the outer circle
                                                        .outerCircleAlpha(0.96f)            // Specify the alpha amount for the outer circle
                                                        .targetCircleColor(R.color.colorPrimary)   // Specify a color for the target circle
                                                        .titleTextSize(20)                  // Specify the size of the title text
                                                        .descriptionTextSize(10)            // Specify the size of the description text
                                                        .textColor(R.color.colorAccent)            // Specify a color for both the title and description text
                                                        .textTypeface(Typeface.SANS_SERIF)  // Specify a typeface for the text
                                                        .dimColor(R.color.colorPrimaryDark)            // Color used to dim behind the view
                                                        .drawShadow(true)                   // Whether to draw a drop shadow or not
                                                        .cancelable(false)                  // Whether tapping outside the outer circle dismisses the view
                                                        .tintTarget(true)                   // Whether to tint the target view's color
                                                        .transparentTarget(false)           // Specify whether the target is transparent (displays the content underneath)
                                                        .targetRadius(60),                  // Specify the target radius
                                                new TapTargetView.Listener() {
                                                    @Override
                                                    public void onTargetClick(TapTargetView view) {
                                                        super.onTargetClick(view);
                                                        TapTargetView.showFor(MainActivity.this,                 // `this` is an Activity
                                                                TapTarget.forView(findViewById(R.id.distance), "מרחק מהבית", "פונקציה זו מופעלת רק כאשר ההתרעה מופעלת")

                                                                        .outerCircleColor(R.color.browser_actions_divider_color)      // Specify a color for the outer circle
                                                                        .outerCircleAlpha(0.96f)            // Specify the alpha amount for the outer circle
                                                                        .targetCircleColor(R.color.colorPrimary)   // Specify a color for the target circle
                                                                        .titleTextSize(20)                  // Specify the size of the title text
                                                                        .descriptionTextSize(10)            // Specify the size of the description text
                                                                        .textColor(R.color.colorAccent)            // Specify a color for both the title and description text
                                                                        .textTypeface(Typeface.SANS_SERIF)  // Specify a typeface for the text
                                                                        .dimColor(R.color.colorPrimaryDark)            // Color used to dim behind the view
                                                                        .drawShadow(true)                   // Whether to draw a drop shadow or not
                                                                        .cancelable(false)                  // Whether tapping outside the outer circle dismisses the view
                                                                        .tintTarget(true)                   // Whether to tint the target view's color
                                                                        .transparentTarget(false)           // Specify whether the target is transparent (displays the content underneath)
                                                                        .targetRadius(60),                  // Specify the target radius
                                                                new TapTargetView.Listener() {
                                                                    @Override
                                                                    public void onTargetClick(TapTargetView view) {
                                                                        super.onTargetClick(view);
                                                                        TapTargetView.showFor(MainActivity.this,                 // `this` is an Activity
                                                                                TapTarget.forView(findViewById(R.id.tutorial), "לחצ/י כאן כדי לחזור על המדריך")

                                                                                        .outerCircleColor(R.color.browser_actions_divider_color)      // Specify a color for the outer circle
                                                                                        .outerCircleAlpha(0.96f)            // Specify the alpha amount for the outer circle
                                                                                        .targetCircleColor(R.color.colorPrimary)   // Specify a color for the target circle
                                                                                        .titleTextSize(20)                  // Specify the size of the title text
                                                                                        .descriptionTextSize(10)            // Specify the size of the description text
                                                                                        .textColor(R.color.colorAccent)            // Specify a color for both the title and description text
                                                                                        .textTypeface(Typeface.SANS_SERIF)  // Specify a typeface for the text
                                                                                        .dimColor(R.color.colorPrimaryDark)            // Color used to dim behind the view
                                                                                        .drawShadow(true)                   // Whether to draw a drop shadow or not
                                                                                        .cancelable(false)                  // Whether tapping outside the outer circle dismisses the view
                                                                                        .tintTarget(true)                   // Whether to tint the target view's color
                                                                                        .transparentTarget(false)           // Specify whether the target is transparent (displays the content underneath)
                                                                                        .targetRadius(60),                  // Specify the target radius
                                                                                new TapTargetView.Listener() {
                                                                                    @Override
                                                                                    public void onTargetClick(TapTargetView view) {
                                                                                        super.onTargetClick(view);
                                                                                    }
                                                                                });

                                                                    }
                                                                });
                                                    }
                                                });
                                    }
                                });
                    }
                });}
    @Override
    public void onResume() {
        // The "firstrun" flag defaults to true, so the tutorial opens on the first resume only.
        // commit() writes synchronously, so the flag is on disk before the method continues.
        if (prefs.getBoolean("firstrun", true)) {
            tutorial();
            prefs.edit().putBoolean("firstrun", false).commit();
        }
        // Redraws home and the circle on every return, so a radius changed in settings shows up.
        // On the first resume the map is still null, and onMapReady draws the home instead.
        if(walkPrefs.getFloat("lat", 1) != 1 && walkPrefs.getFloat("long", 1) != 1)
        {
            if(map != null) {
                // This clears the old circle before drawing one with the current radius. Without
                // it, circles of old radii would pile up.
                map.clear();
                LatLng point = new LatLng(walkPrefs.getFloat("lat", 1), walkPrefs.getFloat("long", 1));
                Bitmap markerPic = BitmapFactory.decodeResource(getResources(), R.drawable.homepin);
                Bitmap scaledPic = Bitmap.createScaledBitmap(markerPic, width, height, false);

                BitmapDescriptor marker = BitmapDescriptorFactory.fromBitmap(scaledPic);
                map.addMarker(new MarkerOptions().position(point).title("בית").icon(marker));
                drawCircle(point);
            }
        }
        // Reloaded here so the label follows a radius just changed in settings.
        vibratePrefs = getSharedPreferences("vibrate", Context.MODE_PRIVATE);
        distanceDiss.setText(vibratePrefs.getInt("length", 1000) + "מ'");

        mapView.onResume();
        // super.onResume runs last, after the map redraw and label update.
        super.onResume();
    }


    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        // isOn is registered only in onCreate. From the second pause on, it is already
        // unregistered, and unregisterReceiver throws IllegalArgumentException, which this catch
        // absorbs.
        try {
            unregisterReceiver(isOn);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        unregisterReceiver(getDistance);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

}
