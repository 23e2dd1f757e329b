/*
 * Plays a video stream whose address arrives in the "path" intent extra and sends directional move
 * commands for the device named by the "id" extra. init configures a GSY player with rotation
 * disabled until playback is prepared and wires the fullscreen and lock buttons. It then calls
 * playVideo, which rebuilds the player with the current url and starts it after a one-second
 * delay. The isPlay and isPause flags, set by the player callback and by onPause/onResume, decide
 * whether onConfigurationChanged lets the player react to rotation. Each direction button sends a
 * continuous move request and, 120 ms after a successful reply, a stop request, so one tap
 * produces a brief movement.
 */
package com.prinerio.smartlamppost.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.widget.NestedScrollView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.prinerio.smartlamppost.R;
import com.prinerio.smartlamppost.base.BaseActivity;
import com.prinerio.smartlamppost.bean.Constants;
import com.prinerio.smartlamppost.manager.AddressManager;
import com.prinerio.smartlamppost.manager.SPManager;
import com.prinerio.smartlamppost.manager.ToastManager;
import com.prinerio.smartlamppost.vendor.LandLayoutVideo;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.listener.LockClickListener;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;
import com.xuyang.utilcode.vendor.volley.XY_VolleyCallBackListener;
import com.xuyang.utilcode.vendor.volley.XY_VolleyRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class InputUrlDetailActivity extends BaseActivity {
    private Context mContext = this;
    private String lightName;
    @BindView(R.id.activity_detail_player)
    RelativeLayout activityDetailPlayer;

    /**
     * Set true once the stream is prepared and never cleared; together with isPause it gates the
     * rotation handling in onConfigurationChanged.
     */
    private boolean isPlay;
    private boolean isPause;
    private OrientationUtils orientationUtils;
    private GSYVideoOptionBuilder gsyVideoOptionBuilder;
    @BindView(R.id.post_detail_nested_scroll)
    NestedScrollView postDetailNestedScroll;
    @BindView(R.id.detail_player)
    LandLayoutVideo detailPlayer;

    private String url;
    /**
     * Stays false, so setCacheWithPlay is always given false in both builds.
     */
    private boolean cache = false;
    /**
     * Created with the activity on the main thread, so the delayed stop call scheduled in move
     * runs on that thread.
     */
    private Handler handler = new Handler();
    private String deviceId;
    private String sn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_url_detail);
        ButterKnife.bind(this);

        init();
    }

    private void init() {
        deviceId = getIntent().getStringExtra("id");
        sn = getIntent().getStringExtra("sn");
        lightName = getIntent().getStringExtra("name");
        // Thumbnail shown before playback starts; no image is ever set on it, only the crop scale
        // type.
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);


        // Hides the player's own title and back button; leaving the screen goes through the
        // activity's back handling instead.
        resolveNormalVideoUI();

        // Rotation following starts disabled and is enabled only in onPrepared, so turning the
        // phone before the stream is ready does nothing.
        orientationUtils = new OrientationUtils(this, detailPlayer);
        //关闭自动旋转
        orientationUtils.setEnable(false);


        gsyVideoOptionBuilder = new GSYVideoOptionBuilder();
        // The thumbnail, gesture, lock and fullscreen options set here stay in the builder;
        // playVideo later reapplies url, cache and title and builds again, so these settings carry
        // over to the real playback.
        gsyVideoOptionBuilder.setThumbImageView(imageView)
                .setIsTouchWiget(true)
                .setRotateViewAuto(false)
                .setLockLand(false)
                .setShowFullAnimation(false)
                .setNeedLockFull(true)
                .setSeekRatio(1)
                .setUrl(url)
                .setCacheWithPlay(cache)
                .setVideoTitle(lightName)
                .setVideoAllCallBack(new GSYSampleCallBack() {
                    @Override
                    public void onPrepared(String url, Object... objects) {
                        super.onPrepared(url, objects);
                        //开始播放了才能旋转和全屏
                        orientationUtils.setEnable(true);
                        isPlay = true;
                    }

                    @Override
                    public void onQuitFullscreen(String url, Object... objects) {
                        super.onQuitFullscreen(url, objects);

                        // Puts the screen back to portrait when the player leaves fullscreen by
                        // itself.
                        if (orientationUtils != null) {
                            orientationUtils.backToProtVideo();
                        }
                    }
                }).build(detailPlayer);

        detailPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //直接横屏
                orientationUtils.resolveByClick();

                //第一个true是否需要隐藏actionbar，第二个true是否需要隐藏statusbar
                detailPlayer.startWindowFullscreen(InputUrlDetailActivity.this, true, true);
            }
        });

        // While the screen lock is on, rotation following is disabled; unlocking enables it again.
        detailPlayer.setLockClickListener(new LockClickListener() {
            @Override
            public void onClick(View view, boolean lock) {
                if (orientationUtils != null) {
                    //配合下方的onConfigurationChanged
                    orientationUtils.setEnable(!lock);
                }
            }
        });

        // url must be read before playVideo, because playVideo is what applies it to the builder.
        url = getIntent().getStringExtra("path");
        playVideo();
        // rl starts invisible; onConfigurationChanged makes it visible only in landscape.
        detailPlayer.rl.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Portrait is restored first. If the player was in fullscreen, backFromWindowFull exits it
        // and the back press ends there; otherwise the activity closes.
        if (orientationUtils != null) {
            orientationUtils.backToProtVideo();
        }
        if (GSYVideoManager.backFromWindowFull(this)) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        // Pauses whichever player is on screen, inline or fullscreen, and records the pause so
        // rotation is ignored until onResume.
        getCurPlay().onVideoPause();
        super.onPause();
        isPause = true;
    }

    @Override
    protected void onResume() {
        getCurPlay().onVideoResume();
        super.onResume();
        isPause = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also releases a stream that is still preparing.
        getCurPlay().release();
        // Stops orientation listening so it does not continue after the activity is gone.
        if (orientationUtils != null)
            orientationUtils.releaseListener();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //如果旋转了就全屏
        if (isPlay && !isPause) {
            // Rotation is forwarded to the player only while playing and not paused, with the same
            // hide flags as the fullscreen button.
            detailPlayer.onConfigurationChanged(this, newConfig, orientationUtils, true, true);
        }

        // rl's visibility follows the orientation on every change, independent of the playback
        // state checked above.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            detailPlayer.rl.setVisibility(View.VISIBLE);
        } else {
            detailPlayer.rl.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns the separate fullscreen player while one exists, else the inline player, so pause,
     * resume and release act on whichever is showing.
     */
    private GSYVideoPlayer getCurPlay() {
        if (detailPlayer.getFullWindowPlayer() != null) {
            return detailPlayer.getFullWindowPlayer();
        }
        return detailPlayer;
    }

    private void playVideo() {
        // Releases any earlier playback before the builder is rebuilt with the current url, cache
        // flag and title.
        detailPlayer.release();

        gsyVideoOptionBuilder.setUrl(url)
                .setCacheWithPlay(cache)
                .setVideoTitle(lightName)
                .build(detailPlayer);
        gsyVideoOptionBuilder.build(detailPlayer);

        /**
         * 延时1s播放
         */
        detailPlayer.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Not once the screen has been left.
                if (!isDestroyed()) detailPlayer.startPlayLogic();
            }
        }, 1000);
    }

    private void resolveNormalVideoUI() {
        detailPlayer.getTitleTextView().setVisibility(View.GONE);
        detailPlayer.getBackButton().setVisibility(View.GONE);
    }

    /**
     * Click handler by view id: each direction button calls move with one nonzero value. Left
     * sends ("0", "0", "0.42") and right ("0", "0", "-0.42"); up and down use the first value, and
     * add and minus use the second.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.left:
                move("0", "0", "0.42");
                break;
            case R.id.right:
                move("0", "0", "-0.42");
                break;
            case R.id.up:
                move("0.42", "0", "0");
                break;
            case R.id.down:
                move("-0.42", "0", "0");
                break;
            case R.id.add:
                move("0", "0.42", "0");
                break;
            case R.id.minus:
                move("0", "-0.42", "0");
                break;

        }
    }

    /**
     * Sends a continuous move for deviceId with the three signed values. The motion is ended by
     * stop, scheduled only after a resultCode of "0", so a failed or unparsable reply schedules no
     * stop and shows a toast instead.
     */
    private void move(String x, String y, String z) {
        String url = addressManager.continuousMove(deviceId, x, y, z);
        Map<String, String> header = new HashMap<>();
        header.put("Authorization", SPManager.getString(mContext, "userID", ""));

        XY_VolleyRequest<String> request = new XY_VolleyRequest<>(mContext);
        request.stringRequest(Request.Method.GET, url, null, header, Constants.TIMEOUT_15, new XY_VolleyCallBackListener<String>() {
            @Override
            public void onSuccessResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("resultCode").equals("0")) {
                        // This delay sets how long motion continues per tap before stop is sent.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                stop();
                            }
                        }, 120);
                    } else {
                        ToastManager.showToast(mContext, jsonObject.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastManager.showToast(mContext, "" + e.toString());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                ToastManager.showToast(mContext, "" + error.toString());
            }
        });
    }

    /**
     * Ends motion for deviceId. Success is silent; only a nonzero resultCode, a parse failure or a
     * network error shows a toast.
     */
    private void stop() {
        String url = AddressManager.getInstance(mContext).stopMove(deviceId);
        Map<String, String> header = new HashMap<>();
        header.put("Authorization", SPManager.getString(mContext, "userID", ""));

        XY_VolleyRequest<String> request = new XY_VolleyRequest<>(mContext);
        request.stringRequest(Request.Method.GET, url, null, header, Constants.TIMEOUT_15, new XY_VolleyCallBackListener<String>() {
            @Override
            public void onSuccessResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (!jsonObject.getString("resultCode").equals("0")) {
                        ToastManager.showToast(mContext, jsonObject.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastManager.showToast(mContext, "" + e.getLocalizedMessage());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                ToastManager.showToast(mContext, "" + error.getLocalizedMessage());
            }
        });
    }
}
