/*
 * Logs motion sensors to CSV files in the app's external files directory. registerSensors, run on
 * each start command, registers every available sensor, and onSensorChanged keeps only the latest
 * values of each. A Timer ticks every 200 ms after a 5 s delay; each tick posts to the main-thread
 * handler, which writes one line from those values plus the driving state and location. The state
 * and location arrive from bound clients through the Messenger's IpcHandler. onDestroy cancels the
 * timer and unregisters the sensors.
 */
package co.calvirio.drivesafe.services;

import static co.calvirio.drivesafe.utils.CommonMethods.writeLog;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class SensorDataCollectionService extends Service implements SensorEventListener {
    private static final String TAG = SensorDataCollectionService.class.getSimpleName();
    /**
     * Static, so a timer left by an earlier instance is still reachable; startSampling cancels it
     * before making a new one.
     */
    static private Timer sampleTimer = null;
    static private TimerTask sampleTask = null;
    /**
     * Static and starting at 0 in each process, so writes resume in Sensor_Data_0.csv after a
     * restart. They move on only as that file fills.
     */
    private static int fileIndex = 0;
    /**
     * Set only by IpcHandler; null until the first message, which makes getLocValue return "NA".
     */
    String[] locData;
    boolean hasAccelerometer;
    boolean hasMagneticField;
    boolean hasGravity;
    boolean hasRotationVector;
    boolean hasLinearAcceleration;
    /**
     * Written by IpcHandler and read by the sampler on the same main thread, since both handlers
     * are created during construction.
     */
    String currentState = "";
    /**
     * Bound to the thread that constructs the service, the main thread, so posted sample writes
     * run there.
     */
    final Handler handler = new Handler();
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private Sensor magneticField;
    private Sensor gravitySensor;
    private Sensor rotationVectorSensor;
    private Sensor linearAccelerationSensor;
    /**
     * Start as zeros, so lines written before a sensor's first event show 0.0. Later,
     * onSensorChanged replaces each field with the event's own values array.
     */
    float[] accValues = new float[3];
    float[] magValues = new float[3];
    float[] gravityValues = new float[3];
    float[] rotationValues = new float[3];
    float[] linearAccValues = new float[3];
    /**
     * Each counter steps 1, 2, 3, 4, 0 and repeats.
     */
    int accCount = 0;
    int magCount = 0;
    int gravityCount = 0;
    int rotationCount = 0;
    String fileNamePrefix = "Sensor_Data_";
    /**
     * Clients that bind get this Messenger's binder and send state updates as Message objects.
     */
    final Messenger messenger = new Messenger(new IpcHandler());

    public SensorDataCollectionService() {
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Fetched once here; onDestroy and registerSensors both rely on it being set.
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        writeLog(TAG, "Inside on onStartCommand of SensorDataCollection");
        // Every start command registers the sensors again and restarts sampling. Because
        // startSampling cancels the previous timer, only one sampling timer stays active.
        registerSensors();
        return super.onStartCommand(intent, flags, startId);
    }

    public void registerSensors() {
        if (sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null) {
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
            hasAccelerometer = true;
        } else {
            hasAccelerometer = false;
            writeLog(TAG, "TYPE_ACCELEROMETER is not available");
        }

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION) != null) {
            linearAccelerationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
            sensorManager.registerListener(this, linearAccelerationSensor, SensorManager.SENSOR_DELAY_UI);
            hasLinearAcceleration = true;
        } else {
            hasLinearAcceleration = false;
            writeLog(TAG, "TYPE_LINEAR_ACCELERATION is not available");
        }

        if (sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY) != null) {
            gravitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
            sensorManager.registerListener(this, gravitySensor, SensorManager.SENSOR_DELAY_UI);
            hasGravity = true;

        } else {
            hasGravity = false;
            writeLog(TAG, "TYPE_GRAVITY is not available");
        }

        if (sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null) {
            magneticField = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            sensorManager.registerListener(this, magneticField, SensorManager.SENSOR_DELAY_UI);
            hasMagneticField = true;
        } else {
            hasMagneticField = false;
            writeLog(TAG, "TYPE_MAGNETIC_FIELD is not available");
        }

        if (sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR) != null) {
            rotationVectorSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
            sensorManager.registerListener(this, rotationVectorSensor, SensorManager.SENSOR_DELAY_UI);
            hasRotationVector = true;
        } else {
            hasRotationVector = false;
            writeLog(TAG, "TYPE_ROTATION_VECTOR is not available");
        }
        // Sampling starts only after all registrations, with the first tick 5 seconds later.
        startSampling();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        writeLog(TAG, "Inside on Destroy of SensorDataCollection");
        // Cancelling the Timer stops all further ticks. Runnables that were already posted to the
        // handler may still write.
        if (sampleTimer != null) {
            sampleTimer.cancel();
            sampleTask = null;
        }
        sensorManager.unregisterListener(this, accelerometer);
        sensorManager.unregisterListener(this, linearAccelerationSensor);
        sensorManager.unregisterListener(this, gravitySensor);
        sensorManager.unregisterListener(this, magneticField);
        sensorManager.unregisterListener(this, rotationVectorSensor);
    }

    /**
     * Every exception is caught and logged, so a failed write, including a null external files
     * dir, drops only that line.
     */
    private void appendToFile(String msg) {
        try {

            String path = getExternalFilesDir(null).getAbsolutePath();

            // With fileIndex 0 the name is Sensor_Data_0.csv in the external files directory.
            File file = new File(path + "/" + fileNamePrefix + String.valueOf(fileIndex) + ".csv");

            if (!file.exists()) {
                file.createNewFile();
            } else {
                // Roll over to a new file once the current one reaches 100 MB
                long size = file.length() / 1024;
                long mb = size / 1024;
                if (mb >= 100) {
                    fileIndex++;
                    file = new File(path + "/" + fileNamePrefix + String.valueOf(fileIndex) + ".csv");
                    file.createNewFile();
                }
            }
            // Opens in append mode for every line, so each call writes at the end without keeping
            // a stream open between ticks.
            FileOutputStream stream = new FileOutputStream(file, true);
            OutputStreamWriter myOutWriter = new OutputStreamWriter(stream);
            try {
                myOutWriter.append(msg);
                myOutWriter.append("\n");
                // Closing the writer flushes its buffered characters. The finally block still
                // closes the stream if the append throws.
                myOutWriter.close();
            } finally {
                stream.close();
            }
        } catch (Exception e) {
            writeLog(TAG, "Failed to append sensor data: " + e);
        }
    }

    /**
     * Turns the stored value into a string. The sampler calls these getters only with positions 0
     * to 2.
     */
    public String getAccValue(int pos) {
        if (accValues.length < pos) return "NA";
        return "" + accValues[pos];
    }

    public String getMagValue(int pos) {
        if (magValues.length < pos) return "NA";
        return "" + magValues[pos];
    }

    public String getGravityValue(int pos) {
        if (gravityValues.length < pos) return "NA";
        return "" + gravityValues[pos];
    }

    public String getRotationValue(int pos) {
        if (rotationValues.length < pos) return "NA";
        return "" + rotationValues[pos];
    }

    public String getLinearAccValue(int pos) {
        if (linearAccValues.length < pos) return "NA";
        return "" + linearAccValues[pos];
    }

    /**
     * The sampler reads position 4 of the location array. Before any IPC message this gives "NA".
     */
    public String getLocValue(int pos) {
        if (locData != null) {
            if (locData.length < pos) return "NA";
            return "" + locData[pos];
        } else {
            return "NA";
        }
    }

    /**
     * A cancelled Timer cannot schedule again, and a TimerTask cannot be scheduled twice, so both
     * are created fresh. The period of 200 ms gives five lines per second.
     */
    public void startSampling() {
        if (sampleTimer != null) {
            sampleTimer.cancel();
        }
        sampleTimer = new Timer();
        createSampleTask();
        sampleTimer.schedule(sampleTask, 5000, 200);
    }

    public void createSampleTask() {
        sampleTask = new TimerTask() {
            // Runs on the Timer's own thread and only posts work. Reading the values and writing
            // the file happen on the main thread, which also applies IPC updates.
            public synchronized void run() {

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        StringBuilder stringBuilder = new StringBuilder();

                        // Here cancel() refers to the enclosing TimerTask, so no later ticks
                        // follow, but the current line below is still written.
                        if ("Not Driving".equals(currentState)) {
                                writeLog("SensorDataCollectionService", "timer is running when state is not driving");
                                cancel();
                        }
                        // Each record has the timestamp, then groups tagged AccData, MagData,
                        // GraData, RoaData and lineAcc, each with three components, then loc and
                        // the state.
                        stringBuilder.append(new Date() + ",AccData=," + getAccValue(0) + "," + getAccValue(1) + "," +
                                getAccValue(2) + ",MagData=," + getMagValue(0) + "," + getMagValue(1) + "," + getMagValue(2) + ",GraData=," +
                                getGravityValue(0) + "," + getGravityValue(1) + "," + getGravityValue(2) + ",RoaData=," +
                                getRotationValue(0) + "," + getRotationValue(1) + "," + getRotationValue(2) + ",lineAcc=," +
                                getLinearAccValue(0) + "," + getLinearAccValue(1) + "," + getLinearAccValue(2) + ",loc=," + getLocValue(4) + "," + currentState + "\n");

                        appendToFile(stringBuilder.toString());
                    }
                });

            }
        };
    }

    /**
     * Handles messages delivered through the Messenger; only what 1 is handled here, and all
     * others go to the default Handler.
     */
    class IpcHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // State and location update sent to this service
                case 1:
                    writeLog(TAG, "IPC succesful");
                    // A bundle without currentState sets it to null. The sampler then prints
                    // "null" and never treats the state as "Not Driving".
                    currentState = msg.getData().getString("currentState");
                    locData = msg.getData().getStringArray("locData");
                    break;

                default:
                    super.handleMessage(msg);
            }
        }
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // Only the stored values reach the file; the StringBuilders built in each case are not
        // written anywhere.
        synchronized (this) {
            switch (sensorEvent.sensor.getType()) {
                case Sensor.TYPE_LINEAR_ACCELERATION:
                    StringBuilder linearControl = new StringBuilder();
                    linearControl.append("TYPE_LINEAR_ACCELERATION," + sensorEvent.timestamp + "," + sensorEvent.values[0] + "," + sensorEvent.values[1] + "," + sensorEvent.values[2] + "\n");
                    // Keeps a reference to the event's values array; the sampler reads its first
                    // three entries on the next tick.
                    linearAccValues = sensorEvent.values;
                    break;

                case Sensor.TYPE_ACCELEROMETER:
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("TYPE_ACCELEROMETER," + sensorEvent.timestamp + "," + sensorEvent.values[0] + "," + sensorEvent.values[1] + "," + sensorEvent.values[2] + "\n");
                    accValues = sensorEvent.values;
                    accCount = ++accCount % 5;
                    break;

                case Sensor.TYPE_MAGNETIC_FIELD:
                    StringBuilder stringBuilder1 = new StringBuilder();
                    stringBuilder1.append("TYPE_MAGNETIC_FIELD," + sensorEvent.timestamp + "," + sensorEvent.values[0] + "," + sensorEvent.values[1] + "," + sensorEvent.values[2] + "\n");
                    magValues = sensorEvent.values;
                    magCount = ++magCount % 5;
                    break;

                case Sensor.TYPE_GRAVITY:

                    StringBuilder builder = new StringBuilder();
                    builder.append("TYPE_GRAVITY," + sensorEvent.timestamp + "," + sensorEvent.values[0] + "," + sensorEvent.values[1] + "," + sensorEvent.values[2] + "\n");
                    gravityValues = sensorEvent.values;
                    gravityCount = ++gravityCount % 5;
                    break;

                case Sensor.TYPE_ROTATION_VECTOR:

                    StringBuilder stringBuilder2 = new StringBuilder();

                    stringBuilder2.append("TYPE_ROTATION_VECTOR," + sensorEvent.timestamp + "," + sensorEvent.values[0] + "," + sensorEvent.values[1] + "," + sensorEvent.values[2] + "\n");
                    rotationValues = sensorEvent.values;
                    rotationCount = ++rotationCount % 5;
                    break;
            }
        }
    }
}
