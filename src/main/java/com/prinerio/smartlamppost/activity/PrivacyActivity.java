/*
 * Shows a bundled HTML page from the app's assets in a WebView and picks the file from the "path"
 * extra: "1" loads service.html and "2" loads privacy.html.
 */
package com.prinerio.smartlamppost.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.prinerio.smartlamppost.R;
import com.prinerio.smartlamppost.base.BaseActivity;

public class PrivacyActivity extends BaseActivity {
    public static final String EXTRA_PATH = "path";
    private String name = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        if (getIntent().getStringExtra(EXTRA_PATH).equals("1")) { // 服务条款
            name = "service.html";
        } else if (getIntent().getStringExtra(EXTRA_PATH).equals("2")) { // 隐私政策
            name = "privacy.html";
        }
        WebView webView = findViewById(R.id.webView);
        // With any other extra value, name stays empty.
        webView.loadUrl("file:android_asset/"+name);
    }

    /**
     * 返回
     */
    public void onClick(View view){
        switch (view.getId()){
            case R.id.img_back:finish();
            break;
        }
    }
}
