package com.prinerio.smartlamppost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.prinerio.smartlamppost.activity.HelpAlarmDetailActivity;
import com.prinerio.smartlamppost.activity.MainActivity;
import com.prinerio.smartlamppost.activity.Map1Activity;
import com.prinerio.smartlamppost.activity.TroubleAlarmDetailActivity;
import com.prinerio.smartlamppost.bean.HelpAlarm;
import com.prinerio.smartlamppost.bean.TroubleAlarm;
import com.prinerio.smartlamppost.fragment.HelpAlarmFragment;
import com.prinerio.smartlamppost.fragment.HelpMsgFragment;
import com.prinerio.smartlamppost.fragment.TroubleAlarmFragment;
import com.prinerio.smartlamppost.fragment.TroubleMsgFragment;

import org.junit.Test;

import java.util.List;

/** The alarm tab (help and fault alarms, alarm messages) and the home tab's alarm counts. */
public class AlarmTest extends AppTestBase {

    @Test
    public void homeCountsOpenTheAlarmTabAtHelpOrFaults() {
        MainActivity main = home();
        BottomNavigationView tabs = main.findViewById(R.id.bottomNavigation);
        // The ll8 count selects the third bottom tab at pager page 1, the fault alarms, while ll7
        // further down selects page 0.
        click(main, R.id.ll8);
        ViewPager pages = main.findViewById(R.id.vp);
        assertEquals(R.id.my_tab_3, tabs.getSelectedItemId());
        assertEquals(1, pages.getCurrentItem());
        // Switching to the first tab hides the pager, so the next check shows that ll7 brings the
        // alarm tab back rather than finding it already shown.
        click(main, R.id.my_tab_1);
        assertFalse(pages.isShown());
        click(main, R.id.ll7);
        assertTrue(pages.isShown());
        assertEquals(0, pages.getCurrentItem());
    }

    @Test
    public void helpAlarmDealtShowsHandledAndTheListSearchesByLampName() {
        // deal() returns the main screen, so the help list it left on screen can still be searched
        // afterwards.
        MainActivity main = deal(R.id.ll7, HelpAlarmFragment.class, "阳光小区2号路灯",
                List.of("求助报警详情", "未处理", "灯杆编号：", "2号路灯", "联系号码：", "13800000002", "经纬度：", "109.8693,40.6625", "地图", "报警区域：", "阳光小区", "处理"));
        View list = view(main, HelpAlarmFragment.class);
        // Only one lamp name matches 12, so the list narrows to that row's name and time; the test
        // waits because the search answer comes from the server.
        search(list, "12");
        waitFor(() -> texts(list.findViewById(R.id.refreshListView)).equals(List.of("阳光小区12号路灯", "2026-12-14 21:40:05")));
    }

    @Test
    public void faultAlarmDealtShowsHandled() {
        deal(R.id.ll8, TroubleAlarmFragment.class, "阳光小区7号路灯",
                List.of("故障报警详情", "灯具不亮", "未处理", "硬件名称：", "7号路灯", "经纬度：", "109.8708,40.6625", "地图", "所属区域：", "阳光小区", "处理"));
    }

    /** From the home count to the list page, the open alarm's details and map, deal, back: the row shows it handled. */
    private MainActivity deal(int countTile, Class<? extends Fragment> type, String name, List<String> details) {
        MainActivity main = home();
        click(main, countTile);
        View list = view(main, type);
        waitFor(() -> row(list, name) != null);
        // Before handling, the row's status image is alarm_3; after handling it must become
        // alarm_1.
        assertEquals(R.drawable.alarm_3, icon(row(list, name), R.id.img_status));
        click(list, name);
        Activity detail = next(main);
        waitFor(() -> screen(detail).equals(details));
        // The 地图 tap starts Map1Activity, which is only read from the shadow's started intents and
        // not launched.
        click(detail.getWindow().getDecorView(), "地图");
        Intent map = shadowOf(detail).getNextStartedActivity();
        assertEquals(Map1Activity.class.getName(), map.getComponent().getClassName());
        // The map gets the coordinates as the lngLat extra, the same text the detail screen shows
        // right after the 经纬度： label.
        assertEquals(details.get(details.indexOf("经纬度：") + 1), map.getStringExtra("lngLat"));
        click(detail, R.id.btn_submit);
        waitForToast("处理成功");
        assertTrue(detail.isFinishing());
        // The detail screen only finishes, and Robolectric hands no result back by itself, so the
        // test delivers one with the detail's own intent to set off the list's reload.
        shadowOf(main).receiveResult(detail.getIntent(), Activity.RESULT_CANCELED, null);
        waitFor(() -> row(list, name) != null && icon(row(list, name), R.id.img_status) == R.drawable.alarm_1);
        return main;
    }

    @Test
    public void tappingAnUnreadAlarmMessageMarksItRead() {
        MainActivity main = home();
        click(main, R.id.my_tab_3);
        click(main.findViewById(R.id.tl), "语音报警消息");
        View voice = view(main, HelpMsgFragment.class);
        String unread = "锦绣花园23号路灯：一键求助";
        waitFor(() -> row(voice, unread) != null);
        // An unread message row shows its type, time and text, while the already read 阳光小区2号 row
        // has its status image hidden.
        assertEquals(List.of("语音报警", "2026-12-17 07:02:49", unread), texts(row(voice, unread)));
        assertEquals(View.INVISIBLE, row(voice, "阳光小区2号路灯：一键求助").findViewById(R.id.img_status).getVisibility());
        click(voice, unread);
        // Tapping marks the row read on screen; the refresh that follows rebuilds the row, and the
        // image staying hidden shows the server kept it read.
        waitFor(() -> row(voice, unread).findViewById(R.id.img_status).getVisibility() == View.INVISIBLE);
        pull(voice.findViewById(R.id.refreshLayout), true);
        assertEquals("刷新完成", toast());
        waitFor(() -> row(voice, unread) != null);
        assertEquals(View.INVISIBLE, row(voice, unread).findViewById(R.id.img_status).getVisibility());

        click(main.findViewById(R.id.tl), "故障报警消息");
        View fault = view(main, TroubleMsgFragment.class);
        String unreadFault = "阳光小区7号路灯：灯具不亮";
        waitFor(() -> row(fault, unreadFault) != null);
        assertEquals(View.VISIBLE, row(fault, unreadFault).findViewById(R.id.img_status).getVisibility());
        click(fault, unreadFault);
        waitFor(() -> row(fault, unreadFault).findViewById(R.id.img_status).getVisibility() == View.INVISIBLE);
        // Pulled up on the last page, then the app is left before the list answers.
        drag(fault.findViewById(R.id.refreshLayout), false);
        // leave() destroys the last screen started() brought up, here the main screen opened by
        // login, while the pull's delayed load is still pending.
        leave();
        // Running the clock past the 2 s delay lets the pending load run against the destroyed
        // screen, which must not throw.
        later(2000);
        assertTrue(main.isDestroyed());
    }

    @Test
    public void detailsShowCoordinatesFromFourCharactersAndTheMapButtonFromFive() {
        // The strings are 3, 4 and 5 characters long: coordinates show from 4 characters and the
        // 地图 button only above 4, so 1,2 shows neither, 1,23 only the text, and 1.5,2 both.
        for (String lngLat : new String[]{"1,2", "1,23", "1.5,2"}) {
            HelpAlarm help = new HelpAlarm();
            help.setLngLat(lngLat);
            TroubleAlarm fault = new TroubleAlarm();
            fault.setLngLat(lngLat);
            // Both detail screens read their alarm from the extra named helpAlarm, the
            // TroubleAlarm one included.
            for (Intent intent : new Intent[]{new Intent(app, HelpAlarmDetailActivity.class).putExtra("helpAlarm", help),
                    new Intent(app, TroubleAlarmDetailActivity.class).putExtra("helpAlarm", fault)}) {
                Activity detail = controller(intent).get();
                waitFor(() -> screen(detail).contains("经纬度："));
                assertEquals(lngLat.length() >= 4, screen(detail).contains(lngLat));
                assertEquals(lngLat.length() > 4, screen(detail).contains("地图"));
            }
        }
    }
}
