// Stand-in for the app-update library's HTTP interface: the app supplies the implementation.
package com.vector.update_app;

import java.util.Map;

public interface HttpManager {
    void asyncGet(String url, Map<String, String> params, Callback callBack);
    void asyncPost(String url, Map<String, String> params, Callback callBack);
    void download(String url, String path, String fileName, FileCallback callback);
    interface Callback { void onResponse(String result); void onError(String error); }
    interface FileCallback { void onBefore(); void onProgress(float progress, long total); void onError(String error); void onResponse(java.io.File file); }
}
