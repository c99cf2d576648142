/*
 * Provides the shared base for the app's screens. onCreate runs a fixed order of setup hooks that
 * subclasses fill in. The lifecycle callbacks register a lock-dialog broadcast receiver, cancel
 * pending OkGo requests and close the loading dialog. Network helpers wrap OkGo GET, JSON POST and
 * multipart upload calls, tagged so they can be cancelled together. One Dialog instance is reused
 * for the Bluetooth prompt, the unlock progress view and the ride-mode chooser, and the unlock
 * flow is coordinated with other components through shared Constants flags and string-action
 * broadcasts.
 */
package com.prinonia.mintbike.base;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.prinonia.mintbike.R;
import com.prinonia.mintbike.base.inter.IEventBus;
import com.prinonia.mintbike.utils.basics.ActivityStackManager;
import com.prinonia.mintbike.utils.basics.AppUtil;
import com.prinonia.mintbike.utils.basics.TitleBuilder;
import com.prinonia.mintbike.utils.constants.Constants;
import com.prinonia.mintbike.utils.log.ULog;
import com.prinonia.mintbike.utils.statusbar.StatusBarUtil;
import com.prinonia.mintbike.utils.string.StringUtil;
import com.prinonia.mintbike.view.CommonLoadingDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;

import java.io.File;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Base class for activities.
 */

public abstract class BaseActivity extends AppCompatActivity implements IEventBus {
    /**
     * Set in onCreate to the runtime subclass's simple name, so log lines identify the concrete
     * screen rather than the base class.
     */
    protected String TAG;
    protected Context mContext;

    /**
     * Holds the current spinner dialog; each show method dismisses a showing one first, and it is
     * cleared only when dismissed while showing.
     */
    public CommonLoadingDialog loadingDialog = null;

    private LayoutInflater inflater;
    /**
     * A single dialog is shared by every Bluetooth and unlock popup, so showing one replaces the
     * view of another, and a dismiss listener stays attached until a later call sets a new one.
     */
    private Dialog dialog;
    /**
     * These two views come from the unlock layout and are assigned only by showBluetoothUnlock, so
     * enterButtonDialog and updateDialogText depend on that call having run first.
     */
    private ImageButton Bluetooth_unlock_bg;
    private TextView Blueth_unlock_tip_tx;
    /**
     * The order matters: window features must be requested before content is set, ButterKnife can
     * bind only once the layout is inflated, and the init hooks run after binding so subclasses
     * see bound views; EventBus registration comes last, after the screen is built.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = getClass().getSimpleName();
        setBase();
        setContentView(getLayoutId());
        ButterKnife.bind(this);
        initTitleBar();
        initView();
        initData();
        initListener();
        if (isRegistEventBus()) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Besides window setup, this adds the activity to ActivityStackManager and creates the
     * inflater and shared dialog before any hook can use them.
     */
    private void setBase() {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mContext = this;
        ActivityStackManager.getInstance().addActivity(this);
        inflater = LayoutInflater.from(BaseActivity.this);
        dialog = new Dialog(BaseActivity.this, R.style.dialog);

    }
    protected abstract void initTitleBar();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void initListener();

    protected abstract int getLayoutId();
    /**
     * Convenience for subclasses that want a title bar showing only the given text.
     */
    protected TitleBuilder initBackTitle(String title){
        return new TitleBuilder(this).setTitleText(title);
    }
    /**
     * Overridden so every content change also reapplies the status bar color; subclasses can
     * override setStatusBar to change it.
     */
    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        setStatusBar();
    }
    protected void setStatusBar(){
        StatusBarUtil.setColor(this, R.color.color_toolbar);
    }



    /**
     * The receiver is registered on every start and unregistered on every stop.
     */
    @Override
    protected void onStart() {
        super.onStart();
        registerReceiver(ShowDialogReceiver,new IntentFilter("SHOW_CLOSE_LOCK_DIALOG"));

    }
    @Override
    protected void onResume() {
        super.onResume();
        ULog.e(TAG,"\u5382\u5546"+Build.MANUFACTURER);
    }
    /**
     * Closing the spinner here keeps it from lingering once this screen is hidden; onDestroy
     * repeats it as a fallback.
     */
    @Override
    protected void onStop() {
        super.onStop();
        dismissLoadingDialog();
        unregisterReceiver(ShowDialogReceiver);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissLoadingDialog();
        // Cancels every OkGo request tagged with this activity, which is what the network helpers
        // do when passed the activity as tag.
        OkGo.getInstance().cancelTag(this);
        if (isRegistEventBus()) {
            EventBus.getDefault().unregister(this);
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
    /**
     * Empty or null text shows nothing.
     */
    public void showToast(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * A zero id is skipped because Android never assigns resource id 0.
     */
    public void showToast(int msgId) {
        if (msgId != 0) {
            Toast.makeText(mContext, msgId, Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Sends params as query parameters; the tag lets OkGo.cancelTag cancel the request, so passing
     * this activity makes onDestroy cancel it.
     */
    public void get(String url, Context tag, Map<String, String> params, AbsCallback<? extends Object> callback) {
        OkGo.get(url).tag(tag).params(params).execute(callback);
    }

    /**
     * Same as get but accepts any tag object, for requests cancelled by name, such as the string
     * tags the unlock dialogs cancel.
     */
    public void getWithTag(String url, Object tag, Map<String, String> params, AbsCallback<? extends Object> callback) {
        OkGo.get(url).tag(tag).params(params).execute(callback);
    }

    /**
     * The map is turned into a JSONObject and sent as a JSON body, so values must be types
     * JSONObject accepts; for example a map {bikeId=7} becomes the body {"bikeId":7}.
     */
    public void post(String url, Context tag, Map<?, ?> params, AbsCallback<? extends Object> callback) {
        JSONObject jsonObject = new JSONObject(params);
        OkGo.post(url).tag(tag).upJson(jsonObject.toString()).execute(callback);
    }
    // POST with a ready-made JSON string as body
    public void postJson(String url, Context tag, String jsonStr, AbsCallback<? extends Object> callback) {
        OkGo.post(url).tag(tag).upJson(jsonStr).execute(callback);
    }


    /**
     * Same JSON body as post, but with an arbitrary tag object.
     */
    public void postWithTag(String url, Object tag, Map<?, ?> params, AbsCallback<? extends Object> callback) {
        JSONObject jsonObject = new JSONObject(params);
        OkGo.post(url).tag(tag).upJson(jsonObject.toString()).execute(callback);
    }

    /**
     * Sends a multipart POST with the file under the field "files", the string params as extra
     * form fields, and the login token from AppUtil in the UToken header.
     */
    public void uploadImg(String url, Context tag, Map<String, String> params, File files,AbsCallback<? extends Object> callback){
        OkGo.post(url).tag(tag).headers("UToken",AppUtil.getLoginToken()).params("files",files).params(params).execute(callback);

    }



    // Asks the user whether to turn on Bluetooth
    public void showOpenBluetooth() {
        // Replaces the shared dialog's content with the Bluetooth prompt; the user can dismiss it
        // with back or by touching outside.
        View Open_bluetooth_view = inflater.inflate(R.layout.open_bluetooth_tips, null);
        Button openBlue_cancelBtn = Open_bluetooth_view.findViewById(R.id.openBlue_cancelBtn);
        Button openBlue_sureBtn = Open_bluetooth_view.findViewById(R.id.openBlue_sureBtn);
        dialog.setContentView(Open_bluetooth_view);
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.dialogWindowAnim);
        window.setGravity(Gravity.CENTER);
        window.setType(WindowManager.LayoutParams.TYPE_TOAST);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        openBlue_sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dialog.isShowing() && dialog!=null){
                    dialog.cancel();
                }
                // Ask the system to enable Bluetooth
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivity(enableBtIntent);
                // Set as soon as the system enable request is launched, before the user has
                // answered it.
                Constants.isBleOpened=true;
            }
        });
        openBlue_cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dialog.isShowing() && dialog!=null){
                    dialog.cancel();
                }
            }
        });
        dialog.show();
    }

    // Unlocking progress dialog
    public void showBluetoothUnlock() {
        // Keeps references to the tip text and bike image so later calls can change them while
        // this view is shown.
        View Bluetooth_unlock_view= inflater.inflate(R.layout.bluetooth_link_tips, null);
        Blueth_unlock_tip_tx = Bluetooth_unlock_view.findViewById(R.id.Blueth_unlock_tip_tx);
        Bluetooth_unlock_bg = Bluetooth_unlock_view.findViewById(R.id.picture_bike_img);
        dialog.setContentView(Bluetooth_unlock_view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.dialogWindowAnim);
        window.setType(WindowManager.LayoutParams.TYPE_TOAST);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        // Dismissing the dialog cancels the unlock unless it can no longer be cancelled
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {

                // While the unlock can still be cancelled, dismissing announces it with the
                // CANCEL_LOCKING broadcast, clears the click flag and cancels the four tagged
                // requests of the unlock flow.
                if(!Constants.cantCancelUnlocking){
                    ULog.e(TAG,"\u53d6\u6d88\u5f00\u9501");
                    Intent intent=new Intent("CANCEL_LOCKING");
                    intent.putExtra("cancelLocking","CANCEL_LOCKING");
                    sendBroadcast(intent);
                    Constants.clickOpenLock=false;
                    OkGo.getInstance().cancelTag("getEncrypt");
                    OkGo.getInstance().cancelTag("updateLockStatus");
                    OkGo.getInstance().cancelTag("QUERY_BIKE_STATUS");
                    OkGo.getInstance().cancelTag("QUERY_BIKE_TYPE");
                }

            }
        });
        dialog.show();

    }

    /**
     * Switches the unlock view to its normal open-lock state; it must follow showBluetoothUnlock
     * or the fields are still null.
     */
    public void enterButtonDialog(){
        Bluetooth_unlock_bg.setBackgroundResource(R.mipmap.button_to_open_the_lock_icon);
        Blueth_unlock_tip_tx.setText(R.string.openLockTextForNormal);
    }
    /**
     * Shows a loading dialog that cannot be cancelled by the user.
     */


    public void showUncancelableLoadingDialog(String messageStr) {
        // Replaces any showing spinner so at most one exists; ShowDialogReceiver uses this
        // non-cancellable variant for the closing-lock message.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        loadingDialog = new CommonLoadingDialog(this);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingDialog.setMessage(messageStr);
        loadingDialog.show();
    }

    public void dismissLoadingDialog() {
        // A dialog that exists but is not showing is left referenced rather than cleared.
        ULog.e(TAG,"dismissLoadingDialog");
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

    }

    public void updateDialogText(String text){

        // Does nothing unless the shared dialog is showing; the text goes to the view captured by
        // the last showBluetoothUnlock call, even if another view has since replaced it.
        if(dialog !=null && dialog.isShowing()){

            Blueth_unlock_tip_tx.setText(text);
        }
    }

    public void cancelDialog(){
        // Uses cancel, so whichever dismiss listener is attached still runs.
        if(dialog !=null && dialog.isShowing()){
            dialog.cancel();
        }
    }

    /**
     * Lets the user pick a ride mode before unlocking.
     */
    public void showSelectRideModeDialog(final int isChoice) {
        // isChoice gates mode A: 0 refuses it with a toast, 1 selects it, and any other value
        // makes its button do nothing, while modes B and C are always allowed. Each choice stores
        // a bikeType and broadcasts a different type: A gives bikeType 2 and type 2, B gives 3 and
        // 0, C gives 4 and 1.
        if (dialog == null) {
            dialog = new Dialog(this, R.style.dialog);
        }
        View selectModeView = inflater.inflate(R.layout.bluetooth_link_tips_select_mode, null);
        dialog.setContentView(selectModeView);
        Window window = dialog.getWindow();
        window.setType(WindowManager.LayoutParams.TYPE_TOAST);
        window.setWindowAnimations(R.style.dialogWindowAnim);
        window.setGravity(Gravity.CENTER);
        TextView rbModeA = selectModeView.findViewById(R.id.rb_mode_a);
        TextView rbModeB = selectModeView.findViewById(R.id.rb_mode_b);
        TextView rbModeC = selectModeView.findViewById(R.id.rb_mode_c);
        rbModeA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isChoice==0) {
                    showToast(getString(R.string.lower_electricity_can_not_choose_zhuli));
                }else if(isChoice==1){
                    Constants.bikeType=2;
                    afterSelectMode(2);

                }
            }
        });

        rbModeB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constants.bikeType=3;
                    afterSelectMode(0);

            }
        });
        rbModeC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constants.bikeType=4;
                    afterSelectMode(1);

            }
        });



        // Same cancel path as the unlock dialog, but only the getEncrypt and updateLockStatus
        // requests are cancelled.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                if(!Constants.cantCancelUnlocking){

                    Intent intent=new Intent("CANCEL_LOCKING");
                    intent.putExtra("cancelLocking","CANCEL_LOCKING");
                    sendBroadcast(intent);
                    Constants.clickOpenLock=false;
                    OkGo.getInstance().cancelTag("getEncrypt");
                    OkGo.getInstance().cancelTag("updateLockStatus");
                }

            }
        });
        dialog.show();


    }

    // Closes the mode dialog and tells the unlock flow to continue with the chosen type
    private void afterSelectMode(int type){
        // The flag is set before cancel because cancel fires the dismiss listener, which would
        // otherwise broadcast CANCEL_LOCKING and abort the unlock just chosen; for example,
        // choosing mode C sends AFTER_SELECT_GOON_UNLOCK with type 1 and no cancel.
        Constants.cantCancelUnlocking=true;
        dialog.cancel();
        Intent intent =new Intent("AFTER_SELECT_GOON_UNLOCK");
        intent.putExtra("type",type);
        sendBroadcast(intent);
    }

    public void showLoadingDialog() {
        ULog.e(TAG,"showLoadingDialog");
        // Unlike showUncancelableLoadingDialog, this spinner can be closed by back or an outside touch, and
        // its text is the standard loading string.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        loadingDialog = new CommonLoadingDialog(this);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setCanceledOnTouchOutside(true);
        loadingDialog.setCancelable(true);
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingDialog.setMessage(getString(R.string.loading));
        loadingDialog.show();
    }
    // Shows or hides the closing-lock loading dialog on broadcast

    private BroadcastReceiver ShowDialogReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Only the showCloseDialog extra is read: SHOW_CLOSE_DIALOG opens a non-cancellable
            // spinner and CLOSE_SHOW_CLOSE_DIALOG closes whichever spinner is showing; null, empty
            // or other values are ignored.
            if(intent!=null){
                String  showCloseDialog=intent.getStringExtra("showCloseDialog");
                if(!StringUtil.isNullOrEmpty(showCloseDialog)){
                    if(showCloseDialog.equals("SHOW_CLOSE_DIALOG")){
                        ULog.e("BaseActivity","\u663e\u793a\u5173\u9501\u4e2d\u7684\u83ca\u82b1");
                        showUncancelableLoadingDialog("\u5173\u9501\u4e2d......");
                    }else if(showCloseDialog.equals("CLOSE_SHOW_CLOSE_DIALOG")){
                        ULog.e("\u6536\u5230\u5e7f\u64ad\u5173\u95ed\u5173\u9501\u83ca\u82b1","\u6536\u5230\u5e7f\u64ad\u5173\u95ed\u5173\u9501\u83ca\u82b1");
                        dismissLoadingDialog();
                    }
                }

            }
        }
    };

    // Subclasses override this to register with EventBus
    @Override
    public boolean isRegistEventBus() {
        // With this default, onCreate registers nothing with EventBus.
        return false;
    }

}
