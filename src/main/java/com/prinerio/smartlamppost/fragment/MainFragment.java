/*
 * Shows a home screen for one chosen housing estate: a map of light positions, counts of all, lit,
 * help and fault devices, the current temperature and wind, and the on/off times, plus tiles that
 * open other screens. The chosen estate code is kept under SPUtils key housingEstateBh and in the
 * static AddressManager.housingEstateBh. When no code is stored, selectHousingEstate fetches the
 * estate list and forces a pick before getData runs. getData sends three GET requests, each with
 * the stored userID as the Authorization header, and then sets up the map once. A reply with
 * resultCode "0" fills the views, and any other reply or error is shown as a toast.
 */
package com.prinerio.smartlamppost.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CustomMapStyleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.prinerio.smartlamppost.R;
import com.prinerio.smartlamppost.activity.ADListActivity;
import com.prinerio.smartlamppost.activity.BroadcastActivity;
import com.prinerio.smartlamppost.activity.ControlCenterActivity;
import com.prinerio.smartlamppost.activity.MainActivity;
import com.prinerio.smartlamppost.activity.MapActivity;
import com.prinerio.smartlamppost.activity.MonitorListActivity;
import com.prinerio.smartlamppost.bean.Constants;
import com.prinerio.smartlamppost.manager.AddressManager;
import com.prinerio.smartlamppost.manager.SPManager;
import com.prinerio.smartlamppost.manager.ToastManager;
import com.xuyang.utilcode.util.SPUtils;
import com.xuyang.utilcode.vendor.volley.XY_VolleyCallBackListener;
import com.xuyang.utilcode.vendor.volley.XY_VolleyRequest;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Listens for marker and info-window clicks on the map it hosts; initMap registers it for both.
 */
public class MainFragment extends Fragment implements AMap.OnMarkerClickListener,
        AMap.OnInfoWindowClickListener{

    private TextView weatherTV;//当前气象
    private TextView areaTV;//当前区域
    private TextView timeTV;//设备开关时间
    private TextView totalTV;//设备总数
    private TextView lightonTV;//设备开启数
    private TextView helpTV;//设备求助数
    private TextView alarmTV;//设备故障数
    private MapView mapView;//视图
    private AMap aMap;//地图控制器

    /**
     * Filled together from one estate-list reply, so index i in the name list and index i in the
     * code list describe the same estate; the picker relies on this pairing.
     */
    private ArrayList<String> housingEstateNameList = new ArrayList<>();//获取小区中文名列表
    private ArrayList<String> housingEstateBhList = new ArrayList<>();//获取小区编号列表

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout and wires the tiles, the map and the estate label; the map must be
        // created here so the later lifecycle forwarding and getMap calls have a live view.
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        weatherTV = (TextView) view.findViewById(R.id.tv_weather);
        areaTV = (TextView) view.findViewById(R.id.tv_area);
        timeTV = (TextView) view.findViewById(R.id.tv_time);
        totalTV = (TextView) view.findViewById(R.id.tv1);
        lightonTV = (TextView) view.findViewById(R.id.tv2);
        helpTV = (TextView) view.findViewById(R.id.tv3);
        alarmTV = (TextView) view.findViewById(R.id.tv4);
        LinearLayout controlCenterLayout = (LinearLayout) view.findViewById(R.id.ll1);
        LinearLayout broadcastLayout = (LinearLayout) view.findViewById(R.id.ll2);
        LinearLayout adListLayout = (LinearLayout) view.findViewById(R.id.ll3);
        LinearLayout monitorLayout = (LinearLayout) view.findViewById(R.id.ll4);

        // Both the control-centre tile and the total and lit count tiles open
        // ControlCenterActivity.
        controlCenterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivity(new Intent(getActivity(), ControlCenterActivity.class));
            }
        });

        broadcastLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivity(new Intent(getActivity(), BroadcastActivity.class));
            }
        });

        adListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivity(new Intent(getActivity(), ADListActivity.class));
            }
        });

        monitorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivity(new Intent(getActivity(), MonitorListActivity.class));
            }
        });

        mapView = (MapView) view.findViewById(R.id.map);
        // MapView must receive onCreate with the saved state before getMap is used or the map
        // shown; the onResume, onPause, onSaveInstanceState and onDestroy overrides below forward
        // the other lifecycle calls.
        mapView.onCreate(savedInstanceState);

        ImageView imgFullscreen = (ImageView) view.findViewById(R.id.img_fullscreen);
        imgFullscreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), MapActivity.class));
            }
        });

        // An empty stored code means no estate has been picked yet, so the picker runs and loads
        // data only after a choice. Otherwise the saved name goes on the label, the saved code is
        // copied into AddressManager.housingEstateBh, and data loads at once.
        if(TextUtils.isEmpty(SPUtils.getString(getActivity(), "housingEstateBh", ""))) {
            selectHousingEstate();
        } else {
            areaTV.setText(SPUtils.getString(getActivity(), "housingEstateName", ""));
            AddressManager.housingEstateBh = SPUtils.getString(getActivity(), "housingEstateBh", "");
            getData();
        }

        LinearLayout totalLayout = (LinearLayout) view.findViewById(R.id.ll5);
        LinearLayout lightOnLayout = (LinearLayout) view.findViewById(R.id.ll6);
        LinearLayout helpLayout = (LinearLayout) view.findViewById(R.id.ll7);
        LinearLayout alarmLayout = (LinearLayout) view.findViewById(R.id.ll8);

        totalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivity(new Intent(getActivity(), ControlCenterActivity.class));
            }
        });

        lightOnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivity(new Intent(getActivity(), ControlCenterActivity.class));
            }
        });

        // The help and fault tiles switch the host screen with changeToAlarm, passing 0 for help
        // and 1 for fault; the cast means this fragment only works inside MainActivity.
        helpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).changeToAlarm(0);
            }
        });

        alarmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).changeToAlarm(1);
            }
        });

        // Tapping the estate label reopens the picker, so the user can switch estates and reload
        // everything.
        areaTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectHousingEstate();
            }
        });

        return view;
    }

    /**
     * Three requests go out first and initMap runs in the same call, so aMap is assigned before
     * the streetlight reply, which clears and draws on it, comes back. Calling this again after a
     * new pick reuses the map, because initMap only sets it up while aMap is null.
     */
    private void getData() {
        queryCurrentTacticsInfo();
        queryEnvironmentalIndex();
        queryStreetlightInfo();
        initMap();
    }

    /**
     * 描述：未维护用户选择区域<br>
     */
    private void selectHousingEstate() {
        // Fresh lists each time stop a second pick from appending to the first pick's names and
        // codes, which would break the index pairing.
        housingEstateBhList = new ArrayList<>();
        housingEstateNameList = new ArrayList<>();
        String url= AddressManager.getInstance(getActivity()).selectHousingEstate();
        Map<String, String> header=new HashMap<>();
        header.put("Authorization", SPManager.getString(getActivity(),"userID",""));
        new XY_VolleyRequest<String>(getActivity()).stringRequest(Request.Method.GET, url, null, header, Constants.TIMEOUT_15, new XY_VolleyCallBackListener<String>() {
            @Override
            public void onSuccessResponse(String response) {
                try {
                    JSONObject jsonObject1 = new JSONObject(response);
                    // Only resultCode "0" is read as success; any other code shows the reply's
                    // msg, and a missing field or bad JSON lands in the catch below.
                    if (jsonObject1.getString("resultCode").equals("0")) {
                        JSONArray jsonArray = jsonObject1.getJSONArray("record");
                        for(int i=0; i<jsonArray.length(); i++) {
                            housingEstateNameList.add(jsonArray.getJSONObject(i).getString("housingEstateName"));
                            housingEstateBhList.add(jsonArray.getJSONObject(i).getString("housingEstateBh"));
                        }
                        //选择区域对话框
                        MaterialDialog materialDialog = new MaterialDialog.Builder(getActivity())
                                .title("请选择区域")
                                .items(housingEstateNameList)
                                .itemsCallback(new MaterialDialog.ListCallback() {
                                    @Override
                                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                                        // The pick is saved under both keys so the next
                                        // onCreateView skips the picker, and it is also put into
                                        // AddressManager.housingEstateBh before getData so the
                                        // requests that follow use the new estate.
                                        SPUtils.put(getActivity(), "housingEstateBh", housingEstateBhList.get(position));
                                        SPUtils.put(getActivity(), "housingEstateName", housingEstateNameList.get(position));
                                        AddressManager.housingEstateBh = housingEstateBhList.get(position);
                                        areaTV.setText(housingEstateNameList.get(position));
                                        getData();
                                    }
                                })
                                .build();
                        // Not cancelable, so the user must pick an estate; with no pick no data is
                        // loaded.
                        materialDialog.setCancelable(false);
                        materialDialog.show();
                    } else {
                        ToastManager.showToast(getActivity(), jsonObject1.getString("msg"));
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                    // Appending "" turns a null message into the text "null" rather than passing
                    // null to the toast.
                    ToastManager.showToast(getActivity(), e.getLocalizedMessage()+"");
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                ToastManager.showToast(getActivity(), error.getLocalizedMessage()+"");
            }
        });
    }

    /**
     * Fills the time label from record with the estate name, the open time after 开灯： and the close
     * time after 关灯：.
     */
    private void queryCurrentTacticsInfo() {
        String url= AddressManager.getInstance(getActivity()).queryCurrentTacticsInfo();
        Map<String, String> header=new HashMap<>();
        header.put("Authorization", SPManager.getString(getActivity(),"userID",""));
        new XY_VolleyRequest<String>(getActivity()).stringRequest(Request.Method.GET, url, null, header, Constants.TIMEOUT_15, new XY_VolleyCallBackListener<String>() {
            @Override
            public void onSuccessResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("resultCode").equals("0")) {
                        timeTV.setText(jsonObject.getJSONObject("record").getString("housingEstateName")
                        + " 开灯：" + jsonObject.getJSONObject("record").getString("openTime")
                        + " 关灯：" + jsonObject.getJSONObject("record").getString("closeTime"));
                    } else {
                        ToastManager.showToast(getActivity(), jsonObject.getString("msg"));
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                    ToastManager.showToast(getActivity(), e.getLocalizedMessage()+"");
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                ToastManager.showToast(getActivity(), error.getLocalizedMessage()+"");
            }
        });
    }

    /**
     * Fills the weather label with record.temperatureValue followed by ℃ and record.windDirection
     * after 风向：.
     */
    private void queryEnvironmentalIndex() {
        String url= AddressManager.getInstance(getActivity()).queryEnvironmentalIndex();
        Map<String, String> header=new HashMap<>();
        header.put("Authorization", SPManager.getString(getActivity(),"userID",""));
        new XY_VolleyRequest<String>(getActivity()).stringRequest(Request.Method.GET, url, null, header, Constants.TIMEOUT_15, new XY_VolleyCallBackListener<String>() {
            @Override
            public void onSuccessResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("resultCode").equals("0")) {
                        weatherTV.setText(jsonObject.getJSONObject("record").getString("temperatureValue")
                                + "℃ 风向：" + jsonObject.getJSONObject("record").getString("windDirection"));
                    } else {
                        ToastManager.showToast(getActivity(), jsonObject.getString("msg"));
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                    ToastManager.showToast(getActivity(), e.getLocalizedMessage()+"");
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                ToastManager.showToast(getActivity(), error.getLocalizedMessage()+"");
            }
        });
    }

    /**
     * Needs the stored userBh in the URL; the reply's record holds lightCntInfo for the four
     * counters and positionInfoList for the map.
     */
    private void queryStreetlightInfo() {
        String url= AddressManager.getInstance(getActivity())
                .queryStreetlightInfo(SPUtils.getString(getActivity(), "userBh", ""));
        Map<String, String> header=new HashMap<>();
        header.put("Authorization", SPManager.getString(getActivity(),"userID",""));
        new XY_VolleyRequest<String>(getActivity()).stringRequest(Request.Method.GET, url, null, header, Constants.TIMEOUT_15, new XY_VolleyCallBackListener<String>() {
            @Override
            public void onSuccessResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("resultCode").equals("0")) {
                        // The four counters are shown as the raw strings from lightCntInfo:
                        // lightCnt, lightUpCnt, seekHelpCnt and breakdownCnt.
                        totalTV.setText(jsonObject.getJSONObject("record").getJSONObject("lightCntInfo").getString("lightCnt"));
                        lightonTV.setText(jsonObject.getJSONObject("record").getJSONObject("lightCntInfo").getString("lightUpCnt"));
                        helpTV.setText(jsonObject.getJSONObject("record").getJSONObject("lightCntInfo").getString("seekHelpCnt"));
                        alarmTV.setText(jsonObject.getJSONObject("record").getJSONObject("lightCntInfo").getString("breakdownCnt"));

                        JSONArray jsonArray = jsonObject.getJSONObject("record").getJSONArray("positionInfoList");
                        List<LatLng> latLngList = new ArrayList<>();
                        // A status is added only when its position is added, so both lists stay
                        // the same length and index i of each describes the same light.
                        List<String> lightStatusList = new ArrayList<>();
                        for(int i=0; i<jsonArray.length(); i++) {
                            // Each lnglat value is split on a comma and brackets and quotes are
                            // removed from each part. For example "[\"120.1\",\"30.2\"]" gives
                            // 120.1 as longitude and 30.2 as latitude, and LatLng takes latitude
                            // first.
                            String[] lngLat = jsonArray.getJSONObject(i).getString("lnglat").split(",");
                            // An entry is kept only when its first part, once stripped, is
                            // non-empty and the raw first part is at least 6 characters long. A
                            // parse failure in any entry jumps to the catch, and no markers are
                            // drawn for that reply.
                            if(lngLat.length==0||!TextUtils.isEmpty
                                    (lngLat[0].replace("[","").replace("]","").replace("\"",""))) {
                                if(lngLat[0].length()>=6) {
                                    double longitude = Double.parseDouble(lngLat[0].replace("[","").replace("]","").replace("\"",""));
                                    double latitude = Double.parseDouble(lngLat[1].replace("[","").replace("]","").replace("\"",""));
                                    LatLng latLng = new LatLng(latitude, longitude);
                                    latLngList.add(latLng);
                                    //灯的开关状态
                                    lightStatusList.add(jsonArray.getJSONObject(i).getString("lightStatus"));
                                }
                            }
                        }
                        // The markers of the estate shown before go first. With no valid positions
                        // the camera does not move.
                        aMap.clear();
                        if(latLngList.size()!=0) {
                            addMarkersToMap(latLngList, lightStatusList);
                        }
                    } else {
                        ToastManager.showToast(getActivity(), jsonObject.getString("msg"));
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                    ToastManager.showToast(getActivity(), e.getLocalizedMessage()+"");
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                ToastManager.showToast(getActivity(), error.getLocalizedMessage()+"");
            }
        });
    }

    /**
     * Runs its setup only while aMap is null: the logo moves to bottom left, zoom buttons are
     * hidden, the custom style from the two assets is applied, and this fragment becomes the
     * marker and info-window listener.
     */
    private void initMap() {
        if (aMap == null) {
            aMap = mapView.getMap();
            UiSettings uiSettings = aMap.getUiSettings();
            uiSettings.setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_LEFT);
            uiSettings.setZoomControlsEnabled(false);

            //显示自定义样式
            CustomMapStyleOptions customMapStyleOptions = new CustomMapStyleOptions();
            customMapStyleOptions.setEnable(true);

            customMapStyleOptions.setStyleData(getAssetsStyle(getActivity()));
            customMapStyleOptions.setStyleExtraData(getAssetsStyleExtra(getActivity()));

            aMap.setCustomMapStyle(customMapStyleOptions);
            aMap.setOnMarkerClickListener(this);
            aMap.setOnInfoWindowClickListener(this);
        }
    }

    /**
     * Loads the style.data asset whole, sizing the buffer from available() and filling it with one
     * read. If opening or reading fails, the error is printed, the stream is still closed in
     * finally, and the buffer returned may be null or only partly filled.
     */
    private static byte[] getAssetsStyle(Context context){
        byte[] buffer = null;
        InputStream inputStream = null;
        try {
            inputStream = context.getResources().getAssets().open("style.data");
            int lenght = inputStream.available();
            buffer = new byte[lenght];
            inputStream.read(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        } finally{
            if(inputStream != null){
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return buffer;
    }

    /**
     * Works like getAssetsStyle but reads the style_extra.data asset, which initMap passes as the
     * style's extra data.
     */
    private static byte[] getAssetsStyleExtra(Context context){
        byte[] buffer = null;
        InputStream inputStream = null;
        try {
            inputStream = context.getResources().getAssets().open("style_extra.data");
            int lenght = inputStream.available();
            buffer = new byte[lenght];
            inputStream.read(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        } finally{
            if(inputStream != null){
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return buffer;
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }


    /**
     * Returning false leaves the map's own handling of a marker tap in place, such as showing the
     * title set in addMarkersToMap.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    /**
     * Info-window taps are accepted and ignored.
     */
    @Override
    public void onInfoWindowClick(Marker marker) {

    }

    /**
     * 添加标记
     */
    private void addMarkersToMap(List<LatLng> latLngList, List<String> lightStatusList) {
        // After the loop this holds the last marker added, which zoomToSpanWithCenter then makes
        // visible.
        Marker marker = null;
        for(int i=0; i<latLngList.size(); i++) {
            MarkerOptions markerOption = new MarkerOptions()
                    .anchor(0.5f, 0.5f)  //设置Marker的锚点,默认值（0.5, 1.0）即Marker的底部中心
                    .position(latLngList.get(i))
                    .title("")  //设置Marker的标题
                    .snippet("")  //设置Marker的附加信息，可显示在InfoWindow上
                    .draggable(true);  //设置Marker可拖拽(默认不可拖拽)
            marker = aMap.addMarker(markerOption);
            // A status equal to 开启 gets the main_img12 icon; an empty or any other status gets
            // main_img13.
            if(!TextUtils.isEmpty(lightStatusList.get(i))&&lightStatusList.get(i).equals("开启")) {
                marker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                        R.drawable.main_img12)));
            } else {
                marker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                        R.drawable.main_img13)));
            }
            // The title is the latitude and longitude joined by a space, for example "30.2 120.1".
            marker.setTitle(latLngList.get(i).latitude + " " + latLngList.get(i).longitude);
        }
        // The caller already skips empty lists, so this check only matters for other callers; it
        // also keeps a null marker from reaching the zoom.
        if(latLngList.size()!=0) {
            zoomToSpanWithCenter(latLngList, marker);
        }
    }

    /**
     * 根据中心点自适应获取缩放级别及中心点
     */
    public void zoomToSpanWithCenter(List<LatLng> latLngList, Marker marker) {
        // A null or empty list does nothing, and a null aMap returns before the marker is touched;
        // otherwise the marker must not be null.
        if (latLngList != null && latLngList.size() > 0) {
            if (aMap == null) {
                return;
            }
            marker.setVisible(true);
            // The first position acts as the centre, so the camera centres on it rather than on
            // the middle of all the points, with a padding of 50 around the bounds.
            LatLngBounds bounds = getLatLngBounds(latLngList.get(0), latLngList);
            aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds
                    , 50));
        }
    }
    /**
     * @param centerpoint 中心点的坐标
     * @param pointList   需要算出的坐标点列表，返回为可以包含这些点的边界
     * @return 可以包含这些点的边界
     * @Title: getLatLngBounds
     * @Description: 在地图上包含多个点
     */
    private LatLngBounds getLatLngBounds(LatLng centerpoint, List<LatLng> pointList) {
        // With a null centre nothing is included, so the builder is built empty.
        LatLngBounds.Builder b = LatLngBounds.builder();
        if (centerpoint != null) {
            for (int i = 0; i < pointList.size(); i++) {
                LatLng p1 = pointList.get(i);
                // Each point is mirrored through the centre so the bounds are symmetric about it.
                // With centre (30, 120) and point (31, 121) the mirror is (29, 119), and the
                // bounds reach from 29 to 31 and from 119 to 121, centred on (30, 120).
                LatLng p2 = new LatLng(centerpoint.latitude * 2 - p1.latitude, centerpoint.longitude * 2 - p1.longitude);
                b.include(p1);
                b.include(p2);
            }
        }
        return b.build();
    }
}
