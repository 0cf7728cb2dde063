/*
 * Reacts to connectivity broadcasts by keeping one ongoing notification in step with the network.
 * It is shown while the connected Wi-Fi configuration passes WifiHelper.isDnsMatching, and
 * cancelled on any other network type, on no network, or when that check throws. The static state
 * remembers what was last done, so repeated broadcasts with the same outcome neither repost nor
 * cancel again. Posting and cancelling share notification id 1.
 */
package com.renrenia;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.support.v4.app.NotificationCompat;

import com.renrenia.ui.LoginScreen;

public class NetWatcher extends BroadcastReceiver {

    /**
     * Static so the state outlives each receiver instance within the process; NONE at start means
     * the first broadcast always either posts or cancels.
     */
    private static NotificationState notificationState = NotificationState.NOTIFICATION_NONE;

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
        if ((netInfo != null) && (netInfo.getType() == ConnectivityManager.TYPE_WIFI)) {
            WifiConfiguration config = WifiHelper.getConnectedConfig(context);
            // With no configuration to check, the notification is left as it is.
            if (config == null) return;
            try {
                if (WifiHelper.isDnsMatching(context, config)) {
                    if (notificationState != NotificationState.NOTIFICATION_ACTIVE)
                        showRunningNotification(context);
                } else {
                    if (notificationState != NotificationState.NOTIFICATION_IDLE)
                        cancelNotification(context);
                }
            } catch (Exception ex) {
                // A check that throws is treated the same as no match.
                if (notificationState != NotificationState.NOTIFICATION_IDLE)
                    cancelNotification(context);
            }
        } else {
            if (notificationState != NotificationState.NOTIFICATION_IDLE) cancelNotification(context);
        }
    }

    void showRunningNotification(Context context) {
        Resources res = context.getResources();
        String msg = res.getString(R.string.service_running);
        postNotification(context, msg);
        notificationState = NotificationState.NOTIFICATION_ACTIVE;
    }

    void cancelNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(1);
        notificationState = NotificationState.NOTIFICATION_IDLE;
    }

    void postNotification(Context context, String msgText) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(context, LoginScreen.class);
        // FLAG_CANCEL_CURRENT drops any earlier pending intent for the same target, so tapping the
        // notification opens LoginScreen with this intent.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        Notification notification = new NotificationCompat.Builder(context)
                .setContentIntent(contentIntent)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("AcmeDNS Client")
                .setContentText(msgText)
                .build();
        // The ongoing flag keeps the user from swiping the notification away; only
        // cancelNotification removes it.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notificationManager.notify(1, notification);
    }

}
