// Stand-in for the push service's API: keeps whether push runs and the alias in its own preferences, no network.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

public class JPushInterface {

    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";

    private static SharedPreferences state(Context context) {
        return context.getSharedPreferences("push_service", Context.MODE_PRIVATE);
    }

    /**
     * Starts the push service.
     */
    public static void init(Context context) {
        state(context).edit().putBoolean("running", true).apply();
    }

    /**
     * Stops the push service until the next init.
     */
    public static void stopPush(Context context) {
        state(context).edit().putBoolean("running", false).apply();
    }

    /**
     * Binds this device to alias; sequence numbers the call for a result callback this stand-in does not send.
     */
    public static void setAlias(Context context, int sequence, String alias) {
        state(context).edit().putString("alias", alias).apply();
    }

    public static void deleteAlias(Context context, int sequence) {
        state(context).edit().remove("alias").apply();
    }
}
