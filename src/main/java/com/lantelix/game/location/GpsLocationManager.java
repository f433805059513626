package com.lantelix.game.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.lantelix.game.utils.Constants;
import com.lantelix.game.utils.GeoMath;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("MissingPermission")
public class GpsLocationManager implements LocationListener, SensorEventListener {
    public interface OnGpsLocationUpdateListener {
        void onLocationChanged(double latitude, double longitude, float accuracy);
        void onLocationChangedDetailed(double latitude, double longitude, float accuracyMeters, float bearingDeg, float speedMps, boolean isMoving);
        void onMotionStateChanged(boolean isMoving, long stationaryDurationMs);
    }

    private LocationManager locationManager;
    private SensorManager sensorManager;
    private Sensor rotationSensor;
    private Sensor orientationSensor;
    private OnGpsLocationUpdateListener updateListener;

    // Tracking states
    private double currentLatitude = Constants.DEFAULT_LATITUDE; // Fallback coordinates (San Francisco)
    private double currentLongitude = Constants.DEFAULT_LONGITUDE;
    private float currentAccuracy = 10.0f; // estimated meters
    private float currentBearing = 0.0f; // Orientation in degrees (0-360)
    
    private float currentSpeedMps = 0.0f;
    private boolean isCurrentlyMoving = false;
    private boolean isTrackingActive = false;

    private Handler mainHandler = new Handler(Looper.getMainLooper());
    
    // Auto-idle timer (if the device hasn't moved for 60 seconds, notify halt!)
    private long lastMotionTimestampMs = System.currentTimeMillis();
    private static final long STATIONARY_THRESHOLD_MS = 60000; // 1 minute
    private boolean isStationaryNotified = false;
    private final Map<String, double[]> lastFixByProvider = new HashMap<>();
    private Runnable idleCheckRunnable;

    public GpsLocationManager(Context context, OnGpsLocationUpdateListener listener) {
        this.updateListener = listener;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        // Request rotation vector sensor or standard compass sensor for camera orientation
        if (sensorManager != null) {
            // Orientation is looked up only when there is no rotation vector, so at most one
            // sensor is ever registered.
            rotationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
            if (rotationSensor == null) {
                orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
            }
        }

        setupIdleCheckLoop();
    }

    private void setupIdleCheckLoop() {
        // Reposts itself every 2 s whether or not tracking is active. Only removeCallbacks in
        // stopLocationTracking ends the loop.
        idleCheckRunnable = new Runnable() {
            @Override
            public void run() {
                if (isTrackingActive) {
                    long now = System.currentTimeMillis();
                    long timeSinceLastMotion = now - lastMotionTimestampMs;
                    
                    // Notifies once per stationary period. With motion last seen at t=0, this
                    // fires on the first check at or after 60 s, so the reported duration is the
                    // elapsed time, not exactly 60000.
                    if (timeSinceLastMotion >= STATIONARY_THRESHOLD_MS && !isStationaryNotified) {
                        isStationaryNotified = true;
                        isCurrentlyMoving = false;
                        if (updateListener != null) {
                            updateListener.onMotionStateChanged(false, timeSinceLastMotion);
                        }
                    }
                }
                mainHandler.postDelayed(this, 2000); // Check every 2 seconds
            }
        };
    }

    public void startLocationTracking() {
        // Without this guard, a second call would register listeners twice and post the runnable
        // twice, doubling the idle checks.
        if (isTrackingActive || locationManager == null) return;

        try {
            // Request updates from GPS hardware, network and passive providers
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                // A minimum distance of 0 delivers fixes even when standing still. All providers
                // feed this same callback, so fixes from different sources interleave.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 800, 0.0f, this);
            }
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0.0f, this);
            }
            if (locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 1000, 0.0f, this);
            }

            // Register sensors
            if (sensorManager != null) {
                if (rotationSensor != null) {
                    sensorManager.registerListener(this, rotationSensor, SensorManager.SENSOR_DELAY_GAME);
                } else if (orientationSensor != null) {
                    sensorManager.registerListener(this, orientationSensor, SensorManager.SENSOR_DELAY_GAME);
                }
            }

            // Load last best location instantly to show map marker faster
            Location lastLoc = null;
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                lastLoc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if (lastLoc == null && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                lastLoc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            
            if (lastLoc != null) {
                // The seed fix goes through the normal path before isTrackingActive is set, so it
                // stores its provider's last fix and is posted to the listener.
                onLocationChanged(lastLoc);
            }

            isTrackingActive = true;
            // The idle countdown is restarted here, after seeding, so it is measured from when
            // tracking starts.
            lastMotionTimestampMs = System.currentTimeMillis();
            isStationaryNotified = false;
            mainHandler.post(idleCheckRunnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopLocationTracking() {
        if (locationManager != null && isTrackingActive) {
            locationManager.removeUpdates(this);
            if (sensorManager != null) {
                sensorManager.unregisterListener(this);
            }
            mainHandler.removeCallbacks(idleCheckRunnable);
            isTrackingActive = false;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location == null) return;

        currentLatitude = location.getLatitude();
        currentLongitude = location.getLongitude();
        currentAccuracy = location.getAccuracy();

        // A fix without a speed (network) gives none, so a stale GPS speed does not keep marking motion
        currentSpeedMps = location.hasSpeed() ? location.getSpeed() : 0.0f;

        // Fallback or integrate direction bearings
        if (location.hasBearing() && currentSpeedMps > 0.6f) { // Only use native GPS bearing when moving faster than 2km/h
            currentBearing = location.getBearing();
        }

        // Calculate manual distance check to check if device actually moved (helps avoid Indoor GPS jumps)
        double movedMeters = 0;
        // Each fix is measured from the last one of its own provider, as GPS and network fixes of
        // one spot can lie far apart. Until a nonzero fix of that provider has been stored,
        // movedMeters stays 0 and only speed can mark motion.
        double[] last = lastFixByProvider.get(location.getProvider());
        if (last != null && last[0] != 0 && last[1] != 0) {
            movedMeters = GeoMath.calculateDistanceMeters(last[0], last[1], currentLatitude, currentLongitude);
        }
        
        lastFixByProvider.put(location.getProvider(), new double[] {currentLatitude, currentLongitude});

        // If velocity or actual spatial displacement exceeds low jitter thresholds, mark as moving
        boolean movedEnough = (currentSpeedMps > 0.4f) || (movedMeters > 1.8);
        long now = System.currentTimeMillis();

        if (movedEnough) {
            lastMotionTimestampMs = now;
            // Fires only on the transition to moving. It is posted before the location callbacks
            // below, so listeners see it first.
            if (!isCurrentlyMoving || isStationaryNotified) {
                isCurrentlyMoving = true;
                isStationaryNotified = false;
                if (updateListener != null) {
                    mainHandler.post(() -> updateListener.onMotionStateChanged(true, 0));
                }
            }
        }

        if (updateListener != null) {
            // The lambda reads the fields when it runs, not when it is posted, so a later fix or a
            // sensor update in between changes what is delivered.
            mainHandler.post(() -> {
                updateListener.onLocationChanged(currentLatitude, currentLongitude, currentAccuracy);
                updateListener.onLocationChangedDetailed(currentLatitude, currentLongitude, currentAccuracy, currentBearing, currentSpeedMps, isCurrentlyMoving);
            });
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Map direction rotations into map bearings (degrees)
        if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
            float[] rotationMatrix = new float[9];
            SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
            float[] orientation = new float[3];
            SensorManager.getOrientation(rotationMatrix, orientation);
            
            // Extract yaw in degrees
            float azimuthDegrees = (float) Math.toDegrees(orientation[0]);
            // getOrientation gives azimuth in -180..180 degrees, and this maps it to 0..360, e.g.
            // -90 becomes 270. The listener is not notified here; the new bearing reaches it with
            // the next fix.
            currentBearing = (azimuthDegrees + 360) % 360;
        } else if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            currentBearing = (event.values[0] + 360) % 360;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {}

    @Override
    public void onProviderEnabled(String provider) {}

    @Override
    public void onProviderDisabled(String provider) {}

    public double getCurrentLatitude() { return currentLatitude; }
    public double getCurrentLongitude() { return currentLongitude; }
    public float getCurrentBearing() { return currentBearing; }
    public float getCurrentSpeedMps() { return currentSpeedMps; }
    public boolean isCurrentlyMoving() { return isCurrentlyMoving; }
    public boolean isTrackingActive() { return isTrackingActive; }
}
