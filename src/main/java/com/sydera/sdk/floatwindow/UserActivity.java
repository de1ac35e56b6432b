/*
 * Shows an account screen on top of the floating window and hides the float while it is open:
 * onCreate clears FloatService.show and onDestroy sets it back. It builds a UserInfo from the
 * launching intent's extras and, for type 1, inflates the main layout plus three dialogs (email
 * binding, password change, helper-app download). It then posts an encoded, compressed request for
 * account details and fills the header views from the reply. Every clickable view shares one
 * onClick, which picks the branch by view ID and hands binding, password changes, recharge and
 * sharing to other SDK classes.
 */
package com.sydera.sdk.floatwindow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sydera.sdk.Constants;
import com.sydera.sdk.UserInfo;
import com.sydera.sdk.VqsManager;
import com.sydera.sdk.http.HttpCallBackInterface;
import com.sydera.sdk.http.HttpManger;
import com.sydera.sdk.pay.FreegetActivity;
import com.sydera.sdk.pay.PayFunc;
import com.sydera.sdk.pay.PayVqsActivity;
import com.sydera.sdk.utils.DeviceUtils;
import com.sydera.sdk.utils.DialogUtils;
import com.sydera.sdk.utils.DownApkUtils;
import com.sydera.sdk.utils.Encrypt;
import com.sydera.sdk.utils.ImageUtils;
import com.sydera.sdk.utils.JsonUtils;
import com.sydera.sdk.utils.Md5Util;
import com.sydera.sdk.utils.OtherUtils;
import com.sydera.sdk.utils.QQkefuUtils;
import com.sydera.sdk.utils.ViewUtils;
import com.sydera.sdk.utils.ZipUtils;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class UserActivity extends Activity implements View.OnClickListener {

    /**
     * Inflated only once by initUser and reused if it is already set; every header view below is
     * looked up inside it.
     */
    private View UserviewLayout;// 用户界面
    private UserInfo userinfo;
    private TextView user_service;
    private TextView user_down;
    private TextView user_share;
    private TextView user_bind;
    private TextView user_back;
    private RelativeLayout userinfo_rl;
    private ImageView usericon;
    private TextView username;
    private TextView userid;
    private TextView user_change;
    private TextView user_cancel;
    private TextView vqs_recharge;
    private TextView coin;
    /**
     * Stays "0" unless DeviceUtils.gameid is non-empty when onCreate runs; sent to PayVqsActivity
     * as the consumerId extra.
     */
    private String consumerId = "0";
    /**
     * Overwritten in onCreate with the user id from the intent, so it is null if the "userid"
     * extra was absent.
     */
    private String consumerName = "";
    /**
     * Passed unchanged to PayVqsActivity with paygameorder when recharge is tapped.
     */
    private String mhtOrderName = "vqs游戏";
    private String paygameorder = "vqs";
    /**
     * Holds this activity, used for toasts, dialogs and the intents started from clicks.
     */
    private Context context;

    @Override
    protected void onDestroy() {
        // Lets the float show again whichever way the screen closes, including finish() from the
        // back and cancel views.
        FloatService.show = true;
        super.onDestroy();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared before any view is built so the float stays hidden for the whole life of this
        // screen.
        FloatService.show = false;
        context = this;
        Intent intent = getIntent();
        userinfo = getUserinfo(intent);
        if (!OtherUtils.isEmpty(DeviceUtils.gameid)) {
            consumerId = DeviceUtils.gameid;
        }
        // Read after getUserinfo so the recharge extras carry this user's id.
        consumerName = userinfo.getUserid();
        int type = intent.getIntExtra("type", 0);
        switch (type) {
            // initUser must run first because it calls setContentView and assigns the header views
            // that the getVqsInfo reply writes into through setViewInfo.
            case 1:
                initUser();
                getVqsInfo();
                initBindMail();
                initChange();
                initDownView();
                break;

            // Builds no layout or dialogs, so every view field stays null; the null checks in
            // onClick depend on this.
            case 2:

                break;


            // Any other value, including a missing "type" extra (default 0), closes the screen at
            // once.
            default:
                finish();
                break;
        }
    }


    /**
     * 获取vqs账户信息
     */
    private void getVqsInfo() {
        try {
            // Builds the request body in a fixed order: JSON from the user id, then
            // Encrypt.encode, then bytes in the platform default charset, then ZipUtils.compress;
            // the reply goes through Encrypt.decode.
            String data = JsonUtils.String2JsonABC(userinfo.getUserid()).toString();
            data = Encrypt.encode(data);
            byte[] bytes = data.getBytes();
            bytes = ZipUtils.compress(bytes);
            HttpEntity httpEntity = new ByteArrayEntity(bytes);
            HttpManger.getInstance().post("http://sdk.example/sdk.php/Home/Player/player.html", new HttpCallBackInterface() {

                @Override
                public void onSuccess(String result) {
                    try {
                        // Needs a "data" object with head_portrait, amount, id and user_name; if
                        // any key is missing a JSONException is caught and the views keep their
                        // old text.
                        String response = Encrypt.decode(result);
                        JSONObject mjson = new JSONObject(response);
                        JSONObject data = mjson.getJSONObject("data");
                        String head_portrait = data.getString("head_portrait");
                        String amount = data.getString("amount");
                        String id = data.getString("id");
                        String user_name = data.getString("user_name");
                        // Stored for the payment classes before the views are updated, so it is
                        // set even if setViewInfo then fails.
                        PayFunc.USERNAME = user_name;
                        setViewInfo(head_portrait, user_name, id, amount);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String errorID) {
                    Log.e("UserActivity", errorID);
                }
            }, httpEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param head_portrait 头像地址
     * @param user_name     用户名
     * @param id            用户id
     * @param amount        余额
     */
    private void setViewInfo(String head_portrait, String user_name, String id, String amount) {
        // Labels are added here; amount goes into the coin view without any formatting.
        username.setText("账号：" + user_name);
        userid.setText("ID : " + id);
        coin.setText(amount);
        ImageUtils.setImage(usericon, head_portrait);
    }

    /**
     * 初始化下载界面
     */
    private void initDownView() {
        // The message in down_textview is set by the share branch of onClick right before this
        // dialog is shown.
        down_layout = View.inflate(this,
                ViewUtils.getIdByName(this, "layout", "vqs_down_layout"), null);
        down_back = (ImageView) ViewUtils.find(down_layout, "id",
                "down_back");
        down_textview = (TextView) ViewUtils.find(down_layout, "id",
                "down_textview");
        down_down = (Button) ViewUtils.find(down_layout, "id", "down_down");
        down_downdown = (TextView) ViewUtils.find(down_layout, "id", "down_downdown");
        // down_down starts the download and closes this dialog, while down_downdown starts it and
        // leaves the dialog open.
        downDialog = DialogUtils.build(context, down_layout, true);
        down_back.setOnClickListener(this);
        down_down.setOnClickListener(this);
        down_downdown.setOnClickListener(this);
    }

    /**
     * 初始化绑定邮箱
     */
    private void initBindMail() {
        // The input field is cleared by onClick each time the dialog opens, not here.
        user_bind_layout = View.inflate(this,
                ViewUtils.getIdByName(this, "layout", "vqs_userbind_layout"), null);
        user_bind_et = (EditText) ViewUtils.find(user_bind_layout, "id",
                "user_bind_et");
        userbind_back = (ImageView) ViewUtils.find(user_bind_layout, "id",
                "userbind_back");
        user_bind_bt = (Button) ViewUtils.find(user_bind_layout, "id",
                "user_bind_bt");
        userbind_down = (TextView) ViewUtils.find(user_bind_layout, "id",
                "userbind_down");
        user_bind_bt.setOnClickListener(this);
        userbind_back.setOnClickListener(this);
        userbind_down.setOnClickListener(this);
        bindMailDialog = DialogUtils.build(context,
                user_bind_layout, true);
    }

    /**
     * 初始化修改密码
     */
    private void initChange() {
        change_pw_layout = View.inflate(this,
                ViewUtils.getIdByName(this, "layout", "vqs_user_change_layout"), null);
        // The dialog is built before the child views are looked up; the lookups below search
        // change_pw_layout, so the order does not matter.
        changeDialog = DialogUtils.build(context,
                change_pw_layout, true);
        change_back = (ImageView) ViewUtils.find(change_pw_layout, "id", "change_back");
        change_pw0 = (EditText) ViewUtils.find(change_pw_layout, "id",
                "change_pw0");
        change_pw1 = (EditText) ViewUtils.find(change_pw_layout, "id",
                "change_pw1");
        change_pw2 = (EditText) ViewUtils.find(change_pw_layout, "id",
                "change_pw2");
        change_change = (Button) ViewUtils.find(change_pw_layout, "id",
                "change_change");
        change_down = (TextView) ViewUtils.find(change_pw_layout, "id",
                "change_down");
        change_back.setOnClickListener(this);
        change_change.setOnClickListener(this);
        change_down.setOnClickListener(this);
    }

    /**
     * 初始化用户界面
     */
    private void initUser() {
        // Keeps the already inflated layout if this runs again instead of inflating a second copy.
        if (OtherUtils.isEmpty(UserviewLayout)) {
            UserviewLayout = View.inflate(this,
                    ViewUtils.getIdByName(this, "layout", "vqs_user_layout"), null);
        }
        user_bind = (TextView) ViewUtils.find(UserviewLayout, "id",
                "user_bind");
        user_back = (TextView) ViewUtils.find(UserviewLayout, "id",
                "user_back");
        user_service = (TextView) ViewUtils.find(UserviewLayout, "id",
                "user_service");
        user_down = (TextView) ViewUtils.find(UserviewLayout, "id",
                "user_down");
        user_change = (TextView) ViewUtils.find(UserviewLayout, "id",
                "user_change");
        user_cancel = (TextView) ViewUtils.find(UserviewLayout, "id",
                "user_cancel");
        userinfo_rl = (RelativeLayout) ViewUtils.find(UserviewLayout, "id",
                "userinfo_rl");
        user_share = (TextView) ViewUtils.find(UserviewLayout, "id",
                "user_share");
        usericon = (ImageView) ViewUtils.find(UserviewLayout, "id",
                "usericon");
        username = (TextView) ViewUtils.find(UserviewLayout, "id",
                "username");
        userid = (TextView) ViewUtils.find(UserviewLayout, "id",
                "userid");
        coin = (TextView) ViewUtils.find(UserviewLayout, "id",
                "coin");
        vqs_recharge = (TextView) ViewUtils.find(UserviewLayout, "id",
                "vqs_recharge");
        user_cancel.setOnClickListener(this);
        vqs_recharge.setOnClickListener(this);
        user_service.setOnClickListener(this);
        user_down.setOnClickListener(this);
        user_bind.setOnClickListener(this);
        user_back.setOnClickListener(this);
        user_change.setOnClickListener(this);
        user_share.setOnClickListener(this);
        // The userinfo_rl block is hidden only when VqsManager.is_have_amount is exactly "0"; any
        // other value shows it.
        if (VqsManager.is_have_amount.equals("0")) {
            userinfo_rl.setVisibility(View.GONE);
        } else {
            userinfo_rl.setVisibility(View.VISIBLE);
        }
        setContentView(UserviewLayout);
    }

    /**
     * Assigned only by initBindMail, initDownView and initChange, which onCreate calls only for
     * type 1.
     */
    private View user_bind_layout;
    private EditText user_bind_et;
    private Button user_bind_bt;
    private Dialog bindMailDialog;
    private ImageView userbind_back;
    private TextView userbind_down;
    private ImageView down_back;
    private TextView down_textview;
    private Button down_down;
    private TextView down_downdown;
    private View down_layout;
    private Dialog downDialog;
    private Dialog changeDialog;
    private View change_pw_layout;
    private EditText change_pw0;
    private EditText change_pw1;
    private EditText change_pw2;
    private Button change_change;
    private TextView change_down;
    private ImageView change_back;

    @Override
    public void onClick(View view) {
        // Branches are tested in order and the first matching ID wins; each checks its field for
        // null first because a type 2 launch leaves every view unset.
        if (user_bind != null && view.getId() == user_bind.getId()) {
            // Clears any earlier entry before the email dialog is shown again.
            user_bind_et.setText("");
            bindMailDialog.show();
        } else if (user_bind_bt != null && view.getId() == user_bind_bt.getId()) {
            String email = user_bind_et.getText().toString().trim();
            // Only an address accepted by ZipUtils.isEmail is stored on userinfo;
            // FloatFunc.BindMail gets the dialog along with the user data.
            if (ZipUtils.isEmail(email)) {
                userinfo.setMail(email);
                FloatFunc.BindMail(context, userinfo, bindMailDialog);
            } else {
                Toast.makeText(context, "邮箱格式不正确", Toast.LENGTH_SHORT)
                        .show();
            }
        } else if (userbind_back != null && view.getId() == userbind_back.getId()) {
            bindMailDialog.cancel();
        } else if (userbind_down != null && view.getId() == userbind_down.getId()) {
            // The download links in both dialogs and in the main layout all go through down(),
            // which skips the download if the helper app is present.
            down();
        } else if (user_back != null && view.getId() == user_back.getId()) {
            finish();
        } else if (user_service != null && view.getId() == user_service.getId()) {
            QQkefuUtils.startQQ(context);
        } else if (user_down != null && view.getId() == user_down.getId()) {
            down();
        } else if (user_cancel != null && view.getId() == user_cancel.getId()) {
            finish();
        } else if (user_change != null && view.getId() == user_change.getId()) {
            // All three password fields are emptied each time the dialog opens, so text from an
            // earlier try is not sent again.
            change_pw0.setText("");
            change_pw1.setText("");
            change_pw2.setText("");
            changeDialog.show();
        } else if (change_back != null && view.getId() == change_back.getId()) {
            changeDialog.cancel();
        } else if (change_change != null && view.getId() == change_change.getId()) {
            changePW();
        } else if (change_down != null && view.getId() == change_down.getId()) {
            down();
        } else if (vqs_recharge != null && view.getId() == vqs_recharge.getId()) {
            // Passes the four order fields set in onCreate and the field initializers; user data
            // itself goes only as consumerName.
            Intent intent = new Intent(context, PayVqsActivity.class);
            intent.putExtra("consumerId", consumerId);
            intent.putExtra("consumerName", consumerName);
            intent.putExtra("mhtOrderName", mhtOrderName);
            intent.putExtra("paygameorder", paygameorder);
            startActivity(intent);
        } else if (user_share != null && view.getId() == user_share.getId()) {
            // Share needs the helper app installed with versionCode above 537; otherwise the
            // download dialog opens with a message matching the case.
            if (DeviceUtils.isAppInstall(this.getPackageManager(), "com.sydera.iphoneassess")) {
                try {
                    PackageInfo pi = this
                            .getPackageManager()
                            .getPackageInfo("com.sydera.iphoneassess", 0);
                    int versionCode = pi.versionCode;
                    if (versionCode > 537) {
                        Intent intent = new Intent(context, FreegetActivity.class);
                        intent.putExtra("username", userinfo.getUsername());
                        startActivity(intent);
                    } else {
                        down_textview.setText("骑士助手版本过低，安装最新版本可以使用分享功能，并有大量骑士币赠送");
                        downDialog.show();
                    }
                } catch (Exception e) {
                    Toast.makeText(context, "分享出错，请稍后再试", Toast.LENGTH_SHORT).show();
                }
            } else {
                down_textview.setText("请安装骑士助手才能使用分享功能，并有大量骑士币赠送");
                downDialog.show();
            }
        } else if (down_down != null && view.getId() == down_down.getId()) {
            // Starts the download straight away without the installed check used by down().
            Toast.makeText(this, "开始下载...", Toast.LENGTH_SHORT).show();
            DownApkUtils.downUrl(this, "https://sdk.example/sdk.php/Home/Game/gameDownUrl");
            downDialog.cancel();
        } else if (down_downdown != null && view.getId() == down_downdown.getId()) {
            Toast.makeText(this, "开始下载...", Toast.LENGTH_SHORT).show();
            DownApkUtils.downUrl(this, "https://sdk.example/sdk.php/Home/Game/gameDownUrl");
        } else if (down_back != null && view.getId() == down_back.getId()) {
            downDialog.cancel();
        }
    }

    private void changePW() {
        // Inputs are trimmed, so leading and trailing spaces are never part of the old or new
        // password.
        String pw0 = change_pw0.getText().toString().trim();
        String pw1 = change_pw1.getText().toString().trim();
        String pw2 = change_pw2.getText().toString().trim();
        // Checks run in a fixed order and the first failure shows its toast and returns: special
        // characters, then empty fields, then a mismatch, then the old password. The single |
        // makes every call run; for "abc", "x1", "x2" the first two checks pass and the mismatch
        // check stops it.
        if (OtherUtils.hasSpecialCharacter(pw0)
                | OtherUtils.hasSpecialCharacter(pw1)
                | OtherUtils.hasSpecialCharacter(pw2)) {
            Toast.makeText(context, "不能使用特殊字符作为密码！", Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        if (OtherUtils.isEmpty(pw1) | OtherUtils.isEmpty(pw2)
                | OtherUtils.isEmpty(pw0)) {
            Toast.makeText(context, "密码不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!pw1.equals(pw2)) {
            Toast.makeText(context, "两次密码不一致！", Toast.LENGTH_SHORT).show();
            return;
        }
        // The old password is checked locally: MD5 of pw0 must equal the stored
        // Constants.LOGIN_USER_PWD value, and no request is made when it does not match.
        String password = OtherUtils.getStringData(Constants.LOGIN_USER_PWD);
        if (!Md5Util.md5(pw0).equals(password)) {
            Toast.makeText(context, "您的密码有误！", Toast.LENGTH_SHORT).show();
            return;
        }
        // Only the MD5 of the new password goes on userinfo; FloatFunc.changePW gets the dialog
        // along with the user data.
        userinfo.setNew_password(Md5Util.md5(pw1));
        FloatFunc.changePW(context, userinfo, changeDialog);
    }

    private void down() {
        // When the helper app is already installed this only shows a toast and downloads nothing.
        if (DeviceUtils.isAppInstall(this.getPackageManager(), "com.sydera.iphoneassess")) {
            Toast.makeText(this, "已经安装了", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "开始下载...", Toast.LENGTH_SHORT).show();
            DownApkUtils.downUrl(this, "https://sdk.example/sdk.php/Home/Game/gameDownUrl");
        }
    }

    /**
     * Copies five string extras into a fresh UserInfo; any missing extra leaves its field null.
     */
    private UserInfo getUserinfo(Intent intent) {
        UserInfo userinfo = new UserInfo();
        userinfo.setUsername(intent.getStringExtra("username"));
        userinfo.setPassword(intent.getStringExtra("password"));
        userinfo.setDeviceinfo(intent.getStringExtra("deviceinfo"));
        userinfo.setIsBind(intent.getStringExtra("isBind"));
        userinfo.setUserid(intent.getStringExtra("userid"));
        return userinfo;
    }

}
