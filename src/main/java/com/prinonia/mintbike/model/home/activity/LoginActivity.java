/*
 * Runs the phone-number login screen in two stages. Tapping the code button checks the number and
 * opens a bottom dialog with a picture code and a custom keypad. Once four tapped digits match
 * Code.getInstance().getCode(), an SMS code is requested and a 60-second countdown starts on the
 * button. Login then posts the phone number, the SMS code and the push registration ID, saves the
 * returned user fields through AppUtil, and opens either DepositRechargeActivity or MainActivity.
 * The countdown state and the click timestamp are static, so all instances of this activity share
 * them.
 */
package com.prinonia.mintbike.model.home.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.prinonia.mintbike.R;
import com.prinonia.mintbike.base.BaseActivity;
import com.prinonia.mintbike.bean.UserInformation;
import com.prinonia.mintbike.bean.basemodel.BaseModel;
import com.prinonia.mintbike.callback.JsonCallback;
import com.prinonia.mintbike.finals.Url;
import com.prinonia.mintbike.model.personal.activity.DepositProtocolActivity;
import com.prinonia.mintbike.utils.basics.AppUtil;
import com.prinonia.mintbike.utils.basics.Code;
import com.prinonia.mintbike.utils.string.StringUtil;
import com.prinonia.mintbike.utils.string.UString;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Implements OnClickListener itself, so every button and keypad key goes through one onClick
 * switch on the view id.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton btn_loginBack;
    /**
     * code_number1 to code_number4 are the four digit slots of the picture-code dialog. They are
     * filled left to right and cleared right to left, so the filled slots are always a prefix.
     */
    private TextView login_Btn, get_codeBtn, code_number1, code_number2, code_number3, code_number4, code_refresh, tv_user_agreement, tx_BicycleAgreement;
    private EditText phoneNumber_et, VerificationCode_et;
    private ImageView remove_phoneBtn, DynamicVerificationCode_img;
    private CheckBox cb_Agreement;
    private LayoutInflater inflater;
    private Dialog dialog;
    private View DynamicVerificationCode;
    /**
     * Both are refreshed from the edit texts by isValid or isAccount just before getCode and
     * getLogin read them.
     */
    private String phoneNumber, verificationCode;

    /**
     * Static, so the one-second guard in isFastDoubleClick applies to every caller that uses it,
     * not to a single button.
     */
    private static long lastClickTime;
    /**
     * Seconds left on the countdown. getCode resets it to 60 only after the SMS request succeeds.
     */
    private static int time = 60;
    private static Handler handler = new Handler();
    /**
     * Static, yet initView assigns it again for each new activity, so the runnable updates the
     * get_codeBtn of the latest instance. onDestroy removes it from the shared handler.
     */
    private static Runnable runnable;
    /**
     * The four slot digits joined in order, set only when the fourth slot holds a digit.
     */
    private String codeNumber;
    private LinearLayout keyboard_LiLayout;
    private LinearLayout ll_pass;
    private LinearLayout num1;
    private LinearLayout num2;
    private LinearLayout num3;
    private LinearLayout num4;
    private LinearLayout num5;
    private LinearLayout num6;
    private LinearLayout num7;
    private LinearLayout num8;
    private LinearLayout num9;
    private LinearLayout num0;
    private LinearLayout numDelete;

    @Override
    protected void initTitleBar() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView() {

        //隐藏状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);


        tx_BicycleAgreement = findViewById(R.id.tx_BicycleAgreement);
        tv_user_agreement = findViewById(R.id.tv_user_agreement);
        cb_Agreement = findViewById(R.id.cb_Agreement);
        // Starts checked, so getLogin's agreement check blocks only after the user unchecks it.
        cb_Agreement.setChecked(true);

        btn_loginBack = findViewById(R.id.btn_loginBack);
        login_Btn = findViewById(R.id.login_Btn);
        get_codeBtn = findViewById(R.id.get_codeBtn);
        remove_phoneBtn = findViewById(R.id.remove_phoneBtn);
        phoneNumber_et = findViewById(R.id.phoneNumber_et);
        VerificationCode_et = findViewById(R.id.VerificationCode_et);
        inflater = LayoutInflater.from(this);
        // The dialog and its inflated content view are created once here and reused by every
        // showPopupWindow call, so the digit slots keep their state between openings.
        dialog = new Dialog(this, R.style.dialog);
        DynamicVerificationCode = inflater.inflate(R.layout.dynamic_verification_code, null);
        code_number1 = DynamicVerificationCode.findViewById(R.id.code_number1);
        code_number2 = DynamicVerificationCode.findViewById(R.id.code_number2);
        code_number3 = DynamicVerificationCode.findViewById(R.id.code_number3);
        code_number4 = DynamicVerificationCode.findViewById(R.id.code_number4);
        code_refresh = DynamicVerificationCode.findViewById(R.id.code_refresh);
        keyboard_LiLayout = DynamicVerificationCode.findViewById(R.id.keyboard_LiLayout);
        ll_pass = DynamicVerificationCode.findViewById(R.id.ll_pass);
        num1 = DynamicVerificationCode.findViewById(R.id.layout_num_1);
        num2 = DynamicVerificationCode.findViewById(R.id.layout_num_2);
        num3 = DynamicVerificationCode.findViewById(R.id.layout_num_3);
        num4 = DynamicVerificationCode.findViewById(R.id.layout_num_4);
        num5 = DynamicVerificationCode.findViewById(R.id.layout_num_5);
        num6 = DynamicVerificationCode.findViewById(R.id.layout_num_6);
        num7 = DynamicVerificationCode.findViewById(R.id.layout_num_7);
        num8 = DynamicVerificationCode.findViewById(R.id.layout_num_8);
        num9 = DynamicVerificationCode.findViewById(R.id.layout_num_9);
        num0 = DynamicVerificationCode.findViewById(R.id.layout_num_0);
        numDelete = DynamicVerificationCode.findViewById(R.id.layout_num_delete);
        DynamicVerificationCode_img = DynamicVerificationCode.findViewById(R.id.DynamicVerificationCode_img);


        // Each tick lowers time, shows it on the button and schedules itself one second later.
        // From 60, the button reads 59 on the first tick and is restored when time reaches -1,
        // after 61 ticks.
        runnable = new Runnable() {
            @Override
            public void run() {
                time--;
                get_codeBtn.setText(time + getString(R.string.get_load_time));
                get_codeBtn.setEnabled(false);
                // The next tick is posted before the end check, so at time < 0 the removeCallbacks
                // just below is what cancels it.
                handler.postDelayed(runnable, 1000);
                if (time < 0) {
                    handler.removeMessages(0);
                    handler.removeCallbacks(runnable);
                    get_codeBtn.setText(R.string.get_code);
                    get_codeBtn.setEnabled(true);
                }
            }
        };
    }

    @Override
    protected void initListener() {
        tx_BicycleAgreement.setOnClickListener(this);
        tv_user_agreement.setOnClickListener(this);
        login_Btn.setOnClickListener(this);
        get_codeBtn.setOnClickListener(this);
        remove_phoneBtn.setOnClickListener(this);
        code_refresh.setOnClickListener(this);
        ll_pass.setOnClickListener(this);
        btn_loginBack.setOnClickListener(this);
        // Only the last slot is watched, because it changes only after the first three are full.
        // The watcher also fires when the slot is cleared, and then it does nothing.
        code_number4.addTextChangedListener(textWatcher);

        num1.setOnClickListener(this);
        num2.setOnClickListener(this);
        num3.setOnClickListener(this);
        num4.setOnClickListener(this);
        num5.setOnClickListener(this);
        num6.setOnClickListener(this);
        num7.setOnClickListener(this);
        num8.setOnClickListener(this);
        num9.setOnClickListener(this);
        num0.setOnClickListener(this);
        numDelete.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        // Only the user-agreement case starts this intent. The other cases ignore it.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.remove_phoneBtn:
                phoneNumber_et.setText("");
                break;
            case R.id.get_codeBtn:
                //防止快速点击
                if (isFastDoubleClick()) {
                    return;
                }
                // On an empty or badly formed number, isValid shows the toast itself and no dialog
                // opens.
                if (isValid())
                    showPopupWindow(v);
                break;
            case R.id.tv_user_agreement:
                intent.setClass(this, DepositProtocolActivity.class);
                intent.putExtra("typeName", "1");
                startActivity(intent);
                break;
            case R.id.login_Btn:
                getLogin();
                break;
            case R.id.btn_loginBack:
                finish();
                break;
            case R.id.ll_pass:
                // Tapping the password row shows the custom keypad again. Its visibility is also
                // set to VISIBLE after a correct picture code.
                keyboard_LiLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.layout_num_1:
                setText("1");
                break;
            case R.id.layout_num_2:
                setText("2");
                break;
            case R.id.layout_num_3:
                setText("3");
                break;
            case R.id.layout_num_4:
                setText("4");
                break;
            case R.id.layout_num_5:
                setText("5");
                break;
            case R.id.layout_num_6:
                setText("6");
                break;
            case R.id.layout_num_7:
                setText("7");
                break;
            case R.id.layout_num_8:
                setText("8");
                break;
            case R.id.layout_num_9:
                setText("9");
                break;
            case R.id.layout_num_0:
                setText("0");
                break;
            case R.id.layout_num_delete:
                deleteText();
                break;
            case R.id.code_refresh:
                // Puts a new picture from the Code singleton. The watcher later checks the typed
                // digits against that same singleton's getCode.
                DynamicVerificationCode_img.setImageBitmap(Code.getInstance().createBitmap());
                break;
        }
    }

    /**
     * Puts the digit into the first empty slot, underlines it black and turns the next slot's
     * underline green. For example, with slots "3", "" the digit goes to slot two and slot three
     * turns green. When all four are full, the tap is ignored.
     */
    private void setText(String text) {
        Drawable drawable_black = getResources().getDrawable(R.mipmap.black_line);
        drawable_black.setBounds(0, 0, drawable_black.getMinimumWidth(), drawable_black.getMinimumHeight());
        Drawable drawable_green = getResources().getDrawable(R.mipmap.green_line);
        drawable_green.setBounds(0, 0, drawable_black.getMinimumWidth(), drawable_black.getMinimumHeight());
        if (StringUtil.isEmpty(code_number1.getText().toString())) {
            code_number1.setText(text);
            code_number1.setCompoundDrawables(null, null, null, drawable_black);
            code_number2.setCompoundDrawables(null, null, null, drawable_green);
        } else if (StringUtil.isEmpty(code_number2.getText().toString())) {
            code_number2.setText(text);
            code_number2.setCompoundDrawables(null, null, null, drawable_black);
            code_number3.setCompoundDrawables(null, null, null, drawable_green);
        } else if (StringUtil.isEmpty(code_number3.getText().toString())) {
            code_number3.setText(text);
            code_number3.setCompoundDrawables(null, null, null, drawable_black);
            code_number4.setCompoundDrawables(null, null, null, drawable_green);
        } else if (StringUtil.isEmpty(code_number4.getText().toString())) {
            code_number4.setText(text);
            code_number4.setCompoundDrawables(null, null, null, drawable_black);
        }
    }

    /**
     * Clears the last filled slot, marks it green as the next to fill, and greys the slot after
     * it. For example, with "3","5","","" slot two is cleared. With all slots empty it does
     * nothing.
     */
    private void deleteText() {
        Drawable drawable_grey = getResources().getDrawable(R.mipmap.gray_line);
        drawable_grey.setBounds(0, 0, drawable_grey.getMinimumWidth(), drawable_grey.getMinimumHeight());
        Drawable drawable_green = getResources().getDrawable(R.mipmap.green_line);
        drawable_green.setBounds(0, 0, drawable_green.getMinimumWidth(), drawable_green.getMinimumHeight());
        if (!StringUtil.isEmpty(code_number4.getText().toString())) {
            // Clearing the fourth slot fires the watcher, which sees an empty slot and returns.
            code_number4.setText("");
            code_number4.setCompoundDrawables(null, null, null, drawable_green);
        } else if (!StringUtil.isEmpty(code_number3.getText().toString())) {
            code_number3.setText("");
            code_number3.setCompoundDrawables(null, null, null, drawable_green);
            code_number4.setCompoundDrawables(null, null, null, drawable_grey);
        } else if (!StringUtil.isEmpty(code_number2.getText().toString())) {
            code_number2.setText("");
            code_number2.setCompoundDrawables(null, null, null, drawable_green);
            code_number3.setCompoundDrawables(null, null, null, drawable_grey);
        } else if (!StringUtil.isEmpty(code_number1.getText().toString())) {
            code_number1.setText("");
            code_number1.setCompoundDrawables(null, null, null, drawable_green);
            code_number2.setCompoundDrawables(null, null, null, drawable_grey);
        }
    }

    /**
     * 网络请求：获取验证码
     **/
    private void getCode() {
        // Checks again and rereads phoneNumber, because the number field may have changed since
        // the dialog opened.
        if (isValid()) {
            showLoadingDialog();
            String url = Url.BaseUrlLogin + "SendSMSForValidateCode";
            HashMap<String, String> params = new HashMap<>();
            params.put("phoneNo", phoneNumber);
            post(url, LoginActivity.this, params, new JsonCallback<BaseModel<String>>(LoginActivity.this) {
                @Override
                public void onSuccess(BaseModel<String> stringBaseModel, Call call, Response response) {
                    dismissLoadingDialog();
                    if (stringBaseModel.IsSuccess) {
                        showToast(getString(R.string.verification_code_send));
                        time = 60;
                        // Removing any pending tick before posting keeps only one countdown chain
                        // running. Two chains would each lower time once a second.
                        handler.removeCallbacks(runnable);
                        handler.post(runnable);
                    } else {
                        showToast(stringBaseModel.Message);
                        // On a server refusal the button is reset and enabled, so the user can
                        // request again at once.
                        get_codeBtn.setText(R.string.get_code);
                        get_codeBtn.setEnabled(true);
                    }

                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    super.onError(call, response, e);
                    showToast(getString(R.string.get_code_error));
                    // A failed request resets the button the same way, but without the countdown.
                    get_codeBtn.setText(R.string.get_code);
                    get_codeBtn.setEnabled(true);
                }
            });
        }
    }

    /**
     * 动态验证码显示弹出窗
     */
    private void showPopupWindow(View view) {
        // 从底部弹起
        dialog.setContentView(DynamicVerificationCode);
        // Stretches the dialog to the full screen width and pins it to the bottom. The window
        // attributes must be set before show so the first layout uses them.
        Window window = dialog.getWindow();
        Display d = this.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
        p.width = d.getWidth(); // 宽度设置为屏幕
        window.setAttributes(p);
        window.setGravity(Gravity.BOTTOM);
        dialog.show();
        // Each opening draws a fresh picture, so digits left over from an earlier opening are
        // checked against this new one.
        DynamicVerificationCode_img.setImageBitmap(Code.getInstance().createBitmap());
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Because slots fill in order, a non-empty fourth slot means all four hold a digit.
            if (!StringUtil.isEmpty(code_number4.getText().toString())) {
                codeNumber = code_number1.getText().toString() + code_number2.getText().toString() + code_number3.getText().toString() + code_number4.getText().toString();
                // For example, slots "4","0","7","1" give "4071", which must equal the current
                // picture code exactly.
                if (codeNumber.equals(Code.getInstance().getCode())) {
                    keyboard_LiLayout.setVisibility(View.VISIBLE);
                    if (dialog.isShowing() && dialog != null) {
                        dialog.cancel();
                    }
                    // The slots are cleared before the SMS request, so the next dialog opening
                    // starts empty. Clearing the fourth slot re-enters this watcher harmlessly.
                    code_number1.setText("");
                    code_number2.setText("");
                    code_number3.setText("");
                    code_number4.setText("");
                    Drawable drawable_grey = getResources().getDrawable(R.mipmap.gray_line);
                    drawable_grey.setBounds(0, 0, drawable_grey.getMinimumWidth(), drawable_grey.getMinimumHeight());
                    code_number1.setCompoundDrawables(null, null, null, drawable_grey);
                    code_number2.setCompoundDrawables(null, null, null, drawable_grey);
                    code_number3.setCompoundDrawables(null, null, null, drawable_grey);
                    code_number4.setCompoundDrawables(null, null, null, drawable_grey);

                    // getCode runs its own number check before posting.
                    getCode();

                } else {
                    // On a mismatch the four digits stay in place, and the user deletes them with
                    // the keypad before trying again.
                    showToast(getString(R.string.verification_code_error_reinput));
                }
            }
        }
    };

    /**
     * 验证码验证成功之后，进行网络请求操作  登录  APP
     **/
    private void getLogin() {
        // isAccount also refreshes phoneNumber and verificationCode, which go into the request
        // below.
        if (isAccount()) {
            if (!cb_Agreement.isChecked()) {
                showToast(getString(R.string.please_agree_protocol));
            } else {
                // The SMS code field stays locked while the request runs. It is unlocked on
                // refusal or error and stays locked on success because the activity finishes.
                VerificationCode_et.setEnabled(false);
                showLoadingDialog();
                String url = Url.BaseUrlLogin + "ValidateLogin";
                // The JPush registration ID goes to the server as PushId, linking this device's
                // pushes to the account.
                String registrationID = JPushInterface.getRegistrationID(this);
                HashMap<String, String> params = new HashMap<>();
                params.put("phoneNo", phoneNumber);
                params.put("ValidateCode", verificationCode);
                params.put("PushId", registrationID);
                post(url, this, params, new JsonCallback<BaseModel<UserInformation>>(this) {
                    @Override
                    public void onSuccess(BaseModel<UserInformation> userInformationBaseModel, Call call, Response response) {
                        dismissLoadingDialog();
                        if (userInformationBaseModel.IsSuccess && userInformationBaseModel.ResObject != null) {
                            // Each returned field is saved only when it is non-empty. An empty
                            // field leaves the value saved by an earlier login in place.
                            if (!StringUtil.isNullOrEmpty(userInformationBaseModel.ResObject.getUserInfoGuid())) {
                                AppUtil.saveAccessCode(userInformationBaseModel.ResObject.getUserInfoGuid());
                            }
                            if (!StringUtil.isNullOrEmpty(userInformationBaseModel.ResObject.getStatusStr())) {
                                AppUtil.saveStatusStr(userInformationBaseModel.ResObject.getStatusStr());
                            }
                            if (!StringUtil.isNullOrEmpty(userInformationBaseModel.ResObject.getDeviceNo())) {
                                AppUtil.saveDeviceNo(userInformationBaseModel.ResObject.getDeviceNo());
                            }
                            if (!StringUtil.isNullOrEmpty(userInformationBaseModel.ResObject.getLoginToken())) {
                                AppUtil.saveLoginToken(userInformationBaseModel.ResObject.getLoginToken());
                            }
                            // A reserved bike number sets the booking-success flag and saves the
                            // number. The address, time and guid below are saved separately, each
                            // by its own check.
                            if (!StringUtil.isNullOrEmpty(userInformationBaseModel.ResObject.getReservationBicycleNo())) {
                                AppUtil.saveIsBookingBikeSuccess(true);
                                AppUtil.saveBikeNo4BookingSuccess(userInformationBaseModel.ResObject.getReservationBicycleNo());
                            }
                            if (!StringUtil.isNullOrEmpty(userInformationBaseModel.ResObject.getReservationAddress())) {
                                AppUtil.saveAddress4BookingSuccess(userInformationBaseModel.ResObject.getReservationAddress());
                            }
                            if (!StringUtil.isNullOrEmpty(userInformationBaseModel.ResObject.getReservationStartTme())) {
                                AppUtil.saveBookingTime4BookingSuccess(userInformationBaseModel.ResObject.getReservationStartTme());
                            }
                            if (!StringUtil.isNullOrEmpty(userInformationBaseModel.ResObject.getReservationGuid())) {
                                AppUtil.saveReservationGuid(userInformationBaseModel.ResObject.getReservationGuid());
                            }
                            // Login state and the phone number are saved on every successful
                            // response, whatever the optional fields held.
                            AppUtil.saveLogin(true);
                            AppUtil.saveUserPhoneNum(phoneNumber);
                            Intent intent = new Intent();
                            AppUtil.getDeviceNo();
                            Integer accessCount = userInformationBaseModel.ResObject.getAccessCount();
                            // An access count of 1 opens the deposit recharge screen. Any other
                            // count opens the main screen.
                            if (accessCount == 1) {
                                intent.setClass(LoginActivity.this, DepositRechargeActivity.class);
                                startActivity(intent);
                            } else {
                                intent.setClass(LoginActivity.this, MainActivity.class);
                                startActivity(intent);
                            }
                            // Finishing removes the login screen, so Back from the next screen
                            // does not return here.
                            finish();
                        } else {
                            VerificationCode_et.setEnabled(true);
                            showToast(userInformationBaseModel.Message);
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // Also re-enables the code button, so the user can request a new SMS code
                        // after a failed login.
                        get_codeBtn.setEnabled(true);
                        VerificationCode_et.setEnabled(true);
                    }
                });
            }
        }
    }


    //是否能快速连续点击一个按钮，或者点击两个不同的按钮，都不行
    public static boolean isFastDoubleClick() {
        // This local time hides the static countdown field of the same name. Only milliseconds are
        // used here.
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // For example, with lastClickTime 10000, a tap at 10500 gives timeD 500 and is rejected
        // without updating the timestamp. A tap at 11200 gives 1200, is accepted and becomes the
        // new timestamp. A zero or negative difference also counts as accepted.
        if (0 < timeD && timeD < 1000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * 判断手机号和验证码输入框输入内容是否为“”，以及手机号格式是否正确
     */
    private boolean isAccount() {
        // Checks run in this order: empty phone, empty SMS code, then phone format. An empty phone
        // and a badly formed phone show the same message.
        phoneNumber = phoneNumber_et.getText().toString().trim();
        verificationCode = VerificationCode_et.getText().toString().trim();
        if (UString.isEmpty(phoneNumber)) {
            showToast(getString(R.string.please_input_phone));
            return false;
        } else if (UString.isEmpty(verificationCode)) {
            showToast(getString(R.string.enter_verification_code));
            return false;
        } else if (!AppUtil.isMobileNO(phoneNumber)) {
            showToast(getString(R.string.please_input_phone));
            return false;
        }
        return true;
    }

    /**
     * 验证
     */
    private boolean isValid() {
        // Checks only the phone number, because no SMS code exists yet when a code is requested.
        phoneNumber = phoneNumber_et.getText().toString().trim();
        if (UString.isEmpty(phoneNumber)) {
            showToast(getString(R.string.please_input_phone));
            return false;
        } else if (!AppUtil.isMobileNO(phoneNumber)) {
            showToast(getString(R.string.please_input_phone));
            return false;
        }
        return true;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The handler and runnable are static, so pending ticks are removed here. Otherwise they
        // would keep writing to this destroyed activity's button.
        handler.removeMessages(0);
        handler.removeCallbacks(runnable);
    }

    /* 点击其它空白处隐藏键盘 */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When any view has focus, a touch reaching the activity hides the soft keyboard and
        // returns that result instead of the default handling.
        if (this.getCurrentFocus() != null) {
            InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            return mInputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        }
        return super.onTouchEvent(event);
    }
}
