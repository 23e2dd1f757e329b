/*
 * Tests the control centre, opened from the home tile ll5, on its two tabs: lamp groups (tab 0)
 * and single lamps (tab 1). Each tab is a pager page with a pull-to-refresh list that loads 20
 * rows a page, out of 21 items in all. Every test starts with controlCentre() and then acts
 * through rows, popup menus, pickers and the add and detail screens. Finished screens hand their
 * result back through back(), which sets off the list's reload. Server state is checked through
 * the reloaded list, or by polling serverGet where the app shows nothing. The tall h1600dp screen
 * lets many rows be built at once, and one test lowers it to force scrolling.
 */
package com.prinerio.smartlamppost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SeekBar;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.flyco.tablayout.SlidingTabLayout;
import com.prinerio.smartlamppost.activity.AddGroupLightActivity;
import com.prinerio.smartlamppost.activity.AddSingleLightActivity;
import com.prinerio.smartlamppost.activity.ControlCenterActivity;
import com.prinerio.smartlamppost.activity.GroupLightDetailActivity;
import com.prinerio.smartlamppost.activity.SingleLightDetailActivity;
import com.prinerio.smartlamppost.manager.SPManager;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;

/** The control centre's lamp groups (list, control, add, details) and single lamps. */
@Config(qualifiers = "h1600dp")
public class ControlCenterTest extends AppTestBase {

    @Test
    public void groupRowsSwitchDimAndChangeModeAndAReloadShowsTheServerKeptIt() {
        ControlCenterActivity cc = controlCentre(0);
        ListView list = list(cc);
        View first = row(list, "一号灯组");
        SeekBar bar = first.findViewById(R.id.seekbar);
        float y = bar.getHeight() / 2f;
        // Drags the thumb from 90% to the middle of the bar; the exact progress depends on the
        // bar's padding, so only a middle range is asserted.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.getWidth() * 0.9f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, bar.getWidth() / 2f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, bar.getWidth() / 2f, y, 0));
        int rate = bar.getProgress();
        assertTrue(rate > 20 && rate < 80);
        // The row's brightness text follows the bar at once.
        assertTrue(texts(first).contains("亮度：" + rate + "%"));
        // Switching the control way to 自动 disables both the on/off button and the bar.
        first.findViewById(R.id.btn_way).performClick();
        assertTrue(texts(first).contains("控制方式：自动"));
        assertFalse(first.findViewById(R.id.btn_status).isEnabled() || bar.isEnabled());
        // Scrolled away and back, the row is built again from its group.
        row(list, list.getCount() - 1);
        // The rebuilt row shows the changed mode and rate, so they were stored in the row's group
        // data and not only in its views.
        assertEquals(List.of("一号灯组", "总灯数：8", "当前状态：开启", "控制方式：自动", "亮度：" + rate + "%"), texts(row(list, 0)));
        // Searching 景观 narrows the list to that one group, putting its row on screen.
        found(cc, "景观", 1);
        View third = row(list, "景观灯组");
        third.findViewById(R.id.btn_status).performClick();
        assertTrue(texts(third).contains("当前状态：开启"));
        // The control answers show nothing: wait until the server holds the changes before the reload.
        waitForServer("streetlight/L01", "\"controlWay\":\"自动\"", "\"currentLightingRate\":\"" + rate + "\"");
        waitForServer("streetlight/L15", "\"lightStatus\":\"开启\"");
        // An empty search reloads the full first page from the server.
        search(page(cc), "");
        // Waits for all 20 items and for more than the 3 rows the search had left, so the new rows
        // are built.
        waitFor(() -> list.getCount() == 20 && list.getChildCount() > 3);
        assertEquals(List.of("一号灯组", "总灯数：8", "当前状态：开启", "控制方式：自动", "亮度：" + rate + "%"), texts(row(list, "一号灯组")));
        // The 景观 group's mode and brightness stay as the server had them; only its status changed.
        assertEquals(List.of("景观灯组", "总灯数：4", "当前状态：开启", "控制方式：手动", "亮度：0%"), texts(row(list, "景观灯组")));
    }

    @Test
    public void groupListPagesToTheEndRefreshesSearchesAndDeletesAfterAsking() {
        ControlCenterActivity cc = controlCentre(0);
        pageToTheEndAndBack(cc);
        ListView list = list(cc);
        // 一号 matches three of the 21 groups.
        assertEquals(List.of("一号灯组", "十一号灯组", "二十一号灯组"), found(cc, "一号", 3));
        menu(row(list, "二十一号灯组"), "删除");
        confirmDelete();
        // With the group deleted, the searched list drops to two rows.
        waitFor(() -> list.getChildCount() == 2);
        assertEquals(List.of("一号灯组", "十一号灯组"), names(list));
    }

    @Test
    @Config(qualifiers = "h470dp")
    public void addGroupRefusesNoNameAndNoLampThenTheNewGroupIsListedWithItsLampCount() {
        ControlCenterActivity cc = controlCentre(0);
        AddGroupLightActivity add = openAdd(cc);
        ListView lamps = add.findViewById(R.id.listView);
        // The list holds all 21 lamps, and each row shows only the lamp's name.
        assertEquals(21, lamps.getCount());
        assertEquals(List.of("1号路灯"), texts(lamps.getChildAt(0)));
        click(add, R.id.btn_submit);
        assertEquals("请输入组名称", toast());
        type(add, R.id.et_groupname, "北门灯组");
        click(add, R.id.btn_submit);
        assertEquals("请选择控制单灯", toast());
        // Lamp 1 ticked stays ticked when scrolled away and back; then all, then lamp 1 unticked: 20 lamps.
        lamps.getChildAt(0).findViewById(R.id.checkbox).performClick();
        row(lamps, 20);
        assertTrue(tick(lamps, 0).isChecked());
        // The add screen's own checkbox ticks every lamp.
        click(add, R.id.checkbox);
        lamps.getChildAt(0).findViewById(R.id.checkbox).performClick();
        click(add, R.id.rb2);
        click(add, R.id.btn_submit);
        waitForToast("添加成功");
        assertTrue(add.isFinishing());
        back(cc, add);
        ListView list = list(cc);
        // Waits for the reloaded list, then searches the new group; its count is the 20 lamps left
        // ticked.
        waitFor(() -> texts(list).contains("总灯数：1"));
        found(cc, "北门", 1);
        assertEquals(List.of("北门灯组", "总灯数：20", "当前状态：关闭", "控制方式：手动", "亮度：0%"), texts(row(list, "北门灯组")));
    }

    @Test
    public void groupDetailsRemoveAndAddLampsOnceEachAndRefuseAnEmptyList() {
        ControlCenterActivity cc = controlCentre(0);
        ListView list = list(cc);
        GroupLightDetailActivity details = open(row(list, "一号灯组"));
        ListView lamps = details.findViewById(R.id.listView1);
        waitFor(() -> lamps.getChildCount() == 8);
        // The detail screen shows labels and values as separate texts, and lists the group's eight
        // lamps below.
        assertEquals(List.of("一号灯组", "总灯数：", "8", "当前状态：", "开启", "控制方式：", "手动", "亮度：", "80%", "灯组单灯"),
                screen(details).subList(0, 10));
        row(lamps, "1号路灯").findViewById(R.id.img_delete).performClick();
        // The removal runs through the main looper before the add dialog opens.
        shadowOf(Looper.getMainLooper()).idle();
        click(details, R.id.img_add);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView all = dialog.findViewById(R.id.listView);
        waitFor(() -> all.getChildCount() == 21);
        // The lamp picker dialog spans the full width of the screen.
        assertEquals(details.getWindow().getDecorView().getWidth(), dialog.getWindow().getDecorView().getWidth());
        // 2号路灯 is already in the group and 9号路灯 is not; after confirming, 2 appears once and 9 is
        // added, so with lamp 1 out the group keeps eight lamps.
        row(all, "2号路灯").findViewById(R.id.checkbox).performClick();
        row(all, "9号路灯").findViewById(R.id.checkbox).performClick();
        click(dialog, R.id.btn_confirm);
        assertEquals(List.of("2号路灯", "3号路灯", "4号路灯", "5号路灯", "6号路灯", "7号路灯", "8号路灯", "9号路灯"), texts(lamps));
        click(details, R.id.btn_submit);
        waitForToast("修改成功");
        assertTrue(details.isFinishing());
        back(cc, details);
        // A row showing 总灯数：5 marks the reloaded list, and the edited group then still counts 8.
        waitFor(() -> texts(list).contains("总灯数：5"));
        assertTrue(texts(row(list, "一号灯组")).contains("总灯数：8"));

        menu(row(list, "景观灯组"), "编辑");
        GroupLightDetailActivity other = next(cc);
        ListView otherLamps = other.findViewById(R.id.listView1);
        waitFor(() -> otherLamps.getChildCount() == 4);
        // Each removal rebuilds the list, so child 0 is always the next lamp to remove.
        for (int i = 0; i < 4; i++) {
            otherLamps.getChildAt(0).findViewById(R.id.img_delete).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, otherLamps.getChildCount());
        // A group emptied of lamps is refused in the same way as a new group without lamps, and
        // the screen stays open.
        click(other, R.id.btn_submit);
        assertEquals("请选择控制单灯", toast());
        assertFalse(other.isFinishing());
    }

    @Test
    public void singleLampListPagesSearchesShowsLitIconsAndOpensTheNineFields() {
        ControlCenterActivity cc = controlCentre(1);
        ListView list = list(cc);
        // Lamp 1 shows the lit icon and lamp 15 the unlit one.
        assertEquals(R.drawable.singlelight_on, icon(row(list, "1号路灯"), R.id.img_status));
        assertEquals(R.drawable.singlelight_off, icon(row(list, "15号路灯"), R.id.img_status));
        // Page 2 refused once (the login has run out) is asked for again by the next pull.
        String token = stored("userID");
        // With the stored token replaced, the page 2 request is refused and the toast shows; the
        // real token goes back before the next pull.
        SPManager.put(app, "userID", "expired");
        pull(list, false);
        waitForToast("未登录或登录已失效，请重新登录");
        SPManager.put(app, "userID", token);
        // pageToTheEndAndBack first asserts 20 items, so the refused page added nothing, and its
        // next pull loads item 21.
        pageToTheEndAndBack(cc);
        assertEquals(List.of("1号路灯", "11号路灯", "21号路灯"), found(cc, "1号", 3));
        // Nine fields: each 是/否 field ends with the resource name of its icon.
        assertEquals(List.of("单灯名称 1号路灯", "控制器 C01", "控制器厂家 北城照明", "对讲终端 singlelight_img2", "LED屏幕 singlelight_img2",
                "广播音响 singlelight_img1", "风速风向传感器 singlelight_img1", "五要素传感器 singlelight_img1", "摄像头 singlelight_img2"),
                fields(open(row(list, "1号路灯"))));
    }

    @Test
    public void addSingleLampStopsAtEachMissingFieldInFormOrderAndCameraNoHidesTheSn() {
        ControlCenterActivity cc = controlCentre(1);
        page(cc).findViewById(R.id.btn_add).performClick();
        AddSingleLightActivity add = next(cc);
        // Each step holds the toast expected while that field is still empty, the field's id, and
        // then either a text to type or an index to pick in the field's picker.
        Object[][] form = {{"请输入单灯名称", R.id.et_groupname, "北门路灯"}, {"请输入控制器编码", R.id.et_kongzhiqi, "C30"},
                {"请输入控制器厂家名称", R.id.et_kongzhiqichangjia, "南光照明"}, {"请选择终端手机号", R.id.tv_zdsjh, 2},
                {"请选择对讲终端", R.id.tv_djzd, 0}, {"请选择LED屏幕", R.id.tv_pm, 1}, {"请选择广播音响", R.id.tv_gbyx, 0},
                {"请选择风速风向传感器", R.id.tv_fsfxcgq, 1}, {"请选择五要素传感器", R.id.tv_wyscgq, 1}, {"请选择摄像头", R.id.tv_sxt, 0}};
        // Submitting before each field is filled shows that the check stops at the first missing
        // field, in form order.
        for (Object[] step : form) {
            click(add, R.id.btn_submit);
            assertEquals(step[0], toast());
            if (step[2] instanceof String) {
                type(add, (int) step[1], (String) step[2]);
            } else {
                click(add, (int) step[1]);
                pick((int) step[2]);
            }
        }
        // Picker index 0 shows 是 and index 1 shows 否, and index 2 of the phone picker gives
        // 13800000003.
        assertEquals(List.of("13800000003", "是", "否", "是", "否", "否", "是"), form(add).subList(3, 10));
        // The camera was answered 是, so the SN row rl11 is shown.
        assertEquals(View.VISIBLE, add.findViewById(R.id.rl11).getVisibility());
        type(add, R.id.et_sn, "CAM-0130");
        click(add, R.id.tv_sxt);
        pick(1);
        // Answering 否 hides the SN row and empties its field, so the following submit succeeds
        // without an SN.
        assertEquals(View.GONE, add.findViewById(R.id.rl11).getVisibility());
        assertEquals("", text(add, R.id.et_sn));
        click(add, R.id.btn_submit);
        waitForToast("添加成功");
        assertTrue(add.isFinishing());
        back(cc, add);
        // In the details, the fields picked as 是 show singlelight_img1 and those picked as 否 show
        // singlelight_img2.
        assertEquals(List.of("单灯名称 北门路灯", "控制器 C30", "控制器厂家 南光照明", "对讲终端 singlelight_img1", "LED屏幕 singlelight_img2",
                "广播音响 singlelight_img1", "风速风向传感器 singlelight_img2", "五要素传感器 singlelight_img2", "摄像头 singlelight_img2"),
                details(cc, "北门路灯"));
    }

    @Test
    public void editSingleLampOpensFilledNeedsTheSnOnlyWithACameraAndTheListShowsTheChange() {
        ControlCenterActivity cc = controlCentre(1);
        ListView list = list(cc);
        menu(row(list, "1号路灯"), "编辑");
        AddSingleLightActivity noCamera = next(cc);
        // Lamp 1 has no camera and no SN, and it saves without one.
        assertEquals(List.of("否", ""), form(noCamera).subList(9, 11));
        type(noCamera, R.id.et_groupname, "1号路灯西");
        click(noCamera, R.id.btn_submit);
        waitForToast("修改成功");
        back(cc, noCamera);
        menu(row(list, "3号路灯"), "编辑");
        AddSingleLightActivity edit = next(cc);
        // The edit form opens filled with all eleven of the lamp's values.
        assertEquals(List.of("3号路灯", "C03", "北城照明", "13800000001", "否", "是", "是", "否", "否", "是", "CAM-0103"), form(edit));
        type(edit, R.id.et_sn, "");
        click(edit, R.id.btn_submit);
        // With the camera at 是, an empty SN is refused.
        assertEquals("请输入SN", toast());
        type(edit, R.id.et_groupname, "3号路灯东");
        type(edit, R.id.et_sn, "CAM-0303");
        click(edit, R.id.tv_gbyx);
        // Sets 广播音响 to 否, which shows as singlelight_img2 in the details.
        pick(1);
        click(edit, R.id.btn_submit);
        waitForToast("修改成功");
        assertTrue(edit.isFinishing());
        back(cc, edit);
        assertTrue(details(cc, "3号路灯东").contains("广播音响 singlelight_img2"));
        // The renamed lamp 1 keeps its camera at 否.
        assertTrue(details(cc, "1号路灯西").contains("摄像头 singlelight_img2"));
    }

    @Test
    public void leavingWhileBothListsWaitToReloadIsQuiet() {
        ControlCenterActivity cc = controlCentre(0);
        // Starts tab 0's delayed refresh without waiting for it.
        drag((View) list(cc).getParent(), true);
        ((View) ((SlidingTabLayout) cc.findViewById(R.id.tl)).getTitleView(1).getParent()).performClick();
        waitFor(() -> list(cc).getChildCount() > 0);
        // Scrolls tab 1 to its last row, so the pull up starts at the list's end.
        row(list(cc), 19);
        drag((View) list(cc).getParent(), false);
        // Destroys the control centre, the last screen next() started, while both delayed loads
        // are pending; running the clock then lets them fire after it is gone.
        leave();
        later(2000);
        assertTrue(cc.isDestroyed());
    }

    @Test
    public void deleteSingleLampAsksFirstThenTheLampIsGone() {
        ControlCenterActivity cc = controlCentre(1);
        ListView list = list(cc);
        menu(row(list, "2号路灯"), "删除");
        confirmDelete();
        // The page refills from the 20 lamps that remain, so 21号路灯 moves up into the first page.
        waitFor(() -> names(list).contains("21号路灯"));
        assertFalse(names(list).contains("2号路灯"));
        assertEquals(20, list.getCount());
    }

    /** Home, then the 控制中心 tile, on tab 0 (lamp groups) or 1 (single lamps), its first page loaded. */
    private ControlCenterActivity controlCentre(int tab) {
        ControlCenterActivity cc = open(R.id.ll5);
        ((View) ((SlidingTabLayout) cc.findViewById(R.id.tl)).getTitleView(tab).getParent()).performClick();
        waitFor(() -> list(cc).getChildCount() > 0);
        return cc;
    }

    /** The tab page on screen. */
    private static View page(ControlCenterActivity cc) {
        ViewPager pager = cc.findViewById(R.id.vp);
        return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
    }

    private static ListView list(ControlCenterActivity cc) {
        return page(cc).findViewById(R.id.refreshListView);
    }

    /** The 添加 button of the tab on screen; starts the add screen, its lamps loaded. */
    private static AddGroupLightActivity openAdd(ControlCenterActivity cc) {
        page(cc).findViewById(R.id.btn_add).performClick();
        AddGroupLightActivity add = next(cc);
        waitFor(() -> ((ListView) add.findViewById(R.id.listView)).getChildCount() > 0);
        return add;
    }

    /** Searches the name and waits for this many rows: the first text of each. */
    private static List<String> found(ControlCenterActivity cc, String name, int rows) {
        search(page(cc), name);
        // Waits on the child count, the rows actually built, which on the tall test screen also
        // equals the number of matches.
        waitFor(() -> list(cc).getChildCount() == rows);
        return names(list(cc));
    }

    /** Loads page 2 (the 21st row), gets the all-loaded toast at the end, then pulls down to reload page 1. */
    private static void pageToTheEndAndBack(ControlCenterActivity cc) {
        ListView list = list(cc);
        // The first page holds 20 of the 21 items.
        assertEquals(20, list.getCount());
        pull(list, false);
        waitFor(() -> list.getCount() == 21);
        // A second pull up finds nothing more and gets the load_all toast, and the count stays at
        // 21.
        pull(list, false);
        waitForToast(cc.getString(R.string.load_all));
        assertEquals(21, list.getCount());
        // Pulling down reloads page 1 only, which brings the list back to 20.
        pull(list, true);
        waitFor(() -> list.getCount() == 20);
        assertEquals("刷新完成", toast());
    }

    /** Scrolls the list to its top (down) or its end (up), then pulls its pull-to-refresh layout that way. */
    private static void pull(ListView list, boolean down) {
        // Scrolls to the first or the last row first, so the drag starts at that end of the list.
        row(list, down ? 0 : list.getCount() - 1);
        pull((View) list.getParent(), down);
    }

    /** Taps the row's menu icon, then the item with this title. */
    private static void menu(View row, String title) {
        row.findViewById(R.id.img_setting).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Menu items = popup.getMenu();
        for (int i = 0; i < items.size(); i++) {
            if (items.getItem(i).getTitle().equals(title)) {
                // The matching item is handed to the popup's listener through the shadow, just as
                // a tap on it would.
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(items.getItem(i));
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands the finished screen's result back to the control centre, as Android does, and waits for the list's reload. */
    private static void back(ControlCenterActivity cc, Activity done) {
        // Uses the finished screen's own intent as the request and RESULT_CANCELED as the result.
        shadowOf(cc).receiveResult(done.getIntent(), Activity.RESULT_CANCELED, null);
        waitFor(() -> list(cc).getCount() > 0);
    }

    /** The texts of the add/edit lamp form, in form order. */
    private static List<String> form(AddSingleLightActivity add) {
        List<String> form = new ArrayList<>();
        for (int id : new int[]{R.id.et_groupname, R.id.et_kongzhiqi, R.id.et_kongzhiqichangjia, R.id.tv_zdsjh, R.id.tv_djzd, R.id.tv_pm,
                R.id.tv_gbyx, R.id.tv_fsfxcgq, R.id.tv_wyscgq, R.id.tv_sxt, R.id.et_sn}) {
            form.add(text(add, id));
        }
        return form;
    }

    /** The first text of each row on screen. */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // A row's first text is its name.
            names.add(texts(list.getChildAt(i)).get(0));
        }
        return names;
    }

    /** Checks the question of the delete dialog and answers 确定. */
    private static void confirmDelete() {
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("是否要删除？", ask.getContentView().getText().toString());
        // The tap only starts the delete; callers wait for the list to change.
        ask.getActionButton(DialogAction.POSITIVE).performClick();
    }

    /** Searches the lamp by name and opens its details: their fields. */
    private static List<String> details(ControlCenterActivity cc, String name) {
        search(page(cc), name);
        waitFor(() -> names(list(cc)).contains(name));
        return fields(open(row(list(cc), name)));
    }

    /** Each row of a lamp's details: its texts and, where it shows one, the name of its 是/否 icon. */
    private static List<String> fields(SingleLightDetailActivity details) {
        ListView rows = details.findViewById(R.id.listView);
        // Waits until the nine detail rows are built.
        waitFor(() -> rows.getChildCount() == 9);
        List<String> fields = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            View row = rows.getChildAt(i);
            // The icon is named only when it is visible, so fields without a 是/否 answer consist of
            // their texts alone.
            fields.add(String.join(" ", texts(row)) + (row.findViewById(R.id.img).getVisibility() == View.VISIBLE
                    ? " " + row.getResources().getResourceEntryName(icon(row, R.id.img)) : ""));
        }
        return fields;
    }

    /** Waits until the server's answer to GET zhld/api/mobile/path holds all the texts. */
    private void waitForServer(String path, String... texts) {
        // Fetches the path again on every poll until a single answer holds all the texts.
        waitFor(() -> List.of(texts).stream().allMatch(serverGet("zhld/api/mobile/" + path)::contains));
    }

    /** Taps the row and starts the screen it opens. */
    private static <T extends Activity> T open(View row) {
        // The tap goes to the row's rl child, which carries the click.
        row.findViewById(R.id.rl).performClick();
        return next((Activity) row.getContext());
    }
}
