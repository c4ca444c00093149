/*
 * Long-running service that watches the WhatsApp and WhatsApp Business media trees on external
 * storage through two MediaWatcher instances. Each start command stops any existing watchers and
 * builds fresh ones, which rescans both trees. On Android O and later it runs in the foreground
 * with a low-priority notification whose channel is created on first use. START_STICKY and an
 * alarm scheduled when the task is removed both bring the service back after it stops.
 */
package com.brarifen.BackgroundService;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;

import com.brarifen.MainActivity;

import the.hexcoders.whatsdelete.R;

public class NewfileReciever extends Service {
    /**
     * Replaced on every onStartCommand, after the old instances are stopped.
     */
    MediaWatcher whatsAppWatcher;
    MediaWatcher businessWatcher;
    /**
     * Assigned only on Android O and later in onCreate, which is also the only place
     * buildNotification is called.
     */
    private NotificationManager notificationManager;
    private Notification buildNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created once; later calls find it by id and reuse it. IMPORTANCE_NONE
            // with VISIBILITY_SECRET keeps the channel from drawing attention or showing on the
            // lock screen.
            if (notificationManager.getNotificationChannel("foreground_channel_id") == null) {
                String channelName = getString(R.string.text_value_radio_notification);

                NotificationChannel notificationChannel = new NotificationChannel("foreground_channel_id", channelName, NotificationManager.IMPORTANCE_NONE);
                notificationChannel.enableVibration(false);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);

                notificationManager.createNotificationChannel(notificationChannel);
            }


        }


        // Your notification intent.
        Intent intent = new Intent(this, MainActivity.class);
        // Tapping the notification opens MainActivity in a new task and clears any existing one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(this, "foreground_channel_id");

        } else {
            // Before Android O there are no channels, so the channel-less builder is used.
            builder = new NotificationCompat.Builder(this);
        }
        builder.setContentTitle("WhatsDelete");
        builder.setContentText("WhatsDelete service is running");
        builder.setSmallIcon(R.drawable.svg_logo);
        builder.setCategory("service");
        builder.setOnlyAlertOnce(true);
        builder.setOngoing(true);
        builder.setPriority(Notification.PRIORITY_MIN);

        builder.setAutoCancel(true);

        builder.setContentIntent(pendingIntent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setVisibility(Notification.VISIBILITY_PUBLIC);
        }
        return builder.build();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public void onCreate() {
        super.onCreate();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            // Foreground mode is entered only on O and later; on older versions the service runs
            // without a notification.
            startForeground(99988303, buildNotification());
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // Stopping the previous watchers first keeps repeated start commands from leaving two sets
        // of observers that would copy each file twice.
        if(whatsAppWatcher!=null)
        {
            whatsAppWatcher.stopWatching();
        }
        if(businessWatcher!=null)
        {
            businessWatcher.stopWatching();
        }
        whatsAppWatcher = new MediaWatcher(Environment.getExternalStorageDirectory()+"/WhatsApp/Media/",this);
        businessWatcher = new MediaWatcher(Environment.getExternalStorageDirectory()+"/WhatsApp Business/Media/",this);

        whatsAppWatcher.startWatching();
        businessWatcher.startWatching();
        //Here we return START_STICKY, which instructs the system to
        //recreate the service after it has been killed.
        return START_STICKY;
    }

    /**
     * When the app's task is swiped away, the service is scheduled to start again 5000 ms later.
     * ELAPSED_REALTIME does not wake the device, so a sleeping device runs it at the next wake-up.
     * FLAG_ONE_SHOT lets the pending intent fire only once.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Intent restartServiceIntent = new Intent(getApplicationContext(),
                NewfileReciever.class);

        PendingIntent restartServicePendingIntent = PendingIntent.getService(this, 1, restartServiceIntent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmService = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmService.set(
                AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + 5000,
                restartServicePendingIntent);

        super.onTaskRemoved(rootIntent);
    }
}
