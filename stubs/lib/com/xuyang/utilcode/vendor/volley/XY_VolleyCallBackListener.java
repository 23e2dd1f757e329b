// Stand-in for the utility library's Volley callback: one answer or one error per request.
package com.xuyang.utilcode.vendor.volley;

import com.android.volley.VolleyError;

public interface XY_VolleyCallBackListener<T> {

    void onSuccessResponse(T response);

    void onErrorResponse(VolleyError error);
}
