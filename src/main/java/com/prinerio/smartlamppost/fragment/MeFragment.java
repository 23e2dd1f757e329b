/*
 * Builds the personal centre screen: the stored username, a three-row menu (messages with an
 * unread badge, system settings, logout), a privacy notice with two tappable phrases, and a
 * request to the user photo address. The unread count is read from the key "unreadMsgCount" into
 * msgCount, both when the view is created and whenever the fragment is shown again. initListView
 * then rebuilds the rows from that value. Row taps are handled inside the adapter by list
 * position, and they write back to the same stored keys.
 */
package com.prinerio.smartlamppost.fragment;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.prinerio.smartlamppost.R;
import com.prinerio.smartlamppost.activity.LoginActivity;
import com.prinerio.smartlamppost.activity.MsgListActivity;
import com.prinerio.smartlamppost.activity.PrivacyActivity;
import com.prinerio.smartlamppost.activity.SettingActivity;
import com.prinerio.smartlamppost.bean.Constants;
import com.prinerio.smartlamppost.manager.AddressManager;
import com.prinerio.smartlamppost.manager.SPManager;
import com.prinerio.smartlamppost.manager.ToastManager;
import com.xuyang.utilcode.vendor.volley.XY_VolleyCallBackListener;
import com.xuyang.utilcode.vendor.volley.XY_VolleyRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

/**
 * 个人中心
 */
public class MeFragment extends Fragment {

    private ListView listView;
    private TextView privacyTV;
    /**
     * adapter and centerList are replaced with new objects on every initListView call, so any
     * older reference points at a list the screen no longer shows.
     */
    private PersonalCenterListAdapter adapter;
    private List<Center> centerList;
    /**
     * Scratch reference used while building rows; each row gets its own new instance, so
     * afterwards this only holds the last row built.
     */
    private Center center;
    /**
     * Badge text for the messages row; the empty string means no badge, and getView also hides the
     * badge when the text is "0".
     */
    private String msgCount = "";

    /**
     * Runs when a fragment transaction shows or hides this fragment; on show it reads the stored
     * count again and rebuilds the rows, so a count changed while hidden is displayed.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!isHidden()) {
            // 重新显示时刷新未读消息数

            if (TextUtils.isEmpty(SPManager.getString(getActivity(), "unreadMsgCount", "")) || SPManager.getString(getActivity(), "unreadMsgCount", "").equals("0")) {
                msgCount = "";
            } else {
                // Parsing and printing again normalises the stored text, e.g. "07" becomes "7";
                // text that is not an integer makes parseInt throw NumberFormatException here.
                msgCount = String.valueOf(Integer.parseInt(SPManager.getString(getActivity(), "unreadMsgCount", "")));
            }

            initListView();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_me, container, false);
        listView = v.findViewById(R.id.listView);
        privacyTV = v.findViewById(R.id.tv_privacy);
        // showPrivacy writes into privacyTV, so it must follow the findViewById above.
        showPrivacy();
        if (TextUtils.isEmpty(SPManager.getString(getActivity(), "unreadMsgCount", "")) || SPManager.getString(getActivity(), "unreadMsgCount", "").equals("0")) {
            msgCount = "";
        } else {
            msgCount = String.valueOf(Integer.parseInt(SPManager.getString(getActivity(), "unreadMsgCount", "")));
        }

        TextView username = v.findViewById(R.id.tv_name);
        username.setText(SPManager.getString(getActivity(), "username", ""));
        // initListView copies msgCount into the first row, so the count has to be read before this
        // call.
        initListView();
        getAvatar();
        return v;
    }

    /**
     * Builds the three rows from scratch with a new adapter; the order must stay messages,
     * settings, logout because the click handler switches on list position while the icon switch
     * uses the stored index.
     */
    private void initListView() {
        centerList = new ArrayList<>();
        adapter = new PersonalCenterListAdapter(getActivity(), R.layout.layout_listwithimage, centerList);
        listView.setAdapter(adapter);
        center = new Center();
        center.setIndex(0);
        center.setTitle("我的消息");
        center.setDetail(msgCount);
        centerList.add(center);
        center = new Center();
        center.setIndex(1);
        center.setTitle("系统设置");
        center.setDetail("");
        centerList.add(center);
        center = new Center();
        center.setIndex(2);
        center.setTitle("退出登录");
        center.setDetail("");
        centerList.add(center);
        // The rows are added after setAdapter, so this call makes the ListView pick them up.
        adapter.notifyDataSetChanged();
    }

    /**
     * Row model: index selects the icon in getView, title is the row text and detail is the badge
     * text.
     */
    public class Center {

        private int index;
        private String title;
        private String detail;
        
        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDetail() {
            return detail;
        }

        public void setDetail(String detail) {
            this.detail = detail;
        }
    }
    
    /*封装数据*/
    private List<Map<String,Object>> getData(){
        List<Map<String,Object>> data = new ArrayList<>();
        String[] title = {"我的消息","系统设置","退出登录"};
        int[] imageID = {R.drawable.usercenter_menu_2, R.drawable.usercenter_menu_1, R.drawable.usercenter_menu_3};
        String[] count = {msgCount,"",""};
        for(int i = 0;i<title.length;i++){
            Map <String,Object> map = new HashMap <>();
            map.put("title",title[i]);
            map.put("img",imageID[i]);
            map.put("count",count[i]);
            data.add(map);
        }
        return data;
    }

    /**
     * Binds Center rows and keeps the context it was built with for the stored-value writes made
     * in the click handler.
     */
    private class PersonalCenterListAdapter extends ArrayAdapter<Center> {

        private int resourceID;
        private Context context;

        public PersonalCenterListAdapter(Context context, int textViewResourceId, List<Center> objects) {
            super(context, textViewResourceId, objects);
            resourceID = textViewResourceId;
            this.context = context;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Center center = getItem(position);
            RelativeLayout view = new RelativeLayout(getContext());
            LayoutInflater inflater = (LayoutInflater)getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(resourceID, view, true);
            TextView textView = view.findViewById(R.id.message_title);
            ImageView img = view.findViewById(R.id.img);
            TextView tv_msg = view.findViewById(R.id.tv_msg);
            RelativeLayout rl = view.findViewById(R.id.rl);
            textView.setText(center.getTitle());
            /*设置图片*/
            switch (center.getIndex()){
                case 0:
                    img.setImageResource(R.drawable.usercenter_menu_2);
                    break;

                case 1:
                    img.setImageResource(R.drawable.usercenter_menu_1);
                    break;

                case 2:
                    img.setImageResource(R.drawable.usercenter_menu_3);
                    break;
            }

            // An empty or "0" detail hides the badge with INVISIBLE, which keeps its layout space
            // so the row does not shift; e.g. msgCount "3" shows the badge "3".
            if (TextUtils.isEmpty(center.getDetail()) || center.getDetail().equals("0")) {
                tv_msg.setVisibility(View.INVISIBLE);
            } else {
                tv_msg.setVisibility(View.VISIBLE);
                tv_msg.setText(center.getDetail());
            }

            /*点击监听*/
            rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (position){
                        case 0:
                            // Storing "0" and setting msgCount to "0" before rebuilding hides the
                            // badge, so it is already gone when the user comes back from the
                            // message list.
                            SPManager.put(context, "unreadMsgCount", "0");
                            msgCount = "0";
                            initListView();
                            startActivity(new Intent(getActivity(), MsgListActivity.class));
                            break;

                        case 1:
                            startActivity(new Intent(getActivity(), SettingActivity.class));
                            break;

                        case 2:
                            // Logout resets the unread count, deletes the JPush alias with
                            // sequence 1 and removes the stored user and housing estate keys. It
                            // then opens LoginActivity and finishes the host activity, so Back
                            // does not return here.
                            SPManager.put(context, "unreadMsgCount", "0");
                            JPushInterface.deleteAlias(getActivity(), 1);
                            SPManager.remove(getActivity(), "userID");
                            SPManager.remove(getActivity(), "housingEstateBh");
                            SPManager.remove(getActivity(), "housingEstateName");
                            Objects.requireNonNull(getActivity()).startActivity(new Intent(getActivity(), LoginActivity.class));
                            getActivity().finish();
                            break;
                    }
                }
            });
            return view;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }
    }

    /**
     * 隐私协议提示语
     */
    private void showPrivacy() {
        // Styles and links the two key phrases inside privacy_tips1. Each key string must occur in
        // that text, because otherwise indexOf returns -1 and setSpan throws.
        String str = getResources().getString(R.string.privacy_tips1);
        String key1 = getResources().getString(R.string.privacy_tips_key1);
        String key2 = getResources().getString(R.string.privacy_tips_key2);
        int start1 = str.indexOf(key1);
        int start2 = str.indexOf(key2);

        SpannableString spannableString = new SpannableString(str);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black)), start1, start1+key1.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);//改变选中的《字体颜色
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black)), start2, start2+key2.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);//改变选中的《字体颜色
        // The true flag makes 12 a dip size rather than a pixel size.
        spannableString.setSpan(new AbsoluteSizeSpan(12, true), start1, start1+key1.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);//改变选中的文字大小
        spannableString.setSpan(new AbsoluteSizeSpan(12, true), start2, start2+key2.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);//改变选中的文字大小
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                Intent intent = new Intent(getActivity(), PrivacyActivity.class);
                // "1" goes with the first key phrase and "2" with the second, so PrivacyActivity
                // can tell which phrase was tapped.
                intent.putExtra("path", "1");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);// 去除超链接的下划线
            }
        }, start1, start1+key1.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);//给这段文字设置点击事件
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                Intent intent = new Intent(getActivity(), PrivacyActivity.class);
                intent.putExtra("path", "2");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);// 去除超链接的下划线
            }
        }, start2, start2+key2.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);//给这段文字设置点击事件
        privacyTV.setHighlightColor(Color.TRANSPARENT);//没这一句点击时会有一个历史颜色的背景
        privacyTV.setMovementMethod(LinkMovementMethod.getInstance());//这一句执行点击事件
        privacyTV.setText(spannableString);
    }

    /**
     * Sends a GET to the user photo address with the stored userID as the Authorization header; if
     * no userID is stored, the empty default is sent. A reply that is not JSON or has no
     * resultCode, and any network error, are shown as a toast of the exception text.
     */
    private void getAvatar() {

        String url = AddressManager.getInstance(getActivity()).getUserPhoto();
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", SPManager.getString(getActivity(), "userID", ""));
        XY_VolleyRequest<String> request = new XY_VolleyRequest<>(getActivity());
        request.stringRequest(Request.Method.GET, url, null, headers, Constants.TIMEOUT_15, new XY_VolleyCallBackListener<String>() {
            @Override
            public void onSuccessResponse(String result) {

                try {
                    JSONObject jo = new JSONObject(result);
                    jo.getString("resultCode").equals("0");
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastManager.showToast(getActivity(), "" + e.toString());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                ToastManager.showToast(getActivity(), "" + error.toString());
            }
        });
    }
}
