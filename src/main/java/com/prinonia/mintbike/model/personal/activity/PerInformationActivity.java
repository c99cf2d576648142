/*
 * Shows and edits the signed-in user's profile: on start it fetches the wallet balance and the
 * user details, then fills the avatar, nickname, status, phone and name views. The right title
 * button switches between read-only and edit mode through EditStatus; in edit mode a tap on the
 * avatar opens a popup to pick from the album or take a photo, and the cropped result is shown and
 * kept in file. Saving validates the phone, uploads that file first when present to obtain
 * PhotoGuid, then posts nickname, phone and PhotoGuid. On a true result, Refresh leaves edit mode
 * and reloads the details.
 */
package com.prinonia.mintbike.model.personal.activity;

import android.Manifest;
import android.app.ActionBar;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.prinonia.mintbike.R;
import com.prinonia.mintbike.base.BaseActivity;
import com.prinonia.mintbike.bean.Balance;
import com.prinonia.mintbike.bean.DetailedInformation;
import com.prinonia.mintbike.bean.UploadAvatar;
import com.prinonia.mintbike.bean.basemodel.BaseModel;
import com.prinonia.mintbike.callback.JsonCallback;
import com.prinonia.mintbike.finals.Url;
import com.prinonia.mintbike.model.home.activity.CertificationActivity;
import com.prinonia.mintbike.model.home.activity.DepositRechargeActivity;
import com.prinonia.mintbike.utils.basics.AppUtil;
import com.prinonia.mintbike.utils.file.CropImageUtils;
import com.prinonia.mintbike.utils.file.PermissionsChecker;
import com.prinonia.mintbike.utils.image.BitmapUtil;
import com.prinonia.mintbike.utils.image.ImageLoaderUtil;
import com.prinonia.mintbike.utils.log.ULog;
import com.prinonia.mintbike.utils.string.StringUtil;
import com.prinonia.mintbike.view.CircleImageView;
import com.lzy.okgo.callback.StringCallback;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class PerInformationActivity extends BaseActivity implements View.OnClickListener {

	private EditText tx_UserNickName, tx_Phone;
	private TextView tx_StatusStr, tx_UserName;
	private ImageButton btn_ConfirmModify;//修改昵称

	private Uri imageUri, jcimageUri;

	private PopupWindow mPopWindow;
	private CircleImageView img_HeadPhoto;
	private String imagePath;

	/**
	 * Gates the avatar popup and the nickname-length toast; set true by the first title-button
	 * press and back to false only in Refresh.
	 */
	private Boolean EditStatus = false;//用户是否能编辑用户信息
	/**
	 * Assigned only in getImageToView after a cropped image is saved; while it is non-null, saving
	 * goes through postHeadImg before the profile update.
	 */
	File file;
	private ImageLoaderUtil imageUtil;

	/**
	 * Stays null until getBalance succeeds; while null, tapping the unauthorized status does
	 * nothing.
	 */
	private Balance balance;
	private boolean isClickCamera;
	private PermissionsChecker mPermissionsChecker; // 权限检测器
	static final String[] PERMISSIONS = new String[]{
			"android.permission.WRITE_EXTERNAL_STORAGE",
			"android.permission.READ_EXTERNAL_STORAGE",
			"android.permission.CAMERA"
	};
	private static final int REQUEST_PERMISSION = 4;

	/**
	 * Passed to checkPermission and echoed back in onRequestPermissionsResult to pick the matching
	 * handler.
	 */
	public static final int REQUEST_CODE_PERMISSION_STORAGE = 100;
	public static final int REQUEST_CODE_PERMISSION_CAMERA = 101;
	private static final int REQUEST_PICK_IMAGE = 1;
	private static final int REQUEST_CAPTURE = 2;
	private static final int REQUEST_PICTURE_CUT = 3;

	/**
	 * Empty until an avatar upload returns a Guid; it is sent with every profile update, so an
	 * update without a new avatar carries the empty value.
	 */
	private String PhotoGuid = "";

	/**
	 * Captured from the text fields just before UpdateUserNickOrPhone, which reads these fields
	 * rather than the views.
	 */
	private String NickName = "";
	private String Phone = "";

	@Override
	protected void initTitleBar() {
		initBackTitle(getString(R.string.text_personal_information))
				.setLeftImage(R.mipmap.back)
				.setLeftOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				})
				.setRightText(getString(R.string.text_modify_information))
				.setRightOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The same button toggles: the first press unlocks the fields, and a press
						// while EditStatus is true validates and saves.
						if (!EditStatus) {
							EditStatus = true;
							tx_UserNickName.setEnabled(true);
							tx_UserNickName.setFocusableInTouchMode(true);
							tx_UserNickName.setFocusable(true);
							tx_UserNickName.requestFocus();
							tx_UserNickName.setBackgroundResource(R.drawable.bg_frame);

							tx_Phone.setEnabled(true);
							tx_Phone.setFocusableInTouchMode(true);
							tx_Phone.setFocusable(true);
							tx_Phone.requestFocus();
							tx_Phone.setBackgroundResource(R.drawable.bg_frame);

							btn_ConfirmModify.setVisibility(View.GONE);

							// Rebuilds the title bar so the right label reads save instead of
							// modify; Refresh swaps it back.
							initBackTitle(getString(R.string.text_personal_information))
									.setRightText(getString(R.string.text_save_information));

						} else {
							NickName = tx_UserNickName.getText().toString();
							Phone = tx_Phone.getText().toString();
							// Runs before any request, so an invalid phone leaves the screen in
							// edit mode with nothing sent.
							if (!AppUtil.isMobileNO(Phone)) {
								showToast(getString(R.string.please_enter_the_correct_phone_number));
								return;
							}

							// With a pending avatar the upload runs first and its callback calls
							// UpdateUserNickOrPhone, so nickname, phone and new photo go out in
							// one save.
							if (file != null) {
								showLoadingDialog();
								postHeadImg(file);
							} else {
								showLoadingDialog();
								UpdateUserNickOrPhone();
							}
						}
					}
				});
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_per_information;
	}

	@Override
	protected void initView() {
		imageUtil = new ImageLoaderUtil(this);
		img_HeadPhoto = (CircleImageView) findViewById(R.id.img_HeadPhoto);
		tx_UserNickName = (EditText) findViewById(R.id.tx_UserNickName);
		tx_StatusStr = (TextView) findViewById(R.id.tx_StatusStr);
		tx_Phone = (EditText) findViewById(R.id.tx_Phone);
		tx_UserName = (TextView) findViewById(R.id.tx_UserName);

		btn_ConfirmModify = (ImageButton) findViewById(R.id.btn_ConfirmModify);

		// Fields start read-only and are unlocked only by the title button.
		tx_UserNickName.setEnabled(false);
		tx_UserNickName.setFocusableInTouchMode(false);
		tx_UserNickName.setFocusable(false);

		tx_Phone.setEnabled(false);
		tx_Phone.setFocusableInTouchMode(false);
		tx_Phone.setFocusable(false);

		tx_UserNickName.addTextChangedListener(textWatcher);

	}

	@Override
	protected void initData() {
		// Both requests start together; the loading dialog shown in getBalance is closed by
		// getUserInfoDetail's success or by either request's error.
		getBalance();//余额
		getUserInfoDetail();//用户详情
	}

	/**
	 * 查询用户钱包余额
	 */
	private void getBalance() {
		System.out.println("查询用户钱包余额。");
		String UserGuid = AppUtil.getAccessCode();
		String url = Url.BaseUrlAccount + "GetUsableAmountByUserInfoGuid";
		HashMap<String, String> params = new HashMap<>();
		params.put("UserInfoGuid", UserGuid);
		showLoadingDialog();
		get(url, this,params, new JsonCallback<BaseModel<Balance>>(this) {
			@Override
			public void onSuccess(BaseModel<Balance> result, Call call, Response response) {
				// The balance is kept only when the call succeeded and returned an object;
				// otherwise the previous value, possibly null, stays.
				if (result.IsSuccess) {
					if (result.ResObject != null) {
						System.out.println("钱包余额：" + result.ResObject.toString());
						balance = result.ResObject;
					}
				}
			}

			@Override
			public void onError(Call call, Response response, Exception e) {
				super.onError(call, response, e);
				dismissLoadingDialog();
			}
		});
	}

	/**
	 * 通过用户的编号查询用户的个人信息。
	 */
	private void getUserInfoDetail() {
		System.out.println("通过用户的编号查询用户的个人信息。");
		String url = Url.BaseUrlCenter + "GetUserInfoDetailByUserGuid";
		HashMap<String, String> params = new HashMap<>();
		params.put("UserGuid", AppUtil.getAccessCode());
		get(url, this,params, new JsonCallback<BaseModel<DetailedInformation>>(this) {
			@Override
			public void onSuccess(BaseModel<DetailedInformation> result, Call call, Response response) {
				dismissLoadingDialog();
				if (result.IsSuccess) {
					if (result.ResObject != null) {
						System.out.println("个人信息详情：" + result.ResObject.toString());
						DisplayDetailedInformation(result.ResObject);
					}
				}
			}

			@Override
			public void onError(Call call, Response response, Exception e) {
				super.onError(call, response, e);
				dismissLoadingDialog();
			}
		});
	}

	private void DisplayDetailedInformation(DetailedInformation detailedInformation) {
		if (!StringUtil.isNullOrEmpty(detailedInformation.getPhotoUrl())) {
			// A literal "null" string from the server is treated like no URL, so the default
			// avatar stays.
			if (!detailedInformation.getPhotoUrl().equals("null")) {
				imageUtil.imageLoader.displayImage(detailedInformation.getPhotoUrl(),
						img_HeadPhoto, imageUtil.options);
			}
		}
		// setText fires textWatcher too, but EditStatus is false here, so no length toast appears.
		tx_UserNickName.setText(detailedInformation.getUserNickName());
		tx_StatusStr.setText(detailedInformation.getStatusStr());
		// The red colour is chosen by comparing the status text with the literal "未认证"; any other
		// status uses the dark white colour.
		if (detailedInformation.getStatusStr().equals("未认证")) {
			tx_StatusStr.setTextColor(getResources().getColor(R.color.color_text_red));
		} else {
			tx_StatusStr.setTextColor(getResources().getColor(R.color.color_text_white_dark));
		}
		tx_Phone.setText(detailedInformation.getPhone());
		tx_UserName.setText(detailedInformation.getUserName());
	}

	@Override
	protected void initListener() {
		btn_ConfirmModify.setOnClickListener(this);
		img_HeadPhoto.setOnClickListener(this);
		tx_StatusStr.setOnClickListener(this);
		tx_Phone.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
			case R.id.img_HeadPhoto:
				if (EditStatus) {
					showPopupWindow();
				}

				break;
			case R.id.tx_StatusStr:
				// Only an unauthorized status with a loaded balance navigates: a YAmount whose
				// signum is 0 (for example 0.00) goes to deposit recharge, any other amount goes
				// to certification, and this screen then closes.
				if (tx_StatusStr.getText().toString().equals("未认证")) {
					if (balance != null) {
						if (balance.getYAmount().signum() == 0) {
							intent.setClass(PerInformationActivity.this, DepositRechargeActivity.class);
							startActivity(intent);
							finish();
						} else {
							intent.setClass(PerInformationActivity.this, CertificationActivity.class);
							startActivity(intent);
							finish();
						}
					}

				}

				break;
			case R.id.tx_Phone:
				// Tapping the phone field only shows a centred hint; it does not change edit mode.
				Toast toast = Toast.makeText(getApplicationContext(), R.string.update_phone, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();

				break;
			case R.id.btn_ConfirmModify:
				//提交修改昵称
				NickName = tx_UserNickName.getText().toString();
				Phone = tx_Phone.getText().toString();
				UpdateUserNickOrPhone();
				break;

			// Opens the album through CropImageUtils; the chosen picture comes back in
			// onActivityResult.
			case R.id.btn_camera://从相册选择
				mPopWindow.dismiss();
				CropImageUtils.getInstance().openAlbum(this);
				break;

			case R.id.btn_Photograph://拍照
				mPopWindow.dismiss();
				//检测拍照权限
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					checkPermission(REQUEST_CODE_PERMISSION_CAMERA);
				} else {
					CropImageUtils.getInstance().takePhoto(this);
				}
				break;


			case R.id.btn_cancel_upload://取消
				mPopWindow.dismiss();
				break;
			default:
				break;
		}
	}

	/**
	 * Hides the soft keyboard only when the input method is active and a focused view with a
	 * window token exists.
	 */
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		Log.e("键盘：", "guanbibul0 ");
		if (imm.isActive() && getCurrentFocus() != null) {
			Log.e("键盘：", "guanbibul1 ");
			if (getCurrentFocus().getWindowToken() != null) {
				Log.e("键盘：", "guanbibul ");
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	private void showPopupWindow() {
		//加载popupWin的布局
		View contentView = LayoutInflater.from(this).inflate(R.layout.album_selection, null);
		// A focusable popup together with the background drawable and setOutsideTouchable lets a
		// touch outside dismiss it.
		mPopWindow = new PopupWindow(contentView,
				ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT, true);
		mPopWindow.setContentView(contentView);
		Button btn_camera = (Button) contentView.findViewById(R.id.btn_camera);
		Button btn_Photograph = (Button) contentView.findViewById(R.id.btn_Photograph);
		Button btn_cancel_upload = (Button) contentView.findViewById(R.id.btn_cancel_upload);
		//为各按钮设置监听
		btn_camera.setOnClickListener(this);
		btn_Photograph.setOnClickListener(this);
		btn_cancel_upload.setOnClickListener(this);
		//显示PopupWindow
		View rootview = LayoutInflater.from(this).inflate(R.layout.activity_per_information, null);
		mPopWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopWindow.setOutsideTouchable(true);
		mPopWindow.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Posts all four fields together; NickName and Phone must already be set by the caller.
	 */
	private void UpdateUserNickOrPhone() {
		String url = Url.BaseUrlCenter + "UpdateUserNickOrPhone";
		HashMap<String, String> params = new HashMap<>();
		params.put("UserGuid", AppUtil.getAccessCode());
		params.put("PhotoGuid", PhotoGuid);
		params.put("NickName", NickName);
		params.put("Phone", Phone);
		post(url, this,params, new JsonCallback<BaseModel<String>>(this) {
			@Override
			public void onSuccess(BaseModel<String> result, Call call, Response response) {
				hideKeyboard();
				// Success needs both IsSuccess and a ResObject that Boolean.valueOf reads as true
				// (case-insensitive "true"); any other text, or null, shows the server message.
				if (result.IsSuccess && Boolean.valueOf(result.ResObject)) {
					// The loading dialog is left open here; the getUserInfoDetail started in
					// Refresh closes it when the reload finishes.
					Refresh();
				} else {
					showToast(result.Message);
					dismissLoadingDialog();
				}
			}

			@Override
			public void onError(Call call, Response response, Exception e) {
				dismissLoadingDialog();
				super.onError(call, response, e);
				hideKeyboard();
			}
		});
	}

	/**
	 * Returns the screen to read-only mode after a successful save and reloads the details from
	 * the server.
	 */
	private void Refresh() {
		EditStatus = false;
		initBackTitle(getString(R.string.text_personal_information))
				.setRightText(getString(R.string.text_modify_information));

		tx_UserNickName.setFocusableInTouchMode(false);
		tx_UserNickName.setFocusable(false);
		tx_UserNickName.setBackgroundResource(0);

		tx_Phone.setFocusableInTouchMode(false);
		tx_Phone.setFocusable(false);
		tx_Phone.setBackgroundResource(0);

		btn_ConfirmModify.setVisibility(View.GONE);

		getUserInfoDetail();
	}


	//将进行剪裁后的图片显示到UI界面上
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Photo and album results are both routed into cropping, and only the cropped path reaches
		// getImageToView.
		CropImageUtils.getInstance().onActivityResult(this, requestCode, resultCode, data, new CropImageUtils.OnResultListener() {
			@Override
			public void takePhotoFinish(String path) {
				CropImageUtils.getInstance().cropPicture(PerInformationActivity.this, path);
			}

			@Override
			public void selectPictureFinish(String path) {
				CropImageUtils.getInstance().cropPicture(PerInformationActivity.this, path);
			}

			@Override
			public void cropPictureFinish(String path) {
				getImageToView(path);
			}
		});
	}

	@SuppressWarnings("deprecation")
	private void getImageToView(String path) {
		// Decodes the cropped file, writes the bitmap back to the same path, shows it and keeps
		// the File for upload on the next save; if saving fails, nothing changes.
		Bitmap photo = BitmapFactory.decodeFile(path);
		if (path != null) {
			boolean isDone = BitmapUtil.saveBitmap2file(photo, path);
			if (isDone) {
				Drawable drawable = new BitmapDrawable(photo);
				img_HeadPhoto.setImageDrawable(drawable);
				file = new File(path);
			}
		} else {
			showToast(getString(R.string.error_la));
		}

	}

	//在Android 6.0之后，每次申请权限都要调用下面的方法，用户选择是否允许使用该权限
	public void checkPermission(int permissionType) {
		// Below Android M the method does nothing, neither requesting nor opening the camera.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			switch (permissionType) {
				case REQUEST_CODE_PERMISSION_STORAGE:
					AndPermission.with(this)
							.requestCode(REQUEST_CODE_PERMISSION_STORAGE)
							.permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
							.send();
					break;
				case REQUEST_CODE_PERMISSION_CAMERA:
					// When camera and storage write are already granted the photo is taken at
					// once; otherwise a request is sent and onRequestPermissionsResult continues.
					if (!AndPermission.hasPermission(this, Manifest.permission.CAMERA,
							Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
						AndPermission.with(this)
								.requestCode(REQUEST_CODE_PERMISSION_CAMERA)
								.permission(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
								.send();
					} else {
						CropImageUtils.getInstance().takePhoto(this);
					}
					break;
				default:
					break;
			}

		}

	}

	//用户选择是否允许进行权限
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
			case REQUEST_CODE_PERMISSION_STORAGE:
				AndPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
				break;
			case REQUEST_CODE_PERMISSION_CAMERA:
				// A grant opens the camera; a denial with "don't ask again" shows a settings
				// dialog whose cancel closes this screen; a plain denial does nothing.
				AndPermission.onRequestPermissionsResult(requestCode, permissions, grantResults, new PermissionListener() {
					@Override
					public void onSucceed(int requestCode, List<String> grantPermissions) {
						CropImageUtils.getInstance().takePhoto(PerInformationActivity.this);

					}

					@Override
					public void onFailed(int requestCode, List<String> deniedPermissions) {
						// 是否有不再提示并拒绝的权限。
						if (AndPermission.hasAlwaysDeniedPermission(PerInformationActivity.this, deniedPermissions)) {
							AndPermission.defaultSettingDialog(PerInformationActivity.this, REQUEST_CODE_PERMISSION_CAMERA)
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
	 * 上传头像到服务器
	 */
	private void postHeadImg(File file) {

		// Uploads the file with the user's Guid and parses the raw string with Gson; on success
		// the returned Guid becomes PhotoGuid and the profile update follows, keeping the loading
		// dialog open.
		String url = Url.BaseUrlCenter + "UploadUserPhotoFile";
		// 条件参数设置
		HashMap<String, String> params = new HashMap<>();
		String userId = AppUtil.getAccessCode();
		params.put("UserGuid", userId);
		uploadImg(url, this, params, file, new StringCallback() {
			@Override
			public void onSuccess(String s, Call call, Response response) {
				ULog.e("上传头像返回", "s = " + s);
				Gson gson = new Gson();
				UploadAvatar uploadAvatar = gson.fromJson(s, UploadAvatar.class);
				if (uploadAvatar.getIsSuccess()) {
					ULog.e("isSuccess", "isSuccess = " + uploadAvatar.getIsSuccess());
					UploadAvatar.ResObjectBean resObject = uploadAvatar.getResObject();
					PhotoGuid = resObject.getGuid();
					UpdateUserNickOrPhone();
				} else {
					showToast(getString(R.string.upload_avatar_fail));
					dismissLoadingDialog();
				}
			}

			@Override
			public void onError(Call call, Response response, Exception e) {
				super.onError(call, response, e);
				showToast(getString(R.string.upload_avatar_fail));
				dismissLoadingDialog();

			}
		});
	}

	/**
	 * 输入框内容检测
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Warns once the nickname length is exactly 20 and only in edit mode; for example the
			// 20th typed character triggers it, while deleting back to 19 does not.
			if (tx_UserNickName.getText().toString().length() == 20) {
				if (EditStatus) {
					showToast(getString(R.string.text_nick_length));
				}
			}
		}

	};
}
