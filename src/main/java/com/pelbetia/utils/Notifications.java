/*
 * Assembles a notification with the support-library builder and returns it without posting it, so
 * the caller hands it to a notification manager itself.
 */
package com.pelbetia.utils;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

public class Notifications {

	public static Notification build(Context context, int smallIcon,
			PendingIntent clickIntent, String ticker, String title, String content) {

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		// DEFAULT_ALL asks for the default sound, vibration and lights; auto-cancel clears the
		// notification when it is tapped, and setOnlyAlertOnce(false) lets each update of it alert
		// again.
		Notification notification = builder.setSmallIcon(smallIcon)
				.setContentTitle(title).setContentText(content)
				.setTicker(ticker).setContentIntent(clickIntent)
				.setAutoCancel(true).setOnlyAlertOnce(false)
				.setDefaults(Notification.DEFAULT_ALL).build();

		return notification;
	}

}
