/*
 * Lists the single lights page by page, with pull-to-refresh, load-more, search by name, and add,
 * edit, delete and detail screens. The shared state is singleLightList with its adapter, the Page
 * held on the singleLight field, and streetlightName. getData builds the URL from the page and the
 * name, then appends each response's rows to the list. Every full reload follows the same order:
 * initData for an empty list, then page 1, then getData. Refresh, search, a successful delete and
 * any return from a started screen all run that sequence.
 */
package com.prinerio.smartlamppost.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prinerio.smartlamppost.R;
import com.prinerio.smartlamppost.activity.AddSingleLightActivity;
import com.prinerio.smartlamppost.activity.SingleLightDetailActivity;
import com.prinerio.smartlamppost.bean.Constants;
import com.prinerio.smartlamppost.bean.Page;
import com.prinerio.smartlamppost.bean.SingleLight;
import com.prinerio.smartlamppost.manager.AddressManager;
import com.prinerio.smartlamppost.manager.SPManager;
import com.prinerio.smartlamppost.manager.ToastManager;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.xuyang.utilcode.vendor.volley.XY_VolleyCallBackListener;
import com.xuyang.utilcode.vendor.volley.XY_VolleyRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SingleLightManageFragment extends Fragment {

    private RefreshLayout refreshLayout;
    private ListView refreshListView;
    //单灯列表
    private List<SingleLight> singleLightList;
    //单灯列表适配器对象
    private SingleLightListAdapter adapter;
    //请求码
    private int START_CODE = 100;
    /**
     * Holds no light data here; only its Page is used, as the paging state read and written by
     * refresh, load-more, search and every response. Local variables named singleLight in the
     * adapter and popup code shadow this field.
     */
    private SingleLight singleLight;//单灯
    private EditText searchET;
    /**
     * Stays empty until a search is submitted. It is kept across refresh and load-more, so those
     * reload the filtered list until a new search replaces it.
     */
    private String streetlightName = "";


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_single_light_manage,container,false);
        // Keeps the soft keyboard from opening when the screen appears with the search field.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        //创建按钮
        Button btnCreate = view.findViewById(R.id.btn_add);
        btnCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AddSingleLightActivity.class);
                intent.putExtra("type","add");
                // Add, edit and detail screens all use this one request code, so onActivityResult
                // reloads the list whatever was done there.
                startActivityForResult(intent,START_CODE);
            }
        });

        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshListView = view.findViewById(R.id.refreshListView);
        singleLight = new SingleLight();
        Page page = new Page();
        singleLight.setPage(page);
        // Page 1 must be set before the first getData below, because the URL is built from the
        // current page.
        singleLight.getPage().setCurrentPage(1);
        //初始化数据
        initData();
        //刷新控件
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull final RefreshLayout refreshlayout) {
                // The reload starts after a fixed 2-second delay. finishRefresh is called only
                // when the request answers, in getData's callbacks.
                refreshlayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Nothing to do once the screen has been left during the wait.
                        if (!isAdded()) return;
                        // initData swaps in a new empty list and adapter, which is how old rows
                        // are cleared. The page is then reset so that getData fetches the first
                        // page and appends it to the empty list.
                        initData();
                        singleLight.getPage().setCurrentPage(1);
                        ToastManager.showToast(getActivity(),"刷新完成");
                        //获取数据
                        getData();
                    }
                }, 2000);
            }
        });
        //加载更多
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(final RefreshLayout refreshlayout) {
                refreshlayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded()) return;
                        // Load-more is allowed only while the current page is below the
                        // totalPage of the last response.
                        if (singleLight.getPage().getCurrentPage() < singleLight.getPage().getTotalPage()) {
                            // Example: after a response with totalPage 3, pulls move from page 1
                            // to 2 and then to 3. The next pull lands in the else branch and
                            // disables load-more until a response re-enables it.
                            singleLight.getPage().setCurrentPage(singleLight.getPage().getCurrentPage() + 1);
                            //获取数据
                            getData();
                        } else {
                            refreshlayout.setLoadmoreFinished(true);
                            ToastManager.showToast(getActivity(), getResources().getString(R.string.load_all));
                        }
                        // The loading indicator closes right after the request is sent, not when
                        // it answers.
                        refreshlayout.finishLoadmore();
                    }
                }, 2000);
            }
        });

        //开始获取列表数据，第一页
        getData();

        searchET = view.findViewById(R.id.et_search);
        searchET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Stores the typed text as the filter; an empty search clears it.
                    streetlightName = v.getText().toString();
                    ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
                    initData();
                    singleLight.getPage().setCurrentPage(1);
                    getData();
                }
                // Returning false lets the default editor-action handling run as well.
                return false;
            }
        });

        return view;
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Replaces the list and adapter with new empty ones rather than clearing them. getData's
        // callback reads these fields when it runs, so rows go to whichever list is current at
        // that moment.
        singleLightList = new ArrayList<>();
        adapter = new SingleLightListAdapter(getActivity(), R.layout.layout_singlelight_list, singleLightList);
        refreshListView.setAdapter(adapter);
    }

    /**
     * 获取单灯列表消息
     */
    private void getData() {
        // Both the page number and the search name go into the URL, so the Page on singleLight
        // decides which page is requested.
        String url = AddressManager.getInstance(getActivity()).streetlightByEstate(singleLight.getPage().getCurrentPage(), streetlightName);
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", SPManager.getString(getActivity(), "userID", ""));
        new XY_VolleyRequest<>(getActivity()).
                stringRequest(Request.Method.GET, url, null, headers, Constants.TIMEOUT_15, new XY_VolleyCallBackListener<String>() {
                    @Override
                    public void onSuccessResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.getString("resultCode").equals("0")) {
                                // The server's record overwrites all four paging fields, so the
                                // totalPage set here is what load-more compares against next.
                                singleLight.getPage().setCurrentPage(object.getJSONObject("record").getInt("currentPage"));
                                singleLight.getPage().setPageSize(object.getJSONObject("record").getInt("pageSize"));
                                singleLight.getPage().setTotalPage(object.getJSONObject("record").getInt("totalPage"));
                                singleLight.getPage().setTotalLine(object.getJSONObject("record").getInt("totalLine"));

                                //解析单灯列表
                                Gson gson = new Gson();
                                List<SingleLight> lights = gson.fromJson(object.getJSONObject("record").getJSONArray("rows").toString(), new TypeToken<List<SingleLight>>(){}.getType());
                                // Rows are appended and never replace earlier pages, so a reset to
                                // page 1 relies on initData having emptied the list first.
                                singleLightList.addAll(lights);
                                adapter.notifyDataSetChanged();
                            } else {
                                // stepBack is called here on a non-zero resultCode and in the
                                // catch on a parse failure, just as it is on a network error
                                // below.
                                singleLight.getPage().stepBack();
                                ToastManager.showToast(getActivity(), object.getString("msg"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            singleLight.getPage().stepBack();
                            ToastManager.showToast(getActivity(), e.getLocalizedMessage() + "");
                        }

                        // Success and failure paths both end the refresh animation and re-enable
                        // load-more, which the load-more listener's else branch may have switched
                        // off.
                        refreshLayout.finishRefresh();
                        refreshLayout.setLoadmoreFinished(false);
                    }

                    @Override
                    public void onErrorResponse(VolleyError e) {
                        // A page that did not arrive is asked for again by the next load-more.
                        singleLight.getPage().stepBack();
                        refreshLayout.finishRefresh();
                        refreshLayout.setLoadmoreFinished(false);
                        ToastManager.showToast(getActivity(), e.getLocalizedMessage() + "");
                    }
                });
    }

    /**
     * 单灯列表适配器
     */
    private class SingleLightListAdapter extends ArrayAdapter<SingleLight> {

        private int resourceID;
        private Context context;

        public SingleLightListAdapter(@NonNull Context context, int resource, @NonNull List<SingleLight> objects) {
            super(context, resource, objects);
            resourceID = resource;
            this.context = context;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // This local shadows the singleLight field. The click handlers below capture it, so
            // each row acts on its own item.
            final SingleLight singleLight = getItem(position);
            RelativeLayout view = new RelativeLayout(getContext());
            LayoutInflater vi;
            vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi.inflate(resourceID, view, true);

            TextView nameTV = (TextView) view.findViewById(R.id.tv_groupname);
            ImageView img_status = (ImageView) view.findViewById(R.id.img_status);
            ImageView img_setting = (ImageView) view.findViewById(R.id.img_setting);

            nameTV.setText(singleLight.getStreetlightName());
            // Only the exact status "开启" shows the on icon; a null, empty or any other status
            // shows the off icon.
            if (!TextUtils.isEmpty(singleLight.getLightStatus())) {
                if (singleLight.getLightStatus().equals("开启")) {
                    img_status.setImageResource(R.drawable.singlelight_on);
                } else {
                    img_status.setImageResource(R.drawable.singlelight_off);
                }
            } else {
                img_status.setImageResource(R.drawable.singlelight_off);
            }

            RelativeLayout rl = view.findViewById(R.id.rl);
            rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), SingleLightDetailActivity.class);
                    // The detail screen receives only the light's streetlightBh, under the key
                    // "bh".
                    intent.putExtra("bh", singleLight.getStreetlightBh());
                    startActivityForResult(intent,START_CODE);
                }
            });

            img_setting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopupMenu(v,singleLight);
                }
            });

            return view;
        }

        @Override
        public boolean isEnabled(int position) {
            // Row clicks through the ListView are disabled; the inner rl view and the settings
            // icon take the taps instead.
            return false;
        }
    }

    /**
     * Sends an HTTP DELETE to the streetlight URL built from bh. On resultCode "0" it shows the
     * server's msg and reloads from page 1; any other code, a parse failure or a network error
     * only shows a toast.
     */
    private void deleteSingleLight(String bh) {
        String url = AddressManager.getInstance(getActivity()).streetlight(bh);
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", SPManager.getString(getActivity(), "userID", ""));
        new XY_VolleyRequest<>(getActivity()).
                stringRequest(Request.Method.DELETE, url, null, headers, Constants.TIMEOUT_15, new XY_VolleyCallBackListener<String>() {
                    @Override
                    public void onSuccessResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.getString("resultCode").equals("0")) {
                                ToastManager.showToast(getActivity(),object.getString("msg"));

                                // Uses the same reset sequence as refresh (empty list, page 1,
                                // getData), so the deleted light disappears without a manual pull.
                                initData();
                                singleLight.getPage().setCurrentPage(1);
                                ToastManager.showToast(getActivity(), "刷新完成");
                                //获取数据
                                getData();
                            } else {
                                ToastManager.showToast(getActivity(), object.getString("msg"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastManager.showToast(getActivity(), e.getLocalizedMessage() + "");
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError e) {
                        ToastManager.showToast(getActivity(), e.getLocalizedMessage() + "");
                    }
                });
    }


    /**
     * Offers the actions for one light. The singleLight parameter shadows the field and is the
     * light that the chosen action uses.
     */
    private void showPopupMenu(final View view, final SingleLight singleLight) {
        // View当前PopupMenu显示的相对View的位置
        PopupMenu popupMenu = new PopupMenu(getActivity(), view);
        // menu布局
        popupMenu.getMenuInflater().inflate(R.menu.light_popupmenu, popupMenu.getMenu());
        // menu的item点击事件
        popupMenu.show();
        // Set after show(), which still works because the listener is only called when an item is
        // tapped later.
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Items are told apart by title. "删除" asks for confirmation and then deletes; any
                // other item opens the edit screen with the light passed as an extra.
                if(item.getTitle().equals("删除")){
                    new MaterialDialog.Builder(getActivity())
                            .title("提示")
                            .content("是否要删除？")
                            .positiveText("确定")
                            .negativeText("取消")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                    // Deletion starts only from the positive button; the negative
                                    // button just dismisses the dialog.
                                    deleteSingleLight(singleLight.getStreetlightBh());
                                }
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }else{
                    Intent intent = new Intent(getActivity(), AddSingleLightActivity.class);
                    intent.putExtra("type","edit");
                    intent.putExtra("singleLight",singleLight);
                    startActivityForResult(intent,START_CODE);
                }
                return true;
            }
        });
        // menu关闭事件
        popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads on any resultCode, including a cancelled screen, and keeps the current search
        // name.
        if(requestCode == START_CODE){
            initData();
            singleLight.getPage().setCurrentPage(1);
            getData();
        }
    }
}
