/*
 * Static Android helpers that read the app's version name, build an identifier string from the
 * device's ANDROID_ID plus that version, and post or clear a status-bar notification. Both
 * notification helpers work on the NotificationManager passed in, and showing one first cancels
 * all of this app's existing notifications, so at most one stays visible.
 */
package jp.co.torrevia.android.libs;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.Log;

import jp.co.torrevia.android.activity.AppConstant;

public class SystemUtils {
	
	
	
	public static String getMyVer(Context context) {
	    PackageManager pm = context.getPackageManager();
	    // Returned unchanged when the package lookup throws NameNotFoundException.
	    String myVer = "0";
	    try{
	    	PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
	    	myVer = packageInfo.versionName;
	    }catch(PackageManager.NameNotFoundException e){
	    	// keep the default version "0"
	    }
	    
	    return myVer;
	}
	
	
	public static String createUniqueId(Context context)
    {
        // "<ANDROID_ID>,<app version>"
        String uniqueId = String.format("%s,%s",
                Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID),
                SystemUtils.getMyVer(context));
        return uniqueId;
    }
	
	
	public static void showNotification(String ticker,String title, String message, Context context, AppConstant appConstant,
			NotificationManager notificationManager) {

		Log.d("SUPER","SystemUtils showNotification START");
		// The icon comes from the passed AppConstant, and the timestamp is the current time.
		Notification notification = new Notification(appConstant.getAppIcon(), ticker,
				System.currentTimeMillis());
		Intent intent = new Intent();
		// Wraps an Intent with no target, using request code 0 and no flags.
		PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, 0);
		notification.setLatestEventInfo(context, title,
				message, pIntent);
		
		notificationManager.cancelAll();
		// The process uid is used as the notification id, so repeated calls post under the same
		// id.
		notificationManager.notify(android.os.Process.myUid(),notification);
		
	}
	public static void cancelNotification(NotificationManager notificationManager) {

		Log.d("SUPER","SystemUtils cancelNotification START");
		
		notificationManager.cancelAll(); 
	}
}
