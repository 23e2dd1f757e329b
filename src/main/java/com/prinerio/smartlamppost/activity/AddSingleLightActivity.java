/*
 * Lets the user fill in a street-light record and then either create it with a POST or update an
 * existing one with a PUT, depending on the "type" intent extra. initView binds the widgets. When
 * the type is "edit", it also copies the passed SingleLight into both the views and the String
 * fields. From then on the terminal picker and the 是/否 picker keep each field and its TextView in
 * step. Taps are routed by onClick to a picker or to the save path. submit and edit check the same
 * values in the same order, stop at the first empty one with a toast, and close the screen only
 * when the server answers resultCode "0".
 */
package com.prinerio.smartlamppost.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prinerio.smartlamppost.R;
import com.prinerio.smartlamppost.base.BaseActivity;
import com.prinerio.smartlamppost.bean.Constants;
import com.prinerio.smartlamppost.bean.SingleLight;
import com.prinerio.smartlamppost.bean.Terminal;
import com.prinerio.smartlamppost.manager.AddressManager;
import com.prinerio.smartlamppost.manager.SPManager;
import com.prinerio.smartlamppost.manager.ToastManager;
import com.xuyang.utilcode.vendor.volley.XY_VolleyCallBackListener;
import com.xuyang.utilcode.vendor.volley.XY_VolleyRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each chosen device value is held twice: once as a String field, which validation and the request
 * body read, and once as the text of its TextView, which is what the user sees.
 */
public class AddSingleLightActivity extends BaseActivity {

    private TextView djzdTV;
    private TextView fsfxcgqTV;
    private TextView gbyxTV;

    /**
     * Set to this when the activity is constructed. The anonymous dialog and Volley callbacks use
     * it for toasts and dialogs, because inside those callbacks this would mean the callback
     * object.
     */
    private Context mContext = this;
    private TextView pmTV;
    private EditText lightNameET;
    private TextView sxtTV;
    private TextView wyscgqTV;
    private TextView zdsjhTV;
    private String singleLightName = "";
    private EditText controlCodeET;
    private EditText controlFactoryET;
    private String controlCode = "";
    private String controlFactory = "";
    /**
     * Set only by the terminal picker, or from the loaded light in edit mode. Validation treats
     * the initial empty string as "no terminal chosen".
     */
    private String realSim = "";
    /**
     * Each of these starts empty, which validation reads as unselected. The picker stores 是 or 否
     * here, while edit mode copies whatever value the loaded light carries.
     */
    private String intercomTerminal = "";
    private String ledScreen = "";
    private String broadcast = "";
    private String windSensor = "";
    private String fiveFactorSensor = "";
    private String camera = "";
    private String sn = "";
    private EditText snET;

    /**
     * Starts as a blank instance and is replaced by the intent's serialized light only in edit
     * mode. edit() reads its streetlightBh for both the URL and the body.
     */
    private SingleLight singleLight = new SingleLight();
    /**
     * Row that holds the SN input. initChooseItem shows or hides it according to the camera
     * choice.
     */
    RelativeLayout snRL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_single_light);
        // Keeps the soft keyboard closed when the screen first opens, until the user taps a text
        // field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Must run after setContentView, because findViewById can only resolve views once the
        // layout is inflated.
        initView();
    }

    private void initView() {
        lightNameET = findViewById(R.id.et_groupname);
        controlCodeET = findViewById(R.id.et_kongzhiqi);
        controlFactoryET = findViewById(R.id.et_kongzhiqichangjia);
        zdsjhTV = findViewById(R.id.tv_zdsjh);
        djzdTV = findViewById(R.id.tv_djzd);
        pmTV = findViewById(R.id.tv_pm);
        gbyxTV = findViewById(R.id.tv_gbyx);
        fsfxcgqTV = findViewById(R.id.tv_fsfxcgq);
        wyscgqTV = findViewById(R.id.tv_wyscgq);
        sxtTV = findViewById(R.id.tv_sxt);

        snET = findViewById(R.id.et_sn);
        snRL = findViewById(R.id.rl11);

        // The mode switch for the screen. Any value other than "edit" leaves every field empty,
        // and onClick then routes the save button to submit().
        String type = getIntent().getStringExtra("type");
        if (type.equals("edit")) {
            // The TextViews and their matching String fields are filled together because
            // validation reads the fields, not the visible text. For example, a light whose
            // hasCamera is 是 sets camera to 是, so it passes the camera check without the picker
            // ever being opened.
            singleLight = (SingleLight) getIntent().getSerializableExtra("singleLight");
            lightNameET.setText(singleLight.getStreetlightName());
            controlCodeET.setText(singleLight.getControllerBh());
            controlFactoryET.setText(singleLight.getControllerFactory());
            zdsjhTV.setText(singleLight.getPhone());
            realSim = singleLight.getPhone();
            intercomTerminal = singleLight.getHasIntercomTerminal();
            djzdTV.setText(singleLight.getHasIntercomTerminal());
            ledScreen = singleLight.getHasLedScreen();
            pmTV.setText(singleLight.getHasLedScreen());
            broadcast = singleLight.getHasPagingBroadcast();
            gbyxTV.setText(singleLight.getHasPagingBroadcast());
            windSensor = singleLight.getHasWindSensor();
            fsfxcgqTV.setText(singleLight.getHasWindSensor());
            fiveFactorSensor = singleLight.getHasFiveElementSensor();
            wyscgqTV.setText(singleLight.getHasFiveElementSensor());
            camera = singleLight.getHasCamera();
            sxtTV.setText(singleLight.getHasCamera());
            snET.setText(singleLight.getCameraSn());
        }
    }

    /**
     * Single click dispatcher for the screen. Each of the six yes/no rows passes its own view id,
     * so initChooseItem knows which field and TextView to update.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.tv_zdsjh:
                initTerminalSelect();
                break;
            case R.id.tv_djzd:
                initChooseItem(R.id.tv_djzd);
                break;
            case R.id.tv_pm:
                initChooseItem(R.id.tv_pm);

                break;
            case R.id.tv_gbyx:
                initChooseItem(R.id.tv_gbyx);
                break;
            case R.id.tv_fsfxcgq:
                initChooseItem(R.id.tv_fsfxcgq);
                break;
            case R.id.tv_wyscgq:
                initChooseItem(R.id.tv_wyscgq);
                break;
            case R.id.tv_sxt:
                initChooseItem(R.id.tv_sxt);
                break;
            case R.id.btn_submit:
                // The mode is read from the intent again at save time, so it matches the value
                // initView used when it decided whether to load a light.
                String type = getIntent().getStringExtra("type");
                if (type.equals("edit")) {
                    edit();
                } else {
                    submit();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Fetches the terminal list with a GET and shows the realsim values as a pick list. The choice
     * is stored in both zdsjhTV and realSim. Nothing is cached, so every tap on the row sends a
     * new request.
     */
    private void initTerminalSelect() {
        String url = AddressManager.getInstance(this).initTerminalSelect();
        Map<String, String> map = new HashMap<>();
        // The header value is the userID saved in shared preferences, or an empty string when none
        // has been saved.
        map.put("Authorization", SPManager.getString(mContext, "userID", ""));
        new XY_VolleyRequest<String>(this).stringRequest(Request.Method.GET, url, null, map, Constants.TIMEOUT_15, new XY_VolleyCallBackListener<String>() {
            @Override
            public void onSuccessResponse(final String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only resultCode "0" counts as success. Any other code shows the server's
                    // msg, and no dialog opens.
                    if(jsonObject.getString("resultCode").equals("0")){
                        JSONArray jsonArray = jsonObject.getJSONArray("record");
                        // The list is final so the dialog callback can map the tapped position
                        // back to the same Terminal. realsimList holds that terminal's realsim at the
                        // same index.
                        final List<Terminal> list = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<Terminal>>() {
                        }.getType());
                        List<String> realsimList = new ArrayList<>();
                        for (int i = 0; i < list.size(); i++) {
                            realsimList.add(list.get(i).getRealsim());
                        }
                        new MaterialDialog.Builder(mContext)
                                .title("请选择")
                                .items(realsimList)
                                .itemsCallback(new MaterialDialog.ListCallback() {
                                    @Override
                                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                                        zdsjhTV.setText(list.get(position).getRealsim());
                                        realSim = list.get(position).getRealsim();
                                    }
                                })
                                .show();
                    }else{
                        ToastManager.showToast(mContext,jsonObject.getString("msg"));
                    }
                } catch (Exception e) {
                    // A malformed body, a missing key or a Gson parse failure all end up here and
                    // are shown as a toast. A null message turns into the text "null" through the
                    // + "" concatenation.
                    e.printStackTrace();
                    ToastManager.showToast(mContext, e.getLocalizedMessage() + "");
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures and timeouts after Constants.TIMEOUT_15 arrive here. As above,
                // a null message prints as "null".
                ToastManager.showToast(mContext, error.getLocalizedMessage() + "");
            }
        });
    }

    /**
     * Shows a two-item 是/否 dialog and routes the chosen item, using the captured view id, to one
     * field and its TextView. An id that is not in the switch leaves everything unchanged.
     */
    private void initChooseItem(final int id) {
        // The array is final so the callback can index it by position: position 0 gives 是 and
        // position 1 gives 否.
        final String[] list = new String[]{"是", "否"};
        new MaterialDialog.Builder(mContext)
                .title("请选择")
                .items(list)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        switch (id) {
                            case R.id.tv_djzd:
                                intercomTerminal = list[position];
                                djzdTV.setText(list[position]);
                                break;
                            case R.id.tv_pm:
                                ledScreen = list[position];
                                pmTV.setText(list[position]);
                                break;
                            case R.id.tv_gbyx:
                                broadcast = list[position];
                                gbyxTV.setText(list[position]);
                                break;
                            case R.id.tv_fsfxcgq:
                                windSensor = list[position];
                                fsfxcgqTV.setText(list[position]);
                                break;
                            case R.id.tv_wyscgq:
                                fiveFactorSensor = list[position];
                                wyscgqTV.setText(list[position]);
                                break;
                            case R.id.tv_sxt:
                                camera = list[position];
                                sxtTV.setText(list[position]);
                                // Choosing 是 for the camera reveals the SN row. Choosing 否 hides
                                // the row and clears its text, so submit() then leaves cameraSn
                                // out and edit() sends it as an empty string.
                                if (list[position].equals("是")) {
                                    snRL.setVisibility(View.VISIBLE);
                                } else {
                                    snRL.setVisibility(View.GONE);
                                    snET.setText("");
                                }
                                break;
                            default:
                                break;
                        }
                    }
                })
                .show();
    }

    /**
     * Creates a new light. It checks the ten required values in screen order, stops at the first
     * empty one with that value's own toast, and then POSTs them as a JSON object.
     */
    private void submit() {
        // The three text inputs are checked by their current text. The chosen values are checked
        // through their fields, which only a picker or edit mode fills.
        if (TextUtils.isEmpty(lightNameET.getText().toString())) {
            ToastManager.showToast(mContext, "请输入单灯名称");
            return;
        }
        if (TextUtils.isEmpty(controlCodeET.getText().toString())) {
            ToastManager.showToast(mContext, "请输入控制器编码");
            return;
        }
        if (TextUtils.isEmpty(controlFactoryET.getText().toString())) {
            ToastManager.showToast(mContext, "请输入控制器厂家名称");
            return;
        }
        if (TextUtils.isEmpty(realSim)) {
            ToastManager.showToast(mContext, "请选择终端手机号");
            return;
        }
        if (TextUtils.isEmpty(intercomTerminal)) {
            ToastManager.showToast(mContext, "请选择对讲终端");
            return;
        }
        if (TextUtils.isEmpty(ledScreen)) {
            ToastManager.showToast(mContext, "请选择LED屏幕");
            return;
        }
        if (TextUtils.isEmpty(broadcast)) {
            ToastManager.showToast(mContext, "请选择广播音响");
            return;
        }
        if (TextUtils.isEmpty(windSensor)) {
            ToastManager.showToast(mContext, "请选择风速风向传感器");
            return;
        }
        if (TextUtils.isEmpty(fiveFactorSensor)) {
            ToastManager.showToast(mContext, "请选择五要素传感器");
            return;
        }
        if (TextUtils.isEmpty(camera)) {
            ToastManager.showToast(mContext, "请选择摄像头");
            return;
        }
        // The URL comes from the inherited addressManager, whereas initTerminalSelect gets its URL
        // through AddressManager.getInstance.
        String url = addressManager.addStreetlight();

        // Starts as an empty object, so the request still has a body if building the object from
        // the map throws.
        JSONObject jsonObject = new JSONObject();
        Map<String, String> map = new HashMap<>();
        try {
            map.put("streetlightName", lightNameET.getText().toString());
            map.put("controllerBh", controlCodeET.getText().toString());
            map.put("controllerFactory", controlFactoryET.getText().toString());
            map.put("phone", realSim);
            map.put("hasIntercomTerminal", intercomTerminal);
            map.put("hasLedScreen", ledScreen);
            map.put("hasPagingBroadcast", broadcast);
            map.put("hasWindSensor", windSensor);
            map.put("hasFiveElementSensor", fiveFactorSensor);
            map.put("hasCamera", camera);
            // cameraSn is added only when the SN box has text. The other ten keys are always
            // present in the body.
            if (!TextUtils.isEmpty(snET.getText().toString())) {
                map.put("cameraSn", snET.getText().toString());
            }
            jsonObject = new JSONObject(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        final Map<String, String> headers = new HashMap<>();
        // Same Authorization value as the terminal request: the stored userID, or an empty string.
        headers.put("Authorization", SPManager.getString(mContext, "userID", ""));

        new XY_VolleyRequest<JSONObject>(mContext).jsonObjectRequest(Request.Method.POST, url, jsonObject, headers, Constants.TIMEOUT_15, new XY_VolleyCallBackListener<JSONObject>() {
            @Override
            public void onSuccessResponse(JSONObject response) {
                try {
                    // On resultCode "0", the server message is toasted and the screen closes.
                    // Otherwise the message stays up as a long toast, and the form keeps its input
                    // so the user can correct it and try again.
                    if (response.getString("resultCode").equals("0")) {
                        ToastManager.showToast(mContext, response.getString("msg"));
                        finish();
                    } else {
                        ToastManager.showLongToast(mContext, response.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Reached when the response lacks resultCode or msg. The toast then shows the
                    // JSON exception's message.
                    ToastManager.showToast(mContext, e.getMessage());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // The error toast leaves the screen open, so the user can press submit again
                // without refilling the form.
                ToastManager.showToast(mContext, error.getLocalizedMessage());
            }
        });
    }

    /**
     * Updates the light loaded in initView. It has the same checks as submit(), with one
     * difference: the SN is required here when 摄像头 is 是, and cameraSn is always sent.
     */
    private void edit() {
        if (TextUtils.isEmpty(lightNameET.getText().toString())) {
            ToastManager.showToast(mContext, "请输入单灯名称");
            return;
        }
        if (TextUtils.isEmpty(controlCodeET.getText().toString())) {
            ToastManager.showToast(mContext, "请输入控制器编码");
            return;
        }
        if (TextUtils.isEmpty(controlFactoryET.getText().toString())) {
            ToastManager.showToast(mContext, "请输入控制器厂家名称");
            return;
        }
        if (TextUtils.isEmpty(realSim)) {
            ToastManager.showToast(mContext, "请选择终端手机号");
            return;
        }
        if (TextUtils.isEmpty(intercomTerminal)) {
            ToastManager.showToast(mContext, "请选择对讲终端");
            return;
        }
        if (TextUtils.isEmpty(ledScreen)) {
            ToastManager.showToast(mContext, "请选择LED屏幕");
            return;
        }
        if (TextUtils.isEmpty(broadcast)) {
            ToastManager.showToast(mContext, "请选择广播音响");
            return;
        }
        if (TextUtils.isEmpty(windSensor)) {
            ToastManager.showToast(mContext, "请选择风速风向传感器");
            return;
        }
        if (TextUtils.isEmpty(fiveFactorSensor)) {
            ToastManager.showToast(mContext, "请选择五要素传感器");
            return;
        }
        if (TextUtils.isEmpty(camera)) {
            ToastManager.showToast(mContext, "请选择摄像头");
            return;
        }
        // For example, camera 是 with an empty SN box stops here with 请输入SN. Camera 否 skips this
        // check, because choosing 否 in the picker has already cleared the box.
        if (camera.equals("是") && TextUtils.isEmpty(snET.getText().toString())) {
            ToastManager.showToast(mContext, "请输入SN");
            return;
        }
        // The streetlightBh of the light passed in the intent goes into the URL here and into the
        // body below under the same key.
        String url = addressManager.editStreetlight(singleLight.getStreetlightBh());

        JSONObject jsonObject = new JSONObject();
        // Holds the same keys as submit() plus streetlightBh. cameraSn is always included, even
        // when it is an empty string.
        Map map = new HashMap<>();
        try {
            map.put("streetlightName", lightNameET.getText().toString());
            map.put("controllerBh", controlCodeET.getText().toString());
            map.put("controllerFactory", controlFactoryET.getText().toString());
            map.put("phone", realSim);
            map.put("hasIntercomTerminal", intercomTerminal);
            map.put("hasLedScreen", ledScreen);
            map.put("hasPagingBroadcast", broadcast);
            map.put("hasWindSensor", windSensor);
            map.put("hasFiveElementSensor", fiveFactorSensor);
            map.put("hasCamera", camera);
            map.put("cameraSn", snET.getText().toString());
            map.put("streetlightBh", singleLight.getStreetlightBh());
            jsonObject = new JSONObject(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        final Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", SPManager.getString(mContext, "userID", ""));

        // Sent as a PUT with the same timeout and header as the create request. The response is
        // handled exactly as in submit(): on "0" it toasts and closes, otherwise it shows a long
        // toast and keeps the form.
        new XY_VolleyRequest<JSONObject>(mContext).jsonObjectRequest(Request.Method.PUT, url, jsonObject, headers, Constants.TIMEOUT_15, new XY_VolleyCallBackListener<JSONObject>() {
            @Override
            public void onSuccessResponse(JSONObject response) {
                try {
                    if (response.getString("resultCode").equals("0")) {
                        ToastManager.showToast(mContext, response.getString("msg"));
                        // Closing returns the user to whatever screen launched this one; no result
                        // is set for that screen.
                        finish();
                    } else {
                        ToastManager.showLongToast(mContext, response.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastManager.showToast(mContext, e.getMessage());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed update leaves both the loaded light and the edited fields in place, so
                // the same PUT can simply be retried.
                ToastManager.showToast(mContext, error.getLocalizedMessage());
            }
        });
    }

}
