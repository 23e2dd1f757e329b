/*
 * Runs the login screen: on creation it styles the privacy link text, starts JPush unless the
 * stored msgOpen flag says otherwise, and asks for permissions. The permission result decides
 * whether to jump straight to MainActivity, because a stored userID marks an earlier successful
 * login, or to stay, show the first-launch privacy dialog and prefill the remembered username.
 * Pressing login posts the entered name and password as JSON. On resultCode "0" it stores the user
 * identifiers, username and remember flag through SPManager before opening MainActivity. The
 * userID written by login() is what lets a later onCreate skip this screen.
 */
package com.prinerio.smartlamppost.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.prinerio.smartlamppost.R;
import com.prinerio.smartlamppost.base.BaseActivity;
import com.prinerio.smartlamppost.bean.Constants;
import com.prinerio.smartlamppost.listener.PermissionListener;
import com.prinerio.smartlamppost.manager.PermissionManager;
import com.prinerio.smartlamppost.manager.SPManager;
import com.prinerio.smartlamppost.manager.ToastManager;
import com.prinerio.smartlamppost.manager.UpdateManager;
import com.prinerio.smartlamppost.vendor.privacyview.PrivacyDialog;
import com.xuyang.utilcode.vendor.volley.XY_VolleyCallBackListener;
import com.xuyang.utilcode.vendor.volley.XY_VolleyRequest;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
    /**
     * Holds this activity as the Context for preferences, toasts, intents and requests, including
     * inside the anonymous callbacks below.
     */
    private Context mContext = this;
    private EditText usernameET, passwordET;
    private ImageView rememberUsernameImg;
    /**
     * Starts false on each creation, so the checkmark is off until tapped whatever the isRemember
     * preference holds; login() saves this value as isRemember.
     */
    private boolean isRememberUsername = false;
    private TextView privacyTV;
    /**
     * Preference key for privacy consent; firstLaunch() reads it and writes "1" under it once the
     * user agrees.
     */
    private String privacy = "hasAgreePrivacy";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        rememberUsernameImg = findViewById(R.id.img_checkmark);
        usernameET = findViewById(R.id.et_username);
        passwordET = findViewById(R.id.et_password);
        privacyTV = findViewById(R.id.tv_privacy);
        // Built before the permission request, so the privacy links on the login screen work while
        // the result is still pending.
        showPrivacy();
        // JPush is initialized when msgOpen is unset or exactly "true"; a stored "false" or any
        // other value leaves it uninitialized.
        if (TextUtils.isEmpty(SPManager.getString(mContext, "msgOpen", ""))) {
            JPushInterface.init(getApplicationContext());
        } else {
            if (SPManager.getString(mContext, "msgOpen", "").equals("true")) {
                JPushInterface.init(getApplicationContext());
            }
        }
        // The result callback drives the rest of startup; session check, privacy dialog, username
        // prefill and update check all wait for it.
        PermissionManager.requestPermissions(new PermissionListener() {
            @Override
            public void requestPermission(boolean isGranted) {
                if (isGranted) {
                    // A non-empty stored userID is taken as an existing session and skips the form
                    // entirely, without the privacy dialog or an update check.
                    if (!TextUtils.isEmpty(SPManager.getString(mContext, "userID", ""))) {
                        enterMainActivity();
                    } else {
                        firstLaunch();
                        // The username is prefilled only when one is stored and the last
                        // successful login saved isRemember as "true".
                        if (!TextUtils.isEmpty(SPManager.getString(mContext, "username", "")) &&
                                SPManager.getString(mContext, "isRemember", "").equals("true")) {
                            usernameET.setText(SPManager.getString(mContext, "username", ""));
                        }
                        UpdateManager.checkUpdate(LoginActivity.this,false);
                    }
                } else {
                    // On refusal the privacy dialog is still shown, but no username is prefilled
                    // and no update check runs.
                    ToastManager.showLongToast(mContext,"用户拒绝权限");
                    firstLaunch();
                }
            }
        }, LoginActivity.this);
    }

    /**
     * Dispatches by view id; the checkmark branch flips isRememberUsername and swaps the drawable
     * to match, so two taps return to the starting state.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                login();
                break;
            case R.id.img_checkmark:
                if (!isRememberUsername) {
                    rememberUsernameImg.setImageResource(R.drawable.login_checkmark);
                    isRememberUsername = true;
                } else {
                    rememberUsernameImg.setImageResource(R.drawable.login_uncheckmark);
                    isRememberUsername = false;
                }
                break;
        }
    }

    /**
     * 登陆接口
     */
    private void login() {
        // The checks run in order, so with both fields blank only the username hint is shown and
        // no request is sent.
        if (TextUtils.isEmpty(usernameET.getText().toString())) {
            String tips = getResources().getString(R.string.hint_username);
            ToastManager.showToast(mContext, tips);
            return;
        }
        if (TextUtils.isEmpty(passwordET.getText().toString())) {
            String tips = getResources().getString(R.string.hint_password);
            ToastManager.showToast(mContext, tips);
            return;
        }

        // dialog and addressManager are not declared here and so are inherited from BaseActivity;
        // the dialog is dismissed in both the success and the error callback.
        dialog.show();
        String url = addressManager.login();
        Map<String, String> itemMap = new HashMap<>();
        itemMap.put("loginName", usernameET.getText().toString());
        itemMap.put("password", passwordET.getText().toString());
        // The body is a JSON object with loginName and password taken from the raw field text,
        // without trimming.
        final JSONObject jsonObject = new JSONObject(itemMap);
        XY_VolleyRequest<JSONObject> request = new XY_VolleyRequest<>(mContext);
        request.jsonObjectRequest(Request.Method.POST, url, jsonObject, null,
                Constants.TIMEOUT_15, new XY_VolleyCallBackListener<JSONObject>() {
                    @Override
                    public void onSuccessResponse(JSONObject response) {
                        dialog.dismiss();
                        try {
                            // Only resultCode "0" counts as success; any other code shows the
                            // server's msg text instead.
                            if (response.getString("resultCode").equals("0")) {
                                JSONObject record = response.getJSONObject("record");
                                // Each key of record is stored as userBh and its value as userID,
                                // and the key also becomes the JPush alias with sequence 1; with
                                // several keys each pass overwrites the last. For example record
                                // {"A7": 15} stores userBh "A7" and userID "15".
                                Iterator it = record.keys();
                                while (it.hasNext()) {
                                    String key = it.next().toString();
                                    String userID = record.get(key).toString();
                                    SPManager.put(mContext, "userBh", key);
                                    SPManager.put(mContext, "userID", userID);
                                    JPushInterface.setAlias(mContext,1, key);
                                }
                                // The username is stored on every successful login; only the
                                // isRemember flag decides whether onCreate prefills it later.
                                SPManager.put(mContext, "username", usernameET.getText().toString());
                                if (isRememberUsername) {
                                    SPManager.put(mContext, "isRemember", "true");
                                } else {
                                    SPManager.put(mContext, "isRemember", "false");
                                }
                                ToastManager.showToast(mContext, "登录成功");
                                enterMainActivity();
                            } else {
                                ToastManager.showToast(mContext, response.getString("msg"));
                            }
                        } catch (Exception e) {
                            // Any JSON failure here, such as a missing resultCode, msg or record
                            // field, ends in a toast of the exception message.
                            e.printStackTrace();
                            ToastManager.showToast(mContext, e.getLocalizedMessage() + "");
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialog.dismiss();
                        // Appending "" turns a null localized message into the text "null" instead
                        // of passing null to the toast.
                        ToastManager.showToast(mContext, error.getLocalizedMessage() + "");
                    }
                });
    }

    /**
     * 自动进入到MainActivity
     */
    private void enterMainActivity() {
        // finish() removes the login screen from the back stack, so Back from MainActivity does
        // not return here.
        startActivity(new Intent(mContext, MainActivity.class));
        finish();
    }

    /**
     * 第一次先弹出隐私政策
     */
    private void firstLaunch() {
        // Once the user has agreed, "1" is stored under the privacy key and the dialog is never
        // built again.
        if (SPManager.getString(mContext, privacy, "").equals("1")) return;
        final PrivacyDialog privacyDialog = new PrivacyDialog(LoginActivity.this);
        TextView privacyTips = privacyDialog.findViewById(R.id.tv_privacy_tips);
        TextView exitTips = privacyDialog.findViewById(R.id.btn_exit);
        TextView enterTips = privacyDialog.findViewById(R.id.btn_enter);
        privacyDialog.show();
        String string1 = getResources().getString(R.string.privacy_tips);
        String key1 = getResources().getString(R.string.privacy_tips_key1);
        String key2 = getResources().getString(R.string.privacy_tips_key2);
        // Both key phrases must occur inside the tip text; indexOf returns -1 otherwise, and
        // setSpan rejects a negative start.
        int index1 = string1.indexOf(key1);
        int index2 = string1.indexOf(key2);
        SpannableString spanString = new SpannableString(string1);
        ForegroundColorSpan blueSpan1 = new ForegroundColorSpan(getResources().getColor(R.color.colorBlue));
        ForegroundColorSpan blueSpan2 = new ForegroundColorSpan(getResources().getColor(R.color.colorBlue));
        spanString.setSpan(blueSpan1, index1, index1 + key1.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spanString.setSpan(blueSpan2, index2, index2 + key2.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        // The second argument true makes 14 a size in dp, so the links keep the same physical size
        // across screen densities.
        AbsoluteSizeSpan absSpan1 = new AbsoluteSizeSpan(14, true);
        AbsoluteSizeSpan absSpan2 = new AbsoluteSizeSpan(14, true);
        spanString.setSpan(absSpan1, index1, index1 + key1.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spanString.setSpan(absSpan2, index2, index2 + key2.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        // Each span opens PrivacyActivity with path "1" or "2" to pick the document;
        // updateDrawState drops the default underline while the color span above still applies.
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(mContext, PrivacyActivity.class);
                intent.putExtra("path", "1");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(mContext, PrivacyActivity.class);
                intent.putExtra("path", "2");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        spanString.setSpan(clickableSpan1, index1, index1 + key1.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spanString.setSpan(clickableSpan2, index2, index2 + key2.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        privacyTips.setHighlightColor(Color.TRANSPARENT);//设置点击后背景颜色为透明
        // LinkMovementMethod routes taps on the text to the ClickableSpans; without it the links
        // would not respond.
        privacyTips.setMovementMethod(LinkMovementMethod.getInstance());
        privacyTips.setText(spanString);
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        WindowManager.LayoutParams p = privacyDialog.getWindow().getAttributes();
        // The dialog width becomes 80% of the display width, e.g. 1080 px gives 864 px; the int
        // cast drops any fraction.
        p.width = (int) (d.getWidth() * 0.8);    //宽度设置为屏幕的0.8
        privacyDialog.getWindow().setAttributes(p);
        exitTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                privacyDialog.dismiss();
                // Declining closes both the dialog and the login screen.
                finish();
            }
        });
        enterTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                privacyDialog.dismiss();
                // Agreeing persists consent, so later launches skip the dialog.
                SPManager.put(mContext, privacy, "1");
            }
        });
    }

    /**
     * 显示隐私条约
     */
    private void showPrivacy() {
        // Same link setup as firstLaunch() but on the login screen's own text, using
        // privacy_tips1, white and 12 dp; the key phrases must again occur in that text.
        String string1 = getResources().getString(R.string.privacy_tips1);
        String key1 = getResources().getString(R.string.privacy_tips_key1);
        String key2 = getResources().getString(R.string.privacy_tips_key2);
        int index1 = string1.indexOf(key1);
        int index2 = string1.indexOf(key2);
        SpannableString spanString = new SpannableString(string1);
        ForegroundColorSpan whiteSpan1 = new ForegroundColorSpan(getResources().getColor(R.color.white));
        ForegroundColorSpan whiteSpan2 = new ForegroundColorSpan(getResources().getColor(R.color.white));
        spanString.setSpan(whiteSpan1, index1, index1 + key1.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spanString.setSpan(whiteSpan2, index2, index2 + key2.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        AbsoluteSizeSpan absSpan1 = new AbsoluteSizeSpan(12, true);
        AbsoluteSizeSpan absSpan2 = new AbsoluteSizeSpan(12, true);
        spanString.setSpan(absSpan1, index1, index1 + key1.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spanString.setSpan(absSpan2, index2, index2 + key2.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(mContext, PrivacyActivity.class);
                intent.putExtra("path", "1");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(mContext, PrivacyActivity.class);
                intent.putExtra("path", "2");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        spanString.setSpan(clickableSpan1, index1, index1 + key1.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spanString.setSpan(clickableSpan2, index2, index2 + key2.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        privacyTV.setHighlightColor(Color.TRANSPARENT);//设置点击后背景颜色为透明
        privacyTV.setMovementMethod(LinkMovementMethod.getInstance());
        privacyTV.setText(spanString);
    }
}
