/*
 * Shows an in-app web page in one of three modes, chosen from the launching intent's "url" and
 * "username" extras: a fixed customer-service page, a caller-supplied URL, or a share page whose
 * parameters are first fetched from the server. In the share and customer-service modes, a Contact
 * object is exposed to page scripts as "contact". Through it, a script can pass share data to
 * another app's activity or read back the fetched share fields as JSON. initWeb inflates the
 * layout, wires the WebView and title, starts any request, and only then sets the layout as the
 * content view.
 */
package com.sydera.sdk.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.sydera.sdk.http.HttpCallBackInterface;
import com.sydera.sdk.http.HttpManger;
import com.sydera.sdk.utils.DeviceUtils;
import com.sydera.sdk.utils.Encrypt;
import com.sydera.sdk.utils.JsonUtils;
import com.sydera.sdk.utils.OtherUtils;
import com.sydera.sdk.utils.ViewUtils;
import com.sydera.sdk.utils.ZipUtils;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

import java.net.URLEncoder;

@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" }) public class FreegetActivity
		extends Activity {
	private View WebviewLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Either extra may be missing; when both are empty, the customer-service page is chosen.
		url = getIntent().getStringExtra("url");
		username = getIntent().getStringExtra("username");
		initWeb();
		super.onCreate(savedInstanceState);
	}
	private void initWeb() {
		// The layout is inflated only while the field is empty, so the views found below always
		// come from this one tree.
		if (OtherUtils.isEmpty(WebviewLayout)){
			WebviewLayout = View.inflate(this, ViewUtils.getIdByName(this, "layout", "vqs_webview_layout"), null);
		}
		web_back = (TextView) ViewUtils.find(WebviewLayout, "id", "web_back");
		webView = (WebView) ViewUtils.find(WebviewLayout, "id", "webview");
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}
		}); webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

		// With no username, the url extra picks between the fixed customer-service page and a
		// plain load of that url, which gets no script bridge. With a username, the share flow
		// runs.
		if(OtherUtils.isEmpty(username)) {
			if(OtherUtils.isEmpty(url)) {
				webView.addJavascriptInterface(new Contact(), "contact");
				webView.loadUrl("http://sdk-host.example/sdk.php/Home/CustomerService/getamount");
				web_back.setText("骑士助手客服中心");
			}else {
				webView.loadUrl(url);
				web_back.setText("客服中心");
			}
		}else {
			webView.addJavascriptInterface(new Contact(), "contact");
			web_back.setText("分享赚钱");
			// Request body is the game id wrapped as JSON, passed through Encrypt.encode and then
			// compressed; the reply is undone with Encrypt.decode in onSuccess.
			String jsonString = JsonUtils.String2JsonABC(DeviceUtils.gameid).toString();
			byte[] bytes = ZipUtils.compress(Encrypt.encode(jsonString).getBytes());
			HttpEntity entity = new ByteArrayEntity(bytes);
			HttpManger.getInstance().post("http://sdk-host.example/sdk.php/Home/Share/Getshareeverything", new HttpCallBackInterface() {

				@Override
				public void onSuccess(String result) {
					try {
						JSONObject json = new JSONObject(Encrypt.decode(result));
						String error = json.getString("error");
						// Any error value other than "0" returns quietly, leaving the titled but
						// empty page open.
						if(!error.equals("0"))return;
						JSONObject data = json.getJSONObject("data");
						icon = data.getString("icon");
						downurl = data.getString("downurl");
						// All four values must be non-empty, including the static
						// PayFunc.PROMOCODE, which this activity only reads; otherwise a toast is
						// shown and the activity closes.
						if(OtherUtils.isEmpty(icon)||OtherUtils.isEmpty(username)||OtherUtils.isEmpty(PayFunc.PROMOCODE)||OtherUtils.isEmpty(downurl)) {
							Toast.makeText(FreegetActivity.this, "分享异常", Toast.LENGTH_SHORT).show();
							finish();
							return;
						}else {
							// Each value is URL-encoded as UTF-8 so that spaces or '&' in a name
							// cannot split the query string.
							webView.loadUrl("http://sdk-host.example/sdk.php/Home/Share/shareeverything" +"?" +
									"icon=" + URLEncoder.encode(icon, "UTF-8") +"&name=" + URLEncoder.encode(username, "UTF-8") +"&code=" + URLEncoder.encode(PayFunc.PROMOCODE, "UTF-8") +"&downurl=" + URLEncoder.encode(downurl, "UTF-8"));
						}
					} catch (Exception e) {
						// JSON errors, a missing "data" or "icon" key, and encoding failures all
						// end the same way as a bad reply.
						Toast.makeText(FreegetActivity.this, "分享异常", Toast.LENGTH_SHORT).show();
						finish();
						return;
					}

				}

				@Override
				public void onFailure(String errorID) {
					Toast.makeText(FreegetActivity.this, "分享异常", Toast.LENGTH_SHORT).show();
					finish();
				}
			},entity);
		}
		// The title view doubles as the back control.
		web_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {finish();
			}
		});

		// Called last, after every view in WebviewLayout has been wired.
		setContentView(WebviewLayout);
	}
	private class Contact {
		@JavascriptInterface
		public void share(String sharetitle,String sharecontent,String sharemurl,String imgPath,String platform){
			try {
				Intent intent = new Intent(Intent.ACTION_MAIN); 
				intent.addCategory(Intent.CATEGORY_LAUNCHER); 
				intent.putExtra("Sharetitle",sharetitle);
				intent.putExtra("Sharecontent",sharecontent);
				intent.putExtra("Sharemurl",sharemurl);
				intent.putExtra("imgPath",imgPath);
				// A non-numeric platform throws NumberFormatException, which the catch below turns
				// into the share-error toast, as it does a missing target app.
				intent.putExtra("category",Integer.valueOf(platform));
				ComponentName cn = new ComponentName("com.sydera.iphoneassess", "com.sydera.iphoneassess.activity.TestActivity"); 
				intent.setComponent(cn); 
				startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(FreegetActivity.this, "分享异常", Toast.LENGTH_SHORT).show();
			}
		}
		@JavascriptInterface
		public String init(){
			// Returns the fields filled by the share reply; until that reply arrives, icon and
			// downurl are still null.
			return JsonUtils.String2JsonABC(icon,username,PayFunc.PROMOCODE,downurl).toString();
		}
	}
	private WebView webView;
	private String icon;
	private String downurl;
	private TextView web_back;
	private String username;
	private String url;

}
