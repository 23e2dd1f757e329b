/*
 * Settings screen with three jobs: a push-message switch, a privacy notice with two tappable
 * links, and a password change. The switch state is saved as the string "msgOpen" through
 * SPManager, read once in onCreate, and each toggle starts or stops JPush. showPrivacy builds the
 * styled notice once during onCreate. onClick closes the screen or opens a password dialog. The
 * dialog's two inputs are kept in et1 and et2 so that its confirm callback can pass them to
 * updatePwd, which sends a PUT with the stored user identifiers.
 */
package com.prinerio.smartlamppost.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.prinerio.smartlamppost.R;
import com.prinerio.smartlamppost.base.BaseActivity;
import com.prinerio.smartlamppost.bean.Constants;
import com.prinerio.smartlamppost.manager.AddressManager;
import com.prinerio.smartlamppost.manager.SPManager;
import com.prinerio.smartlamppost.manager.ToastManager;
import com.kyleduo.switchbutton.SwitchButton;
import com.xuyang.utilcode.vendor.volley.XY_VolleyCallBackListener;
import com.xuyang.utilcode.vendor.volley.XY_VolleyRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SettingActivity extends BaseActivity {
    private SwitchButton statusBtn;
    /**
     * Same object as the activity; it is kept in a field so that anonymous listeners can use it
     * where "this" would mean the listener.
     */
    private Context mContext = this;
    private TextView privacyTV;
    /**
     * Inputs of the password dialog, reassigned each time the rl1 row is tapped. The confirm
     * callback reads them later, so they always refer to the most recently built dialog.
     */
    EditText et1, et2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        statusBtn = (SwitchButton) findViewById(R.id.btn_status);
        privacyTV = (TextView) findViewById(R.id.tv_privacy);

        // No stored value means the switch was never touched, so push defaults to on. After that,
        // only the exact string "true" keeps it on; "false" or any other text turns it off.
        if (TextUtils.isEmpty(SPManager.getString(mContext,"msgOpen",""))){
            statusBtn.setChecked(true);
        }else {
            if (SPManager.getString(mContext,"msgOpen","").equals("true")){
                statusBtn.setChecked(true);
            }else {
                statusBtn.setChecked(false);
            }
        }

        // The listener is attached after the initial setChecked calls, so restoring the saved
        // state does not rewrite the preference or call JPush again.
        statusBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    // Stored as a string, not a boolean, to match the string comparison done in
                    // onCreate.
                    SPManager.put(mContext,"msgOpen","true");
                    //初始化消息推送
                    JPushInterface.init(getApplicationContext());
                }else{
                    SPManager.put(mContext,"msgOpen","false");
                    JPushInterface.stopPush(getApplicationContext());
                }
            }
        });
        showPrivacy();
    }

    /**
     * Turns privacy_tips1 into a SpannableString in which the substrings privacy_tips_key1 and
     * privacy_tips_key2 are black, 12dp and clickable. Each one opens PrivacyActivity with a
     * different "path" extra.
     */
    private void showPrivacy() {
        String content = getResources().getString(R.string.privacy_tips1);
        String key1 = getResources().getString(R.string.privacy_tips_key1);
        String key2 = getResources().getString(R.string.privacy_tips_key2);

        // Only the first occurrence of each key gets styled. Each key must appear inside content;
        // otherwise indexOf returns -1 and setSpan rejects the range.
        int key1s = content.indexOf(key1);
        int key2s = content.indexOf(key2);

        SpannableString ss = new SpannableString(content);
        ForegroundColorSpan span1 = new ForegroundColorSpan(getResources().getColor(R.color.black));
        ss.setSpan(span1, key1s, key1s + key1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        ForegroundColorSpan span2 = new ForegroundColorSpan(getResources().getColor(R.color.black));
        ss.setSpan(span2, key2s, key2s + key2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        //设置字体大小
        AbsoluteSizeSpan sizeSpan1 = new AbsoluteSizeSpan(12, true);
        // Passing true makes 12 a dp size, so the keys scale with screen density instead of being
        // 12 raw pixels.
        ss.setSpan(sizeSpan1, key1s, key1s + key1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        AbsoluteSizeSpan sizeSpan2 = new AbsoluteSizeSpan(12, true);
        ss.setSpan(sizeSpan2, key2s, key2s + key2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        //设置可以点击
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(mContext,PrivacyActivity.class);
                // "path" tells PrivacyActivity which document to show: "1" for the first key and
                // "2" for the second.
                intent.putExtra("path","1");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);  //设置无下划线
            }
        };
        ss.setSpan(clickableSpan1, key1s, key1s+ key1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(mContext,PrivacyActivity.class);
                intent.putExtra("path","2");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);  //设置无下划线
            }
        };
        ss.setSpan(clickableSpan2, key2s, key2s+ key2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        privacyTV.setHighlightColor(Color.TRANSPARENT); //设置点击后的颜色为透明
        privacyTV.setMovementMethod(LinkMovementMethod.getInstance());//开始响应点击事件
        privacyTV.setText(ss);
    }

    /**
     * Handles the back image, which closes the screen, and the rl1 row, which opens the password
     * dialog; any other id does nothing.
     */
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_back:
                finish();
                break;
            case R.id.rl1:
                // The dialog is built before it is shown so that getCustomView can be searched for
                // the two inputs, which the confirm callback then reads.
                MaterialDialog dialog = new MaterialDialog.Builder(mContext)
                        .title("提示")
                        .customView(R.layout.custom_view_pwd, true)
                        .positiveText("确定")
                        .positiveColor(getColor(R.color.black))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                // Both fields must be non-empty, or the dialog closes without a
                                // request. et1 is sent as the old password and et2 as the new one.
                                if (!TextUtils.isEmpty(et1.getText().toString()) && !TextUtils.isEmpty(et2.getText().toString())){
                                    updatePwd(et1.getText().toString(),et2.getText().toString());
                                }
                            }
                        })
                        .build();
                //获取对话框当前的View
                View view  = dialog.getCustomView();
                et1 = (EditText) view.findViewById(R.id.et1);
                et2 = (EditText) view.findViewById(R.id.et2);

                dialog.show();
                break;
        }
    }

    /**
     * Sends a PUT to the updatePwd address. The JSON body holds oldPassword, password and the
     * stored userBh, and the stored userID goes in the Authorization header; an empty string is
     * the default when either is missing.
     */
    private void updatePwd(String oldPwd, String newPwd){
        String url = AddressManager.getInstance(mContext).updatePwd();
        //添加http头信息
        Map<String, String> httpHeaders = new HashMap<String, String>();
        httpHeaders.put("Authorization", SPManager.getString(mContext,"userID",""));
        //请求参数
        Map<String, String> map = new HashMap<>();

        map.put("oldPassword",oldPwd);
        map.put("password",newPwd);
        map.put("userBh",SPManager.getString(mContext,"userBh",""));
        JSONObject jsonObj = new JSONObject(map);

        XY_VolleyRequest<JSONObject> request = new XY_VolleyRequest<>(mContext);
        request.jsonObjectRequest(Request.Method.PUT,
                url,
                jsonObj,
                httpHeaders,
                Constants.TIMEOUT_15,
                new XY_VolleyCallBackListener<JSONObject>() {
                    @Override
                    public void onSuccessResponse(JSONObject response) {
                        try {

                            // The server's msg is toasted whatever the resultCode is. If
                            // resultCode or msg is absent, getString throws, and the catch toasts
                            // the exception text instead.
                            String s = response.getString("resultCode");
                            if (s.equals("0")){
                                ToastManager.showToast(mContext,response.getString("msg"));
                            }else {
                                ToastManager.showToast(mContext,response.getString("msg"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastManager.showToast(mContext,""+e.toString());
                        }
                    }
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Reached on HTTP, connection or timeout failures (the timeout is
                        // Constants.TIMEOUT_15); the raw error text is shown.
                        ToastManager.showToast(mContext,""+error.toString());
                    }
                });

    }
}
