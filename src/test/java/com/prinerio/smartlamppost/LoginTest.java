/*
 * Covers the first start: privacy dialog, location permission, login form checks, remembering the
 * user name and the skip to the main screen for a stored login. Saved values are read with
 * stored(), which returns "" for a missing key.
 */
package com.prinerio.smartlamppost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.Menu;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.prinerio.smartlamppost.activity.LoginActivity;
import com.prinerio.smartlamppost.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Privacy on first start, permissions, log in. */
public class LoginTest extends AppTestBase {

    @Test
    public void seedUserLogsInToTheFourTabs() {
        MainActivity main = login();
        // After login(), privacy is agreed ("1"), the user number and a user ID are saved, and
        // remember stays off.
        assertEquals("1", stored("hasAgreePrivacy"));
        assertEquals("U001", stored("userBh"));
        assertFalse(stored("userID").isEmpty());
        assertEquals("false", stored("isRemember"));
        Menu tabs = ((BottomNavigationView) main.findViewById(R.id.bottomNavigation)).getMenu();
        assertEquals(4, tabs.size());
        assertEquals("首页", tabs.getItem(0).getTitle().toString());
        assertEquals("我的", tabs.getItem(3).getTitle().toString());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndEmptyFieldsTheirHints() {
        Activity login = launch();
        // Privacy must be accepted first or the form cannot be used.
        click(ShadowDialog.getLatestDialog(), R.id.btn_enter);
        // Empty fields are checked in order: username first, then password, each with its hint as
        // a toast.
        click(login, R.id.btn_login);
        assertEquals(login.getString(R.string.hint_username), toast());
        type(login, R.id.et_username, "admin");
        click(login, R.id.btn_login);
        assertEquals(login.getString(R.string.hint_password), toast());
        type(login, R.id.et_password, "wrong");
        click(login, R.id.btn_login);
        waitForToast("用户名或密码错误");
        // A failed login starts no activity and saves no user ID.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", stored("userID"));
    }

    @Test
    public void rememberedNamePrefillsAndAStoredLoginSkipsTheForm() {
        Activity login = launch();
        click(ShadowDialog.getLatestDialog(), R.id.btn_enter);
        type(login, R.id.et_username, "admin");
        type(login, R.id.et_password, "123456");
        click(login, R.id.img_checkmark);
        click(login, R.id.btn_login);
        next(login);
        assertEquals("true", stored("isRemember"));

        Activity again = launch();
        // With a stored user ID the login screen finishes at once and hands over to MainActivity.
        assertTrue(again.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());

        // Removing only userID brings the form back, prefilled from the remembered name, with no
        // privacy dialog since it was agreed.
        app.getSharedPreferences("utilcode_sp", Context.MODE_PRIVATE).edit().remove("userID").commit();
        Activity third = launch();
        assertNull(shownPrivacy());
        assertEquals("admin", text(third, R.id.et_username));
    }

    @Test
    public void refusedPermissionShowsItsToastAndExitClosesTheApp() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LoginActivity login = launch();
        ShadowActivity.PermissionsRequest asked = shadowOf(login).getLastRequestedPermission();
        // Answers with the first permission denied and the other three granted.
        login.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED,
                        PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        waitForToast("用户拒绝权限");
        Dialog privacy = shownPrivacy();
        // Exit closes the dialog, finishes the activity and leaves hasAgreePrivacy unsaved.
        click(privacy, R.id.btn_exit);
        assertFalse(privacy.isShowing());
        assertTrue(login.isFinishing());
        assertEquals("", stored("hasAgreePrivacy"));
    }

    /** The privacy dialog, when it is on screen. */
    private static Dialog shownPrivacy() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The privacy dialog is told apart from other dialogs by its btn_enter.
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.btn_enter) != null ? dialog : null;
    }
}
