/*
 * Posts the verse-of-the-day notification when the broadcast arrives, reading the verse by list
 * position from AppHelper.INSTANCE.getDailyVerse, and makes a tap open VerseActivity with those
 * fields as extras. The title joins entries 3, 5 and 4, so a list holding "Genesis", chapter "1"
 * and verse "3" gives "Genesis 1:3".
 */
package com.sysavan.lamenvpkqh;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.sysavan.R;
import com.sysavan.verse.VerseActivity;

import java.util.ArrayList;

/**
 * The daily-verse alarm (action "ashamecheer.CountryNeith"): posts the verse of the day, which opens the verse screen.
 */
public class DailyVerseReceiver extends BroadcastReceiver {
    private static final String CHANNEL = "daily";

    @Override
    public void onReceive(Context context, Intent intent) {
        ArrayList<String> verse = AppHelper.INSTANCE.getDailyVerse(context);
        // With no verse, nothing is posted.
        if (verse.isEmpty()) return;
        // Entries 0, 2, 4, 5 and 7 must be integer strings, or parseInt throws and nothing is
        // posted, so the list needs at least eight entries.
        Intent open = new Intent(context, VerseActivity.class)
                .putExtra("ChapQuant", Integer.parseInt(verse.get(0)))
                .putExtra("v_text", verse.get(1))
                .putExtra("b_id", Integer.parseInt(verse.get(2)))
                .putExtra("b_name", verse.get(3))
                .putExtra("v_number", Integer.parseInt(verse.get(4)))
                .putExtra("c_number", Integer.parseInt(verse.get(5)))
                .putExtra("imgBg", Integer.parseInt(verse.get(7)))
                .putExtra("from", "daily")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from API 26, and creating one whose id already exists leaves the
            // user's settings for it unchanged.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, context.getString(R.string.daily_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The fixed id 3010 makes each alarm replace the previous notification, and
        // FLAG_UPDATE_CURRENT puts the new extras into the PendingIntent kept for request code
        // 3010.
        manager.notify(3010, new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(verse.get(3) + " " + verse.get(5) + ":" + verse.get(4))
                .setContentText(verse.get(1))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(verse.get(1)))
                .setContentIntent(PendingIntent.getActivity(context, 3010, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .setAutoCancel(true)
                .build());
    }
}
