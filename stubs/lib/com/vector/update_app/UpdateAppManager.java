// Stand-in for the app-update library's manager: asks the update address, lets the callback judge the answer,
// shows the update dialog and downloads the APK through the app's HttpManager.
package com.vector.update_app;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.net.Uri;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.HashMap;

public class UpdateAppManager {

    /** Gets the exception that ended a check. */
    public interface ExceptionHandler {
        void onException(Exception e);
    }

    /** Told when the update dialog is closed without upgrading. */
    public interface UpdateDialogFragmentListener {
        void onUpdateNotifyDialogCancel(UpdateAppBean updateApp);
    }

    private final Builder builder;
    private UpdateAppBean updateApp;

    private UpdateAppManager(Builder builder) {
        this.builder = builder;
    }

    /**
     * Asks the update address (GET, or POST when set) and hands the answer to the callback; a description
     * saying "Yes" goes to hasNewApp, anything else or a failure to noNewApp.
     */
    public void checkNewApp(final UpdateCallback callback) {
        callback.onBefore();
        HttpManager.Callback answer = new HttpManager.Callback() {
            @Override
            public void onResponse(String result) {
                try {
                    updateApp = callback.parseJson(result);
                    if ("Yes".equals(updateApp.getUpdate())) {
                        callback.hasNewApp(updateApp, UpdateAppManager.this);
                    } else {
                        callback.noNewApp("没有新版本");
                    }
                } catch (Exception e) {
                    if (builder.exceptionHandler != null) {
                        builder.exceptionHandler.onException(e);
                    }
                    callback.noNewApp(String.valueOf(e.getMessage()));
                }
                callback.onAfter();
            }

            @Override
            public void onError(String error) {
                callback.noNewApp(error);
                callback.onAfter();
            }
        };
        if (builder.post) {
            builder.httpManager.asyncPost(builder.updateUrl, new HashMap<>(), answer);
        } else {
            builder.httpManager.asyncGet(builder.updateUrl, new HashMap<>(), answer);
        }
    }

    /**
     * Shows the top picture, title, new version and log with an upgrade button (theme colour) that downloads
     * the APK, and a cancel button.
     */
    public void showDialogFragment() {
        final Activity activity = builder.activity;
        if (activity == null || activity.isFinishing() || updateApp == null) {
            return;
        }
        // This stub builds a plain Dialog in code, while the library shows its update dialog as a
        // DialogFragment; this one is not restored when the activity is recreated.
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        if (builder.topPic != 0) {
            ImageView top = new ImageView(activity);
            top.setAdjustViewBounds(true);
            top.setImageResource(builder.topPic);
            layout.addView(top);
        }
        addText(layout, updateApp.getUpdateDefDialogTitle(), 18);
        addText(layout, "新版本：" + updateApp.getNewVersion(), 14);
        addText(layout, updateApp.getUpdateLog(), 14);
        final Button upgrade = new Button(activity);
        upgrade.setText("升级");
        upgrade.setTextColor(Color.WHITE);
        upgrade.setBackgroundColor(builder.themeColor);
        upgrade.setOnClickListener(v -> download(activity, upgrade));
        layout.addView(upgrade);
        Button cancel = new Button(activity);
        cancel.setText("取消");
        cancel.setOnClickListener(v -> dialog.cancel());
        layout.addView(cancel);
        dialog.setOnCancelListener(d -> {
            if (builder.dialogListener != null) {
                builder.dialogListener.onUpdateNotifyDialogCancel(updateApp);
            }
        });
        dialog.setContentView(layout);
        dialog.show();
    }

    private static void addText(LinearLayout layout, String text, int sizeSp) {
        if (text == null || text.isEmpty()) {
            return;
        }
        TextView view = new TextView(layout.getContext());
        int padding = (int) (12 * layout.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding / 2, padding, padding / 2);
        view.setTextSize(sizeSp);
        view.setTextColor(Color.BLACK);
        view.setText(text);
        layout.addView(view);
    }

    /**
     * Downloads the APK into the app's external files folder (its cache folder when there is none); the
     * button shows the progress.
     */
    private void download(Activity activity, final Button upgrade) {
        File dir = activity.getExternalFilesDir(null);
        if (dir == null) {
            dir = activity.getCacheDir();
        }
        String name = Uri.parse(updateApp.getApkFileUrl()).getLastPathSegment();
        upgrade.setEnabled(false);
        builder.httpManager.download(updateApp.getApkFileUrl(), dir.getAbsolutePath(), name == null ? "update.apk" : name,
                new HttpManager.FileCallback() {
                    @Override
                    public void onBefore() {
                        upgrade.setText("下载中");
                    }

                    @Override
                    public void onProgress(float progress, long total) {
                        upgrade.setText(String.format("下载中 %d%%", (int) (progress * 100)));
                    }

                    @Override
                    public void onError(String error) {
                        upgrade.setEnabled(true);
                        upgrade.setText("下载失败，重试");
                    }

                    @Override
                    public void onResponse(File file) {
                        // This stub only relabels the button once the file is saved; the library
                        // then opens the system installer for the downloaded APK.
                        upgrade.setText("下载完成");
                    }
                });
    }

    public static class Builder {

        private Activity activity;
        private HttpManager httpManager;
        private String updateUrl;
        private ExceptionHandler exceptionHandler;
        private boolean post;
        private int topPic;
        private int themeColor = 0xFFE94339;
        private UpdateDialogFragmentListener dialogListener;

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setHttpManager(HttpManager httpManager) {
            this.httpManager = httpManager;
            return this;
        }

        public Builder setUpdateUrl(String updateUrl) {
            this.updateUrl = updateUrl;
            return this;
        }

        public Builder handleException(ExceptionHandler handler) {
            exceptionHandler = handler;
            return this;
        }

        /** true: the update address is asked with POST, else GET. */
        public Builder setPost(boolean post) {
            this.post = post;
            return this;
        }

        /** The drawable shown on top of the update dialog. */
        public Builder setTopPic(int topPic) {
            this.topPic = topPic;
            return this;
        }

        /** The colour of the upgrade button. */
        public Builder setThemeColor(int themeColor) {
            this.themeColor = themeColor;
            return this;
        }

        public Builder setUpdateDialogFragmentListener(UpdateDialogFragmentListener listener) {
            dialogListener = listener;
            return this;
        }

        public UpdateAppManager build() {
            return new UpdateAppManager(this);
        }
    }
}
