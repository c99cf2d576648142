/*
 * Shows the wallet balance and deposit state, and sends the user on to recharge, pay a deposit or
 * refund it. getBalance fetches the balance, and showBalance stores it in balances, which the
 * recharge and deposit handlers read. getBalance runs in initData, again on each onResume, when a
 * button finds no balance yet, and after each refund reply. When no deposit amount is on record,
 * the deposit button opens the deposit page; otherwise it shows a confirm dialog whose confirm
 * button posts the refund request. The dialog's buttons come from a separately inflated view but
 * share this activity's onClick.
 */
package com.prinonia.mintbike.model.personal.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.prinonia.mintbike.R;
import com.prinonia.mintbike.base.BaseActivity;
import com.prinonia.mintbike.bean.Balance;
import com.prinonia.mintbike.bean.basemodel.BaseModel;
import com.prinonia.mintbike.callback.JsonCallback;
import com.prinonia.mintbike.finals.Url;
import com.prinonia.mintbike.utils.basics.AppUtil;
import com.prinonia.mintbike.utils.log.ULog;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Description:个人中心钱包主页
 * Project name：MintBike
 */
public class MyWalletActivity extends BaseActivity implements View.OnClickListener {

    private TextView tx_WalletBalance;

    private TextView btn_DepositRefund; //保证金（退保证金） 文字
    private Button btn_WalletRecharge; //充值按钮

    private LayoutInflater inflater;
    /**
     * Inflated once in initView and reused as the dialog's content each time it is shown.
     */
    private View DepositReminder_view;//保证金浮动框
    private Dialog dialog;
    private Button btn_cancelReturnDeposit; //   取消退保证金
    private Button btn_sureReturnDeposit;  //  确认退出保证金
    private TextView tx_yj;

    /**
     * The last balance from the server. It is null until the first successful query, and the click
     * handlers answer null with a toast and a new query.
     */
    private Balance balances;

    @Override
    protected void initTitleBar() {
        initBackTitle(getString(R.string.text_wallet)).setLeftImage(R.mipmap.back).setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_wallet;
    }

    @Override
    protected void initView() {
        inflater = LayoutInflater.from(this);
        dialog = new Dialog(this, R.style.dialog);
        // Inflated with no parent because it becomes a dialog's content, not part of this
        // activity's layout.
        DepositReminder_view = inflater.inflate(R.layout.deposit_reminder, null);

        tx_yj = (TextView) findViewById(R.id.tx_yj);                      //预缴的提示
        // Both buttons are looked up in the inflated reminder view, since that is where the dialog
        // shows them.
        btn_cancelReturnDeposit = (Button) DepositReminder_view.findViewById(R.id.btn_cancelReturnDeposit);
        btn_sureReturnDeposit = (Button) DepositReminder_view.findViewById(R.id.btn_sureReturnDeposit);

        tx_WalletBalance = (TextView) findViewById(R.id.tx_WalletBalance);//钱包余额
        btn_DepositRefund = (TextView) findViewById(R.id.btn_DepositRefund);//保证金 或 退保证金
        btn_WalletRecharge = (Button) findViewById(R.id.btn_WalletRecharge);//充值

    }

    @Override
    protected void initData() {
        getBalance();
    }


    @Override
    protected void initListener() {
        btn_DepositRefund.setOnClickListener(this);
        btn_WalletRecharge.setOnClickListener(this);
        btn_cancelReturnDeposit.setOnClickListener(this);
        btn_sureReturnDeposit.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // One Intent is created per click and gets a target class only in the branches that start
        // an activity.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.btn_WalletRecharge:
                if (balances != null) {
                    // Recharging needs a deposit first: a zero deposit amount (signum 0) stops
                    // here with a toast.
                    if (balances.getYAmount().signum() == 0) {
                        showToast(getString(R.string.not_enough_deposit));
                        return;
                    }
                    intent.setClass(this, WalletRechargeActivity.class);
                    startActivity(intent);
                } else {
                    showToast(getString(R.string.net_error));
                    getBalance();
                }

                break;
            case R.id.btn_DepositRefund:
                // A stored device number longer than 2 characters counts as a bike in use, and it
                // blocks a refund before any balance check.
                if (AppUtil.getDeviceNo().length() > 2) {//有设备号时（用车中）不可退款
                    showToast(getString(R.string.no_refunding));
                    return;
                }

                // A successful bike booking also blocks the refund.
                if (AppUtil.getIsBookingBikeSuccess()) {
                    showToast(getString(R.string.bike_book_refunding));
                    return;
                }
                if (balances != null) {
                    if (balances.getYAmount() != null) {
                        // For example, a deposit amount of 0 opens the deposit page, while a
                        // non-zero amount with a usable amount of -5 (signum -1) shows the
                        // charge-first toast instead of the dialog.
                        if (balances.getYAmount().signum() == 0) {
                            //如果没有预拨保证金则跳转保证金页
                            intent.setClass(this, ChargeDepositActivity.class);
                            startActivity(intent);
                        } else {
                            //退款操作，如果余额小于0，则不让退款
                            if (balances.getUsableAmount().signum() == -1) {
                                showToast(getString(R.string.charge_first_as_your_account));
                                return;
                            }
                            showPopupWindow(v);//弹出框
                        }
                    }
                } else {
                    showToast(getString(R.string.balance_no_search));
                    getBalance();
                }

                break;
            case R.id.btn_cancelReturnDeposit:
                // Both dialog buttons close the dialog only when it is showing.
                if (dialog.isShowing() && dialog != null) {
                    dialog.cancel();
                }
                break;
            case R.id.btn_sureReturnDeposit:
                // Confirming closes the dialog first, and then the refund request starts with its
                // own loading dialog.
                if (dialog.isShowing() && dialog != null) {
                    dialog.cancel();//此方法既可以隐藏，也可以销毁
                }
                /* ******************后台保证金退款  支付宝方式*******************************  */
                refundDeposit();
                break;
        }

    }

    /**
     * 退保证金接口（余额账户方式）
     */
    private void postRefundDeposit() {
        String url = Url.BaseUrlAccount + "RefundDeposit";
        HashMap<String, String> params = new HashMap<>();
        params.put("UserInfoGuid", AppUtil.getAccessCode());
        showLoadingDialog();
        post(url, this, params, new JsonCallback<BaseModel<String>>(this) {
            @Override
            public void onSuccess(BaseModel<String> result, Call call, Response response) {
                dismissLoadingDialog();
                showToast(getString(R.string.deposit_return_success));
                getBalance();
            }
        });

    }

    /**
     * 退保证金
     */
    private void refundDeposit() {
        ULog.e(TAG, "退押金中");
        // The refund is posted to the payment refund endpoint with the user id, while the balance
        // query uses GET.
        String url = Url.BaseUrlAlipay + "DepositAlipayTradeRefund";
        HashMap<String, String> params = new HashMap<>();
        params.put("UserInfoGuid", AppUtil.getAccessCode());
        showLoadingDialog();
        post(url, this, params, new JsonCallback<BaseModel<String>>(this) {
            @Override
            public void onSuccess(BaseModel<String> result, Call call, Response response) {
                dismissLoadingDialog();
                if (result.IsSuccess) {
                    showToast(getString(R.string.deposit_return_success));
                } else {
                    showToast(getString(R.string.deposit_return_fail));
                }
                // The balance is requested again whether or not the refund succeeded, so the
                // screen follows the server's state.
                getBalance();
            }
        });
    }

    /**
     * 弹窗提示：退保证金
     */
    private void showPopupWindow(View v) {
        dialog.setContentView(DepositReminder_view);
        Window dialogWindow = dialog.getWindow();//获取对话框的窗体
        dialogWindow.setGravity(Gravity.CENTER);//对话框居中显示
        dialog.show();
    }

    /**
     * 查询余额
     */
    private void getBalance() {
        System.out.println("查询用户钱包余额。");
        String UserGuid = AppUtil.getAccessCode();
        String url = Url.BaseUrlAccount + "GetUsableAmountByUserInfoGuid";
        HashMap<String, String> params = new HashMap<>();
        params.put("userInfoGuid", UserGuid);
        showLoadingDialog();
        get(url, this, params, new JsonCallback<BaseModel<Balance>>(this) {
            @Override
            public void onSuccess(BaseModel<Balance> result, Call call, Response response) {
                dismissLoadingDialog();
                // Only a successful reply with a body updates balances and the views; otherwise
                // the previous values stay.
                if (result.IsSuccess && result.ResObject != null) {
                    System.out.println("钱包余额：" + result.ResObject.toString());
                    showBalance(result.ResObject);
                }
            }
        });
    }

    /**
     * @param balance 余额展示
     */
    private void showBalance(Balance balance) {
        balances = balance;
        // Concatenating with an empty string shows the amount through its toString.
        tx_WalletBalance.setText(balance.getUsableAmount() + "");
        // The deposit button's label follows the deposit amount: zero shows the pay-deposit text
        // and anything else the refund text, matching the test the click handler uses.
        if (balances.getYAmount().signum() == 0) {
            btn_DepositRefund.setText(R.string.security_deposit);
            tx_yj.setText("0");
        } else {
            btn_DepositRefund.setText(R.string.text_refund_the_deposit);
            tx_yj.setText("99");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ULog.e(TAG, "onResume");
        // Querying again on every resume refreshes the balance after the user returns from the
        // recharge or deposit page.
        getBalance();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ULog.e(TAG, "onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ULog.e(TAG, "onDestroy");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ULog.e(TAG, "onNewIntent");
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        ULog.e(TAG, "onRestart");
    }
}
