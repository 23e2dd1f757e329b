/*
 * Each branch tests the action of the incoming intent, and the three branches touch different
 * places. A received notification raises a counter kept in SPManager preferences, an opened one
 * starts MainActivity, and a custom message becomes a local broadcast only while MainActivity's
 * static isForeground flag is set.
 */
package com.prinerio.smartlamppost.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.prinerio.smartlamppost.activity.MainActivity;
import com.prinerio.smartlamppost.bean.Constants;
import com.prinerio.smartlamppost.manager.SPManager;

import cn.jpush.android.api.JPushInterface;

/**
 * Takes the push service's broadcasts: counts received notifications as unread messages, opens
 * MainActivity for an opened notification, and hands custom messages to MainActivity while it is
 * in front.
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            // The count is stored as a string, and an empty value counts as 0; with "4" stored,
            // the next notification writes "5".
            String count = SPManager.getString(context, Constants.SP_KEY_UNREAD_MSG_COUNT, "");
            int unread = TextUtils.isEmpty(count) ? 0 : Integer.parseInt(count);
            SPManager.put(context, Constants.SP_KEY_UNREAD_MSG_COUNT, String.valueOf(unread + 1));
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Intent main = new Intent(context, MainActivity.class);
            // All push extras are copied over, so MainActivity can read which notification was
            // opened.
            main.putExtras(intent);
            // NEW_TASK is required because a receiver's context is not an activity.
            main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(main);
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction()) && MainActivity.isForeground) {
            Intent message = new Intent(MainActivity.MESSAGE_RECEIVED_ACTION);
            message.putExtra(MainActivity.KEY_MESSAGE, intent.getStringExtra(JPushInterface.EXTRA_MESSAGE));
            message.putExtra(MainActivity.KEY_EXTRAS, intent.getStringExtra(JPushInterface.EXTRA_EXTRA));
            // A local broadcast stays inside the app's process.
            LocalBroadcastManager.getInstance(context).sendBroadcast(message);
        }
    }
}
