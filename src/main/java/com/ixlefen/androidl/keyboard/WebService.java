package com.ixlefen.androidl.keyboard;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.a.an;
import android.util.Log;
import android.widget.Toast;

import java.util.Random;

/**
 * Posts one notification from onCreate, so a start request that reaches an already running
 * instance does not post again.
 */
public class WebService  extends Service {
    String logTag = "TestService";
    @Override
    public void onCreate()
    {
        super.onCreate();
        android.support.v4.a.x.b_2 n  =
                new android.support.v4.a.x.b_2(this).a(iconForVersion( randomInRange(0, 1))).a("Emoji keyboard - Smart Emoji" )
                        .b( "Enjoy Beautiful NEON THEME with Emoji");

        Intent resultIntent = new Intent(this, Main.class);
        an stackBuilder = an.a(this);

        stackBuilder.a(Main.class);

        stackBuilder.a(resultIntent);

        // FLAG_UPDATE_CURRENT reuses the PendingIntent for request code 0 and replaces its extras.
        PendingIntent resultPendingIntent = stackBuilder.a(0,PendingIntent.FLAG_UPDATE_CURRENT);
        n.a(resultPendingIntent);


        NotificationManager mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        // Because the id is fixed at 1, a new instance replaces the earlier notification instead
        // of adding a second one.
        int mNotificationId = 1;
        mNotificationManager.notify(mNotificationId, n.a() );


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
     * From Lollipop on, type 0 picks icon_ll and any other value picks icon_l. Older versions
     * always get icon.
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
    public static int randomInRange(int min, int max)
    {
        Random r = new Random();
        // Both ends are inclusive: nextInt(max - min + 1) + min. For (0, 1) this is nextInt(2), so
        // 0 or 1.
        return r.nextInt((max - min) + 1) + min;
    }

}
