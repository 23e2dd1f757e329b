/*
 * Drives the app under Robolectric through the Me tab's menu and unread badge, logout, password
 * change, the push switch, the privacy links, an opened notification and a one-shot location fix.
 * Most tests begin with login() or launch() and move to each newly started screen with next(),
 * then check what it shows, the app's stored values and the "push_service" preferences the push
 * API writes. Push broadcasts go only to the app's own package, and the main looper is idled so
 * that receivers have run before the next assertion. The private helpers at the end tap links,
 * fill the password dialog, count push dialogs and open the Me tab.
 */
package com.prinerio.smartlamppost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.kyleduo.switchbutton.SwitchButton;
import com.prinerio.smartlamppost.activity.LoginActivity;
import com.prinerio.smartlamppost.activity.MainActivity;
import com.prinerio.smartlamppost.activity.MsgListActivity;
import com.prinerio.smartlamppost.activity.SettingActivity;
import com.prinerio.smartlamppost.fragment.MeFragment;
import com.prinerio.smartlamppost.manager.SPManager;
import com.prinerio.smartlamppost.singleton.LocationSingleton;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The privacy pages, the Me tab and settings, push, the location fix. */
public class MeTest extends AppTestBase {

    @Test
    public void meTabCountsReceivedNotificationsAsUnreadAndOpensTheFaultMessages() {
        MainActivity main = login();
        View list = me(main).findViewById(R.id.listView);
        // Only the first four texts are checked: the user name, then the three menu rows.
        assertEquals(List.of("admin", "我的消息", "系统设置", "退出登录"), texts(me(main)).subList(0, 4));
        // The Me tab is left before the broadcasts and opened again after them, so the badge is
        // checked as the tab shows it on return.
        click(main, R.id.my_tab_1);
        push(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED));
        push(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED));
        click(main, R.id.my_tab_4);
        // Two received notifications give the badge "2", which appears as its own text just after
        // the messages row.
        assertEquals(List.of("我的消息", "2", "系统设置", "退出登录"), texts(list));
        click(list, "我的消息");
        // Opening the messages must clear the badge from the list and store the count as the
        // string "0".
        assertEquals(List.of("我的消息", "系统设置", "退出登录"), texts(list));
        assertEquals("0", stored("unreadMsgCount"));
        MsgListActivity messages = next(main);
        String unread = "锦绣花园24号路灯：电流异常";
        View rows = messages.findViewById(R.id.refreshListView);
        // Nine texts means three rows of title, time and alert each, as the first row's three
        // show.
        waitFor(() -> texts(rows).size() == 9);
        assertEquals(List.of("故障报警", "2026-12-17 06:31:10", unread), texts(rows).subList(0, 3));
        click(rows, unread);
        // The row is only marked read some time after the tap, so its status image is waited for
        // rather than checked at once.
        waitFor(() -> row(rows, unread).findViewById(R.id.img_status).getVisibility() == View.INVISIBLE);
    }

    @Test
    public void logoutClearsTheLoginAndTheAliasAndTheFormStays() {
        MainActivity main = login();
        // Logging in must already have bound the alias in the push preferences.
        assertEquals("U001", push().getString("alias", null));
        click(me(main), "退出登录");
        assertTrue(main.isFinishing());
        // userID is stored as an empty string, not removed.
        assertEquals("", stored("userID"));
        assertNull(push().getString("alias", null));
        LoginActivity form = next(main);
        waitFor(() -> true);
        assertFalse(form.isFinishing());
        // The form must stay open and start nothing, because the emptied userID no longer counts
        // as a login.
        assertNull(shadowOf(form).getNextStartedActivity());
        assertTrue(screen(form).contains("登录"));
    }

    @Test
    public void passwordChangeRefusesAWrongOldPasswordAndTheNewOneLogsIn() {
        MainActivity main = login();
        click(me(main), "系统设置");
        SettingActivity settings = next(main);
        // Toasts from earlier tests are cleared, so the count below covers only the three attempts
        // made here.
        ShadowToast.reset();
        // An empty new password must show no toast at all: three attempts are made, yet exactly
        // two toasts are expected.
        changePassword(settings, "123456", "");
        changePassword(settings, "wrong", "654321");
        waitForToast("原密码错误");
        changePassword(settings, "123456", "654321");
        waitForToast("密码修改成功");
        assertEquals(2, ShadowToast.shownToastCount());
        // Without the stored userID, the next launch asks for a login again, so the new password
        // is really checked.
        SPManager.remove(app, "userID");
        assertTrue(login(launch(), "admin", "654321") instanceof MainActivity);
    }

    @Test
    public void pushSwitchStartsOnIsKeptAndStartsOrStopsPush() {
        MainActivity main = login();
        // Push must be running right after login, because the switch starts out on.
        assertTrue(push().getBoolean("running", false));
        click(me(main), "系统设置");
        SettingActivity settings = next(main);
        SwitchButton toggle = settings.findViewById(R.id.btn_status);
        assertTrue(toggle.isChecked());
        // Turning the switch off stores the string "false" under msgOpen and stops push.
        toggle.performClick();
        assertEquals("false", stored("msgOpen"));
        assertFalse(push().getBoolean("running", true));
        // A newly created settings screen must show the switch off, so its state comes from
        // storage and not from the first screen.
        assertFalse(((SwitchButton) controller(new Intent(app, SettingActivity.class)).get().findViewById(R.id.btn_status)).isChecked());
        // A fresh launch must not restart push while msgOpen is "false".
        launch();
        assertFalse(push().getBoolean("running", true));
        toggle.performClick();
        assertEquals("true", stored("msgOpen"));
        assertTrue(push().getBoolean("running", false));
    }

    @Test
    public void privacyLinksOnLoginMeAndSettingsOpenTheBundledPages() throws Exception {
        Activity login = launch();
        // The dialog shown at launch is closed with its enter button before the login screen's
        // link is tapped.
        click(ShadowDialog.getLatestDialog(), R.id.btn_enter);
        // On the login screen the first link opens the service page; on Me and in settings, the
        // second link opens the privacy page.
        page(login, login.findViewById(R.id.tv_privacy), 0, "service.html");
        MainActivity main = login(login, "admin", "123456");
        page(main, me(main).findViewById(R.id.tv_privacy), 1, "privacy.html");
        click(me(main), "系统设置");
        SettingActivity settings = next(main);
        page(settings, settings.findViewById(R.id.tv_privacy), 1, "privacy.html");
    }

    @Test
    public void anOpenedNotificationBringsUpMainWithItsTitleAndAlertOnceInADialog() {
        push(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "故障报警")
                .putExtra(JPushInterface.EXTRA_ALERT, "阳光小区7号路灯：灯具不亮"));
        // Opening the notification must start the main screen, and the controller drives that
        // screen's lifecycle.
        ActivityController<MainActivity> main = controller(shadowOf(app).getNextStartedActivity());
        assertEquals(1, notifications());
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("阳光小区7号路灯：灯具不亮", dialog.getContentView().getText().toString());
        // The main screen must empty its intent extras after showing the dialog, so that the pause
        // and resume below do not show it a second time; the count stays at 1.
        assertTrue(main.get().getIntent().getExtras().isEmpty());
        main.pause().resume();
        assertEquals(1, notifications());
    }

    @Test
    public void locationHandsOneFixToTheListener() {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        List<AMapLocation> fixes = new ArrayList<>();
        // A default option is passed, which means high accuracy and not once.
        LocationSingleton.getInstance().location(fixes::add, new AMapLocationClient(app), new AMapLocationClientOption());
        for (double latitude : new double[]{40.6625, 41}) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(latitude);
            fix.setLongitude(109.8693);
            // A Location without elapsed realtime counts as incomplete on Android, so each fix is
            // stamped with the current time.
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(manager).simulateLocation(fix);
            later(3000);
        }
        // Two fixes reach the location manager 3 s apart, at latitudes 40.6625 and 41, yet the
        // listener must receive only the first.
        assertEquals(1, fixes.size());
        assertEquals(40.6625, fixes.get(0).getLatitude(), 0);
        assertEquals(109.8693, fixes.get(0).getLongitude(), 0);
    }

    /** Plays the push service: sends its broadcast to the app. */
    private void push(Intent broadcast) {
        // Setting the package limits the broadcast to this app's receivers, and idling the main
        // looper runs them before the method returns.
        app.sendBroadcast(broadcast.setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the link i of the text, checks the page shown, goes back. */
    private static void page(Activity from, TextView text, int i, String asset) throws Exception {
        ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[i].onClick(text);
        Activity page = next(from);
        String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
        assertEquals("file:android_asset/" + asset, url);
        // Opening the asset throws if the file is not bundled, which fails the test.
        page.getAssets().open(asset).close();
        click(page, R.id.img_back);
        assertTrue(page.isFinishing());
    }

    private void changePassword(SettingActivity settings, String old, String password) {
        // This row opens the password dialog with the two fields filled below.
        click(settings, R.id.rl1);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et1)).setText(old);
        ((EditText) dialog.findViewById(R.id.et2)).setText(password);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    /** The push dialogs shown: the notification's title in a dialog. */
    private static long notifications() {
        // Only MaterialDialogs titled with the notification title count, so other dialogs shown in
        // the test are ignored.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof MaterialDialog
                && "故障报警".equals(((MaterialDialog) d).getTitleView().getText().toString())).count();
    }

    /** The push service's state, as the push stand-in keeps it. */
    private SharedPreferences push() {
        return app.getSharedPreferences("push_service", Context.MODE_PRIVATE);
    }

    /** Opens the Me tab and returns its view. */
    private static View me(MainActivity main) {
        // The tab is clicked first so that its fragment exists before its view is looked up.
        click(main, R.id.my_tab_4);
        return view(main, MeFragment.class);
    }
}
