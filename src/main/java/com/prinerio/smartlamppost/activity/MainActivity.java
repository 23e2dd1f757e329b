/*
 * Hosts the four bottom-tab fragments and shows push notification content. Tab selections go
 * through the navigation listener to switchFragment(), which hides the current fragment and shows
 * the chosen one, adding it on first use, while lastfragment tracks the visible index. onResume
 * turns notification extras on the launching intent into a dialog and then clears them. A local
 * broadcast receiver is registered in onCreate and unregistered in onDestroy, and the static
 * isForeground flag is true only between onResume and onPause.
 */
package com.prinerio.smartlamppost.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.prinerio.smartlamppost.R;
import com.prinerio.smartlamppost.base.BaseActivity;
import com.prinerio.smartlamppost.fragment.AlarmFragment;
import com.prinerio.smartlamppost.fragment.MainFragment;
import com.prinerio.smartlamppost.fragment.MeFragment;
import com.prinerio.smartlamppost.fragment.PowerFragment;
import com.prinerio.smartlamppost.manager.UpdateManager;

/**
 * 应用的主界面，包括底部的tab切换栏目
 */
public class MainActivity extends BaseActivity {
    private FrameLayout mainFrame;
    private BottomNavigationView bottomNavigationView;
    private MainFragment mainFragment = new MainFragment();
    private PowerFragment powerFragment = new PowerFragment();
    private AlarmFragment alarmFragment = new AlarmFragment();
    private MeFragment meFragment = new MeFragment();
    /**
     * Indexed 0 to 3 in tab order; the indices in the navigation listener and in lastfragment
     * refer to this order.
     */
    private Fragment[] fragments;
    /**
     * Index into fragments of the fragment now shown; starts at 0 because initView() shows
     * mainFragment first.
     */
    private int lastfragment = 0;
    private Context context = this;
    //极光推送
    private MessageReceiver mMessageReceiver;
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";
    /**
     * Static so other classes can read it; set in onResume and cleared in onPause.
     */
    public static boolean isForeground = false;
    public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Runs an update check each time this activity is created.
        UpdateManager.checkUpdate(this,false);
        initView();
        registerMessageReceiver();
    }

    @Override
    protected void onResume() {
        isForeground = true;
        super.onResume();
        //极光推送
        //主要是通知栏收到消息后，点击进入应用时调用
        if (getIntent() != null ) {
            // Extras come from the intent that started the activity and carry the notification
            // title and alert text under JPush's keys.
            Bundle bundle = getIntent().getExtras();
            if(bundle != null) {
                String title = bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE");
                String message = bundle.getString("cn.jpush.android.ALERT");
                // The dialog needs both title and alert text; if either is empty nothing is shown,
                // but the extras are still cleared below.
                if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(message)) {
                    new MaterialDialog.Builder(MainActivity.this)
                            .title(title)
                            .content(message)
                            .positiveText("确定")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
                //清除通知栏数据，避免下次点击时弹出之前的通知
                getIntent().replaceExtras(new Bundle());
                getIntent().setAction("");
                getIntent().setData(null);
                getIntent().setFlags(0);
            }
        }
    }
    @Override
    protected void onPause() {
        isForeground = false;
        super.onPause();
    }
    @Override
    protected void onDestroy() {
        // Balances the registration done in onCreate through registerMessageReceiver().
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // Only the custom message action is accepted by this filter.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, filter);
    }

    /**
     * 初始化界面中的内容
     */
    private void initView() {
        // The array order must match the tab-to-index mapping in the navigation listener.
        fragments = new Fragment[]{mainFragment, powerFragment, alarmFragment, meFragment};
        mainFrame = findViewById(R.id.mainFrame);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace attaches mainFragment here, so index 0 is already added; the other fragments are
        // added later by switchFragment() on first selection.
        transaction.replace(R.id.mainFrame, mainFragment).show(mainFragment).commit();
        bottomNavigationView = findViewById(R.id.bottomNavigation);
        bottomNavigationView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        // 让底部图标显示原生样式
        bottomNavigationView.setItemIconTintList(null);
    }

    /**
     * 点击其他界面时跳转警报界面并修改为对应请求数据
     */
    public void changeToAlarm(int mType) {
        // mType is set and change() called before the tab switch, so the alarm fragment already
        // holds the requested type when shown; selecting tab 3 goes through the navigation
        // listener, which switches to index 2.
        alarmFragment.mType = mType;
        alarmFragment.change(mType);
        bottomNavigationView.setSelectedItemId(R.id.my_tab_3);
    }

    /**
     * 点击Tab切换Fragment
     */
    private void switchFragment(int lastFragment, int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.hide(fragments[lastFragment]);//隐藏上个Fragment
        // The isAdded check attaches each fragment once; later switches only hide and show, so
        // each fragment keeps its state between tabs.
        if (!fragments[index].isAdded()) {
            transaction.add(R.id.mainFrame, fragments[index]);
        }
        // commitAllowingStateLoss lets the switch commit even after the activity state has been
        // saved, at the cost of that change being lost on restore.
        transaction.show(fragments[index]).commitAllowingStateLoss();
    }

    /**
     * 点击Tab切换Fragment
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {//点击底部tabLayout切换fragment
                case R.id.my_tab_1:
                    // Reselecting the visible tab skips the transaction but still returns true, so
                    // the item stays selected.
                    if (lastfragment != 0) {
                        switchFragment(lastfragment, 0);
                        lastfragment = 0;
                    }
                    return true;
                case R.id.my_tab_2:
                    if (lastfragment != 1) {
                        switchFragment(lastfragment, 1);
                        lastfragment = 1;
                    }
                    return true;
                case R.id.my_tab_3:
                    if (lastfragment != 2) {
                        switchFragment(lastfragment, 2);
                        lastfragment = 2;
                    }
                    return true;
                case R.id.my_tab_4:
                    if (lastfragment != 3) {
                        switchFragment(lastfragment, 3);
                        lastfragment = 3;
                    }
                    return true;
            }
            // Unknown item ids return false, so the navigation view leaves the selection
            // unchanged.
            return false;
        }
    };

    //for receive customer msg from jpush server
    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Only intents with the custom message action are read; any exception in the
                // handler is caught and dropped.
                if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                    String messge = intent.getStringExtra("message");
                    String extras = intent.getStringExtra("extras");
                    StringBuilder showMsg = new StringBuilder();
                    showMsg.append("message : " + messge + "\n");
                }
            } catch (Exception e) {
            }
        }
    }
}
