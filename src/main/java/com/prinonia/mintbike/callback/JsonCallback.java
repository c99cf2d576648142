/*
 * Base OkGo callback for typed requests. It adds the login token header before sending, parses the
 * response body into a BaseModel of the subclass's declared type, and turns server codes into
 * exceptions, toasts, or a return to MainActivity. onError dismisses the activity's loading dialog
 * and shows a toast for three recognised error texts. The activity given to the constructor is
 * used for every toast, navigation and dialog call, so it must not be null.
 */
package com.prinonia.mintbike.callback;

import android.content.Intent;
import android.widget.Toast;

import com.prinonia.mintbike.R;
import com.prinonia.mintbike.app.MyApplication;
import com.prinonia.mintbike.base.BaseActivity;
import com.prinonia.mintbike.bean.basemodel.BaseModel;
import com.prinonia.mintbike.bean.basemodel.SimpleResponse;
import com.prinonia.mintbike.model.home.activity.MainActivity;
import com.prinonia.mintbike.utils.basics.ActivityStackManager;
import com.prinonia.mintbike.utils.basics.AppUtil;
import com.prinonia.mintbike.utils.convert.Convert;
import com.prinonia.mintbike.utils.log.ULog;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.request.BaseRequest;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Response;

public abstract class JsonCallback<T> extends AbsCallback<T> {

    private BaseActivity mActivity = null;

    public JsonCallback(BaseActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onBefore(BaseRequest request) {
        super.onBefore(request);

        //请求第一步，可以在这里进行一些全局URL参数，头和body的添加

        String url = request.getUrl();
        // 添加header
        // 判断哪些请求不需要加请求头
        if (url.contains("GetProtocolUrl") || url.contains("ValidateLogin")|| url.contains("SendSMSForValidateCode")) {
        } else {// 添加请求头
            // This branch is reached for any URL that does not contain GetProtocolUrl,
            // ValidateLogin or SendSMSForValidateCode. Matching is by substring anywhere in the
            // URL, the query included.
            ULog.e("加上请求头","加上请求头");
            // The token is read each time a request starts, so a newly stored token applies from
            // the next request on.
            request.headers("UToken",AppUtil.getLoginToken());
        }
    }

    @Override
    public T convertSuccess(Response response) throws Exception {
        /*
        * 这里拿到用户传进来的泛型类型，再借助第三方json解析
        * */
        Type genType = getClass().getGenericSuperclass();
        // T is read from the concrete subclass. For example, an anonymous new
        // JsonCallback<BaseModel<User>>(activity){} gives BaseModel<User>. This needs a subclass
        // that fixes T; a plain generic superclass cannot be cast to ParameterizedType.
        Type type = ((ParameterizedType) genType).getActualTypeArguments()[0];
        // T must itself be parameterised, such as BaseModel<Void>. A raw type stops parsing here.
        if (!(type instanceof ParameterizedType)) throw new IllegalStateException("没有填写泛型参数");
        Type rawType = ((ParameterizedType) type).getRawType();
        // This is the payload type inside the wrapper, User in the example above.
        Type typeArgument = ((ParameterizedType) type).getActualTypeArguments()[0];

        // The body can be read only once, so the string is kept for both the log line and the
        // parsing.
        String jsonStr = response.body().string();
        ULog.e("接口返回的json数据：", "\n接口url："+response.request().url().toString()+"\njson："+jsonStr);
        BaseModel lzyResponse = null;
        // A Void payload parses only code and msg, skips every code check below, and returns an
        // envelope with IsSuccess false.
        if (typeArgument == Void.class) {
            SimpleResponse simpleResponse = Convert.fromJson(jsonStr, SimpleResponse.class);
            response.close();
            lzyResponse = simpleResponse.toBaseResponse();
        } else {
            // Any wrapper other than BaseModel is refused, so T must have the form
            // BaseModel<Something>.
            if (rawType != BaseModel.class) {
                response.close();
                throw new IllegalStateException("基类错误无法解析!");
            }
            lzyResponse =  Convert.fromJson(jsonStr, type);
            if(lzyResponse ==null){
                throw new NullPointerException("json解析错误");
            }

            response.close();

            String codeStr = lzyResponse.MsgCode;
            // A null MsgCode, or text such as "E1", makes parseInt throw NumberFormatException
            // before any flag is checked.
            int code = Integer.parseInt(codeStr);
            boolean  isSuccess = lzyResponse.IsSuccess;
            final String message = lzyResponse.Message;

            // With IsSuccess true, only code 0 lets the data through. Codes 104, 105, 106, 300,
            // 142, 151 and every other code throw, and only 142 and 151 also show the server
            // message as a toast.
            if (isSuccess) {//请求成功，把数据response返回给调用者
                if (code == 0) {
                } else if (code == 104) {//用户授权信息无效
                    throw new IllegalStateException("用户授权信息无效");
                } else if (code == 105) {//用户收取信息已过期
                    throw new IllegalStateException("用户收取信息已过期");
                } else if (code == 106) {//用户账户被禁用
                    throw new IllegalStateException("用户账户被禁用");
                } else if (code == 300) {//其他乱七八糟的等
                    throw new IllegalStateException("其他乱七八糟的等");
                }else if (code == 142) {//发送短信后无回应
                    // The toast is posted to the UI thread so it is shown there, whatever thread
                    // is parsing the response.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mActivity , message, Toast.LENGTH_LONG).show();
                        }
                    });
                    throw new IllegalStateException("发送短信后无回应!");
                }else if (code == 151) {//手机号码错误!
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mActivity , message, Toast.LENGTH_LONG).show();
                        }
                    });
                    throw new IllegalStateException("手机号码错误!");
                }else
                    throw new IllegalStateException("错误代码：" + code + "，错误信息：" + lzyResponse .Message);
            }else{
                // With IsSuccess false, codes 401001 and 401002 send the user back to
                // MainActivity, clear the login data and throw. Any other code is only logged and
                // falls through, so the unsuccessful envelope is still returned to the caller.
                if(code ==401001){//用户在其他设备登入
                    /**跳转到首页，然后在页面上处理需要重新登录的逻辑*/
                    ActivityStackManager activityStackManager = ActivityStackManager.getInstance();
                    // If MainActivity is already on the stack, FLAG_ACTIVITY_CLEAR_TOP closes the
                    // activities above it instead of creating a second copy. Otherwise a new
                    // MainActivity is started.
                    if(activityStackManager.checkActivity(MainActivity.class)){
                        // 首页已在栈中
                        Intent intent = new Intent(MyApplication.getInstance(), MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        mActivity.startActivity(intent);
                        mActivity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    }else{// 首页不在栈中
                        Intent intent = new Intent(MyApplication.getInstance(), MainActivity.class);
                        mActivity.startActivity(intent);
                        mActivity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    }
                    // Login data is cleared before the throw, so the next request's header uses
                    // whatever token value remains afterwards.
                    AppUtil.removeDataAfterLoginout();// 清除登录数据
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mActivity , "账号已在其他地方登录，请重新登录", Toast.LENGTH_LONG).show();
                        }
                    });
                    throw new IllegalStateException("用户在其他设备登入");
                }else if(code ==401002){// ==用户登录过期
                    /**跳转到首页，然后在页面上处理需要重新登录的逻辑*/
                    ActivityStackManager activityStackManager = ActivityStackManager.getInstance();
                    if(activityStackManager.checkActivity(MainActivity.class)){
                        Intent intent = new Intent(MyApplication.getInstance(), MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        mActivity.startActivity(intent);
                        mActivity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    }else{
                        Intent intent = new Intent(MyApplication.getInstance(), MainActivity.class);
                        mActivity.startActivity(intent);
                        mActivity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    }
                    AppUtil.removeDataAfterLoginout();// 清除登录数据
                    // Unlike the 401001 path, this one shows no toast before throwing.
                    throw new IllegalStateException("用户登录过期");
                }else{
                    ULog.e("isSuccess=flase其他乱七八糟的等","isSuccess=flase其他乱七八糟的等");
                }
            }
        }
        // This is an unchecked cast. The value is always a BaseModel, which matches T because the
        // checks above required T to be BaseModel<...>.
        return (T)lzyResponse;
    }

    @Override
    public void onError(Call call, Response response, Exception e) {
        super.onError(call, response, e);
        // The dialog is dismissed for every error, before the toast branches are checked.
        mActivity.dismissLoadingDialog();
        ULog.e("jsoncallback-onError",e.toString());

        // Errors are told apart by substrings of e.toString(), which includes the exception's
        // class name. For example, a java.net.SocketTimeoutException gets the timeout toast. The
        // IllegalStateException messages thrown in convertSuccess match none of the three, so they
        // show no toast here.
        if(e.toString().contains("服务器数据异常")){
            Toast.makeText(mActivity , "服务器数据异常!", Toast.LENGTH_LONG).show();
            mActivity.dismissLoadingDialog();
        }else if(e.toString().contains("SocketTimeoutException")){
            Toast.makeText(mActivity , "网络连接超时", Toast.LENGTH_LONG).show();
            mActivity.dismissLoadingDialog();
        }else if(e.toString().contains("UnknownHostException")){
            Toast.makeText(mActivity , "网络异常", Toast.LENGTH_LONG).show();
            mActivity.dismissLoadingDialog();
        }
    }

    @Override
    public void onAfter(T t, Exception e) {
        super.onAfter(t, e);
    }
}
