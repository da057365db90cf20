/*
 * Posts one notification when an alarm broadcast arrives, taking the ticker, title and message
 * text from the intent's extras, and can remove it again. Posting and cancelling use the same tag
 * and ID pair, so each new alarm replaces the previous notification instead of stacking. Tapping
 * the notification opens UnityPlayerNativeActivity.
 */
package net.norrelix.fantasybeatgoogle;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class FBAlarmReceiver extends BroadcastReceiver {
	@Override
    public void onReceive(Context context, Intent intent) {
		// Request code 0 with FLAG_UPDATE_CURRENT makes every alarm reuse a single PendingIntent
		// rather than create a new one.
		PendingIntent pendingI = PendingIntent.getActivity(context, 0,
                new Intent(context, UnityPlayerNativeActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notiManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
        
        Notification.Builder mBuilder = new Notification.Builder(context);
        mBuilder.setSmallIcon(R.drawable.notification_icon);   
        mBuilder.setTicker(intent.getStringExtra("ticker"));
        mBuilder.setContentTitle(intent.getStringExtra("title"));
        mBuilder.setContentText(intent.getStringExtra("message"));
        mBuilder.setWhen( System.currentTimeMillis() );
        mBuilder.setContentIntent( pendingI );
        mBuilder.setAutoCancel(true);
        mBuilder.setPriority(Notification.PRIORITY_MAX);
        
        // Sound and vibration only during the day, lights only at night
        Calendar cal = Calendar.getInstance();
		int     hour = cal.get(Calendar.HOUR_OF_DAY);
		// Both bounds are inclusive: hours 7 and 23 get sound and vibration, while hours 0 through
		// 6 get only the light.
		if (7 <= hour && hour <= 23) {
	        mBuilder.setDefaults(Notification.DEFAULT_SOUND |
	        		Notification.DEFAULT_VIBRATE);
		} else {
	        mBuilder.setDefaults(Notification.DEFAULT_LIGHTS);
		}
        
        notiManager.notify("FantasyBeatNoti", 100, mBuilder.build());     
    }
	
	/**
	 * Must use the same tag and ID as the notify call in onReceive, or nothing is cancelled.
	 */
	public void cancelNotification(Context context) {
        NotificationManager notiManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
        notiManager.cancel("FantasyBeatNoti", 100); 
    }
}
