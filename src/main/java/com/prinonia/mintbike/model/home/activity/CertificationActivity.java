/*
 * Checks the entered name and ID number on submit and shows a toast for the first check that
 * fails, stopping there. When both pass it stores the status string, shows a success toast and
 * closes. Before closing it reopens MainActivity if no running instance of it is tracked by
 * ActivityStackManager.
 */
package com.prinonia.mintbike.model.home.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.prinonia.mintbike.R;
import com.prinonia.mintbike.base.BaseActivity;
import com.prinonia.mintbike.utils.basics.ActivityStackManager;
import com.prinonia.mintbike.utils.basics.AppUtil;
import com.prinonia.mintbike.utils.string.StringUtil;

/**
 * 实名认证：填写姓名与身份证号，通过后用户状态记为"已认证"（首页以此判断能否用车），回到首页。
 */
public class CertificationActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 15位数字，或17位数字加一位数字/X
     */
    private static final String ID_NUMBER_REGEX = "\\d{15}|\\d{17}[\\dXx]";

    private EditText et_name;
    private EditText et_id_number;
    private Button btn_submit;

    @Override
    protected void initTitleBar() {
        initBackTitle(getString(R.string.certification_title))
                .setLeftImage(R.mipmap.back)
                .setLeftOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_certification;
    }

    @Override
    protected void initView() {
        et_name = findViewById(R.id.et_certification_name);
        et_id_number = findViewById(R.id.et_certification_id_number);
        btn_submit = findViewById(R.id.btn_certification_submit);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListener() {
        btn_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_certification_submit) {
            // Both inputs are trimmed, so a name made only of spaces counts as empty and spaces
            // around the ID number are ignored.
            String name = et_name.getText().toString().trim();
            String idNumber = et_id_number.getText().toString().trim();
            if (StringUtil.isNullOrEmpty(name)) {
                showToast(getString(R.string.certification_name_empty));
            } else if (!idNumber.matches(ID_NUMBER_REGEX)) {
                showToast(getString(R.string.certification_id_number_error));
            } else {
                AppUtil.saveStatusStr("已认证");
                showToast(getString(R.string.certification_success));
                // 从充押金页来时首页可能已不在栈中
                if (!ActivityStackManager.getInstance().checkActivity(MainActivity.class)) {
                    startActivity(new Intent(this, MainActivity.class));
                }
                finish();
            }
        }
    }
}
