/*
 * Provides the single entry object a game uses: call init with an Activity, then play to log in
 * and Pay to charge, and forward lifecycle calls. HybridHttp.CHANNEL decides the mode. When it is
 * empty, login goes through LoginManager and payment through PayActivity. When it is set, the
 * channel flows in HybridHttp are used. showCode, is_have_amount and payListener are public
 * statics shared with the rest of the SDK.
 */
package com.sydera.sdk;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.sydera.sdk.floatwindow.FloatService;
import com.sydera.sdk.http.HttpCallBackInterface;
import com.sydera.sdk.http.HttpManger;
import com.sydera.sdk.http.LoginListener;
import com.sydera.sdk.http.PayListener;
import com.sydera.sdk.login.LoginManager;
import com.sydera.sdk.pay.PayActivity;
import com.sydera.sdk.pay.PayFunc;
import com.sydera.sdk.utils.DeviceUtils;
import com.sydera.sdk.utils.Encrypt;
import com.sydera.sdk.utils.JsonUtils;
import com.sydera.sdk.utils.LoginUtils;
import com.sydera.sdk.utils.OtherUtils;
import com.sydera.sdk.utils.ZipUtils;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

public class VqsManager {

	private Activity activity;
	/**
	 * Becomes true when the promo-code check returns "2". This class only ever sets it to true.
	 */
	public static Boolean showCode = false;

	public static VqsManager vqsManager;
	private LoginManager loginManager;
	private LoginListener loginListener;
	public static PayListener payListener;
	private UserInfo info;
	/**
	 * Replaced by the server's is_have_amount value whenever the promo-code check succeeds.
	 */
	public static String is_have_amount = "1";

	public void setLoginListener(LoginListener loginListener) {
		this.loginListener = loginListener;
	}

	public void setPayListener(PayListener payListener) {
		// This writes the static field, so the last listener set applies SDK-wide, including in
		// HybridHttp.OtherPay.
		this.payListener = payListener;
	}

	public void isShowCode() {
		// Sends DeviceUtils.channel, not HybridHttp.CHANNEL.
		String url = JsonUtils.String2JsonABC(DeviceUtils.channel).toString();
		byte[] bytes = ZipUtils.compress(Encrypt.encode(url).getBytes());
		HttpEntity httpentity = new ByteArrayEntity(bytes);
		HttpManger.getInstance().post(Constants.URL_IS_CODE, new HttpCallBackInterface() {

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject obj = new JSONObject(Encrypt.decode(result));
					String error = obj.getString("error");
					if (error.equals("0")) {
						String is_have_promocode = obj.getString("is_have_promocode");
						is_have_amount = obj.getString("is_have_amount");
						if (is_have_promocode.equals("2")) {
							showCode = true;
						}
					}
				} catch (Exception e) {
				}

			}

			@Override
			public void onFailure(String errorID) {

			}
		}, httpentity);
	}

	/**
	 * Creates the instance on the first call and returns the same one afterwards, as long as
	 * vqsManager is not reassigned.
	 */
	public static VqsManager getInstance() {
		if (OtherUtils.isEmpty(vqsManager)) {
			vqsManager = new VqsManager();
		}
		return vqsManager;
	}

	/**
	 * 初始化vqs核心控制
	 * 
	 * @param activity
	 */
	public void init(Activity activity) {
		// The activity is stored first because initVqs and every later call use it.
		this.activity = activity;
		initVqs();
		HybridHttp.HybridInit(activity);
	}

	/**
	 * 初始化vqs
	 */
	private void initVqs() {
		// Order matters here. Preferences and the HTTP client must be ready before the discount,
		// promo and channel requests post and save results. The game ids are loaded before those
		// requests run.
		HybridHttp.payInit(activity);
		OtherUtils.initSharedPreferences(activity);
		HttpManger.getInstance().init();
		DeviceUtils.getGameAndAppId(activity);
		PayFunc.getDiscount();
		isShowCode();
		// Channel status is only fetched in channel mode.
		if (!OtherUtils.isEmpty(HybridHttp.CHANNEL)) {
			HybridHttp.initChannelOpen();
		}
	}

	public void Pay(String money, String productname, String paygameorder) {
		// One UserInfo is reused. It is refreshed from the stored native user on each call, so a
		// login since the last payment is picked up.
		if (OtherUtils.isEmpty(info)) {
			info = new UserInfo();
		}
		LoginUtils.getNativeUserinfo(info);
		
		// Without a stored userid, the call only shows a toast.
		if (OtherUtils.isEmpty(info.getUserid())) {
			Toast.makeText(activity, "请先登录才能支付", Toast.LENGTH_SHORT).show();
		} else {
			// Channel mode passes productname to OtherPay. The native PayActivity path does not
			// receive productname.
			if (!OtherUtils.isEmpty(HybridHttp.CHANNEL)) {
				HybridHttp.OtherPay(activity, info.getUserid(), money, productname, paygameorder);
			} else {
				Intent intent = new Intent(activity, PayActivity.class);
				intent.putExtra("money", money);
				intent.putExtra("paygameorder", paygameorder);
				intent.putExtra("consumerName", info.getUserid());
				activity.startActivity(intent);
			}
		}
	}

	/**
	 * Unlike the three-argument Pay, this overload always uses PayActivity whatever CHANNEL is,
	 * and adds customparameter.
	 */
	public void Pay(String money, String productname, String paygameorder, String customparameter) {
		if (OtherUtils.isEmpty(info)) {
			info = new UserInfo();
		}
		LoginUtils.getNativeUserinfo(info);
		if (OtherUtils.isEmpty(info.getUserid())) {
			Toast.makeText(activity, "请先登录才能支付", Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(activity, PayActivity.class);
			intent.putExtra("money", money);
			intent.putExtra("paygameorder", paygameorder);
			intent.putExtra("consumerName", info.getUserid());
			intent.putExtra("customparameter", customparameter);
			activity.startActivity(intent);
		}
	}

	public void play() {
		// In native mode a new LoginManager is created on every play.
		if (OtherUtils.isEmpty(HybridHttp.CHANNEL)) {
			if (!OtherUtils.isEmpty(loginManager)) {
				loginManager = null;
			}
			loginManager = new LoginManager(activity);
			loginManager.play(loginListener);
		} else {
			// If the channel is open, HybridLogin is used. If it is closed and the bind flag is
			// saved, the game page opens. If it is closed and not bound, HybridLogin is used.
			if (HybridHttp.isChannelOpen()) {
				HybridHttp.HybridLogin(activity,loginListener);
			} else {
				if(OtherUtils.getBooleanData(HybridHttp.SHAREDPREFERENCE_ISBIND)){
					HybridHttp.startWeb(activity,DeviceUtils.gameid);
				}
				else{
					HybridHttp.HybridLogin(activity,loginListener);
				}
			}
		}

	}

	/**
	 * Called from HybridHttp.Login for a closed, unbound account. It binds through a new
	 * LoginManager, reporting to the stored login listener.
	 */
	public void OtherBind(String username, String password) {
		if (!OtherUtils.isEmpty(loginManager)) {
			loginManager = null;
		}
		loginManager = new LoginManager(activity);
		loginManager.OtherBind(loginListener, username, password);
	}

	public void onResume() {
		HybridHttp.onResume(activity);
	}

	public void onPause() {
		HybridHttp.onPause(activity);
	}

	public void onStop() {
		HybridHttp.onStop(activity);
	}

	public void onDestroy() {
		// Stops the floating-window service before forwarding the destroy call.
		activity.stopService(new Intent(activity, FloatService.class));
		HybridHttp.onDestroy(activity);
	}
}
