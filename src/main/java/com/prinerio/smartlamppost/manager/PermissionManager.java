package com.prinerio.smartlamppost.manager;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.prinerio.smartlamppost.listener.PermissionListener;

/**
 * 运行时权限: asks for the permissions the app uses and tells the listener whether all were granted.
 */
public class PermissionManager {

    private static final String[] PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Answers at once when everything is granted; otherwise a headless fragment added to the
     * activity (a FragmentActivity) asks and receives the result.
     */
    public static void requestPermissions(PermissionListener listener, Activity activity) {
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                PermissionFragment fragment = new PermissionFragment();
                fragment.listener = listener;
                ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().add(fragment, "permission").commitAllowingStateLoss();
                return;
            }
        }
        listener.requestPermission(true);
    }

    /**
     * Asks when created and removes itself once the answer came.
     */
    public static class PermissionFragment extends Fragment {
        private PermissionListener listener;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A fragment the system recreated is still waiting for its first request's answer.
            if (savedInstanceState == null) {
                requestPermissions(PERMISSIONS, 1);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            // An empty result means the request was interrupted, which counts as refused.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            // A fragment the system recreated has no listener; the recreated activity asks anew.
            if (listener != null) {
                listener.requestPermission(granted);
            }
        }
    }
}
