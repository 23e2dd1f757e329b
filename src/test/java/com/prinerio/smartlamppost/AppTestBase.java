package com.prinerio.smartlamppost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.prinerio.smartlamppost.manager.AddressManager;
import com.prinerio.smartlamppost.manager.SPManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import lampserver.LampServer;

/**
 * Runs the app under Robolectric against the server stand-in on 127.0.0.1, as a user does: from the
 * launcher, through the screens that lead to a job.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /** One server per sandbox; the app reaches it through the lamppost.baseUrl setting. */
    protected static final LampServer server = LampServer.start(0);

    static {
        System.setProperty("lamppost.baseUrl", "http://127.0.0.1:" + server.port() + "/");
    }

    protected Application app;

    @Before
    public void resetWorld() {
        server.reset();
        AddressManager.housingEstateBh = "";
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Lets the main looper run what is due, the network answer in between, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Moves the app's clock on, running the delayed work that falls due (e.g. the lists' 2 s refresh). */
    protected static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for a toast with this text. */
    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(toast()));
    }

    /** Starts the activity an intent names, through its whole start-up. */
    protected static <T extends Activity> ActivityController<T> controller(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The manifest's launcher activity, started as the home screen starts it. */
    protected <T extends Activity> T launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(intent);
        return AppTestBase.<T>controller(intent).get();
    }

    /** The screen that started() last brought up, for a test that leaves it. */
    private static ActivityController<? extends Activity> lastStarted;

    /** Waits until the activity starts another one, then starts that one: its controller. */
    protected static <T extends Activity> ActivityController<T> started(Activity from) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        ActivityController<T> started = controller(shadowOf(from).getNextStartedActivity());
        lastStarted = started;
        return started;
    }

    /** The user leaves the screen that started() last brought up: it pauses, stops and is destroyed. */
    protected static void leave() {
        lastStarted.pause().stop().destroy();
    }

    /** Waits until the activity starts another one, then starts that one. */
    protected static <T extends Activity> T next(Activity from) {
        return AppTestBase.<T>started(from).get();
    }

    /** Logs in through the login screen as the seed user admin, agreeing to the privacy terms. */
    protected <T extends Activity> T login() {
        Activity login = launch();
        click(ShadowDialog.getLatestDialog(), R.id.btn_enter);
        return login(login, "admin", "123456");
    }

    /** Fills in the login form and taps 登录: the screen it opens. */
    protected static <T extends Activity> T login(Activity form, String name, String password) {
        type(form, R.id.et_username, name);
        type(form, R.id.et_password, password);
        click(form, R.id.btn_login);
        return next(form);
    }

    /** Logs in and picks the first estate on the home tab. */
    protected <T extends Activity> T home() {
        T main = login();
        pick(0);
        waitFor(() -> !text(main, R.id.tv1).isEmpty());
        return main;
    }

    /** Logs in, picks the first estate and taps this home-tab tile: the screen it opens. */
    protected <T extends Activity> T open(int tile) {
        Activity main = home();
        click(main, tile);
        return next(main);
    }

    /** The view of the fragment of this type in the activity or in one of its fragments, once it is there. */
    protected static View view(FragmentActivity activity, Class<? extends Fragment> type) {
        View[] found = new View[1];
        waitFor(() -> {
            List<Fragment> all = new ArrayList<>(activity.getSupportFragmentManager().getFragments());
            for (int i = 0; i < all.size(); i++) {
                if (type.isInstance(all.get(i)) && all.get(i).getView() != null) {
                    found[0] = all.get(i).getView();
                    return true;
                }
                all.addAll(all.get(i).getChildFragmentManager().getFragments());
            }
            return false;
        });
        return found[0];
    }

    /** Taps item i of the list dialog on screen (the estate picker, the yes/no pickers). */
    protected static void pick(int i) {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        RecyclerView list = ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView();
        waitFor(() -> list.getChildCount() > i);
        list.getChildAt(i).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Types text into the search field et_search under root, which has the focus, and presses the keyboard's search key. */
    protected static void search(View root, String text) {
        EditText field = root.findViewById(R.id.et_search);
        shadowOf((Activity) field.getContext()).setCurrentFocus(field);
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Drags 100 dp on a pull-to-refresh layout (down refreshes, up loads more), then lets the lists' 2 s pass. */
    protected static void pull(View layout, boolean down) {
        drag(layout, down);
        later(2000);
    }

    /** Drags 100 dp on a pull-to-refresh layout: the list's work waits 2 s from here. */
    protected static void drag(View layout, boolean down) {
        float from = layout.getHeight() / 2f, to = from + (down ? 100 : -100) * layout.getResources().getDisplayMetrics().density;
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            layout.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, action == MotionEvent.ACTION_DOWN ? from : to, 0));
        }
    }

    /** Pulls up at the list's end (all is loaded), searches the text and waits for these texts, then pulls down: they stay. */
    protected static void searchAndRefresh(View list, String text, String... found) {
        View layout = (View) list.getParent();
        pull(layout, false);
        assertEquals(list.getContext().getString(R.string.load_all), toast());
        search(list.getRootView(), text);
        waitFor(() -> texts(list).equals(Arrays.asList(found)));
        pull(layout, true);
        assertEquals("刷新完成", toast());
        waitFor(() -> texts(list).equals(Arrays.asList(found)));
    }

    /** Row i, scrolled to the top of the list (rows are built anew as they come into view). */
    protected static View row(ListView list, int i) {
        list.setSelection(i);
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(i - list.getFirstVisiblePosition());
    }

    /** The check box of row i. */
    protected static CheckBox tick(ListView list, int i) {
        return row(list, i).findViewById(R.id.checkbox);
    }

    /** The drawable resource the image with this id under the view shows. */
    protected static int icon(View view, int id) {
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The server's answer to a GET of path (after the base address) as the logged-in user, for what the app does not show. */
    protected String serverGet(String path) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/" + path).openConnection();
            connection.setRequestProperty("Authorization", stored("userID"));
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    protected String stored(String key) {
        return SPManager.getString(app, key, "");
    }

    /** Every text shown in a view tree, in order, e.g. to read a screen or a list. */
    protected static List<String> texts(View view) {
        List<String> all = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return all;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            all.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all;
    }

    protected static List<String> screen(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** Around a text shown under root, the nearest clickable view or list row (a row, a tab, a button), or null. */
    protected static View row(View root, String text) {
        View view = find(root, text);
        while (view != null && !view.isClickable() && !(view.getParent() instanceof AdapterView || view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Taps the row, tab or button that shows the text under root. */
    protected static void click(View root, String text) {
        row(root, text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
