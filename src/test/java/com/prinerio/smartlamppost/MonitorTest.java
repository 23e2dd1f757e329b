/*
 * Checks the monitoring grid opened from the home tab, the player screen a camera tile starts, and
 * the full-screen pan, tilt and zoom buttons, all against the base's test server. Robolectric's
 * ShadowMediaPlayer is given media info for the camera's stream. A create listener keeps the
 * player the screen makes, so tests can read its state after each lifecycle step. Camera moves are
 * checked through the lastMove that the server records for device CAM-0103.
 */
package com.prinerio.smartlamppost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.prinerio.smartlamppost.activity.InputUrlDetailActivity;
import com.prinerio.smartlamppost.vendor.LandLayoutVideo;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;

/** The camera grid, the live player and its direction controls. */
public class MonitorTest extends AppTestBase {

    /**
     * The player must receive exactly this URL, built on the test server's port, as the intent and
     * data-source checks show.
     */
    private final String stream = "rtsp://127.0.0.1:" + server.port() + "/live/CAM-0103";
    /**
     * Set by the create listener; it stays null when the screen never creates a player.
     */
    private MediaPlayer mediaPlayer;

    /** The monitoring grid from the home tab, its three camera tiles laid out. */
    private Activity grid() {
        Activity monitor = open(R.id.ll4);
        RecyclerView tiles = monitor.findViewById(R.id.recyclerView);
        // The grid loads asynchronously, so the test waits until all three tiles are laid out.
        waitFor(() -> tiles.getChildCount() == 3);
        return monitor;
    }

    /** Taps the first tile (3号路灯, camera on) and starts the player screen it opens, 1 s on. */
    private ActivityController<InputUrlDetailActivity> play(Activity monitor) {
        // MediaInfo(60000, 0) gives a 60 s stream that finishes preparing with no delay, so the
        // player can start within the second waited below.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> mediaPlayer = player);
        ((RecyclerView) monitor.findViewById(R.id.recyclerView)).getChildAt(0).performClick();
        ActivityController<InputUrlDetailActivity> screen = started(monitor);
        later(1000);
        return screen;
    }

    private static Configuration turned(Activity activity, int orientation) {
        // A copy of the current configuration is made, so that only the orientation differs in the
        // change applied.
        Configuration configuration = new Configuration(activity.getResources().getConfiguration());
        configuration.orientation = orientation;
        return configuration;
    }

    /** The last move the server kept for the camera of 3号路灯. */
    private String lastMove() {
        JsonElement move = JsonParser.parseString(serverGet("video/api/v1/device/CAM-0103")).getAsJsonObject()
                .getAsJsonObject("record").get("lastMove");
        // A missing or JSON-null lastMove reads as "", so the waits below keep polling instead of
        // throwing.
        return move == null || move.isJsonNull() ? "" : move.getAsString();
    }

    @Test
    public void gridSearchesRefreshesAndOpensThePlayerOnTheStream() {
        Activity monitor = grid();
        RecyclerView tiles = monitor.findViewById(R.id.recyclerView);
        assertEquals(Arrays.asList("3号路灯", "10号路灯", "22号路灯"), texts(tiles));
        // The second tile sits to the right and the third starts again at x 0, so the grid has two
        // columns.
        assertTrue(tiles.getChildAt(1).getX() > 0 && tiles.getChildAt(2).getX() == 0);
        searchAndRefresh(tiles, "3", "3号路灯");
        ActivityController<InputUrlDetailActivity> screen = play(monitor);
        Intent intent = screen.get().getIntent();
        assertEquals(Arrays.asList(stream, "CAM-0103", "3号路灯", "D-CAM-0103"), Arrays.asList(intent.getStringExtra("path"),
                intent.getStringExtra("sn"), intent.getStringExtra("name"), intent.getStringExtra("id")));
        assertEquals(DataSource.toDataSource(stream), shadowOf(mediaPlayer).getDataSource());
        // pause and resume must map to the player's PAUSED and STARTED states, and destroy must
        // release the player to END.
        assertEquals(State.STARTED, shadowOf(mediaPlayer).getState());
        screen.pause();
        assertEquals(State.PAUSED, shadowOf(mediaPlayer).getState());
        screen.resume();
        assertEquals(State.STARTED, shadowOf(mediaPlayer).getState());
        screen.pause().stop().destroy();
        assertEquals(State.END, shadowOf(mediaPlayer).getState());
    }

    @Test
    public void aPlayerLeftBeforeItsStreamPlaysStartsNothingAndIsReleased() {
        Activity monitor = grid();
        // A preparation delay of -1 leaves the player in PREPARING until the test ends it, so the
        // stream never plays.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream), new ShadowMediaPlayer.MediaInfo(60000, -1));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> mediaPlayer = player);
        View tile = ((RecyclerView) monitor.findViewById(R.id.recyclerView)).getChildAt(0);
        tile.performClick();
        started(monitor);
        // Leaving at once, before the 1 s wait, must create no player at all.
        leave();
        later(1000);
        assertNull(mediaPlayer);
        tile.performClick();
        started(monitor);
        later(1000);
        // This time the screen stays for 1 s, so a player exists but is still preparing; leaving
        // must still release it.
        assertEquals(State.PREPARING, shadowOf(mediaPlayer).getState());
        leave();
        assertEquals(State.END, shadowOf(mediaPlayer).getState());
    }

    @Test
    public void fullScreenControlsSendEachMoveThenItsStopAndBackLeavesFullScreenFirst() {
        ActivityController<InputUrlDetailActivity> screen = play(grid());
        InputUrlDetailActivity activity = screen.get();
        LandLayoutVideo video = activity.findViewById(R.id.detail_player);
        // The move controls stay hidden in portrait and appear only in the full-window player.
        assertEquals(View.INVISIBLE, video.rl.getVisibility());
        video.getFullscreenButton().performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // Robolectric does not rotate on a requested orientation, so the landscape change is
        // applied by hand.
        screen.configurationChange(turned(activity, Configuration.ORIENTATION_LANDSCAPE));
        assertEquals(View.VISIBLE, video.rl.getVisibility());
        View controls = ((LandLayoutVideo) video.getFullWindowPlayer()).rl;
        assertTrue(controls.isShown());
        int[] buttons = {R.id.left, R.id.right, R.id.up, R.id.down, R.id.add, R.id.minus};
        // Each entry completes the query after "tilt=": left becomes tilt=0&zoom=0&pan=0.42 and up
        // becomes tilt=0.42&zoom=0&pan=0.
        String[] moves = {"0&zoom=0&pan=0.42", "0&zoom=0&pan=-0.42", "0.42&zoom=0&pan=0", "-0.42&zoom=0&pan=0",
                "0&zoom=0.42&pan=0", "0&zoom=-0.42&pan=0"};
        for (int i = 0; i < buttons.length; i++) {
            String move = "tilt=" + moves[i];
            controls.findViewById(buttons[i]).performClick();
            waitFor(() -> lastMove().equals(move));
            // After each move the app must send "stop" on its own; each poll moves the clock 10 ms
            // until stop is recorded.
            waitFor(() -> {
                later(10);
                return lastMove().equals("stop");
            });
        }
        // The first back press only leaves full screen and asks for portrait; only the second one
        // closes the screen.
        activity.onBackPressed();
        assertNull(video.getFullWindowPlayer());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        screen.configurationChange(turned(activity, Configuration.ORIENTATION_PORTRAIT));
        assertEquals(View.INVISIBLE, video.rl.getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void offlineAndLockedCamerasShowTheirStatusOnly() {
        Activity monitor = grid();
        RecyclerView tiles = monitor.findViewById(R.id.recyclerView);
        tiles.getChildAt(1).performClick();
        // Offline and locked tiles must only show a toast and open no player.
        waitForToast("设备离线");
        tiles.getChildAt(2).performClick();
        waitForToast("设备锁定");
        assertNull(shadowOf(monitor).getNextStartedActivity());
    }
}
