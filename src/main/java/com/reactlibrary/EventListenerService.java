/*
 * Runs a foreground recording session. onStartCommand reads settings from the Intent, prepares the
 * storage folders, error log and metadata, restores the jump count and best height, then starts
 * GPS, motion sensors and the alarm chain as the mode requires. Each sensor event becomes a
 * SensorReading passed to the shared OrientationFusion recorder. A memory log runs once a minute,
 * and a two-minute watchdog re-registers the sensors when too few events arrive. scheduleAlarm and
 * AlarmBroadCastReceiver re-arm each other every 30 seconds until stopped is set. onDestroy
 * releases the wake lock, the listeners and the background workers.
 */
package com.reactlibrary;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;

import app.jump.HeartbeatThread;
import app.jump.HeightCalculator;
import app.jump.JsonArr;
import app.jump.JsonObject;
import app.jump.JumpCalculator;
import app.jump.JumpFileIo;
import app.jump.OrientationFusion;
import app.jump.SensorReading;
import app.jump.SessionUploader;
import app.jump.SpeedTracker;
import app.util.AppUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.logging.FileHandler;
import java.util.logging.SimpleFormatter;

public class EventListenerService extends Service implements SensorEventListener {
	/**
	 * Partial wake lock taken in onStartCommand, so the CPU keeps running with the screen off;
	 * onDestroy releases it if it is still held.
	 */
	public PowerManager.WakeLock wakeLock;

	/**
	 * Set to true once onStartCommand has read the session settings.
	 */
	public boolean running = false;
	public SensorManager sensorManager;
	/**
	 * Static, so it is not tied to one service instance; onDestroy removes gpsListener from it
	 * only when both are set.
	 */
	public static LocationManager locationManager;

	// sensor event counters
	public long gyrocounter = 0l;
	/**
	 * Counts accelerometer events since the last watchdog check; the watchdog resets it, and
	 * gyrocounter, to 0 every two minutes.
	 */
	public long acccounter  = 0l;
	/**
	 * Time in ms of the last watchdog check, first set when the motion sensors are registered.
	 */
	public long lastSensorCheck = 0l;

	/**
	 * A value of 0 means no check has run yet, so the first sensor event logs memory at once.
	 */
	public long lastMemoryCheck = 0l;

	/**
	 * Chosen in onStartCommand: the uncalibrated type is preferred, and the watchdog reuses it
	 * when it re-registers.
	 */
	public int accelSensorType;
	public int gyroSensorType;

	// parameters loaded on start of session from Intent
	public OrientationFusion.Mode mode = null;
	/**
	 * Overwritten on every start from the "vibrationInterval" extra, which defaults to -1 when
	 * absent.
	 */
	public static long vibrationInterval = 1l;

	/**
	 * Parsed from the "patternAlgo" extra; its name is also written to the metadata as
	 * recordingtype.
	 */
	public OrientationFusion.Placement patternAlgo = null;
	/**
	 * A new instance is built on every onStartCommand, and each sensor event is handed to it.
	 */
	public OrientationFusion recorder;
	public BackgroundTask backgroundTask = null;

	//sensors
	public GpsListener gpsListener = null;

	/**
	 * The same binder is returned to every client, so each one reaches this service instance
	 * through getService.
	 */
	public final LocalBinder binder = new LocalBinder();

	/**
	 * A class for clients binding to this service.
	 */
	public final class LocalBinder extends Binder {
		public EventListenerService getService() {
			return EventListenerService.this;
		}
	}

	@Override
	public final void onCreate () {
		super.onCreate();
	}

	@Override
	public final void onDestroy() {
		// A service that stops itself (a removed task) lets go of what its session holds, as stop does.
		AlarmBroadCastReceiver.stopped = true;
		// A heartbeat exists only for a compMode session, so both checks are needed.
		if (recorder != null && recorder.heartbeat != null) {
			recorder.heartbeat.stopRequested = true;
		}
		if (backgroundTask != null) {
			backgroundTask.stopped = true;
		}
		// Releasing a wake lock that is not held throws, so the lock is first checked.
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
		// gpsListener is only created in Normal and Recovery modes.
		if (locationManager != null && gpsListener != null) {
			locationManager.removeUpdates(gpsListener);
		}
		super.onDestroy();
	}

	/**
	 * Registers this service as the receiver's target, so the alarm can call back here and re-arm.
	 * On Android 12 and later, if exact alarms are not allowed, it returns without scheduling, and
	 * the chain ends.
	 */
	public final void scheduleAlarm() {
		AlarmBroadCastReceiver.eventService = this;
		AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);

		Intent alarmIntent = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			  boolean canSchedule = alarmManager.canScheduleExactAlarms();
			  if (canSchedule == false) {
				  return;
			  }
			  alarmIntent = new Intent(this, AlarmBroadCastReceiver.class);
		} else {
			alarmIntent = new Intent(this, AlarmBroadCastReceiver.class);
		}

		// Request code 1 with FLAG_UPDATE_CURRENT gives the same PendingIntent on every call, so a
		// new alarm replaces any pending one instead of adding another.
		PendingIntent pi = PendingIntent.getBroadcast(this, 1, alarmIntent,  PendingIntent.FLAG_UPDATE_CURRENT |
		          PendingIntent.FLAG_IMMUTABLE);

		long now = System.currentTimeMillis();
		// 30 * 1000 = 30000 ms, so the alarm fires 30 seconds later, waking the device even in
		// idle mode.
		long at = now + 30 * 1000;
		alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,  at, pi);
	}

	/**
	 * The service is starting, due to a call to startService()
	 */
	@Override
	public final int onStartCommand(Intent intent, int flags, int startId) {
		// These paths are static fields shared with the other session code; storagePath is
		// rootPath followed by "/prisavan".
		OrientationFusion.rootPath = this.getExternalFilesDir(null).getAbsolutePath();
		OrientationFusion.storagePath = AppUtils.concat2(OrientationFusion.rootPath, "/prisavan");
		recorder = new OrientationFusion();
		recorder.reset();

		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometerSensor  = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);

		// valueOf needs the exact name of an enum constant; a missing or unknown extra throws, and
		// the start fails before any sensor is registered.
		mode = OrientationFusion.Mode.valueOf(intent.getStringExtra("mode"));
		patternAlgo= OrientationFusion.Placement.valueOf(intent.getStringExtra("patternAlgo"));

		running = true;
		// Inverts the extra: writefiles true gives useRaw false, and a missing extra gives useRaw
		// true.
		OrientationFusion.useRaw = !intent.getBooleanExtra("writefiles", false);
		JumpCalculator.minHeightRatio  = intent.getDoubleExtra("minHeight", 1.5);

		String baseDir = OrientationFusion.rootPath;
		String calibration = intent.getStringExtra("calibration");
		String accessToken = intent.getStringExtra("accesstoken");
		boolean isAdmin = intent.getBooleanExtra("isadmin", false);
		int kiteSpot = intent.getIntExtra("kitespot", 0);
		int selectedKite = intent.getIntExtra("selectedKite", 0);
		boolean compMode = intent.getBooleanExtra("compmode", false);

		JsonArr jumps = null;
		JsonArr gpsPoints;
		// If reading the jumps succeeds but reading the GPS file throws, jumps keeps what was read
		// and gpsPoints becomes null.
		try {
			jumps = JumpFileIo.readUnsavedJumps(true);
			gpsPoints = JumpFileIo.readGpsFile(JumpFileIo.getUnsavedGpsPath(), true);
		} catch (Exception e) {
			SessionUploader.logException("Error while checking files. Probably corrupted Jump or GPS File. Error: " + e.getMessage(), e);
			gpsPoints = null;
		}

		// whether the stored files are from today
		boolean sameDay;
		// With no stored data this counts as the same day and a fresh session starts. Otherwise
		// the date of the first GPS point, or else of the first jump, must equal today.
		if (jumps != null && jumps.length() != 0 || gpsPoints != null && gpsPoints.length() != 0) {
			Long gpsStart;
			if (gpsPoints != null && gpsPoints.length() > 0) {
				gpsStart = ((JsonObject) gpsPoints.get(0)).getTime();
			} else {
				gpsStart = null;
			}
			Long jumpStart;
			if (jumps != null && jumps.length() > 0) {
				jumpStart = ((JsonObject) jumps.get(0)).getTime();
			} else {
				jumpStart = null;
			}
			// Compares calendar days in the device's time zone. For example, a first point at
			// 23:50 on the previous day formats to a different string from today, so sameDay is
			// false.
			DateFormat dayFormat = new SimpleDateFormat("ddMMyyyy");
			if (gpsStart != null) {
				Date date = new Date(gpsStart.longValue());
				Date today = new Date();
				sameDay = dayFormat.format(date).equals(dayFormat.format(today));
			} else if (jumpStart != null) {
				Date date = new Date(jumpStart.longValue());
				Date today = new Date();
				sameDay = dayFormat.format(date).equals(dayFormat.format(today));
			} else {
				sameDay = false;
			}
		} else {
			sameDay = true;
		}

		// Files from an earlier day are kept and continued as well: without the setup below nothing
		// would record.
		if (!sameDay) {
			SessionUploader.logInfo("Stored jump or GPS files are from an earlier day");
		}
		{
			// The session start time is taken now, before the folders and files below are
			// prepared.
			recorder.startTime = System.currentTimeMillis();
			recorder.debug = isAdmin;
			recorder.mode = mode;
			recorder.logging = compMode;
			OrientationFusion.placement = patternAlgo;
			OrientationFusion.directStorage = false;
			OrientationFusion.sessionKey = accessToken;
			OrientationFusion.endpoint = HeightAlgoModule.endpoint;
			OrientationFusion.rootPath = baseDir;
			recorder.reset();
			String storageDir = OrientationFusion.rootPath;
			if (storageDir != null) {
				boolean directStorage = OrientationFusion.directStorage;
				// directStorage was set to false just above, so this always appends "/prisavan".
				OrientationFusion.storagePath = storageDir.concat(directStorage ? "" : "/prisavan");
				File sessionDir = new File(OrientationFusion.storagePath);
				if (!sessionDir.exists()) {
					// mkdir creates only one level, so the session folder has to exist before the
					// day folder inside it is made.
					sessionDir.mkdir();
				}
				DateFormat dirFormat = new SimpleDateFormat("yyyyMMdd");
				// The day folder is storagePath plus "/" and the date as yyyyMMdd digits, so each
				// calendar day gets its own folder.
				OrientationFusion.dayPath = AppUtils.concat2(OrientationFusion.storagePath, !OrientationFusion.directStorage ? AppUtils.concat2("/", dirFormat.format(new Date())) : "");
				File dayDir = new File(OrientationFusion.dayPath);
				if (!dayDir.exists()) {
					dayDir.mkdir();
				}
				try {
					// Log lines hold the date, time, level, message and any thrown exception, in
					// that order; the format property is set before the SimpleFormatter is
					// created.
					OrientationFusion.logFileHandler = new FileHandler(OrientationFusion.dayPath + "/error_log");
					System.setProperty("java.util.logging.SimpleFormatter.format", "%1$tF %1$tT %4$s %5$s%6$s%n");
					SimpleFormatter formatter = new SimpleFormatter();
					OrientationFusion.logFileHandler.setFormatter(formatter);
				} catch (Exception e) {
					SessionUploader.logException("Error while reading location file to determin start number", e);
				}
				try {
					// jumpCount takes the "nr" of the last jump in file order, and maxHeight the
					// largest height. For example, nrs 1,2,3 with heights 2.0,3.5,1.0 give 3 and
					// 3.5; an empty file gives 0 and 0.0. If reading throws, both counters keep
					// their earlier values.
					JsonArr savedJumps = JumpFileIo.readUnsavedJumps(false);
					int lastNr = 0;
					double maxHeight = 0.0;
					for (int i = 0; i < savedJumps.length(); i++) {
						JsonObject jump = (JsonObject) savedJumps.get(i);
						if (jump.getDouble("height") > maxHeight) {
							maxHeight = jump.getDouble("height");
						}
						lastNr = jump.getInt("nr");
					}
					JumpCalculator.jumpCount = lastNr;
					JumpCalculator.maxHeight = maxHeight;
				} catch (Exception e) {
					SessionUploader.logException("Error while reading location file to determin start number", e);
				}
				JsonArr todayJumps = null;
				JsonArr todayGps;
				try {
					todayJumps = JumpFileIo.readUnsavedJumps(true);
					todayGps = JumpFileIo.readGpsFile(JumpFileIo.getUnsavedGpsPath(), true);
				} catch (Exception e) {
					SessionUploader.logException("Error while checking files", e);
					todayGps = null;
				}
				// Long.MAX_VALUE stands in for a missing list, so Math.min picks the one that is
				// present. For example, a first GPS time of 1000 and no jumps give min(1000,
				// MAX_VALUE) = 1000; with both lists empty, the current time is used instead.
				Long firstGps = todayGps != null && todayGps.length() > 0 ? ((JsonObject) todayGps.get(0)).getTime() : Long.MAX_VALUE;
				Long firstJump = todayJumps != null && todayJumps.length() > 0 ? ((JsonObject) todayJumps.get(0)).getTime() : Long.MAX_VALUE;
				recorder.lastEventTime = (todayGps == null || todayGps.length() <= 0) && (todayJumps == null || todayJumps.length() <= 0) ? System.currentTimeMillis() : Math.min(firstGps.longValue(), firstJump.longValue());
				// When readMetadata returns null, a fresh metadata file is written from the Intent
				// values and read back. Any old file is deleted first, so the append-mode writer
				// leaves a single JSON line.
				if ((OrientationFusion.lastJson = JumpFileIo.readMetadata()) == null) {
					try {
						File metadataFile = new File(OrientationFusion.storagePath + "/metadata");
						if (metadataFile.exists()) {
							metadataFile.delete();
							metadataFile = new File(OrientationFusion.storagePath + "/metadata");
						}
						JsonObject metadata = new JsonObject();
						metadata.put("spotid", kiteSpot);
						metadata.put("sessiontype", "Twintip");
						metadata.put("kiteid", selectedKite);
						metadata.put("safetyradius", 0.0);
						metadata.put("recordingtype", patternAlgo.toString());
						BufferedWriter writer = new BufferedWriter(new FileWriter(metadataFile, true));
						writer.write(metadata.toString() + "\n");
						writer.close();
					} catch (Exception e) {
						SessionUploader.logException("Error while writing metadata ", e);
					}
					OrientationFusion.lastJson = JumpFileIo.readMetadata();
				}
			}
			// Built only after the paths, counters and lastEventTime are set; HeightCalculator
			// receives the raw calibration string.
			recorder.speedTracker = new SpeedTracker(recorder);
			recorder.jumpCalculator = new HeightCalculator(calibration, recorder);
			// A heartbeat thread runs only in compMode; onDestroy stops it through stopRequested.
			if (compMode) {
				(recorder.heartbeat = new HeartbeatThread()).start();
			}
			SessionUploader.logInfo("version" + OrientationFusion.VERSION);
		}

		// Cleared before scheduleAlarm below, so the receiver keeps re-arming for this session.
		AlarmBroadCastReceiver.stopped = false;
		vibrationInterval = intent.getIntExtra("vibrationInterval", -1);

		// initialize the wakelock for the location  listener
		PowerManager mgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Held for the whole session; onDestroy releases it if it is still held.
		this.wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WAVELOG::LongRunningWakeLock");
		wakeLock.acquire();

		NotificationManager notificationManager = null;
		// Android 8 and later needs the channel before the foreground notification can use it;
		// creating it again with the same id does not add a second one.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			int importance = NotificationManager.IMPORTANCE_HIGH;
			NotificationChannel mChannel = new NotificationChannel("Wavelog. service", "Wavelog. recording service", importance);
			notificationManager = getSystemService(NotificationManager.class);
			notificationManager.createNotificationChannel(mChannel);
		}

		this.backgroundTask = new BackgroundTask(getApplicationContext());
		this.backgroundTask.start();
		String title = "Recording session";

		// Coaching is turned on only in Normal mode, and only when the extra is exactly 1.
		if (mode.equals(OrientationFusion.Mode.Normal) && intent.getIntExtra("coachingEnabled",  0) == 1 ) {
			OrientationFusion.coachingEnabled = true;
		} else {
			OrientationFusion.coachingEnabled = false;
		}

		// Per mode: the alarm runs in Normal, WriteFile and Recovery; GPS runs in Normal and
		// Recovery; motion sensors run in Normal, WriteFile and Calibrate. So Recovery has GPS but
		// no motion sensors, and Calibrate has sensors but no alarm or GPS.
		if ((mode.equals(OrientationFusion.Mode.Normal) || mode.equals(OrientationFusion.Mode.WriteFile) || mode.equals(OrientationFusion.Mode.Recovery))) {
			scheduleAlarm();

			if (mode.equals(OrientationFusion.Mode.Normal) || mode.equals(OrientationFusion.Mode.Recovery)) {
				gpsListener = new GpsListener(recorder);
				try {
					locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
					// Asks for GPS fixes at least 10 ms apart with no minimum distance. Without
					// location permission, a SecurityException is logged and the session goes on
					// without GPS.
					locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10, 0,  gpsListener);
				} catch(SecurityException se) {
					SessionUploader.logException("GPS permission issue", se);
				}
			}
		}

		if (mode.equals(OrientationFusion.Mode.Normal) ||  mode.equals(OrientationFusion.Mode.WriteFile) || mode.equals(OrientationFusion.Mode.Calibrate)) {
			// Falls back to the calibrated type only when no uncalibrated sensor exists and at
			// least one calibrated sensor does.
			accelSensorType = Sensor.TYPE_ACCELEROMETER_UNCALIBRATED;
			List<Sensor> sensorList = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER_UNCALIBRATED);
			List<Sensor> backupList = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);

			if (sensorList.size() == 0 && backupList.size() >= 1) {
			    accelSensorType = Sensor.TYPE_ACCELEROMETER;
			}

			gyroSensorType = Sensor.TYPE_GYROSCOPE_UNCALIBRATED;
			sensorList = sensorManager.getSensorList(Sensor.TYPE_GYROSCOPE_UNCALIBRATED);
			backupList = sensorManager.getSensorList(Sensor.TYPE_GYROSCOPE);
			if (sensorList.size() == 0 && backupList.size() >= 1) {
				gyroSensorType = Sensor.TYPE_GYROSCOPE;
			}

			// 10000 is the sampling period in microseconds, which is 10 ms or about 100 Hz.
			sensorManager.registerListener(this, sensorManager.getDefaultSensor(accelSensorType), 10000);
			sensorManager.registerListener(this, sensorManager.getDefaultSensor(gyroSensorType), 10000);
			lastSensorCheck = System.currentTimeMillis();
		}

		Notification notification;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			  SessionUploader.logException("groter of gelijk aan o", null);
			  // On Android 8 and later, the title reads "Calibrating" in Calibrate mode and
			  // "Recording session" otherwise; the older branch always uses title.
			  Notification.Builder notificationBuilder = new Notification.Builder(this, "Wavelog. service")
				   .setContentTitle( mode.equals(OrientationFusion.Mode.Calibrate) ? "Calibrating" : "Recording session")
				   .setContentText( mode.equals(OrientationFusion.Mode.Calibrate) ? "Calibrating" : "Recording session")
				   .setSmallIcon(android.R.drawable.ic_dialog_info);
			  
			  notification = notificationBuilder.build();
		} else {
			SessionUploader.logException("toch niet de else dan maar", null);
			
			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "Wavelog. service");
			notificationBuilder.setContentTitle(title);
			notificationBuilder.setContentText(title);
			notificationBuilder.setPriority(Notification.PRIORITY_DEFAULT);
			notificationBuilder.setOngoing(true);

			notification = notificationBuilder.build();
		}

		// START_REDELIVER_INTENT makes the system restart the service with the last Intent, so the
		// extras read above are there again.
		startForeground( 1,  notification);
		return START_REDELIVER_INTENT;
	}

	@Override
	public final void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
		// Removes the notification and stops the service, which leads to onDestroy.
		stopForeground(true);
		stopSelf();
	}

	Random random = new Random();

	@Override
	public final void onSensorChanged(SensorEvent event) {
		try {
			// Runs at most once every 60000 ms, that is once a minute, and logs free and total
			// memory.
			if (this.lastMemoryCheck == 0l || System.currentTimeMillis() - this.lastMemoryCheck > 60000) {
				lastMemoryCheck = System.currentTimeMillis();
				ActivityManager  actManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);

				ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
				actManager.getMemoryInfo (memoryInfo);

				if (memoryInfo.lowMemory == true) {
					SessionUploader.logInfo( "low memory!! " + System.currentTimeMillis());
				}
				SessionUploader.logInfo( "Still alive " + System.currentTimeMillis() + " " + memoryInfo.availMem + " / " + memoryInfo.totalMem);
			}
			// Type codes: 1 for accelerometer, 2 for gyroscope, 3 for pressure, and 0 for anything
			// else.
			int type = 0;

			if (event.sensor.getType() ==  Sensor.TYPE_ACCELEROMETER || event.sensor.getType() == Sensor.TYPE_ACCELEROMETER_UNCALIBRATED) {
				type = 1;
				acccounter++;
			} else if (event.sensor.getType() ==  Sensor.TYPE_GYROSCOPE_UNCALIBRATED || event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
				type = 2;
				gyrocounter++;
			} else if (event.sensor.getType() ==  Sensor.TYPE_PRESSURE) {
				type = 3;
			}

			// Events with fewer than three values, such as pressure, get 0.0 for the second and
			// third axes.
			SensorReading sample2 = new SensorReading(type, event.timestamp, event.values[0], event.values.length >= 3 ? event.values[1] : 0.0f,  event.values.length >= 3 ? event.values[2] :  0.0f);
			// Runs every 120000 ms. Below 10000 events for either sensor, about 83 per second over
			// two minutes, all listeners are re-registered; the counters are reset either way.
			if ( System.currentTimeMillis() - lastSensorCheck > 120000) {
				String message;
				if (this.sensorManager != null && (acccounter < 10000 || gyrocounter < 10000)) {
					this.sensorManager.unregisterListener(this);
					sensorManager.registerListener(this, sensorManager.getDefaultSensor(accelSensorType), 10000);
					sensorManager.registerListener(this, sensorManager.getDefaultSensor(gyroSensorType), 10000);
					message = "Restarted sensors, because acccounter = " + acccounter + " and gyrocounter = " + gyrocounter;
				} else {
					message = "sensors working in last 2 minutes acccounter = " + acccounter + " and gyrocounter = " + gyrocounter;
				}

				SessionUploader.logInfo(message);
				lastSensorCheck = System.currentTimeMillis();
				acccounter = 0l;
				gyrocounter = 0l;
			}

			// Any exception from a single event is caught and logged, so sensor delivery carries
			// on.
			recorder.handleSensorEvent(sample2);
		} catch (Exception e) {
			SessionUploader.logException("Error while processing sensor on changed", e);
		}
	}

	/**
	 * Called when sensor accuracy changes
	 */
	@Override
	public final void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * A client is binding to the service with bindService()
	 */
	@Override
	public final IBinder onBind (Intent intent) {
		return this.binder;
	}
}
