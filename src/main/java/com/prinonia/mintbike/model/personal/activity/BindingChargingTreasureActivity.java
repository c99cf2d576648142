/*
 * Binds a power bank to the signed-in user. The number is typed in or filled from a QR scan,
 * checked locally, then posted to the server. A successful bind opens PowerBankActivity and closes
 * this screen; a rejected one shows the server's message. checkPowerBank and both network
 * callbacks share powerBank and sentPowerBank. This shared state decides whether a repeat tap may
 * send again.
 */
package com.prinonia.mintbike.model.personal.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.Selection;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.prinonia.mintbike.R;
import com.prinonia.mintbike.base.BaseActivity;
import com.prinonia.mintbike.bean.basemodel.BaseModel;
import com.prinonia.mintbike.callback.JsonCallback;
import com.prinonia.mintbike.finals.Url;
import com.prinonia.mintbike.model.home.activity.ScanQRCodeActivityNew;
import com.prinonia.mintbike.utils.basics.AppUtil;
import com.prinonia.mintbike.utils.constants.Constants;
import com.prinonia.mintbike.utils.string.UString;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

public class BindingChargingTreasureActivity extends BaseActivity implements View.OnClickListener {

    private EditText ed_power_bank;
    private Button btn_power_bank;
    /**
     * Holds the number last read from the field by checkPowerBank, or last delivered by a scan.
     */
    private String powerBank;
    /**
     * Starts as null and holds the number whose bind has just been sent. Both failure callbacks
     * set it back to null.
     */
    private String sentPowerBank;


    @Override
    protected void initTitleBar() {
        initBackTitle(getString(R.string.text_my_charge_treasure))
                .setLeftImage(R.mipmap.back)
                .setLeftOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                })
                .setRightImage(R.mipmap.home_page_scan_icon)
                .setRightOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The scanner is opened for a result with the request code that
                        // onActivityResult tests, so the scanned number lands in the field.
                        Intent intent = new Intent(BindingChargingTreasureActivity.this, ScanQRCodeActivityNew.class);
                        intent.putExtra("fromReportFailure", "fromReportFailure");
                        startActivityForResult(intent, Constants.REQUESTCODE_BROKEN_UPLOAD_SCAN_DEVICENO);
                    }
                });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_binding_charging_treasure;
    }

    @Override
    protected void initView() {
        ed_power_bank = (EditText) findViewById(R.id.ed_power_bank);
        btn_power_bank = (Button) findViewById(R.id.btn_power_bank);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {
        btn_power_bank.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_power_bank:
                getBindPowerBank();
                break;

            default:break;
        }
    }

    /**
     * 绑定充电宝
     * */
    private void getBindPowerBank() {
        // Nothing is posted unless the check passes. A passing check has already recorded the
        // number as sent.
        if (!checkPowerBank())
        {
            return;
        }
        else
        {
            String url = Url.BaseUrlCenter + "BindPowerBank";
            HashMap<String, String> params = new HashMap<>();
            // powerBank was set by checkPowerBank just before, so it holds the trimmed text now in the
            // field.
            params.put("PowerBank", powerBank);
            params.put("UserGuid", AppUtil.getAccessCode());
            // The loading dialog is closed at the start of onSuccess.
            showLoadingDialog();
            post(url, this, params, new JsonCallback<BaseModel<String>>(this) {
                @Override
                public void onSuccess(BaseModel<String> result, Call call, Response response) {
                    dismissLoadingDialog();
                    // A bind counts as done only when the flag is true and the payload is
                    // non-null. A true flag with a null payload takes the else branch and shows
                    // result.Message.
                    if (result.IsSuccess && result.ResObject != null) {
                        showToast(getString(R.string.the_charger_is_already_tied));
                        Intent intent = new Intent(BindingChargingTreasureActivity.this,PowerBankActivity.class);
                        startActivity(intent);
                        finish();
                    }
                    else
                    {
                        showToast(result.Message);
                        sentPowerBank = null;
                    }
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    // super runs first so the base callback's own error handling still happens;
                    // the number is then forgotten, as in the rejection branch.
                    super.onError(call, response, e);
                    sentPowerBank = null;
                }
            });
        }
    }

    /**
     * 验证输入的
     * */
    private boolean checkPowerBank() {

        // Rejects an empty number, and the same number while its bind is being sent.
        boolean valid = false;

        // Example: "  A12 " becomes "A12". A field holding only spaces trims to empty and is
        // rejected with a toast.
        powerBank = ed_power_bank.getText().toString().trim();
        if (UString.isEmpty(powerBank)) {
            // 充电宝号不能为空
            showToast(getString(R.string.text_please_enrer_powerbank));
        } else if (sentPowerBank != null && powerBank.equals(sentPowerBank)) {
            showToast("此充电宝已绑定");
        } else {
            // The number is remembered as soon as it passes, before the server answers; a failed
            // bind forgets it, so the same number can be tried again.
            sentPowerBank = powerBank;
            valid = true;
        }

        return valid;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and the result code must match. Any other result leaves the field
        // as it was.
        if (requestCode == Constants.REQUESTCODE_BROKEN_UPLOAD_SCAN_DEVICENO && resultCode == Constants.RESULTCODE_BROKEN_UPLOAD_SCAN_DEVICENO) {
            //获取扫描出来的设备号
            powerBank = data.getStringExtra("deviceNo");
            // Setting the text and then selecting at its length puts the cursor after the last
            // character, at position 3 for "A12".
            ed_power_bank.setText(powerBank);
            Editable etext = ed_power_bank.getText();
            Selection.setSelection(etext, etext.length());
        }
    }
}
