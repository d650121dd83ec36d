/*
 * Started service that, when created, posts notification id 1 and shows a toast. The notification
 * opens Main with a back stack built from Main's declared parent activities. onStartCommand only
 * logs and returns START_STICKY, so the system tries to recreate the service after killing it.
 * Binding is not supported, since onBind returns null.
 */
package com.ixlefen.androidl.keyboard;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;
import android.widget.Toast;

import java.util.Random;

public class WebService  extends Service {
    String logTag = "TestService";
    @Override
    public void onCreate()
    {
        super.onCreate();
        // On API 21 and above, the small icon is picked at random from two drawables.
        NotificationCompat.Builder n  =
                new NotificationCompat.Builder(this).setSmallIcon(iconForVersion( randomInRange(0, 1))).setContentTitle("Emoji keyboard - Smart Emoji" )
                        .setContentText( "Enjoy Beautiful NEON THEME with Emoji");

        Intent resultIntent = new Intent(this, Main.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

        stackBuilder.addParentStack(Main.class);

        stackBuilder.addNextIntent(resultIntent);

        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with request code 0
        // instead of creating a new one.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,PendingIntent.FLAG_UPDATE_CURRENT);
        n.setContentIntent(resultPendingIntent);


        NotificationManager mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        // A fixed id means each re-creation replaces the same notification rather than adding
        // another.
        int mNotificationId = 1;
        mNotificationManager.notify(mNotificationId, n.build() );


        Toast.makeText(this, "Service created...",Toast.LENGTH_LONG).show();

        Log.i(logTag, "Service created...");    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId)
    {
        super.onStart(intent, startId);
        Log.i(logTag, "Service started...");
        return START_STICKY;
    }
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Toast.makeText(this, "Service destroyed...",Toast.LENGTH_LONG).show();
    }
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }



    /**
     * On API 21 and above, type 0 picks icon_ll and any other value picks icon_l; older versions
     * always use icon.
     */
    private int iconForVersion(int type)
    {


        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            if(type==0){
                return R.drawable.icon_ll;
            }else{
                return R.drawable.icon_l;
            }

        }

        return R.drawable.icon;


    }
    /**
     * Both ends are inclusive: nextInt(max - min + 1) gives 0 to max - min, which is then shifted
     * by min. Example: (0, 1) calls nextInt(2) and returns 0 or 1.
     */
    public static int randomInRange(int min, int max)
    {
        Random r = new Random();
        return r.nextInt((max - min) + 1) + min;
    }

}
