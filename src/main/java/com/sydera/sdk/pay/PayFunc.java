/*
 * Sends recharge orders to the payment server and routes each reply either to the SDK's pay
 * listener or to HybridHttp. goToPay checks for a connected network, shows a spinner dialog the
 * user cannot cancel, and then calls one of two post overloads depending on whether
 * customparameter is empty. Each overload builds a JSON body, encodes it with Encrypt, compresses
 * it with ZipUtils, posts it, and decodes the reply. The dialog is passed through to the
 * callbacks, and every reply path cancels or dismisses it. getDiscount runs on its own and only
 * writes the shared static DISCOUNT.
 */
package com.sydera.sdk.pay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.sydera.sdk.HybridHttp;
import com.sydera.sdk.VqsManager;
import com.sydera.sdk.http.HttpCallBackInterface;
import com.sydera.sdk.http.HttpManger;
import com.sydera.sdk.login.LoginError;
import com.sydera.sdk.utils.Encrypt;
import com.sydera.sdk.utils.JsonUtils;
import com.sydera.sdk.utils.OtherUtils;
import com.sydera.sdk.utils.ZipUtils;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付接口
 * 
 */
public class PayFunc {

	/**
	 * Shown by PayVqsActivity as the user id label; nothing in this class assigns it.
	 */
	public static String USERNAME;
	public static String PROMOCODE;
	/**
	 * Stays 0.0 until getDiscount receives a successful reply whose discount parses as a float.
	 */
	public static float DISCOUNT = 0.0f;
	
	
	/**
	 * Fire-and-forget request. A failed call, a decode error or an unparsable value leaves
	 * DISCOUNT at its previous value, and no caller is told.
	 */
	public static void getDiscount(){

		HttpManger.getInstance().post("http://api.example/sdk.php/Home/Player/getdiscount", new HttpCallBackInterface() {
			
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject jobj_r = new JSONObject(Encrypt.decode(result));
					String error = jobj_r.getString("error");
					// Only the exact string "0" counts as success. A missing key throws
					// JSONException, which is swallowed below.
					if (error.equals("0")) {
						// 成功
						String discount = jobj_r.getString("discount");
						try {
							// If the text is not numeric, Float.valueOf throws
							// NumberFormatException, which is swallowed, so DISCOUNT keeps its old
							// value.
							PayFunc.DISCOUNT = Float.valueOf(discount);
						} catch (Exception e) {
						}
					}
				} catch (JSONException e) {
				}
			}
			
			@Override
			public void onFailure(String errorID) {
				
			}
		});
	}
	
	/**
	 * The context must be an Activity because a platform-coin success finishes it.
	 */
	public static void goToPay(final Activity context,String mhtOrderName, String money,
			String flag, String consumerId, String consumerName,String paygameorder,String pay_style,String customparameter) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		// Without an active, connected network, only a toast is shown: no dialog appears and no
		// request is sent.
		if (activeNetInfo != null && activeNetInfo.isConnected()) {
			ProgressDialog dialog = new ProgressDialog(context);
			dialog.setTitle("进度提示");
			dialog.setMessage("支付安全环境扫描");
			dialog.setCancelable(false);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.show();
			
			// An empty customparameter picks the overload whose JSON body has no customparameter
			// key at all.
			if (OtherUtils.isEmpty(customparameter)) {
				post(context, dialog,mhtOrderName, money, flag, consumerId, consumerName,paygameorder,pay_style);
			}else {
				post(context, dialog,mhtOrderName, money, flag, consumerId, consumerName,paygameorder,pay_style,customparameter);
			}
		} else {
			Toast.makeText(context, "请检查网络配置", Toast.LENGTH_LONG).show();
		}
	}
	public static void post(final Activity context, final ProgressDialog dialog, String mhtOrderName,String money, String flag, String consumerId,
			String consumerName,String paygameorder,String pay_style) {

		String js = JsonUtils.String2Json("mhtOrderName",mhtOrderName, "mhtOrderAmt", money, "payChannelType", flag,
				"consumerId", consumerId,"consumerName",consumerName,"paygameorder",paygameorder,"pay_style",pay_style).toString();
		// Order matters: the JSON text is encoded first and the resulting bytes are compressed.
		// The reply is only passed through Encrypt.decode, with no decompression.
		byte[] srcByte = ZipUtils.compress(Encrypt.encode(js).getBytes());
		HttpEntity entity = new ByteArrayEntity(srcByte);
		HttpManger.getInstance().post("http://api.example/sdk.php/Home/NowPay/Payinfo.html", new HttpCallBackInterface() {
			
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject jobj_r = new JSONObject(Encrypt.decode(result));
					String error_r = jobj_r.getString("error");
					// With error "1", msg is read as an int code and handed to LoginError.Error;
					// no pay listener callback is made on this path.
					if (error_r.equals("1")) {
						int msg = jobj_r.getInt("msg");
						LoginError.Error(context, msg);
						dialog.cancel();
					}else {
						
						String pay_style = jobj_r.getString("pay_style");
						// With pay_style "2" the server reports the final result in msg. Only the
						// exact text "支付成功" counts as success and closes the activity; any other
						// text reports failure and leaves the screen open.
						if (pay_style.equals("2")){
							String msg = jobj_r.getString("msg");
							Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
							if (msg.equals("支付成功")) {
								VqsManager.payListener.PaySuccess("平台币success");
								context.finish();
							}else{
								VqsManager.payListener.PayFailure("");
							}
							dialog.cancel();
						}else {
							String data = jobj_r.getString("data");

							// The dialog is dismissed before the data string is handed to
							// HybridHttp.setCallback, which continues the payment flow.
							dialog.dismiss();
							HybridHttp.setCallback(context, data);
						}
						
					}
				} catch (Exception e) {
					// Any exception, such as a missing key or an undecodable reply, is reported to
					// the listener as a failure with an empty message.
					VqsManager.payListener.PayFailure("");
					Toast.makeText(context, "支付失败",Toast.LENGTH_SHORT).show();
					e.printStackTrace();
					dialog.cancel();
				}
			}
			
			@Override
			public void onFailure(String errorID) {
				// On a transport failure only the dialog and a toast react; payListener receives
				// no callback here.
				dialog.cancel();
				Toast.makeText(context, "链接异常", Toast.LENGTH_SHORT).show();
			}
		}, entity);
		
	}
	/**
	 * Same flow as the overload above, with an extra customparameter key in the body. Changes to
	 * reply handling must be made in both.
	 */
	public static void post(final Activity context, final ProgressDialog dialog, String mhtOrderName,String money, String flag, String consumerId,
			String consumerName,String paygameorder,String pay_style,String customparameter) {

		String js = JsonUtils.String2Json("mhtOrderName",mhtOrderName, "mhtOrderAmt", money, "payChannelType", flag,
				"consumerId", consumerId,"consumerName",consumerName,"paygameorder",paygameorder,"pay_style",pay_style,"customparameter",customparameter).toString();
		byte[] srcByte = ZipUtils.compress(Encrypt.encode(js).getBytes());
		HttpEntity entity = new ByteArrayEntity(srcByte);
		HttpManger.getInstance().post("http://api.example/sdk.php/Home/NowPay/Payinfo.html", new HttpCallBackInterface() {
			
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject jobj_r = new JSONObject(Encrypt.decode(result));
					String error_r = jobj_r.getString("error");
					if (error_r.equals("1")) {
						int msg = jobj_r.getInt("msg");
						LoginError.Error(context, msg);
						dialog.cancel();
					}else {
						
						String pay_style = jobj_r.getString("pay_style");
						if (pay_style.equals("2")){
							String msg = jobj_r.getString("msg");
							Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
							if (msg.equals("支付成功")) {
								VqsManager.payListener.PaySuccess("平台币success");
								context.finish();
							}else{
								VqsManager.payListener.PayFailure("");
							}
							dialog.cancel();
						}else {
							String data = jobj_r.getString("data");

							dialog.dismiss();
							HybridHttp.setCallback(context, data);
						}
						
					}
				} catch (Exception e) {
					Toast.makeText(context, "支付失败",Toast.LENGTH_SHORT).show();
					VqsManager.payListener.PayFailure("");
					e.printStackTrace();
					dialog.cancel();
				}
			}
			
			@Override
			public void onFailure(String errorID) {
				dialog.cancel();
				Toast.makeText(context, "链接异常", Toast.LENGTH_SHORT).show();
			}
		}, entity);
	}
}
