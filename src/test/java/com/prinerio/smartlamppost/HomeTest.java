/*
 * Drives the home, map and power screens through Robolectric against the test server. Each test
 * logs in or launches, then polls with waitFor until the asynchronous replies reach the views, and
 * only then reads texts, dialogs and started intents. The Drawn canvas records what a map or chart
 * view paints, so marker counts, positions, labels and bar heights can be checked without
 * comparing pixels. A lamp icon counts as lit or unlit only when its bitmap matches one of two
 * drawables. The server-version test sets a system property and clears it in finally, so the value
 * cannot leak into later tests.
 */
package com.prinerio.smartlamppost;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.flyco.tablayout.SlidingTabLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.prinerio.smartlamppost.activity.ADListActivity;
import com.prinerio.smartlamppost.activity.BroadcastActivity;
import com.prinerio.smartlamppost.activity.ControlCenterActivity;
import com.prinerio.smartlamppost.activity.MainActivity;
import com.prinerio.smartlamppost.activity.Map1Activity;
import com.prinerio.smartlamppost.activity.MapActivity;
import com.prinerio.smartlamppost.activity.MonitorListActivity;
import com.prinerio.smartlamppost.fragment.PowerFragment;
import com.prinerio.smartlamppost.fragment.PowerStatFragment;
import com.prinerio.smartlamppost.fragment.PowerTodayFragment;
import com.prinerio.smartlamppost.manager.AddressManager;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The update check, the home tab, the maps and the power tab. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp")
public class HomeTest extends AppTestBase {

    /**
     * Toast text expected once server.reset() has dropped the session and the server refuses each
     * request.
     */
    private static final String REFUSED = "未登录或登录已失效，请重新登录";

    @Test
    public void homePicksAnEstateAndShowsWhatTheServerComputed() {
        MainActivity main = login();
        assertEquals(Arrays.asList("请选择区域", "阳光小区", "锦绣花园", "滨河苑"), picker());
        // Back on the estate picker must leave it open, so an estate cannot be skipped.
        Dialog picker = ShadowDialog.getLatestDialog();
        picker.onBackPressed();
        assertTrue(picker.isShowing());
        // Index 1 counts from the first estate rather than the header text, so it picks 锦绣花园,
        // which the tv_time check below confirms.
        pick(1);
        // Title, first count and weather arrive asynchronously, so all three must be filled before
        // the screen is read.
        waitFor(() -> text(main, R.id.tv_time).startsWith("锦绣花园") && !text(main, R.id.tv1).isEmpty()
                && !text(main, R.id.tv_weather).isEmpty());
        // The first eleven texts pair each count with its label: 24 poles, 19 lit, 2 help calls, 2
        // faults.
        assertEquals(Arrays.asList("锦绣花园", "-6℃ 风向：西北风", "锦绣花园 开灯：18:00 关灯：06:30", "24", "灯杆总数", "19", "亮灯数",
                "2", "求助", "2", "故障"), screen(main).subList(0, 11));
        // The chosen estate's number is saved, not just shown.
        assertEquals("E2", stored("housingEstateBh"));
        // 19 of the 24 markers use the lit icon, matching the lit count above.
        assertEquals(19, markers(main.findViewById(R.id.map), 24).lit);
        // the same version as the app's: no update dialog
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> texts(d.getWindow().getDecorView()).contains("升级")));

        click(main, R.id.tv_area);
        assertEquals(4, picker().size());
        ((TextView) main.findViewById(R.id.tv1)).setText("");
        pick(0);
        waitFor(() -> text(main, R.id.tv_time).startsWith("阳光小区") && !text(main, R.id.tv1).isEmpty());
        // The other estate also shows 24 markers.
        assertEquals(24, new Drawn(main.findViewById(R.id.map)).places.size());
        assertEquals("阳光小区", text(main, R.id.tv_area));

        // Remembered so the relaunch can be shown to open no new picker.
        Dialog last = ShadowDialog.getLatestDialog();
        // With the static field cleared, only the saved choice can bring back 阳光小区 on the new
        // screen.
        AddressManager.housingEstateBh = "";
        MainActivity again = AppTestBase.<MainActivity>controller(new Intent(app, MainActivity.class)).get();
        // 阳光小区 has its own on time, 18:30, which tells its data apart from the other estate's
        // 18:00.
        waitFor(() -> text(again, R.id.tv_time).startsWith("阳光小区 开灯：18:30"));
        assertEquals("阳光小区", text(again, R.id.tv_area));
        assertEquals(last, ShadowDialog.getLatestDialog());
    }

    @Test
    public void tilesOpenTheFeatures() {
        MainActivity main = home();
        // Tiles and activities are paired by index; the first three tiles all open
        // ControlCenterActivity.
        int[] tiles = {R.id.ll5, R.id.ll6, R.id.ll1, R.id.ll2, R.id.ll3, R.id.ll4, R.id.img_fullscreen};
        Class<?>[] opened = {ControlCenterActivity.class, ControlCenterActivity.class, ControlCenterActivity.class,
                BroadcastActivity.class, ADListActivity.class, MonitorListActivity.class, MapActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            click(main, tiles[i]);
            // getNextStartedActivity consumes the intent, so each pass sees only the one its own
            // click started.
            assertEquals(opened[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void fullScreenMapShowsTheLampsFramedAroundTheFirst() {
        MapActivity full = open(R.id.img_fullscreen);
        View view = full.findViewById(R.id.map);
        Drawn map = markers(view, 24);
        assertEquals(19, map.lit);
        assertEquals(5, map.unlit);
        // The first lamp sits at the view centre within one pixel; every other marker must still
        // fall inside the view.
        assertEquals(view.getWidth() / 2f, map.places.get(0).centerX(), 1);
        assertEquals(view.getHeight() / 2f, map.places.get(0).centerY(), 1);
        assertTrue(map.places.stream().allMatch(place -> new RectF(0, 0, view.getWidth(), view.getHeight())
                .contains(place.centerX(), place.centerY())));
    }

    @Test
    public void singlePointMapStripsBracketsAndQuotesAndSkipsShortOrEmptyValues() {
        // Paired with shown by index: the JSON-style array and the bare pair each give one marker,
        // while empty, short and null values give none.
        String[] values = {"[\"109.8693\",\"40.6625\"]", "109.8693,40.6625", "", "1.5,2.5", null};
        int[] shown = {1, 1, 0, 0, 0};
        for (int i = 0; i < values.length; i++) {
            Activity map = controller(new Intent(app, Map1Activity.class).putExtra("lngLat", values[i])).get();
            // The value doubles as the failure message, so a failing case names its input, null
            // included.
            assertEquals(values[i], shown[i], new Drawn(map.findViewById(R.id.map)).places.size());
        }
    }

    @Test
    public void anotherServerVersionOffersTheUpdateAndDownloadsIt() throws Exception {
        // Set before server.reset() and launch(), so the start-up version check already sees
        // 1.1.0.
        System.setProperty("lampserver.appVersion", "1.1.0");
        try {
            server.reset();
            launch();
            // The privacy dialog has btn_enter; waiting until the newest dialog lacks it means the
            // update dialog is on top.
            waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_enter) == null);
            View update = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            assertEquals(Arrays.asList("是否升级到1.1.0版本？", "新版本：1.1.0", "1. 修复已知问题\n2. 优化地图显示", "升级", "取消"), texts(update));
            click(update, "升级");
            // Progress is reported in the same dialog, which must end with 下载完成.
            waitFor(() -> texts(update).contains("下载完成"));
            File apk = new File(app.getExternalFilesDir(null), "app.apk");
            // The saved apk must hold exactly the body the server sent.
            assertEquals("lampserver package 1.1.0", new String(Files.readAllBytes(apk.toPath()), UTF_8));
        } finally {
            System.clearProperty("lampserver.appVersion");
        }
    }

    @Test
    public void powerTabShowsTodayAndTheStatisticsAndOnlyTheTabsTurnThePage() {
        MainActivity main = home();
        ((BottomNavigationView) main.findViewById(R.id.bottomNavigation)).setSelectedItemId(R.id.my_tab_2);
        View power = view(main, PowerFragment.class);
        View today = view(main, PowerTodayFragment.class);
        View stat = view(main, PowerStatFragment.class);
        // Both fragments load on their own, so the wait covers both before either is read.
        waitFor(() -> texts(today).size() > 8 && texts(stat).size() > 3);
        assertEquals(Arrays.asList("今日功耗", "856W", "34W", "单杆日功耗", "25695W", "本月灯功耗", "214W", "今日节能"), texts(today).subList(0, 8));
        ListView rows = today.findViewById(R.id.listView);
        List<String> shown = new ArrayList<>();
        // Each row is built through the adapter with no recycled view, then read as its texts plus
        // progress over max.
        for (int i = 0; i < rows.getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            ProgressBar bar = row.findViewById(R.id.progressbar);
            shown.add(texts(row) + " " + bar.getProgress() + "/" + bar.getMax());
        }
        // Progress is the shown value with its fraction dropped: 8.56 gives 8, 256.90 gives 256.
        assertEquals(Arrays.asList("[单杆日节能, 8.56w] 8/12", "[单杆月节能, 256.90w] 256/513",
                "[本月节能总计, 6423.00w] 6423/7065", "[单杆节能率, 25.00%] 25/60"), shown);
        assertEquals(Arrays.asList("98540.50W", "本年功耗", "8950.20W", "本月功耗", "24635.10W", "本年节能"), texts(stat).subList(0, 6));
        Drawn chart = new Drawn(stat.findViewById(R.id.bar_chart));
        // Other texts may be drawn before the month labels, so they are located by the first "1".
        int first = chart.texts.indexOf("1");
        assertEquals(Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"), chart.texts.subList(first, first + 12));
        // Bar heights must keep the data's ratios: month 12 against month 1 is 1010.6 / 980.5,
        // about 1.03, within 0.01.
        float[] months = {980.5f, 860.2f, 790.0f, 650.4f, 560.8f, 480.3f, 500.1f, 560.7f, 640.2f, 760.9f, 880.4f, 1010.6f};
        for (int i = 0; i < 12; i++) {
            assertEquals(months[i] / months[0], chart.bars.get(i).height() / chart.bars.get(0).height(), 0.01);
            // Bars run left to right with a gap between neighbours.
            assertTrue(i == 0 || chart.bars.get(i).left > chart.bars.get(i - 1).right);
        }

        SlidingTabLayout tabs = power.findViewById(R.id.tl);
        ViewPager pager = power.findViewById(R.id.vp);
        assertEquals("今日功耗 功耗统计", tabs.getTitleView(0).getText() + " " + tabs.getTitleView(1).getText());
        swipe(pager);
        // A swipe must not turn the page; only the tab click below does.
        assertEquals(0, pager.getCurrentItem());
        ((View) tabs.getTitleView(1).getParent()).performClick();
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void serverRefusalsShowTheirMessage() {
        MainActivity main = home();
        server.reset();
        ShadowToast.reset();
        click(main, R.id.tv_area);
        waitForToast(REFUSED);
        ShadowToast.reset();
        click(main, R.id.img_fullscreen);
        // next(main) brings up the map the tile started; that screen's request is refused too.
        next(main);
        waitForToast(REFUSED);
        ShadowToast.reset();
        ((BottomNavigationView) main.findViewById(R.id.bottomNavigation)).setSelectedItemId(R.id.my_tab_2);
        // The power tab ends with three refusal toasts; the latest carries REFUSED and the total
        // stays empty.
        waitFor(() -> ShadowToast.shownToastCount() == 3);
        assertEquals(REFUSED, toast());
        assertEquals("", ((TextView) view(main, PowerStatFragment.class).findViewById(R.id.tv_total)).getText().toString());
    }

    /** The texts of the estate picker once its three rows are there. */
    private static List<String> picker() {
        // The picker is read only once it is a showing MaterialDialog whose list holds three rows.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing()
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView().getChildCount() == 3);
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /** What the map draws once it shows this many markers. */
    private static Drawn markers(View map, int count) {
        // Draws once more after the wait, so the returned record is complete and fresh.
        waitFor(() -> new Drawn(map).places.size() == count);
        return new Drawn(map);
    }

    /** A finger drawn from right to left across the view. */
    private static void swipe(View view) {
        // Ten events 10 ms apart move x from 95% to 5% of the width: DOWN first, UP last, MOVE
        // between.
        long start = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        for (int i = 0; i <= 9; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 9 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + 10 * i, action, view.getWidth() * (0.95f - 0.1f * i), y, 0));
        }
        // Runs whatever the touches posted to the main looper before the caller checks the page.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Records what a view draws: the lamp icons and where, the texts and the filled rectangles (bars). */
    private static final class Drawn extends Canvas {
        final List<RectF> places = new ArrayList<>();
        final List<RectF> bars = new ArrayList<>();
        final List<String> texts = new ArrayList<>();
        final Bitmap litIcon;
        final Bitmap unlitIcon;
        int lit;
        int unlit;

        Drawn(View view) {
            // createBitmap rejects a zero size, which a view has before layout, hence the minimum
            // of 1.
            super(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888));
            litIcon = BitmapFactory.decodeResource(view.getResources(), R.drawable.main_img12);
            unlitIcon = BitmapFactory.decodeResource(view.getResources(), R.drawable.main_img13);
            // Every draw call the view makes lands in the overrides below instead of on pixels.
            view.draw(this);
        }

        @Override
        public void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint) {
            // Any bitmap drawn through this overload counts as a place, whichever icon it is;
            // other drawBitmap overloads are not recorded.
            places.add(new RectF(dst));
            // sameAs compares size, config and pixels, so a scaled icon would count as neither lit
            // nor unlit.
            lit += bitmap.sameAs(litIcon) ? 1 : 0;
            unlit += bitmap.sameAs(unlitIcon) ? 1 : 0;
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
        }

        @Override
        public void drawRect(float left, float top, float right, float bottom, Paint paint) {
            // Every rectangle counts as a bar, so callers index bars from the start of the list.
            bars.add(new RectF(left, top, right, bottom));
        }
    }
}
