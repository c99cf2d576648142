/*
 * Lets a rider report a bike fault: they enter or scan a bike number, pick fault types in a
 * two-column grid, type a remark of up to 140 characters and can attach a cropped photo. The
 * submit button turns on only when at least one type is checked and the trimmed bike number is
 * exactly 9 characters long. A photo comes from the album or the camera (after a permission
 * check), goes through CropImageUtils and lands in the file field. On submit, a present photo is
 * uploaded first and its returned guid is passed to uploadParams, which posts the fault log; with
 * no photo, the log is posted straight away.
 */
package com.prinonia.mintbike.model.personal.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.prinonia.mintbike.R;
import com.prinonia.mintbike.base.BaseActivity;
import com.prinonia.mintbike.bean.UploadBreakLog;
import com.prinonia.mintbike.bean.uploadBreakPhoto;
import com.prinonia.mintbike.finals.Url;
import com.prinonia.mintbike.model.home.activity.ScanQRCodeActivityNew;
import com.prinonia.mintbike.utils.basics.AppUtil;
import com.prinonia.mintbike.utils.constants.Constants;
import com.prinonia.mintbike.utils.file.CropImageUtils;
import com.prinonia.mintbike.utils.image.BitmapUtil;
import com.prinonia.mintbike.utils.log.ULog;
import com.prinonia.mintbike.view.AndroidBug5497Workaround;
import com.prinonia.mintbike.view.SingleChoiceGridView;
import com.lzy.okgo.callback.StringCallback;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 报故障
 */

public class ReportFailureActivity extends BaseActivity implements View.OnClickListener {
    private Button btn_submit;
    private EditText ed_suggestion;
    private TextView tv_sugestion_count;
    private SingleChoiceGridView singleChoiceView;
    private EditText etEnterDeviceNo;
    private String deviceNo;
    private ImageButton iv_scanning;
    private ImageButton img_btn_picture;
    private PopupWindow mPopWindow;
    private String[] type;
    /**
     * The cropped photo to upload; it stays null until getImageToView saves a crop, and while
     * null, submit skips the photo upload.
     */
    File file;
    /**
     * Guid returned by the photo upload; it is forwarded to uploadParams as BreakdownPhotoGuid.
     */
    private String breakPhotoGuid = "";

    /**
     * Request codes shared by checkPermission and onRequestPermissionsResult to tell the two
     * permission flows apart.
     */
    public final static int REQUEST_CODE_PERMISSION_STORAGE = 100;
    public final static int REQUEST_CODE_PERMISSION_CAMERA = 101;

    @Override
    protected void initTitleBar() {
        // The back arrow only closes the screen; nothing entered is kept.
        initBackTitle(getString(R.string.report_failure)).setLeftImage(R.mipmap.back)//设置左边图标
                .setLeftOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_report_failure;
    }

    @Override
    protected void initView() {
        //解决键盘影响布局的问题
        AndroidBug5497Workaround.assistActivity(this);

        etEnterDeviceNo=(EditText)findViewById(R.id.ed_coding);
        ed_suggestion = (EditText) findViewById(R.id.ed_suggestion);
        tv_sugestion_count = (TextView) findViewById(R.id.tv_sugestion_count);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        iv_scanning = (ImageButton) findViewById(R.id.iv_scanning);
        img_btn_picture = (ImageButton) findViewById(R.id.img_btn_picture);
        singleChoiceView = (SingleChoiceGridView) findViewById(R.id.single_choice_view);
        // Fault types are laid out two per row.
        singleChoiceView.setNumColumns(2);
    }

    @Override
    protected void initData() {

        // The order of this array fixes the positions the grid reports, and those positions are
        // what uploadParams sends as BreakTypeName.
        type = new String[]{
                getString(R.string.text_unable_to_switch_lock),
                getString(R.string.text_ride_a_bike),
                getString(R.string.text_unable_to_settle),
                getString(R.string.text_qr_code_is_damaged),
                getString(R.string.text_rests)};

        singleChoiceView.setData(type);
    }

    @Override
    protected void initListener() {
        ed_suggestion.addTextChangedListener(mTextWatcher);
        iv_scanning.setOnClickListener(this);
        // With a photo, the loading dialog is opened inside uploadBreakPhoto; without one it is
        // opened here, because uploadParams does not open it itself.
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (file != null) {
                    uploadBreakPhoto(file);
                } else {
                    showLoadingDialog();
                    uploadParams(null);
                }
            }
        });
        img_btn_picture.setOnClickListener(this);
        // Each tap toggles that position in the adapter, then the submit state is recomputed from
        // whether any type is still checked.
        singleChoiceView.setItemClick(new SingleChoiceGridView.ItemClick() {
            @Override
            public void click(int position) {
                singleChoiceView.getAdapter().notifyPos(position);
                setBtnClickable(singleChoiceView.getAdapter().isChecked());
            }
        });

        etEnterDeviceNo.requestFocus();
        // Any edit to the bike number recomputes the submit state, so deleting one of 9 characters
        // disables submit again.
        etEnterDeviceNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                ULog.e("beforeTextChanged", "beforeTextChanged");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                setBtnClickable(singleChoiceView.getAdapter().isChecked());
                ULog.e("afterTextChanged", "afterTextChanged");
            }
        });


        // Submit starts out not clickable, and only setBtnClickable turns it on. Note that
        // setClickable is reset to true by setOnClickListener, which is why this call comes after
        // the listener is set.
        btn_submit.setClickable(false);
    }

    //    隐藏输入法
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //获取InputMethodManager，隐藏软键盘
        if (getCurrentFocus() != null) {
            // While any view has focus, a touch that reaches the activity only hides the keyboard,
            // and that result is returned instead of passing the event on.
            InputMethodManager minputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            return minputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return super.onTouchEvent(event);
    }

    /**
     * Keeps the remark to 140 characters and shows a "count/140" counter under it.
     */
    TextWatcher mTextWatcher = new TextWatcher() {

        private CharSequence temp;//监听前的文本
        private int editStart;//光标开始位置
        private int editEnd;//光标结束位置


        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {

            // This briefly shows the raw text in the counter; afterTextChanged replaces it with
            // the count on the same edit.
            tv_sugestion_count.setText(s);
            ULog.e("beforeTextChanged", "beforeTextChanged");
        }

        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {

            temp = s;
        }

        public void afterTextChanged(Editable s) {
            ULog.e("afterTextChanged", "afterTextChanged");
            editStart = ed_suggestion.getSelectionStart();
            editEnd = ed_suggestion.getSelectionEnd();
            // Example: 37 characters shows "37/140".
            tv_sugestion_count.setText(temp.length() + "/" + 140);
            if (temp.length() > 140) {
                // Removes the character just before the cursor. Example: typing a 141st character
                // at the end leaves the cursor at 141, so delete(140, 141) drops just that
                // character.
                s.delete(editStart - 1, editEnd);
                int tempSelection = editStart;
                ed_suggestion.setText(s);
                ed_suggestion.setSelection(tempSelection);
            }
        }
    };

    /**
     * Shared click handler for the scan and picture buttons and for the buttons inside the photo
     * popup, which showPopupWindow wires to this activity.
     */
    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
//            点击头像
            case R.id.img_HeadPhoto:
                showPopupWindow();
                break;
            case R.id.iv_scanning:
                // The extra marks the scanner as started from this screen; the scanned number
                // comes back through onActivityResult under this request code.
                intent = new Intent(ReportFailureActivity.this, ScanQRCodeActivityNew.class);
                intent.putExtra("fromReportFailure", "fromReportFailure");
                startActivityForResult(intent, Constants.REQUESTCODE_BROKEN_UPLOAD_SCAN_DEVICENO);

                break;
            case R.id.img_btn_picture:
                showPopupWindow();
                break;
            case R.id.btn_submit:
                deviceNo = etEnterDeviceNo.getText().toString().trim();
                if (file != null) {
                    uploadBreakPhoto(file);
                } else {
                    showLoadingDialog();
                    uploadParams(null);
                }
                break;
            case R.id.btn_camera:
                mPopWindow.dismiss();
                // The button with id btn_camera opens the album; the taken or chosen picture comes
                // back through onActivityResult.
                CropImageUtils.getInstance().openAlbum(this);

                break;
            case R.id.btn_Photograph:
                mPopWindow.dismiss();
                // From Android N on, the camera goes through a permission check first; older
                // versions take the photo directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    checkPermission(REQUEST_CODE_PERMISSION_CAMERA);
                } else {
                    CropImageUtils.getInstance().takePhoto(this);
                }

                break;
            case R.id.btn_cancel_upload:
                mPopWindow.dismiss();
                break;
        }
    }

    /**
     * Builds a new bottom popup each time it is called, with three choices: album, camera or
     * cancel; each choice dismisses it through onClick.
     */
    private void showPopupWindow() {
        // 加载popupWindow的布局文件
        View contentView = LayoutInflater.from(ReportFailureActivity.this).inflate(R.layout.album_selection, null);
        // Passing true makes the popup focusable, so it takes key and touch input while it is
        // shown.
        mPopWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopWindow.setContentView(contentView);
        Button btn_camera = (Button) contentView.findViewById(R.id.btn_camera);
        Button btn_Photograph = (Button) contentView.findViewById(R.id.btn_Photograph);
        Button btn_cancel_upload = (Button) contentView.findViewById(R.id.btn_cancel_upload);
        btn_camera.setOnClickListener(ReportFailureActivity.this);
        btn_Photograph.setOnClickListener(ReportFailureActivity.this);
        btn_cancel_upload.setOnClickListener(ReportFailureActivity.this);
        View rootview = LayoutInflater.from(ReportFailureActivity.this).inflate(R.layout.activity_per_information, null);

        // A background drawable is set together with outside-touchable so that a tap outside the
        // popup dismisses it.
        mPopWindow.setBackgroundDrawable(new BitmapDrawable());
        // 菜单外是否可点击
        mPopWindow.setOutsideTouchable(true);
        // 设置菜单出现的位置
        mPopWindow.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Scan results are handled here; every other request code goes to CropImageUtils.
        if (requestCode == Constants.REQUESTCODE_BROKEN_UPLOAD_SCAN_DEVICENO) {
            // 扫码成功，返回结果
            if (resultCode == Constants.RESULTCODE_BROKEN_UPLOAD_SCAN_DEVICENO) {
                // The number is read only when the scanner returns the matching result code; any
                // other result leaves the field as it was.
                deviceNo = data.getStringExtra("deviceNo");
                etEnterDeviceNo.setText(deviceNo);

                Editable text = etEnterDeviceNo.getText();
                etEnterDeviceNo.setSelection(text.length());//将光标移至文字末尾
            }
        } else {

            // Camera and album results are both sent on to cropping, and only the cropped image
            // reaches getImageToView, which sets the upload file.
            CropImageUtils.getInstance().onActivityResult(this, requestCode, resultCode, data, new CropImageUtils.OnResultListener() {

                @Override
                public void takePhotoFinish(String path) {
                    CropImageUtils.getInstance().cropPicture(ReportFailureActivity.this, path);
                }

                @Override
                public void selectPictureFinish(String path) {
                    CropImageUtils.getInstance().cropPicture(ReportFailureActivity.this, path);
                }

                @Override
                public void cropPictureFinish(String path) {
                    getImageToView(path);
                }
            });
        }
    }

    /**
     * 把裁剪后的图片赋值给控件
     */
    private void getImageToView(String path) {
        // Decodes the cropped image, which is then written back to the same path.
        Bitmap photo = BitmapFactory.decodeFile(path);
        if (path != null) {

            boolean isDone = BitmapUtil.saveBitmap2file(photo, path);

            // Preview and file are updated only when the save succeeds; on failure the earlier
            // photo, if any, stays selected.
            if (isDone) {
                Drawable drawable = new BitmapDrawable(photo);
                img_btn_picture.setImageDrawable(drawable);
                file = new File(path);
            }
        } else {
            showToast(getString(R.string.text_error));
        }

    }

    /**
     * 申请权限
     *
     * @param permissionType
     */
    public void checkPermission(int permissionType) {
        // Acts only on Android M and later; below that, nothing happens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            switch (permissionType) {
                case REQUEST_CODE_PERMISSION_STORAGE:
                    // The storage request is sent without first checking whether it is already
                    // granted.
                    AndPermission.with(this).requestCode(REQUEST_CODE_PERMISSION_STORAGE).permission(Manifest.permission.WRITE_EXTERNAL_STORAGE).send();
                    break;
                case REQUEST_CODE_PERMISSION_CAMERA:
                    // The check and the request both cover CAMERA and WRITE_EXTERNAL_STORAGE.
                    if (!AndPermission.hasPermission(this, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        AndPermission.with(this)
                                .requestCode(REQUEST_CODE_PERMISSION_CAMERA)
                                .permission(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                .send();
                    } else {
                        // When both permissions are already held, the photo is taken at once
                        // without a prompt.
                        CropImageUtils.getInstance().takePhoto(this);
                    }
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the camera code takes a photo once permission is granted; the storage code is
        // handed to AndPermission with this activity and no listener.
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION_STORAGE:
                AndPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
                break;
            case REQUEST_CODE_PERMISSION_CAMERA:
                AndPermission.onRequestPermissionsResult(requestCode, permissions, grantResults, new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, List<String> grantPermissions) {
                        CropImageUtils.getInstance().takePhoto(ReportFailureActivity.this);
                    }

                    @Override
                    public void onFailed(int requestCode, List<String> deniedPermissions) {
                        // 用户否勾选了不再提示并且拒绝了权限，那么提示用户到设置中授权。
                        if (AndPermission.hasAlwaysDeniedPermission(ReportFailureActivity.this, deniedPermissions)) {
                            // Only when the user has chosen never to be asked again does a dialog
                            // point to the settings; choosing cancel there closes this whole
                            // screen.
                            AndPermission.defaultSettingDialog(ReportFailureActivity.this, REQUEST_CODE_PERMISSION_CAMERA)
                                    .setTitle(getString(R.string.permission_request_error))
                                    .setMessage(getString(R.string.permission_avatar))
                                    .setNegativeButton(getString(R.string.cancel_value), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    })
                                    .show();
                        }
                    }
                });
                break;
        }
    }

    /**
     * First step of submit when a photo exists: uploads the file, then always tries uploadParams,
     * with the returned guid on success and with null on a failure flag or a network error.
     */
    public void uploadBreakPhoto(File file) {
        showLoadingDialog();
        String url = Url.BaseUrlBroken + "UploadBreankDownPhotoFile";
        uploadImg(url, this, null, file, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                ULog.e(TAG, "返回的数据: " + s);
                dismissLoadingDialog();

                Gson gson = new Gson();
                uploadBreakPhoto breakPhotoResult = gson.fromJson(s, uploadBreakPhoto.class);
                // uploadParams is called with the guid only when the response flags success and
                // carries a ResObject.
                if (breakPhotoResult.isIsSuccess()) {
                    if (breakPhotoResult.getResObject() != null) {
                        breakPhotoGuid = breakPhotoResult.getResObject().getGuid();
                        uploadParams(breakPhotoGuid);
                    }
                } else {
                    showToast(getString(R.string.failed_upload_break_photo));
                    // A rejected photo does not stop the report; the log is still posted, without
                    // a photo guid.
                    uploadParams(null);
                }


            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                showToast(getString(R.string.failed_upload_break_photo));
                uploadParams(null);
            }
        });
    }

    /**
     * Posts the fault log. breakPhotoGuid is null when there is no photo or its upload failed, and
     * is sent as BreakdownPhotoGuid either way.
     */
    private void uploadParams(String breakPhotoGuid) {
        String url = Url.BaseUrlBroken + "AddBreakDownLog";
        HashMap<String, Object> params = new HashMap<>();
        // The user is identified by the stored access code.
        params.put("UserInfoGuid", AppUtil.getAccessCode());
        // Reads the field directly, untrimmed, even though the 9-character check in
        // setBtnClickable trims it.
        params.put("BicyCleNumber", etEnterDeviceNo.getText().toString());


        List<Integer> selectPosition = singleChoiceView.getCheckedData();
        // 进行从小到大排序
        Collections.sort(selectPosition);
        ULog.e(TAG, "selectPosition = " + selectPosition.toString());

        // Sends the sorted checked positions, not the type strings. Example: checking the fourth
        // and then the first type gives [3, 0], sent as [0, 3].
        params.put("BreakTypeName", selectPosition.toArray());

        // Coordinates come from shared static fields in Constants, not from a location read made
        // here.
        params.put("Longitude", Constants.lontitudeForUpload);
        params.put("Latitude", Constants.latitudeForUpload);
        params.put("Remark", ed_suggestion.getText().toString());
        params.put("BreakdownPhotoGuid", breakPhotoGuid);


        post(url, this, params, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                ULog.e(TAG, "s = " + s);
                dismissLoadingDialog();
                Gson gson = new Gson();
                // Any response the callback receives as success closes the screen; a server
                // message, when present, is shown first as a toast.
                UploadBreakLog uploadBreakLog = gson.fromJson(s, UploadBreakLog.class);

                if (uploadBreakLog.getMessage() != null) {
                    showToast(uploadBreakLog.getMessage());
                }

                finish();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                dismissLoadingDialog();
                // On a network error the screen stays open with all input kept, so the user can
                // submit again.
                showToast(getString(R.string.failed_upload_break_log));
            }
        });


    }

    /**
     * Both rules must hold: at least one type checked and a trimmed bike number of exactly 9
     * characters. Example: "A12345678" enables submit, "A1234567" does not. The background is
     * switched together with clickability so the two always agree.
     */
    private void setBtnClickable(boolean isChecked) {
        if (isChecked && etEnterDeviceNo.getText().toString().trim().length() == 9) {
            btn_submit.setBackgroundResource(R.drawable.bg_failure_report_submit);
            btn_submit.setClickable(true);
        } else {
            btn_submit.setBackgroundResource(R.drawable.bg_failure_report_submit_original);
            btn_submit.setClickable(false);
        }
    }

}
