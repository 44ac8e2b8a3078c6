/*
 * Connects a React Native app to a background recording service and to the phone's sensors,
 * location and storage for jump sessions. JavaScript first calls bindService. Its connection
 * stores the service instance, and serviceBound answers the single pending bind callback with
 * either the live recording status or the unsaved jumps and GPS data read from disk. The start
 * methods pack settings into an Intent that startServiceCaller launches, and stop takes the
 * service down and binds again. Most file work calls setRootPath first, because
 * OrientationFusion's storage paths depend on the current activity; the calibration objects, the
 * bind callback and the React context are static, so they are shared across module instances and
 * with the service, which reports back through sendEvent.
 */
package com.reactlibrary;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.view.View;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;

import app.jump.AccelerometerCalibrator;
import app.jump.CalibrationState;
import app.jump.Calibrator;
import app.jump.HeartbeatThread;
import app.jump.JsonArr;
import app.jump.JsonObject;
import app.jump.JumpCalculator;
import app.jump.JumpFileIo;
import app.jump.OrientationFusion;
import app.jump.HeightCalculator;
import app.jump.SessionUploader;
import app.jump.UploadException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

/**
 * Each method annotated with ReactMethod can be called from JavaScript. Replies go back through
 * Callback objects as JSON strings, some built by hand and some through JsonObject.
 */
public class HeightAlgoModule extends ReactContextBaseJavaModule {

    /**
     * Set by startRecovery and echoed as "liveid" in the status serviceBound sends while a
     * recording runs. Being static, it keeps its value across module instances.
     */
    private static int lastLiveRecoveryId = 0;

    /**
     * Callback of the pending bindService call. serviceBound answers it at most once and then
     * clears it; while it is null, serviceBound returns without replying.
     */
    private static Callback bindCallback;
    /**
     * Created on first use by calibrateAccelero and dropped by stopAllCalibrationProcesses.
     * Because it is static, the calibrator inside keeps its stage between calls, which lets
     * calibrateAccelero advance one stage per call.
     */
    private static AccelerometerCalibration accelerometerCalibration;
    /**
     * Same life cycle as accelerometerCalibration, driven by calibrate instead.
     */
    private static GyroCalibration gyroCalibration;


    /**
     * Created once in the constructor and reused by retrieveLocation for fresh fixes.
     */
    private FusedLocationProviderClient fusedLocationClient;
    /**
     * Last fix returned by the location client; retrieveLocation reuses it while it is under 15
     * minutes old.
     */
    Location lastLoc = null;
    /**
     * Service instance taken from the local binder. It is null until onServiceConnected runs and
     * again after stop or a lost connection, and bindService, startServiceCaller and stop branch
     * on that.
     */
    EventListenerService mService;

    /**
     * Set and cleared together with mService by the connection callbacks.
     */
    boolean mBound = false;

    /**
     * Turned on by putInCompMode; nothing in this class sets it back to false.
     */
    public static boolean compMode = false;

    /**
     * Set to true by startReplaySession and not reset in this class; public static, so other
     * classes can read it.
     */
    public static boolean testMode = false;

    /**
     * Assigned by the constructor and static, so the service and static helpers such as gpsEnabled
     * and sendEvent can reach React without a module reference. It stays null until a module is
     * built, which sendEvent checks.
     */
    public static ReactApplicationContext reactContext;
    /**
     * Base address handed to SessionUploader.uploadSession by uploadSession.
     */
    public static String endpoint = "https://backend.example";

    /**
     * Replaced by putInCompMode whenever a non-empty name is passed.
     */
    public static String name = "No name.";


    public HeightAlgoModule(ReactApplicationContext reactContext) {
        super(reactContext);
        HeightAlgoModule.reactContext = reactContext;
        // The client is built once from the React application context and shared by every
        // retrieveLocation call on this module.
        fusedLocationClient = new g8.k_2(getReactApplicationContext());

    }

    /**
     * Builds the idle-state status: unsaved jumps, GPS points, speed and distance totals kept by
     * JumpFileIo, and whether the network location provider is on. It returns null on an
     * IOException. Callers call toString on the result inside a try block, so a null turns into
     * their fallback reply.
     */
    private JsonObject getUnsavedData() {
        JsonObject result;

        try {
            // The paths must be set before JumpFileIo reads, since they live in
            // OrientationFusion's static fields.
            setRootPath();

            result = new JsonObject();
            // "recording" false marks this as the idle reply; serviceBound sends recording true
            // with a mode code instead when the service runs.
            result.putBoolean("recording", false);
            JsonArr jumps = JumpFileIo.readUnsavedJumps(false);
            // These flags, like maxSpeed and totalDistance below, are static fields of JumpFileIo
            // read right after the file reads rather than values returned by them.
            result.putBoolean("hasInvalidJumps", JumpFileIo.hasInvalidJumps);
            result.putBoolean("hasSensorError", JumpFileIo.hasErrorLine);

            result.put("jumps", jumps);
            result.put("gps", JumpFileIo.readGpsFile(JumpFileIo.getUnsavedGpsPath(), false));

            LocationManager lm = (LocationManager) reactContext.getSystemService(Context.LOCATION_SERVICE);
            boolean networkEnabled = false;

            // A failed provider check leaves networkEnabled false rather than failing the whole
            // reply.
            try {
                networkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } catch (Exception ex) {
                //do nothing...
            }
            result.put("maxspeed", JumpFileIo.maxSpeed);
            result.put("totaldistancekitesurfing", JumpFileIo.totalDistance);

            result.putBoolean("networkenabled", networkEnabled);
            // Reported as true in this reply and in the running-state reply of serviceBound alike.
            result.putBoolean("isrecordingGPS", true);

        } catch (IOException e) {
            SessionUploader.logException("IO ex", e);
            return null;
        }


        return result;
    }

    /* Called with the requested location; a missing location still answers the callback. */
    public void onLocationRetrieved(Callback callback, Location location) {
        // Reached from the success listener in retrieveLocation; the fused client can deliver a
        // null fix when no location is available.
        if (location == null) {
            callback.invoke("{\"success\":false}");
        } else {
            try {
                // Cached before replying, so retrieveLocation can answer from it for up to 15
                // minutes without a new request.
                lastLoc = location;
                JsonObject jsonObject = new JsonObject();
                jsonObject.putBoolean("success", true);
                jsonObject.put("latitude", location.getLatitude());
                jsonObject.put("longitude", location.getLongitude());

                //return location to RN..
                callback.invoke(jsonObject.toString());
                Logger.getLogger("HeightAlgo").log(Level.INFO, "Location retrieved: " + location.getLatitude() + ", " + location.getLongitude());


            } catch (Exception ex) {
                // A failure while building the JSON still answers the callback, so the JavaScript
                // side gets a reply on this path too.
                callback.invoke("{\"success\":false}");
                Logger.getLogger("HeightAlgo").log(Level.SEVERE, "JSON exception: " + ex.getMessage());
            }
        }

    }

    /**
     * One connection instance serves bindService, stop and onCatalystInstanceDestroy;
     * unbindService must receive the same object that was passed to bindService.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // Bound to the service, cast the IBinder and get the service instance
            EventListenerService.LocalBinder binder = (EventListenerService.LocalBinder) service;


            mService = binder.getService();
            mBound = true;

            // serviceBound runs only after mService is set, because it reads the service's running
            // flag, mode and placement.
            serviceBound();
            Logger.getLogger("HeightAlgo").log(Level.INFO, "On service connected");


        }


        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Android calls this only when the connection to the service is lost, not on
            // unbindService, which is why stop clears mService itself.
            mService = null;
            mBound = false;

        }
    };

    /**
     * Update react context, and retrieve current unsaved jumps and GPS file data.
     */
    private void serviceBound() {
        //bind react to service once the react context changes..
        Logger.getLogger("HeightAlgo").log(Level.INFO, "React context update, service onbind");

        // Nothing is sent when no callback waits, as when stop binds again with a null callback.
        if (bindCallback == null) {
            return;
        }

        // While recording, only a compact status is sent and the files are not read; the idle
        // branch below reads them.
        if (mService != null && mService.running) {
            //send mode as well
            String mode = "0";
            // The tests run in order. ReadFile gives 1 and WriteFile gives 2 whatever the
            // placement; a Chest placement outside Recovery gives 4, Recovery gives 9, and any
            // other case, such as Normal on the Board, stays "0". Example: Recovery with Chest
            // fails the third test because of the Recovery check and reaches the fourth, giving 9.
            // Code 4 matches the modeInt that start turns into a Chest placement.
            if (mService.mode.equals(OrientationFusion.Mode.ReadFile)) {
                mode = "1";
            } else if (mService.mode.equals(OrientationFusion.Mode.WriteFile)) {
                mode = "2";
            } else if (mService.patternAlgo.equals(OrientationFusion.Placement.Chest) && !mService.mode.equals(OrientationFusion.Mode.Recovery)) {
                mode = "4";
            } else if (mService.mode.equals(OrientationFusion.Mode.Recovery)) {
                mode = "9";
            }

            //most basic return data
            if (bindCallback != null) {

                // liveid is the id last passed to startRecovery, or 0 if none was given since the
                // class loaded.
                bindCallback.invoke("{\"recording\":true, \"mode\":" + mode + ", \"liveid\":" + lastLiveRecoveryId + ", \"isrecordingGPS\":true}");
            }
        } else {
            try {
                // A null from getUnsavedData makes toString throw here, so the catch sends the
                // fallback reply.
                JsonObject result = getUnsavedData();

                if (bindCallback != null) {
                    bindCallback.invoke(result.toString());
                }
            } catch (Exception ex) {
                SessionUploader.logException("Error met uitlezen unsaved jumps of GPS of maken van json", ex);
                if (bindCallback != null) {
                    //most basic return data
                    bindCallback.invoke("{\"recording\":false, \"jumps\": [], \"gps\": []}");
                }
            }
        }
        // React Native callbacks may be invoked only once. Clearing the field keeps a later
        // connection event from calling one that was already used.
        bindCallback = null;

    }

    /**
     * Posts a test notification on the calibration channel. Id 2 makes each call replace the
     * previous one. State 1 shows the text as a rendered picture with no title or text, state 2
     * shows it as plain title and text, and any other state posts the builder with neither. The
     * channel is ensured first because on Android 8 and later a notification needs an existing
     * channel.
     */
    @ReactMethod
    public void watch(int state) {
        CalibrationThread.ensureChannel(getReactApplicationContext());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getReactApplicationContext(), CalibrationThread.WATCH_CHANNEL);
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        builder.setSmallIcon(android.R.drawable.ic_dialog_info);
        builder.setShowWhen(false);
        builder.setPriority(NotificationCompat.PRIORITY_MAX);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getReactApplicationContext());

        Bitmap bitmap = CalibrationThread.createTextBitmap(" 12.1 ");
        if (state == 1) {
            NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
            style.bigPicture(bitmap);
            builder.setStyle(style);
            builder.setContentText(null);
            builder.setContentTitle(null);
        }
        if (state == 2) {
            builder.setStyle(null);
            builder.setContentText("12.1");
            builder.setContentTitle("12.1 meter");
        }

        notificationManager.notify(2, builder.build());
    }

    /**
     * Window flags may only change on the UI thread, hence the posted runnable. The flags hide the
     * status and navigation bars, and immersive sticky lets a swipe show them briefly before they
     * hide again. A current activity is needed when the runnable runs.
     */
    @ReactMethod
    public void hideNavigationBar() {

        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View decorView = getCurrentActivity().getWindow().getDecorView();

                int uiOptions =
                        View.SYSTEM_UI_FLAG_FULLSCREEN

                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

                decorView.setSystemUiVisibility(uiOptions);
            }
        });
    }

    /**
     * Setting only LAYOUT_STABLE clears the fullscreen and hide-navigation flags set by
     * hideNavigationBar, so both bars return while the layout size stays steady.
     */
    @ReactMethod
    public void showNavigation() {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View decorView = getCurrentActivity().getWindow().getDecorView();

                int uiOptions =
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                decorView.setSystemUiVisibility(uiOptions);
            }
        });
    }

    /**
     * Starts gyroscope calibration on the shared GyroCalibration. A countdown thread counting from
     * 5 is attached, the callback is stored for the calibration to answer later, and the
     * calibrator's three filters and state are reset before both sensors are registered. A second
     * call reuses the same object and replaces its callback and countdown thread.
     */
    @ReactMethod
    public void calibrate(Callback callback) {
        setRootPath();
        if (gyroCalibration == null) {
            gyroCalibration = new GyroCalibration(getReactApplicationContext());
        }
        GyroCalibration calibration = gyroCalibration;
        CalibrationThread thread = new CalibrationThread(calibration.threadListener);
        calibration.countdownThread = thread;
        thread.countdown = 5;
        thread.start();
        calibration.callback = callback;

        Calibrator calibrator = calibration.calibrator;
        calibrator.resultPending = 1;
        calibrator.filterX.reset();
        calibrator.filterY.reset();
        calibrator.filterZ.reset();
        calibrator.state = new CalibrationState();

        SensorManager sensorManager = calibration.sensorManager;
        // The last argument is the sampling period in microseconds, so 10000 asks for about 100
        // samples per second from each sensor.
        sensorManager.registerListener(calibration, calibration.primarySensor, 10000);
        sensorManager.registerListener(calibration, calibration.secondarySensor, 10000);
        Logger.getLogger("HeightAlgo").log(Level.INFO, "started service");
    }

    /**
     * Like calibrate, each call restarts a 5-count countdown and stores the callback to be
     * answered later. The calibrator survives between calls in the static field, which is what
     * lets its stage move forward one call at a time.
     */
    @ReactMethod
    public void calibrateAccelero(Callback callback) {
        setRootPath();
        if (accelerometerCalibration == null) {
            accelerometerCalibration = new AccelerometerCalibration(getReactApplicationContext());
        }
        AccelerometerCalibration calibration = accelerometerCalibration;
        CalibrationThread thread = new CalibrationThread(calibration.threadListener);
        calibration.countdownThread = thread;
        thread.countdown = 5;
        thread.start();
        calibration.callback = callback;

        //advance to the next calibration step, at most up to step 14
        AccelerometerCalibrator calibrator = calibration.calibrator;
        int step = calibrator.stage;
        // Example: stage 3 becomes 4 and runCalibrationStage runs for it; at stage 14 both the
        // increment and the stage run are skipped.
        if (step != 14) {
            calibrator.stage = step + 1;
            calibrator.runCalibrationStage();
        }
        // Sensors are registered only while the calibrator's phase is 1 at this point.
        if (calibrator.phase == 1) {
            SensorManager sensorManager = calibration.sensorManager;
            sensorManager.registerListener(calibration, calibration.secondarySensor, 10000);
            sensorManager.registerListener(calibration, calibration.primarySensor, 10000);
        }
        Logger.getLogger("HeightAlgo").log(Level.INFO, "started service");
    }

    /**
     * Unregisters both calibrations' sensors and flags their countdown threads to stop. It then
     * drops both objects, so the next calibrate or calibrateAccelero call works on new instances
     * instead of continuing the old ones.
     */
    @ReactMethod
    public void stopAllCalibrationProcesses() {
        setRootPath();

        if (accelerometerCalibration != null) {
            //stop listening to the sensors
            SensorManager sensorManager = accelerometerCalibration.sensorManager;
            sensorManager.unregisterListener(accelerometerCalibration, accelerometerCalibration.secondarySensor);
            sensorManager.unregisterListener(accelerometerCalibration, accelerometerCalibration.primarySensor);
            accelerometerCalibration.countdownThread.stopped = true;
        }

        if (gyroCalibration != null) {
            SensorManager sensorManager = gyroCalibration.sensorManager;
            sensorManager.unregisterListener(gyroCalibration, gyroCalibration.primarySensor);
            sensorManager.unregisterListener(gyroCalibration, gyroCalibration.secondarySensor);
            gyroCalibration.countdownThread.stopped = true;
        }

        accelerometerCalibration = null;
        gyroCalibration = null;
        Logger.getLogger("HeightAlgo").log(Level.INFO, "started service");
    }

    @ReactMethod
    public void fakeSpeed() {
        // getRandomNumber(12, 24) yields a whole number from 12 to 23. It is sent with fixed
        // coordinates, bearing and accuracy as a "speed" event.
        double speed = getRandomNumber(12, 24);
        try {
            JsonObject speedEvent = new JsonObject();
            speedEvent.put("speed", speed);
            speedEvent.put("latitude", 51.8353369);
            speedEvent.put("longitude", 4.6324338);
            speedEvent.put("bearing", 0);
            speedEvent.put("bearingAccuracy", 0);

            SessionUploader.enqueueEvent("speed", speedEvent);
        } catch (UploadException ex) {
            SessionUploader.logException("send jump event error ", ex);
        }
    }

    /**
     * Makes up a test jump. It appends a semicolon-separated line to the unsaved jumps through
     * JumpCalculator.appendUnsaved and enqueues a matching "jump" event. percent is random in [4,
     * 30), and height rounds it to one decimal: 12.345 gives round(123.45) = 123, so 12.3.
     */
    @ReactMethod
    public void fakeJump() {


        try {
            float percent = new Random().nextFloat() * 26 + 4;
            float height = Math.round(percent * 10) / 10f;
            // The rounded height, scaled: 12.345 gives 12.3 × 0.6 = 7.38.
            float airtime = height * 0.6f;

            long timestamp = new Date().getTime();
            // The cast applies before the multiply: percent 12.345 gives 12 × 7 = 84.
            int distanceFromLaunch = (int) percent * 7;


            // Uses the unrounded percent: 12.345 × 4 = 49.38.
            float maxSpeedJump = percent * 4;

            JsonObject jsonEvent = new JsonObject();
            jsonEvent.put("airtime", airtime);
            jsonEvent.put("height", height);
            jsonEvent.put("approachspeed", "9.47|9.97|9.46|10.07|10.90|12.99|");
            jsonEvent.put("approachangle", "30|32|34|38|39|36|36|36|36|35|34|34|37|39|39|39|36|38|37|39|43|43|42|40|40|42|42|42|44|47|50|50|43|34|25|1|-25|-42|-48|-46|-37|-30|-29|-36|-47|-56|-60|-57|-49|-37|-26|");
            jsonEvent.put("rotations", 1);
            jsonEvent.put("maxspeedreached", maxSpeedJump);
            jsonEvent.put("distance", distanceFromLaunch);
            //add timestamp in json
            jsonEvent.put("epoch", timestamp);
            // Post-increment gives the event the count from before the call and nr the count after
            // it. Example: with a count of 3, the event gets nr 3 and the file line starts with 4.
            jsonEvent.put("nr", SessionUploader.fakeJumpCount++);
            int nr = SessionUploader.fakeJumpCount;


            // Fields are joined with semicolons in a fixed order. Only the number, percent,
            // airtime, distance, speed, timestamp and the "m 30s" field vary; the rest are fixed
            // sample values.
            String unsavedJump = nr + ";" + percent + ";"
                    + airtime + ";"
                    + distanceFromLaunch + ";"
                    + maxSpeedJump + ";"
                    + distanceFromLaunch + ";"
                    + timestamp + ";"
                    + nr + "m 30s;"
                    + "-1.8061614415037963;"
                    + "2.115120012941525;"
                    + "9.403370294805857;"
                    + "-1.8061614036560059;"
                    + "2.1151199340820312;"
                    + "9.403369903564453;"

                    + "1.0;"
                    + "0.046236999983133964;"
                    + "-1.8147291991707932" + ";"
                    + "2.1044952894646842" + ";"
                    + "9.404692645931819" + ";"
                    + "2.0335648524200343" + ";"
                    + "-0.11633229195756463" + ";"
                    + "2.094947003644454" + ";"
                    + "1.657535247523826" + ";"
                    + "2.800334104248383" + ";"
                    + "true" + ";"
                    + "[{\"height\":0,\"timestamp\":0},{\"height\":0.15067103243244176,\"timestamp\":0.24100000000000008},{\"height\":0.8590392536484811,\"timestamp\":0.49100000000000027},{\"height\":1.377719852289947,\"timestamp\":0.7420000000000004},{\"height\":1.7921583059732147,\"timestamp\":0.9930000000000007},{\"height\":2.0705786307951195,\"timestamp\":1.2430000000000008},{\"height\":2.036383477535078,\"timestamp\":1.4940000000000009},{\"height\":1.8050285219797133,\"timestamp\":1.744000000000001},{\"height\":1.3347672991162278,\"timestamp\":1.9950000000000012},{\"height\":0.6994390472002061,\"timestamp\":2.244999999999996},{\"height\":0.04879901599045474,\"timestamp\":2.495999999999991}]" + ";"
                    + "0" + ";"
                    + "0" + ";"
                    + "1680596996029;"
                    + "0.7313322145269099;0;0;"
                    + "0.13|0.00|0.00|0.00|0.08|0.25|;"
                    + "-1.00|-1.00|-1.00|-1.00|-1.00|-1.00|;"
                    + "0;"
                    + "1";


            JumpCalculator.appendUnsaved(unsavedJump, null, 0L);


            SessionUploader.enqueueEvent("jump", jsonEvent);
        } catch (UploadException ex) {
            SessionUploader.logException("send jump event error ", ex);
        }
    }



    /**
     * Points the storage paths at the activity's external files directory plus "/prisavan". It throws
     * if there is no current activity.
     */
    public void setRootPath() {
        OrientationFusion.rootPath = getCurrentActivity().getExternalFilesDir(null).getAbsolutePath();
        // storagePath is derived from rootPath, so rootPath has to be assigned first.
        OrientationFusion.storagePath = OrientationFusion.rootPath + "/prisavan";


    }

    /**
     * The parameter shadows the static name field, hence the qualified assignment. A null or empty
     * name keeps the previous one.
     */
    @ReactMethod
    public void putInCompMode(String name) {
        compMode = true;

        if (name != null && !name.equals("")) {
            HeightAlgoModule.name = name;
        }


    }


    /**
     * Stores the callback, then either binds or replies at once. If no service is bound,
     * BIND_AUTO_CREATE creates the service if needed and the reply comes later from
     * onServiceConnected. A second call before that reply replaces the stored callback, so only
     * the latest caller is answered.
     */
    @ReactMethod
    public void bindService(Callback callback) {
        bindCallback = callback;
        //try to bind, if service found return recording info
        if (mService == null) {
            Intent intent = new Intent(getCurrentActivity(), EventListenerService.class);

            // The binding goes through the application context, so it is not tied to the current
            // activity and survives activity recreation.
            reactContext.getApplicationContext().bindService(intent, mConnection,
                    Context.BIND_AUTO_CREATE);
        } else {
            Logger.getLogger("HeightAlgo").log(Level.INFO, "Service already exists, react context update");
            serviceBound();


        }

    }


    /**
     * Replies success true only if markJumpSkipped returns normally. Any exception, not only IO,
     * is logged and reported as success false.
     */
    @ReactMethod
    public void deleteJump(int jumpNumber, Callback callback) {
        try {
            JumpFileIo.markJumpSkipped(jumpNumber);
            callback.invoke("{\"success\":true}");
        } catch (Exception ex) {
            SessionUploader.logException("Could not remove jump from file", ex);
            callback.invoke("{\"success\":false}");
        }
    }

    /**
     * Same reply pattern as deleteJump, with markJumpValid doing the work.
     */
    @ReactMethod
    public void markAsValid(int jumpNumber, Callback callback) {
        try {
            JumpFileIo.markJumpValid(jumpNumber);
            callback.invoke("{\"success\":true}");
        } catch (Exception ex) {
            SessionUploader.logException("Could not mark jump valid", ex);
            callback.invoke("{\"success\":false}");
        }
    }

    @ReactMethod
    public void confirmJump(int index) {
        // Only writes a log entry; the jump files are left unchanged.
        SessionUploader.logInfo("Jump " + index + " confirmed by UI");
    }

    @ReactMethod
    public void dismissSensorIssue() {
        // Errors are only logged, and JavaScript gets no reply either way.
        try {
            JumpFileIo.purgeUnsavedJumps();
        } catch (Exception ex) {
            SessionUploader.logException("Could not dismiss sensor issues", ex);
        }
    }

    @ReactMethod
    public void setIOSAccesstoken(String accessToken, boolean isAdmin, boolean isPro) {
        // The token reaches SessionUploader at once. When an activity exists, it is also saved
        // with the flags in the activity's private preferences, where startSub later reads
        // isadmin. apply writes to disk in the background, but the in-memory values are updated
        // immediately.
        SessionUploader.accessToken = accessToken;

        if (getCurrentActivity() != null) {
            SharedPreferences sharedPref = getCurrentActivity().getPreferences(Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("accesstoken", accessToken);
            editor.putBoolean("isadmin", isAdmin);
            editor.putBoolean("ispro", isPro);
            editor.apply();
        }
    }


    @ReactMethod
    public void prepareFiles(String jsonString, Callback callback) {
        // Each call starts a new thread, so the file work runs off the bridge thread; the callback
        // is handed to the runnable.
        new Thread(new PrepareFilesRunnable(jsonString, callback)).start();
    }


    /**
     * Requests the same idle data that serviceBound sends. A null from getUnsavedData makes
     * toString throw, which leads to the fallback reply.
     */
    @ReactMethod
    public void getUnsaveDataReact(Callback callback) {

        try {
            JsonObject unsaved = getUnsavedData();

            callback.invoke(unsaved.toString());
        } catch (Exception e) {
            SessionUploader.logException("Error met uitlezen unsaved jumps of GPS of maken van json", e);

            //most basic return data
            callback.invoke("{\"recording\":false, \"jumps\": [], \"gps\": []}");
        }
    }

    public int getRandomNumber(int min, int max) {
        // The cast truncates toward zero, so for min < max the result lies in [min, max - 1].
        // Example: min 12, max 24 and a random 0.5 give (int)(6 + 12) = 18.
        return (int) ((Math.random() * (max - min)) + min);
    }

    /**
     * Answers success false when GPS is off or location permission is missing. Otherwise it
     * returns lastLoc if that fix is under 15 minutes old (15 × 60 × 1000 = 900000 ms), or asks
     * the fused client for a high-accuracy fix whose listeners reply later. An exception while
     * setting up also gets a success false reply.
     */
    @ReactMethod
    public void retrieveLocation(Callback callback) {
        try {
            if (!gpsEnabled() || !hasGpsPerm(getReactApplicationContext())) {
                Logger.getLogger("HeightAlgo").log(Level.INFO, "request new location refresher GPS DISABLED OR PERM PROBLEM ");
                //not enabled, or no perm
                callback.invoke("{\"success\":false}");

            } else {
                Logger.getLogger("HeightAlgo").log(Level.INFO, "request new location refresher ");
                // Location.getTime is wall-clock UTC milliseconds, the same scale as
                // currentTimeMillis, so the difference is the age of the fix.
                if (lastLoc != null && System.currentTimeMillis() - lastLoc.getTime() < 15 * 60 * 1000) {
                    Logger.getLogger("HeightAlgo").log(Level.INFO, "using cached location ");
                    //use last location if possible
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.putBoolean("success", true);
                    jsonObject.put("latitude", lastLoc.getLatitude());
                    jsonObject.put("longitude", lastLoc.getLongitude());

                    //return location to RN..
                    callback.invoke(jsonObject.toString());
                } else {
                    Logger.getLogger("HeightAlgo").log(Level.INFO, "requesting new location ");
                    // The null is the optional cancellation token. Both listeners are scoped to
                    // the current activity, so Play services removes them when that activity
                    // stops.
                    fusedLocationClient.getCurrentLocation(LocationRequest.PRIORITY_HIGH_ACCURACY, null)
                            .addOnSuccessListener(getCurrentActivity(), location -> onLocationRetrieved(callback, location))
                            .addOnFailureListener(getCurrentActivity(), e -> onLocationFailure(callback, e));

                }
            }
        } catch (Exception e) {
            callback.invoke("{\"success\":false}");
            Logger.getLogger("HeightAlgo").log(Level.SEVERE, "Exception: " + e.getMessage());
        }
    }

    /**
     * Sends the unsaved jumps file and the GPS file to SessionUploader, passing null for a file
     * that does not exist. The callback gets the integer result of the upload, or 1 when an
     * exception occurs before uploadSession returns.
     */
    @ReactMethod
    public void uploadSession(String accessToken, int nr, String id, Callback callback) {
        SessionUploader.accessToken = accessToken;
        setRootPath();


        String path = OrientationFusion.rootPath;
        // The "/prisavan" suffix is added only when directStorage is off.
        if (!OrientationFusion.directStorage) {
            path += "/prisavan";
        }

        // The jumps path follows directStorage, while the GPS path comes from JumpFileIo.
        String filePath = path + "/unsaved_jumps";
        String filePathGps = JumpFileIo.getUnsavedGpsPath();

        int res = 1;
        try {

            File file = new File(filePath);
            File fileGps = new File(filePathGps);
            FileInputStream jumpsStream = file.exists() ? new FileInputStream(file) : null;
            FileInputStream gpsStream = fileGps.exists() ? new FileInputStream(fileGps) : null;

            res = SessionUploader.uploadSession(endpoint, id, jumpsStream, gpsStream);

        } catch (Exception e) {
            SessionUploader.logException("IO ex", e);
        }
        callback.invoke(res);


    }

    /**
     * Shared starter for the recording modes: it packs every setting into the service Intent as
     * extras and hands it to startServiceCaller. boardMounted counts as true only for the exact
     * string "1". isadmin comes from the preferences saved by setIOSAccesstoken and defaults to
     * false. A current activity is needed for both the Intent and the preferences.
     */
    private void startSub(String jsonString, String boardMounted, Callback callback, OrientationFusion.Mode mode, OrientationFusion.Placement placement, String accessToken, boolean beginnerMode, int kitespotId, int kiteId, int vibrationInterval, int coachingEnabled, boolean writeFiles, double freestyleMinHeight, boolean isCompMode) {
        setRootPath();

        Intent myService = new Intent(getCurrentActivity(), EventListenerService.class);
        myService.putExtra("boardMounted", boardMounted.equals("1"));
        myService.putExtra("calibration", jsonString);
        myService.putExtra("mode", mode.toString());
        myService.putExtra("patternAlgo", placement.toString());
        myService.putExtra("accesstoken", accessToken);
        myService.putExtra("alarm", false);
        myService.putExtra("compmode", isCompMode);
        myService.putExtra("beginnerMode", beginnerMode);
        myService.putExtra("vibrationInterval", vibrationInterval);
        myService.putExtra("coachingEnabled", coachingEnabled);
        myService.putExtra("kitespot", kitespotId);
        myService.putExtra("selectedKite", kiteId);
        myService.putExtra("writefiles", writeFiles);
        myService.putExtra("minHeight", freestyleMinHeight);

        SharedPreferences sharedPref = getCurrentActivity().getPreferences(Context.MODE_PRIVATE);
        boolean isAdmin = sharedPref.getBoolean("isadmin", false);
        myService.putExtra("isadmin", isAdmin);

        startServiceCaller(callback, myService);
    }

    /**
     * Start the bound service if it is not running yet, and report the result to the callback.
     *
     * @param callback  receives the success result
     * @param myService intent used to start the service
     */
    private void startServiceCaller(Callback callback, Intent myService) {
        // No start happens when the bound service already runs, yet the reply still reports
        // success, because the reply depends only on whether mService is set.
        if (mService != null && !mService.running) {
            // Android 8 restricts startService for apps in the background, so those versions take
            // the ServiceStarter path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ServiceStarter.startForeground(getCurrentActivity(), myService);
            } else {
                getCurrentActivity().startService(myService);
            }
            Logger.getLogger("HeightAlgo").log(Level.INFO, "started foreground service");
        }
        // If bindService was never called or its connection has not arrived yet, nothing is
        // started and the reply is success false.
        if (mService == null) {
            SessionUploader.logException("Error starting, mService == null", null);
            Logger.getLogger("HeightAlgo").log(Level.SEVERE, "Error starting, mService == null ");
            callback.invoke("{\"success\":false}");
        } else {
            callback.invoke("{\"success\":true}");
        }
    }


    /**
     * Normal recording. modeInt 4 selects the Chest placement and any other value the Board,
     * matching the code 4 that serviceBound reports. The compMode parameter shadows the static
     * field and only reaches the Intent.
     */
    @ReactMethod
    public void start(String jsonString, String boardMounted, String accessToken, int modeInt, boolean beginnerMode, int kitespotId, int selectedKite, int vibrationInterval, int coachingEnabled, boolean writeFiles, double freestyleMinHeight, boolean compMode, Callback callback) {

        startSub(jsonString, boardMounted, callback, OrientationFusion.Mode.Normal, modeInt == 4 ? OrientationFusion.Placement.Chest : OrientationFusion.Placement.Board, accessToken, beginnerMode, kitespotId, selectedKite, vibrationInterval, coachingEnabled, writeFiles, freestyleMinHeight, compMode);
    }

    /**
     * Recovery mode with a Chest placement and fixed defaults: no kite spot or kite, vibration
     * interval -1, no coaching, no file writing, minimum height 1.5. lastId is kept so
     * serviceBound can report it as liveid.
     */
    @ReactMethod
    public void startRecovery(String jsonString, String accessToken, int lastId, Callback callback) {
        lastLiveRecoveryId = lastId;
        startSub(jsonString, "1", callback, OrientationFusion.Mode.Recovery, OrientationFusion.Placement.Chest, accessToken, false, 0, 0, -1, 0, false, 1.5, false);

    }

    /**
     * Builds its Intent directly rather than through startSub. The calibration is empty, the
     * placement is whatever OrientationFusion.placement currently holds, and extras such as
     * compmode, isadmin or minHeight are not set.
     */
    @ReactMethod
    public void startReadFile(String jsonString, String boardMounted, String accessToken, Callback callback) {
        setRootPath();
        Intent myService = new Intent(getCurrentActivity(), EventListenerService.class);
        myService.putExtra("boardMounted", boardMounted.equals("1"));
        myService.putExtra("calibration", "");
        myService.putExtra("mode", "ReadFile");
        myService.putExtra("patternAlgo", OrientationFusion.placement.toString());
        myService.putExtra("accesstoken", accessToken);
        myService.putExtra("vibrationInterval", -1);

        startServiceCaller(callback, myService);
    }

    @ReactMethod
    public void startWriteFile(String jsonString, String boardMounted, String accessToken, Callback callback) {
        // WriteFile mode on the Board with file writing on; all other settings are the same
        // defaults as startRecovery.
        startSub(jsonString, boardMounted, callback, OrientationFusion.Mode.WriteFile, OrientationFusion.Placement.Board, accessToken, false, 0, 0, -1, 0, true, 1.5, false);
    }

    /**
     * Like startReadFile, but it passes the cleaned calibration string plus replay, watchImage and
     * beginnerMode flags, and it sets the static testMode. The cleanup drops quotes around the
     * outer braces and then removes every backslash, including any inside values.
     */
    @ReactMethod
    public void startReplaySession(String jsonString, String boardMounted, String accessToken, boolean beginnerMode, boolean watch, Callback callback) {
        setRootPath();
        testMode = true;

        //remove escape slashes "{\"test\":\"test\"} to {"test":"test"}
        jsonString = jsonString.replace("\"{", "{").replace("}\"", "}").replace("\\", "");

        Intent myService = new Intent(getCurrentActivity(), EventListenerService.class);
        myService.putExtra("boardMounted", boardMounted.equals("1"));
        myService.putExtra("calibration", jsonString);
        myService.putExtra("mode", "ReadFile");
        myService.putExtra("patternAlgo", OrientationFusion.placement.toString());
        myService.putExtra("accesstoken", accessToken);
        myService.putExtra("vibrationInterval", -1);
        myService.putExtra("replay", true);
        myService.putExtra("watchImage", watch);
        myService.putExtra("beginnerMode", beginnerMode);


        startServiceCaller(callback, myService);
    }


    /**
     * Shuts the service down step by step: sensor listeners, GPS updates, wake lock, timer and
     * heartbeat are each released, per-session counters are reset and the log writer closed.
     * Afterwards it binds again with a null callback, so a new service instance is connected for
     * the next start without any bind reply. The reply is success false only when closing the logs
     * throws; with no service bound it still binds again and reports success.
     */
    @ReactMethod
    public void stop(Callback callback) {
        Logger.getLogger("HeightAlgo").info(" stop (airtime) ");
        boolean resultStopping = true;
        if (mService != null) {//if null, already "off"

            // onServiceDisconnected is not called for an unbind, so mService is cleared by hand
            // further down.
            reactContext.getApplicationContext().unbindService(mConnection);

            EventListenerService service = mService;
            AlarmBroadCastReceiver.stopped = true;
            CalibrationThread timerThread = service.backgroundTask;
            if (timerThread != null) {
                timerThread.stopped = true;
            }
            PowerManager.WakeLock wakeLock = service.wakeLock;
            if (wakeLock != null) {
                wakeLock.release();
            }
            SensorManager sensorManager = service.sensorManager;
            if (sensorManager != null) {
                sensorManager.unregisterListener(service);
            }
            // serviceBound and startServiceCaller test this flag to tell a recording service from
            // an idle one.
            service.running = false;
            LocationManager locationManager = EventListenerService.locationManager;
            if (locationManager != null) {
                GpsListener locationListener = service.gpsListener;
                if (locationListener != null) {
                    locationManager.removeUpdates(locationListener);
                }
            }

            OrientationFusion orientationFusion = service.recorder;
            // A service that was bound but never started has no recorder or session log.
            if (orientationFusion != null && orientationFusion.jumpCalculator != null) {
            HeightCalculator sessionLog = orientationFusion.jumpCalculator;
            // Resets the shared session counters so the next recording starts with zero written
            // lines, no last jump time and no buffered frames.
            sessionLog.linesWritten = 0;
            JumpCalculator.lastJumpMillis = 0L;
            sessionLog.frames.clear();
            }
            // Closing flushes each handler of the shared HeightCalculator logger and the session
            // writer; an IOException here is the only thing that turns the reply into success
            // false.
            try {
                //close the session log handlers and writer
                for (Handler handler : HeightCalculator.logger.getHandlers()) {
                    handler.close();
                }
                BufferedWriter writer = HeightCalculator.logWriter;
                if (writer != null) {
                    writer.close();
                }
            } catch (IOException e) {
                SessionUploader.logException("Error while closing log writer", e);
                resultStopping = false;
            }
            // orientationFusion may be null, as the check above allows, so the heartbeat lookup
            // guards it.
            HeartbeatThread heartbeat = orientationFusion == null ? null : orientationFusion.heartbeat;
            if (heartbeat != null) {
                heartbeat.stopRequested = true;
            }
            // stopForeground(true) also removes the service's notification before stopSelf ends
            // the service.
            service.stopForeground(true);
            service.stopSelf();

            mService = null;


        }
        if (resultStopping == false) {
            SessionUploader.logException("Stopping service failed", null);
            callback.invoke("{\"success\":false}");
        } else {
            //also bind again
            bindService(null);

            callback.invoke("{\"success\":true}");
        }

    }



    /**
     * Reads the whole response body as UTF-8 in 1024-char chunks. read returns -1 at the end of
     * the stream, which ends the loop. For an HTTP error status, getInputStream throws an
     * IOException, which reaches the caller.
     */
    static String getStringFromHTTP(HttpURLConnection con) throws IOException {
        final char[] buffer = new char[1024];
        StringBuilder out = new StringBuilder();
        Reader in = new InputStreamReader(con.getInputStream(), StandardCharsets.UTF_8);

        int read;
        while ((read = in.read(buffer, 0, buffer.length)) > 0) {
            out.append(buffer, 0, read);
        }

        return out.toString();
    }

    /**
     * Deletes the unsaved jumps and GPS files when asked and always deletes the metadata file,
     * then removes old dated session folders. The reply is success true unless a requested
     * deletion returns false; the metadata result and cleanup errors do not affect it.
     */
    @ReactMethod
    public void clearSession(boolean removeGps, boolean removeUnsaved, Callback callback) {
        setRootPath();

        boolean unsavedDeleted, gpsDeleted;

        if (removeUnsaved) {
            unsavedDeleted = JumpFileIo.deletePrisavanFile("unsaved_jumps");
        } else {
            unsavedDeleted = true;
        }
        if (removeGps) {
            gpsDeleted = JumpFileIo.deletePrisavanFile("unsaved_gps");
        } else {
            gpsDeleted = true;
        }
        JumpFileIo.deletePrisavanFile("metadata");
        try {
            // A "keepfiles" marker in the prisavan folder disables the cleanup of old session
            // folders.
            if (!new File(OrientationFusion.storagePath + "/keepfiles").exists()) {
                DateFormat dateFormatter = new SimpleDateFormat("yyyyMMdd");
                Calendar c = Calendar.getInstance();
                c.setTime(new Date());
                c.add(Calendar.DATE, -21);
                // yyyyMMdd read as an integer sorts like the date itself, so folder names below
                // this value are more than 21 days old.
                int threeWeeksAgo = Integer.parseInt(dateFormatter.format(c.getTime()));


                // listFiles returns null when the folder is missing, which throws in the loop and
                // lands in the catch below.
                File[] seshDirs = new File(OrientationFusion.storagePath + "/").listFiles();
                for (File f : seshDirs) {
                    // Only names of exactly eight digits count as session folders.
                    if (f.isDirectory() && f.getName().matches("^[0-9]{8}$") && Integer.parseInt(f.getName()) < threeWeeksAgo) {
                        //delete folder of session, stops at the first subfolder.
                        boolean onlyFiles = true;
                        for (File g : new File(OrientationFusion.storagePath + "/" + Integer.parseInt(f.getName())).listFiles()) {
                            if (g.isDirectory()) {
                                onlyFiles = false;
                                break;
                            }
                            g.delete();
                        }
                        // Files deleted before a subfolder was met stay deleted. The folder itself
                        // is removed only when no subfolder appeared, since File.delete fails on a
                        // non-empty directory.
                        if (onlyFiles) {
                            f.delete();
                        }
                    }
                }
            }

        } catch (Exception ex) {
            SessionUploader.logException("Error while cleaning up folder.. ", ex);
        }

        callback.invoke("{\"success\":" + (unsavedDeleted && gpsDeleted) + "}");
    }

    /**
     * success is a level: 0 without fine location, 1 with fine but not background location, 2 with
     * both. Below Android 10, background location counts as granted, so fine location alone gives
     * 2. gpsenabled is included in every reply.
     */
    @ReactMethod
    public void checkGPSPermSet(Callback callback) {

        int backgroundPermission = PERMISSION_GRANTED;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            backgroundPermission = ContextCompat.checkSelfPermission(getReactApplicationContext(), Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        }


        int finePermission = ContextCompat.checkSelfPermission(getReactApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION);

        boolean isGPSon = gpsEnabled();

        if (finePermission == PERMISSION_GRANTED) {
            if (backgroundPermission == PERMISSION_GRANTED) {

                callback.invoke("{\"success\":2,\"gpsenabled\":" + isGPSon + "}");
            } else {
                //background location not granted, fine location granted.
                callback.invoke("{\"success\":1,\"gpsenabled\":" + isGPSon + "}");
            }

        } else {
            //no fine location permission.
            callback.invoke("{\"success\":0,\"gpsenabled\":" + isGPSon + "}");
        }
    }

    /**
     * Returns false when reactContext is null or the provider check throws.
     */
    public static boolean gpsEnabled() {
        boolean isGPSon = false;
        try {
            LocationManager lm = (LocationManager) reactContext.getSystemService(Context.LOCATION_SERVICE);
            isGPSon = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ignored) {
        }
        return isGPSon;
    }

    /**
     * Failure listener for retrieveLocation's request; it is static because it uses no module
     * state.
     */
    public static void onLocationFailure(Callback callback, Exception e) {
        callback.invoke("{\"success\":false}");
        Logger.getLogger("HeightAlgo").log(Level.SEVERE, "Location request failed: " + e.getMessage());
    }


    /**
     * Opens the system prompt only when the app is not yet exempt; askForWhiteList checks again
     * before launching it.
     */
    @ReactMethod
    public void batteryWhiteList() {
        PowerManager pm = (PowerManager) getCurrentActivity().getSystemService(Context.POWER_SERVICE);
        boolean isIgnoringBatteryOptimizations = pm.isIgnoringBatteryOptimizations(getCurrentActivity().getPackageName());
        if (!isIgnoringBatteryOptimizations) {
            askForWhiteList();
        }
    }

    @ReactMethod
    public void checkBatteryWhiteList(Callback callback) {

        // Replies true when the app is already exempt from battery optimizations and false
        // otherwise, without prompting.
        PowerManager pm = (PowerManager) getCurrentActivity().getSystemService(Context.POWER_SERVICE);
        boolean isIgnoringBatteryOptimizations = pm.isIgnoringBatteryOptimizations(getCurrentActivity().getPackageName());
        if (!isIgnoringBatteryOptimizations) {
            callback.invoke("{\"success\":false}");
        } else {
            callback.invoke("{\"success\":true}");
        }
    }

    /**
     * True when either background or fine location is granted. Below Android 10, background counts
     * as granted, so the result there is true regardless of fine location.
     */
    public static boolean hasGpsPerm(Context reactContext) {
        int backgroundPermission = PERMISSION_GRANTED;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            backgroundPermission = ContextCompat.checkSelfPermission(reactContext, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        }


        int finePermission = ContextCompat.checkSelfPermission(reactContext, Manifest.permission.ACCESS_FINE_LOCATION);
        return (backgroundPermission == PERMISSION_GRANTED || finePermission == PERMISSION_GRANTED);
    }


    /**
     * Request code passed to requestPermissions for the single fine-location request.
     */
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;

    /**
     * The intent opens the system dialog asking to exempt the package named in the "package:" URI
     * from battery optimizations.
     */
    public void askForWhiteList() {
        Context context = getCurrentActivity().getApplicationContext();
        String packageName = context.getPackageName();
        PowerManager pm = (PowerManager) getCurrentActivity().getSystemService(Context.POWER_SERVICE);
        boolean isIgnoringBatteryOptimizations = pm.isIgnoringBatteryOptimizations(packageName);
        if (!isIgnoringBatteryOptimizations) {
            Intent intent = new Intent();
            intent.setAction(ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + packageName));
            getCurrentActivity().startActivity(intent);
        }
    }

    /**
     * On Android 10 and later, it requests fine and coarse location together with request code 1
     * when either is missing. Below that, it requests fine location with code 99 when the
     * background-location check is not granted. The user's answer goes to the activity's
     * onRequestPermissionsResult, not to this module.
     */
    @ReactMethod
    public void askPermission(Callback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            int coarsePermission = ContextCompat.checkSelfPermission(getReactApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
            int finePermission = ContextCompat.checkSelfPermission(getReactApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION);
            if ((coarsePermission != PERMISSION_GRANTED || finePermission != PERMISSION_GRANTED)) {
                ActivityCompat.requestPermissions(getCurrentActivity(), new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                }, 1);
            }
        } else if (ContextCompat.checkSelfPermission(getReactApplicationContext(), Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getCurrentActivity(),
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    MY_PERMISSIONS_REQUEST_LOCATION);
        }
    }

    /**
     * Asks for the same permissions under the same conditions as askPermission.
     */
    @ReactMethod
    public void alarmPerm(Callback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            int coarsePermission = ContextCompat.checkSelfPermission(getReactApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
            int finePermission = ContextCompat.checkSelfPermission(getReactApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION);
            if ((coarsePermission != PERMISSION_GRANTED || finePermission != PERMISSION_GRANTED)) {
                ActivityCompat.requestPermissions(getCurrentActivity(), new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                }, 1);
            }
        } else if (ContextCompat.checkSelfPermission(getReactApplicationContext(), Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getCurrentActivity(),
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    MY_PERMISSIONS_REQUEST_LOCATION);
        }
    }

    /**
     * Requires an accelerometer plus either a calibrated or an uncalibrated gyroscope. On success,
     * range is the first accelerometer's maximum range in m/s²; on failure, the gyro and accel
     * flags tell which sensor is missing.
     */
    @ReactMethod
    public void hasSensors(Callback callback) {

        SensorManager sensorManager = (SensorManager) getCurrentActivity().getSystemService(Context.SENSOR_SERVICE);

        List<Sensor> uncalibratedGyroSensorList = sensorManager.getSensorList(Sensor.TYPE_GYROSCOPE_UNCALIBRATED);
        List<Sensor> gyroSensorList = sensorManager.getSensorList(Sensor.TYPE_GYROSCOPE);
        List<Sensor> accelSensorList = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);

        if (accelSensorList.size() >= 1 && (gyroSensorList.size() >= 1 || uncalibratedGyroSensorList.size() >= 1)) {

            callback.invoke("{\"success\":true, \"range\":" + accelSensorList.get(0).getMaximumRange() + "}");
        } else {
            callback.invoke("{\"success\":false," +
                    "\"gyro\":" + (gyroSensorList.size() >= 1 || uncalibratedGyroSensorList.size() >= 1) + "," +
                    "\"accel\":" + (accelSensorList.size() >= 1) + "" +
                    "}");
        }
    }

    /**
     * JavaScript reaches this module under this name through NativeModules.
     */
    @Override
    public String getName() {
        return "HeightAlgoModule";
    }

    /**
     * Static so the service can push events to JavaScript. Both branches emit through the device
     * event emitter; a missing activity only adds a log entry first, and errors from emitting are
     * logged rather than thrown.
     */
    public static void sendEvent(String event, WritableMap params) {
        if (reactContext == null) {
            SessionUploader.logException("Bound context null", null);
            return;
        }
        if (reactContext != null && reactContext.getCurrentActivity() != null) {
            try {
                reactContext
                        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit(event, params);
            } catch (Exception ex) {
                SessionUploader.logException("Error while sending event to React", ex);
            }
        } else {
            SessionUploader.logException("Current activity == null try bound context", null);
            try {
                reactContext
                        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit(event, params);
            } catch (Exception ex) {
                SessionUploader.logException("Error while sending event to React", ex);
            }

        }
    }

    /**
     * Runs when the React instance is torn down. It unbinds the connection made through the
     * application context, which would otherwise outlive this module.
     */
    @Override
    public void onCatalystInstanceDestroy() {
        if (mService != null) {
            reactContext.getApplicationContext().unbindService(mConnection);
        }
    }


}
