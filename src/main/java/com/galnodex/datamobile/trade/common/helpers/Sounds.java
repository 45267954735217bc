/*
 * Plays the device's default notification sound once through RingtoneManager, using the context
 * held by Core. Any failure, such as no ringtone being returned, is only printed.
 */
package com.galnodex.datamobile.trade.common.helpers;

import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import com.galnodex.datamobile.trade.common.Core;

public class Sounds {
    public static void playSystemNotification() {
        try {
            Uri NotificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(Core.Companion.getContext(), NotificationSound);
            r.play();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
