package com.prinerio.smartlamppost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkDispatcher;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.prinerio.smartlamppost.extend.PicZoomDialog;
import com.prinerio.smartlamppost.manager.AddressManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** Voice broadcast, the advertisement list and its audit. */
public class BroadcastAdTest extends AppTestBase {

    /** The broadcast screen with its lamps listed. */
    private ListView lamps(Activity broadcast) {
        ListView list = broadcast.findViewById(R.id.listView);
        waitFor(() -> list.getChildCount() > 0);
        return list;
    }

    /** The lamp numbers the server keeps this broadcast message for. */
    private Set<String> keptFor(String message) {
        Set<String> lamps = new HashSet<>();
        // The estate number is the one home() picked; the lamps sit in the first record's
        // adScreenList, each with a value (its number, such as L01) and its kept broadcastMsg.
        for (JsonElement lamp : JsonParser.parseString(serverGet("zhld/api/mobile/initBroadcastLightSelect/" + AddressManager.housingEstateBh))
                .getAsJsonObject().getAsJsonArray("record").get(0).getAsJsonObject().getAsJsonArray("adScreenList")) {
            // Comparing as a JsonPrimitive simply skips lamps whose broadcastMsg is absent or JSON
            // null, where getAsString would fail.
            if (new JsonPrimitive(message).equals(lamp.getAsJsonObject().get("broadcastMsg"))) {
                lamps.add(lamp.getAsJsonObject().get("value").getAsString());
            }
        }
        return lamps;
    }

    /** The network threads of the Volley request queues running now. */
    private static long dispatchers() {
        // Counts by type across every live thread of the JVM, which includes the queues of other
        // screens, so callers compare a before and an after count rather than expecting a fixed
        // number.
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread instanceof NetworkDispatcher).count();
    }

    @Test
    public void broadcastGoesToTheTickedLampsAndCloses() {
        Activity broadcast = open(R.id.ll2);
        ListView list = lamps(broadcast);
        // Row 0 is connected and row 4 is not, and each status is drawn in its own text colour.
        assertEquals(Arrays.asList("1号路灯", "已连接"), texts(row(list, 0)));
        assertEquals(0xFF6D9A3C, ((TextView) row(list, 0).findViewById(R.id.tv_status)).getCurrentTextColor());
        assertEquals(Arrays.asList("5号路灯", "未连接"), texts(row(list, 4)));
        assertEquals(0xFFEBB452, ((TextView) row(list, 4).findViewById(R.id.tv_status)).getCurrentTextColor());
        // Tick lamp 1, tick all, then untick lamps 1 and 5: ticking all after a single tick leaves
        // every box ticked, so the later tap on row 0 clears it again.
        tick(list, 0).performClick();
        ((CheckBox) broadcast.findViewById(R.id.checkbox)).performClick();
        tick(list, 0).performClick();
        tick(list, 4).performClick();
        assertFalse(tick(list, 0).isChecked());
        assertTrue(tick(list, 1).isChecked());
        assertFalse(tick(list, 4).isChecked());
        type(broadcast, R.id.et, "今晚停电");
        click(broadcast, R.id.btn_submit);
        waitFor(broadcast::isFinishing);
        assertEquals("发送成功", toast());
        Set<String> sent = keptFor("今晚停电");
        // Every listed lamp except the two unticked ones, L01 and L05, keeps the message, which
        // comes to 18 lamps.
        assertEquals(18, sent.size());
        assertFalse(sent.contains("L01") || sent.contains("L05"));
    }

    @Test
    public void broadcastWithoutMessageOrLampIsRefused() {
        Activity broadcast = open(R.id.ll2);
        lamps(broadcast);
        click(broadcast, R.id.btn_submit);
        assertEquals("请输入广播内容", toast());
        type(broadcast, R.id.et, "今晚停电");
        click(broadcast, R.id.btn_submit);
        assertEquals("请选择广播单灯", toast());
        CheckBox all = broadcast.findViewById(R.id.checkbox);
        all.performClick();
        click(broadcast, R.id.btn_submit);
        // With every lamp ticked, the submit is refused and the toast names 5号路灯, the lamp shown
        // as 未连接.
        waitForToast("5号路灯的广播未连接");
        // Unticking all brings back the no-lamp refusal, and none of these attempts left the
        // message on the server.
        all.performClick();
        click(broadcast, R.id.btn_submit);
        assertEquals("请选择广播单灯", toast());
        assertFalse(broadcast.isFinishing());
        assertTrue(keptFor("今晚停电").isEmpty());
    }

    @Test
    public void adListShowsAuditStatesLoadsSearchesAndRefreshes() {
        Activity ads = open(R.id.ll3);
        ListView list = ads.findViewById(R.id.refreshListView);
        // The first page holds three ads, and the second row shows no status text; the
        // singlelight_img1 icon marks its state instead.
        waitFor(() -> list.getChildCount() == 3);
        assertEquals(Arrays.asList("元旦促销", "待审核", "社区健康讲座", "房屋出租", "审核不通过"), texts(list));
        assertEquals(R.drawable.singlelight_img1, icon(list.getChildAt(1), R.id.img_status));
        // Pulls up to get the all-loaded toast, searches 房屋, and checks that the one match
        // survives a refresh.
        searchAndRefresh(list, "房屋", "房屋出租", "审核不通过");
    }

    @Test
    public void adDetailShowsFieldsAndMediaAndItsApprovalReachesTheList() {
        Activity ads = open(R.id.ll3);
        ListView list = ads.findViewById(R.id.refreshListView);
        waitFor(() -> list.getChildCount() == 3);
        // Taken before the detail screen opens, so any extra dispatcher threads seen later belong
        // to that screen.
        long dispatchersBefore = dispatchers();
        list.getChildAt(0).findViewById(R.id.rl).performClick();
        // The start request is only peeked, not consumed, so next() can still start it; its intent
        // is kept to return the result later.
        Intent request = shadowOf(ads).peekNextStartedActivityForResult().intent;
        Activity detail = next(ads);
        ListView fields = detail.findViewById(R.id.listView);
        waitFor(() -> fields.getChildCount() > 0);
        assertEquals(Arrays.asList("广告名称", "元旦促销", "审核状态", "待审核"), texts(fields).subList(0, 4));
        // Row 6 is scrolled into view first because rows off the screen are not built.
        assertEquals(Arrays.asList("播放时段", "2026-12-20 08:00---2027-01-03 22:00"), texts(row(fields, 6)));
        RecyclerView media = detail.findViewById(R.id.recyclerView);
        waitFor(() -> media.getChildCount() == 3);
        ImageView picture = media.getChildAt(0).findViewById(R.id.menu_img);
        waitFor(() -> picture.getDrawable() instanceof BitmapDrawable);
        assertEquals(64, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
        picture.performClick();
        Dialog zoom = ShadowDialog.getLatestDialog();
        assertTrue(zoom instanceof PicZoomDialog && zoom.isShowing());
        // Tapping the zoomed image closes the dialog.
        zoom.findViewById(R.id.img_zoom).performClick();
        assertFalse(zoom.isShowing());
        View video = media.getChildAt(2);
        assertEquals(View.VISIBLE, video.findViewById(R.id.img_type).getVisibility());
        assertNotNull(((ImageView) video.findViewById(R.id.menu_img)).getDrawable());
        video.performClick();
        Intent player = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, player.getAction());
        assertEquals("video/*", player.getType());
        assertTrue(player.getDataString().endsWith("/api/v1/files/F2001"));
        click(detail, R.id.btn_pass);
        waitFor(detail::isFinishing);
        assertEquals("审核成功", toast());
        // The pictures' network threads end with the screen.
        leave();
        // Destroying the detail screen must bring the dispatcher count back to what it was before
        // the screen opened.
        waitFor(() -> dispatchers() == dispatchersBefore);
        // Delivering the result reloads the list: the approved ad loses its 待审核 text and its
        // status image is shown instead.
        shadowOf(ads).receiveResult(request, Activity.RESULT_CANCELED, null);
        waitFor(() -> list.getChildCount() == 3 && list.getChildAt(0).findViewById(R.id.img_status).getVisibility() == View.VISIBLE);
        assertEquals(Arrays.asList("元旦促销", "社区健康讲座", "房屋出租", "审核不通过"), texts(list));
    }
}
