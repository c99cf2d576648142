// Stand-in for OkGo 2.x (com.lzy.okgo.callback.AbsCallback): the callback a request reports to.
package com.lzy.okgo.callback;

import com.lzy.okgo.request.BaseRequest;

import okhttp3.Call;
import okhttp3.Response;

/**
 * onBefore runs before the request is sent; convertSuccess turns the reply into T off the main
 * thread; onSuccess or onError, then onAfter, run on the main thread. onError's response is null
 * when no reply arrived.
 */
public abstract class AbsCallback<T> {

    public void onBefore(BaseRequest request) {
    }

    public abstract T convertSuccess(Response response) throws Exception;

    public abstract void onSuccess(T t, Call call, Response response);

    public void onError(Call call, Response response, Exception e) {
    }

    public void onAfter(T t, Exception e) {
    }
}
