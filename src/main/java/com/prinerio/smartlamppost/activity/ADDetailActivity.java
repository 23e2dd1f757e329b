/*
 * Shows one advertisement's details, fetched by the id in the intent extra "bh", and lets the user
 * set its audit state. onCreate wires a ListView of title/detail rows and a horizontal
 * RecyclerView of media thumbnails over lists held as fields. getData then fills both lists from a
 * GET response and notifies both adapters. Pass and reject buttons send a PUT with a new
 * auditState to the same URL and close the screen on success. Video thumbnails load through Glide
 * and open in an external player; image thumbnails load through the adapter's own Volley queue,
 * which onDestroy stops.
 */
package com.prinerio.smartlamppost.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.prinerio.smartlamppost.R;
import com.prinerio.smartlamppost.base.BaseActivity;
import com.prinerio.smartlamppost.bean.Advertisement;
import com.prinerio.smartlamppost.bean.Constants;
import com.prinerio.smartlamppost.extend.PicZoomDialog;
import com.prinerio.smartlamppost.manager.AddressManager;
import com.prinerio.smartlamppost.manager.SPManager;
import com.prinerio.smartlamppost.manager.ToastManager;
import com.xuyang.utilcode.vendor.volley.XY_VolleyCallBackListener;
import com.xuyang.utilcode.vendor.volley.XY_VolleyRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 广告详情审核界面
 */
public class ADDetailActivity extends BaseActivity {
    /**
     * Holds the activity itself so the anonymous callbacks below can use it as a Context.
     */
    private Context mContext=this;
    private RecyclerView recyclerView;
    private MainMenuAdapter mAdapter;
    private ListView listView;
    /**
     * Backing list shared with the row adapter; each entry has the keys "title" and "detail". It
     * stays empty until the response arrives.
     */
    private List<Map<String,String>> dataList;
    private StreetLightListAdapter adapter;
    /**
     * The same list instance is handed to MainMenuAdapter, so adding to it and then notifying
     * mAdapter is how thumbnails appear; reassigning this field would disconnect the adapter.
     */
    private List<Advertisement.MediaList>mediaLists=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_detail);
        listView= (ListView) findViewById(R.id.listView);
        //装配适配器
        dataList=new ArrayList<>();
        adapter=new StreetLightListAdapter(this,R.layout.layout_singlelightdetail,dataList);
        listView.setAdapter(adapter);
        // getData only starts the request. Its success callback calls
        // mAdapter.notifyDataSetChanged, so it relies on mAdapter being assigned a few lines below
        // before the response comes back.
        getData();
        //设置横向RecyclerView
        recyclerView= (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL); //设置为横向展示
        recyclerView.setLayoutManager(linearLayoutManager);
        mAdapter=new MainMenuAdapter(mContext,mediaLists);
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new MainMenuAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // Only media type "3" is treated as video here. Taps on other types do nothing at
                // this level; image taps are handled by the listener the adapter sets on the image
                // view once its bitmap loads.
                if (mediaLists.get(position).getMediaType().equals("3")){
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(AddressManager.getInstance(mContext).file(mediaLists.get(position).getFileAddress())),
                            "video/*" );
                    startActivity(intent);
                }
            }
        });




    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the adapter's image queue so pending image requests are not processed after the
        // screen is gone.
        mAdapter.requestQueue.stop();
    }

    private void getData() {
        // The same id-based URL is used both to read the advertisement (GET) and to update its
        // audit state (PUT) in handleAD.
        String url= AddressManager.getInstance(mContext).advertisement(getIntent().getStringExtra("bh"));
        Map<String,String> header=new HashMap<>();
        // Authorization carries the saved "userID", or an empty string if none is stored.
        header.put("Authorization", SPManager.getString(mContext,"userID",""));
        XY_VolleyRequest<String> request=new XY_VolleyRequest<>(mContext);
        request.stringRequest(Request.Method.GET, url, null, header, Constants.TIMEOUT_15, new XY_VolleyCallBackListener<String>() {
            @Override
            public void onSuccessResponse(String resultStr) {
                try {
                    JSONObject result=new JSONObject(resultStr);
                    // resultCode "0" means success; any other value shows the server's msg. A
                    // missing key throws, and the catch below shows the generic toast.
                    if (result.getString("resultCode").equals("0")){
                        Gson gson=new Gson();
                        Advertisement advertisement=gson.fromJson(result.getJSONObject("record").toString(),Advertisement.class);
                        //详情项标题
                        List<String>titleLists=new ArrayList<>();
                        titleLists.add("广告名称");
                        titleLists.add("审核状态");
                        titleLists.add("投放日期");
                        titleLists.add("投放公司");
                        titleLists.add("联系人");
                        titleLists.add("联系人电话");
                        titleLists.add("播放时段");
                        List<String>infoLists=new ArrayList<>();
                        infoLists.add(advertisement.getAdvertisementName());
                        infoLists.add(advertisement.getAuditState());
                        infoLists.add(advertisement.getUploadTime());
                        infoLists.add(advertisement.getLaunchCompany());
                        infoLists.add(advertisement.getContacts());
                        infoLists.add(advertisement.getContactsPhone());
                        // Only the first plan is shown, for example "08:00---18:00". An empty plan
                        // list adds "" so the row count still matches the titles.
                        if (advertisement.getPlanList().size()!=0){
                            infoLists.add(advertisement.getPlanList().get(0).getPlayStartTime()+"---"+
                                    advertisement.getPlanList().get(0).getPlayEndTime());
                        }else{
                            infoLists.add("");
                        }
                        // Copies each media entry into the list shared with mAdapter, which is
                        // then notified to bind the new thumbnails.
                        for (int i=0;i<advertisement.getMediaList().size();i++){
                            mediaLists.add(advertisement.getMediaList().get(i));
                        }
                        mAdapter.notifyDataSetChanged();

                        // Builds one title/detail map per row, in the title order above.
                        for (int i=0;i<titleLists.size();i++){
                            Map<String,String> map=new HashMap<>();
                            map.put("title",titleLists.get(i));
                            map.put("detail",infoLists.get(i));
                            dataList.add(map);
                        }
                        adapter.notifyDataSetChanged();
                    }else{
                        ToastManager.showToast(mContext,result.getString("msg"));
                    }
                } catch (Exception e) {
                    // Any parse failure, such as a missing "record" object or field, ends here.
                    ToastManager.showToast(mContext,"获取广告异常");
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastManager.showToast(mContext,""+volleyError.toString());

            }
        });
    }

    /**
     * Dispatches on view id: back closes the screen, and the two buttons send the pass or reject
     * audit-state string.
     */
    public void onClick(View v){
        switch (v.getId()){
            case R.id.img_back:
                finish();
                break;
            case R.id.btn_pass:
                handleAD("审核通过");
                break;
            case R.id.btn_nopass:
                handleAD("审核不通过");
                break;
            default:break;
        }
    }

    /**
     * Sends a PUT whose JSON body is {"auditState": state}, with the same URL and header as
     * getData. On resultCode "0" it shows the msg and closes; otherwise it shows the msg and stays
     * open so the user can try again.
     */
    private void handleAD(String state) {
        String url= AddressManager.getInstance(mContext).advertisement(getIntent().getStringExtra("bh"));
        Map<String,String> header=new HashMap<>();
        header.put("Authorization", SPManager.getString(mContext,"userID",""));
        Map<String,Object>map=new HashMap<>();
        map.put("auditState",state);
        JSONObject jsonObject=new JSONObject(map);
        XY_VolleyRequest<JSONObject>request=new XY_VolleyRequest<>(mContext);
        request.jsonObjectRequest(Request.Method.PUT, url, jsonObject, header, Constants.TIMEOUT_15, new XY_VolleyCallBackListener<JSONObject>() {
            @Override
            public void onSuccessResponse(JSONObject result) {
                try {
                    if (result.getString("resultCode").equals("0")){
                        ToastManager.showToast(mContext,result.getString("msg"));
                        ADDetailActivity.this.finish();
                    }else{
                        ToastManager.showToast(mContext,result.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastManager.showToast(mContext,""+e.toString());
                }

            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastManager.showToast(mContext,""+volleyError.toString());

            }
        });
    }

    /**
     * Read-only rows of title and detail text, backed by dataList.
     */
    private class StreetLightListAdapter extends ArrayAdapter<Map<String,String>>{
        private Context context;
        private int resourceID;

        public StreetLightListAdapter(Context context, int resource, List<Map<String,String>> objects) {
            super(context, resource, objects);
            this.resourceID=resource;
            this.context=context;
        }

        @Override
        public boolean isEnabled(int position) {
            // Returning false for every position makes the rows non-clickable and non-selectable.
            return false;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // convertView is ignored, so each call inflates a fresh row; the list holds only seven
            // rows.
            Map<String, String> map = getItem(position);
            //这里使用这种方式加载布局防止布局参数失效
            RelativeLayout relativeLayout = new RelativeLayout(getContext());
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with attachToRoot true into a new RelativeLayout keeps the layout root's
            // LayoutParams, which would be dropped if it were inflated with no parent.
            layoutInflater.inflate(resourceID, relativeLayout, true);
            TextView tv_name= (TextView) relativeLayout.findViewById(R.id.tv_name);
            TextView tv_detail= (TextView) relativeLayout.findViewById(R.id.tv_detail);
            tv_name.setText(map.get("title"));
            tv_detail.setText(map.get("detail"));
            return relativeLayout;
        }
    }


    /**
     * Binds each media entry to a thumbnail. Videos get a still frame through Glide; everything
     * else is fetched as a bitmap through a Volley ImageRequest.
     */
    public static class MainMenuAdapter extends RecyclerView.Adapter<MainMenuAdapter.MyHolder> {
        List<Advertisement.MediaList> mediaLists;
        private Context mContext;
        /** One queue loads every picture; the activity stops it when it is destroyed. */
        private final RequestQueue requestQueue;

        public MainMenuAdapter(Context context, List<Advertisement.MediaList> mediaLists) {
            mContext = context;
            this.mediaLists=mediaLists;
            // One queue per adapter. The activity reaches this field directly in onDestroy to stop
            // it.
            requestQueue = Volley.newRequestQueue(context);
        }

        @NonNull
        @Override
        public MyHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_main_menu, viewGroup, false);
            return new MyHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final MyHolder holder, final int position) {
            // 绑定监听
            if(mOnItemClickListener!=null){
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position captured at bind time is passed back, and the activity's
                        // listener uses it to index mediaLists.
                        mOnItemClickListener.onClick(position);
                    }
                });
            }
               // Type "3" marks a video; typeImg is shown as a marker over the thumbnail and
               // hidden for other types.
               if (mediaLists.get(position).getMediaType().equals("3")){
                   holder.typeImg.setVisibility(View.VISIBLE);
                //视频使用Glide
                Glide.with(mContext).setDefaultRequestOptions(new RequestOptions()
                        .frame(4000000L)
                        .centerCrop()
                        .error(R.drawable.defaultad)
                        .placeholder(R.drawable.defaultad))
                        .load(AddressManager.getInstance(mContext).file(mediaLists.get(position).getFileAddress()))
                        .into(holder.img);
            }else{
                holder.typeImg.setVisibility(View.INVISIBLE);
                // A max width and height of 0 decode the image at full size. RGB_565 uses 2 bytes
                // per pixel instead of 4, so a 1920x1080 image takes 4,147,200 bytes instead of
                // 8,294,400.
                ImageRequest imageRequest=new ImageRequest(AddressManager.getInstance(mContext).file(mediaLists.get(position).getFileAddress()), new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(final Bitmap bitmap) {
                        holder.img.setImageBitmap(bitmap);
                        // The zoom listener is set only once a bitmap has arrived, so the zoom
                        // dialog is available only for images that loaded.
                        holder.img.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PicZoomDialog picZoomDialog=new PicZoomDialog(mContext,bitmap);
                                picZoomDialog.show();
                            }
                        });
                    }
                }, 0, 0, Bitmap.Config.RGB_565,new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed load falls back to the same default drawable used for videos.
                        holder.img.setImageResource(R.drawable.defaultad);
                    }
                });
                requestQueue.add(imageRequest);
            }

        }

        /**
         * Callback the activity implements to react to thumbnail taps by position.
         */
        public interface OnItemClickListener{
            void onClick(int position);
        }

        public OnItemClickListener mOnItemClickListener;

        /**
         * Set this before items are bound: onBindViewHolder attaches the item click only when a
         * listener is already present.
         */
        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
           this.mOnItemClickListener=onItemClickListener;
        }

        @Override
        public int getItemCount() {
            // The count follows the shared list, so it grows as getData adds media.
            return mediaLists.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Every item uses the single layout_main_menu layout.
            return 0;
        }

        class MyHolder extends RecyclerView.ViewHolder {
            ImageView img;
            ImageView typeImg;

            public MyHolder(@NonNull View itemView) {
                super(itemView);
                // Both views are looked up once per holder and reused on every rebind.
                img = itemView.findViewById(R.id.menu_img);
                typeImg=itemView.findViewById(R.id.img_type);
            }
        }
    }
}
