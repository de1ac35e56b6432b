/*
 * Builds and drives the SDK's login dialogs: a wait screen, fast login, account login,
 * registration, a bind prompt, binding, a notice page and a third-party bind form. The constructor
 * inflates every layout once and fills the shared userInfo with device info. Callers then use
 * play() or OtherBind(). play() fetches a notice and shows it; automatic registration runs once
 * the notice is closed, or straight away when there is no notice. Every button is routed through
 * the single onClick dispatcher, which validates input, hashes passwords and passes the dialogs to
 * the matching LoginFunc call so the next screen can be shown or hidden.
 */
package com.sydera.sdk.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sydera.sdk.UserInfo;
import com.sydera.sdk.VqsManager;
import com.sydera.sdk.http.HttpCallBackInterface;
import com.sydera.sdk.http.HttpManger;
import com.sydera.sdk.http.LoginListener;
import com.sydera.sdk.utils.DeviceUtils;
import com.sydera.sdk.utils.DialogUtils;
import com.sydera.sdk.utils.DownApkUtils;
import com.sydera.sdk.utils.Md5Util;
import com.sydera.sdk.utils.OtherUtils;
import com.sydera.sdk.utils.ViewUtils;

import org.json.JSONObject;

public class LoginManager implements View.OnClickListener {
	/**
	 * Shared account state for all screens. It holds the device info from initdata, and OtherBind
	 * writes the third-party credentials into it. Its username and password become the old account
	 * in both bind flows.
	 */
	private UserInfo userInfo;
	private Activity activity;

	private View waitview;// 等待布局
	private Dialog waitDialog;
	
	private View fastloginview;// 快速登陆布局
	private Dialog fastloginDialog;

	private Button faststart_btn;
	private TextView login_tv;
	private TextView fastlogin_down;
	private TextView register_tv;
	private TextView username_tv ;
	private TextView forget_pw ;

	private View loginview;// 登陆布局
	private Dialog loginDialog;

	private TextView login_back;
	private EditText login_username;
	private EditText login_password;
	private Button login_login;
	private TextView login_register;
	private TextView login_down;
	
	private View registerview;// 注册布局
	private Dialog registerDialog;

	private ImageView reg_back;
	private EditText reg_username;
	private EditText reg_password;
	private EditText reg_password2;
	private TextView register_down;
	private Button reg_register;
	private LinearLayout reg_code_ll;
	private EditText reg_code;
	
	private View bindstartview;// 绑定提示布局
	private Dialog bsDialog;

	private Button bs_bind;
	private ImageView bs_back;
	private TextView bs_quit;
	private TextView bindstart_down;
	
	private View bindview;// 绑定布局
	private Dialog bindDialog;

	private ImageView bind_back;
	private EditText bind_username;
	private EditText bind_password;
	private EditText bind_password2;
	private EditText bind_code;
	private TextView bind_down;
	private Button bind_bind;
	private LinearLayout bind_code_ll;
	
	private View noticeview;// 公告布局
	private Dialog noticeDialog;

	private Button close ;
	private ImageView notice_back;
	private WebView webView ;
	private TextView notice_down;
	
	private View otherbindview;// 第三方绑定布局
	private Dialog otherBindDialog;
	private Button otherbind_bind ;
	private EditText  otherbind_username;
	private EditText  otherbind_password;
	private EditText  otherbind_password2;
	/**
	 * Replaced only when a caller passes a non-empty listener, so an earlier listener stays in
	 * place if a later call passes an empty one. onClick reads it for both login paths.
	 */
	private LoginListener loginListener ;
	

	/**
	 * initView must run before initdata and before play or OtherBind, because every dialog and
	 * widget those methods touch is created there.
	 */
	public LoginManager(Activity activity) {
		this.activity = activity;
		userInfo = new UserInfo();
		initView();
		initdata();
	}

	/**
	 * 打开第三方登陆绑定界面
	 */
	public void OtherBind(LoginListener loginListener, String username, String password ) {
		// The credentials are stored only when the dialog exists. The otherbind_bind branch of
		// onClick later reads them from userInfo as the account to bind from.
		if(!OtherUtils.isEmpty(loginListener)){
			this.loginListener = loginListener ;
		}
		if(!OtherUtils.isEmpty(otherBindDialog)){
			userInfo.setUsername(username);
			userInfo.setPassword(password);
			otherBindDialog.show();
		}
	}

	/**
	 * This device info is copied into each new UserInfo built for register and bind requests.
	 */
	private void initdata() {
		userInfo.setDeviceinfo(DeviceUtils.getDeviceInfo(activity));
	}
	
	/**
	 * Each screen is inflated from a layout looked up by name and gets its own Dialog. Most
	 * clickable widgets share this object as listener. The notice buttons use their own listeners.
	 */
	private void initView() {
		// 初始化等待布局
		waitview = View.inflate(activity,ViewUtils.getIdByName(activity, "layout", "vqs_waitview_layout"), null);
		waitDialog = DialogUtils.build(activity, waitview, false);
		// The wait dialog is shown as soon as the manager is constructed, before any request
		// starts.
		waitDialog.show();

		// 初始化快速登陆布局
		fastloginview = View.inflate(activity, ViewUtils.getIdByName(activity, "layout", "vqs_fastlogin_layout"), null);
		faststart_btn = (Button) ViewUtils.find(fastloginview, "id", "faststart");
		login_tv = (TextView) ViewUtils.find(fastloginview, "id", "login");
		fastlogin_down = (TextView) ViewUtils.find(fastloginview, "id", "fastlogin_down");
		register_tv = (TextView) ViewUtils.find(fastloginview, "id", "register");
		username_tv = (TextView) ViewUtils.find(fastloginview, "id", "username");
		forget_pw = (TextView) ViewUtils.find(fastloginview, "id", "forget_pw");
		//给忘记密码的TextView设置下划线
		forget_pw.setText(Html.fromHtml("<u>"+"忘记密码"+"</u>")) ;  
		
		faststart_btn.setOnClickListener(this);
		fastlogin_down.setOnClickListener(this) ;
		login_tv.setOnClickListener(this);
		register_tv.setOnClickListener(this);
		forget_pw.setOnClickListener(this);

		// This dialog is built here but stays hidden. LoginFunc and the back buttons decide when
		// it appears.
		fastloginDialog = DialogUtils.build(activity, fastloginview, false);

		// 初始化登陆布局
		loginview = View.inflate(activity, ViewUtils.getIdByName(activity, "layout", "vqs_login_layout"), null);
		login_back = (TextView) ViewUtils.find(loginview, "id", "login_back");
		login_username = (EditText) ViewUtils.find(loginview, "id", "login_username");
		login_password = (EditText) ViewUtils.find(loginview, "id", "login_password");
		login_login = (Button) ViewUtils.find(loginview, "id", "login_login");
		login_down = (TextView) ViewUtils.find(loginview, "id", "login_down") ;
		
		login_register = (TextView) ViewUtils.find(loginview, "id", "login_register");
		login_back.setOnClickListener(this);
		login_login.setOnClickListener(this);
		login_register.setOnClickListener(this);
		login_down.setOnClickListener(this) ;
		
		loginDialog = DialogUtils.build(activity, loginview, false);

		// 初始化注册布局
		registerview = View.inflate(activity, ViewUtils.getIdByName(activity, "layout", "vqs_register_layout"), null);
		reg_back = (ImageView) ViewUtils.find(registerview, "id", "reg_back");
		reg_username = (EditText) ViewUtils.find(registerview, "id", "reg_username");
		reg_password = (EditText) ViewUtils.find(registerview, "id", "reg_password");
		reg_password2 = (EditText) ViewUtils.find(registerview, "id", "reg_password2");
		reg_code_ll = (LinearLayout) ViewUtils.find(registerview, "id", "reg_code_ll");
		reg_code = (EditText) ViewUtils.find(registerview, "id", "reg_code");
		register_down = (TextView) ViewUtils.find(registerview, "id", "register_down") ;
		reg_register = (Button) ViewUtils.find(registerview, "id", "reg_register");
		reg_back.setOnClickListener(this);
		register_down.setOnClickListener(this) ;
		reg_register.setOnClickListener(this);


		registerDialog = DialogUtils.build(activity, registerview, false);
		// VqsManager.showCode is read only once, here. Changing it after construction does not
		// change whether the code row is visible in this dialog or in the bind dialog.
		if(VqsManager.showCode){
			reg_code_ll.setVisibility(View.VISIBLE);
		}else{
			reg_code_ll.setVisibility(View.GONE);
		}

		// 初始化绑定提示布局
		bindstartview = View.inflate(activity,ViewUtils.getIdByName(activity, "layout", "vqs_bindstart_layout"), null);
		bs_bind = (Button) ViewUtils.find(bindstartview, "id", "bs_bind");
		bs_quit = (TextView) ViewUtils.find(bindstartview, "id", "bs_quit");
		bs_back = (ImageView) ViewUtils.find(bindstartview, "id", "bs_back");
		bindstart_down = (TextView) ViewUtils.find(bindstartview, "id", "bindstart_down") ;
		bs_bind.setOnClickListener(this);
		bs_back.setOnClickListener(this);
		bs_quit.setOnClickListener(this);
		bindstart_down.setOnClickListener(this) ;
		bsDialog = DialogUtils.build(activity, bindstartview, false);

		// 初始化绑定布局
		bindview = View.inflate(activity, ViewUtils.getIdByName(activity, "layout", "vqs_bind_layout"), null);
		bind_back = (ImageView) ViewUtils.find(bindview, "id", "bind_back");
		bind_username = (EditText) ViewUtils.find(bindview, "id", "bind_username");
		bind_password = (EditText) ViewUtils.find(bindview, "id", "bind_password");
		bind_password2 = (EditText) ViewUtils.find(bindview, "id", "bind_password2");
		bind_code_ll = (LinearLayout) ViewUtils.find(bindview, "id", "bind_code_ll");
		bind_code = (EditText) ViewUtils.find(bindview, "id", "bind_code");
		bind_down = (TextView) ViewUtils.find(bindview, "id", "bind_down") ;
		bind_bind= (Button) ViewUtils.find(bindview, "id", "bind_bind");
		bind_down.setOnClickListener(this) ;
		bind_back.setOnClickListener(this);
		bind_bind.setOnClickListener(this);
		bindDialog = DialogUtils.build(activity, bindview, false);
		if(VqsManager.showCode){
			bind_code_ll.setVisibility(View.VISIBLE);
		}else{
			bind_code_ll.setVisibility(View.GONE);
		}
		
		//初始化公告布局
		noticeview= View.inflate(activity, ViewUtils.getIdByName(activity, "layout", "vqs_notice_layout"), null);
		close = (Button) ViewUtils.find(noticeview, "id", "close") ;
		notice_back=(ImageView) ViewUtils.find(noticeview, "id", "notice_back") ;
		webView = (WebView) ViewUtils.find(noticeview, "id", "webView") ;
		notice_down = (TextView) ViewUtils.find(noticeview, "id", "notice_down") ;
		noticeDialog = DialogUtils.build(activity, noticeview, false);	
		
		// Links opened inside the notice stay in this WebView because it has its own
		// WebViewClient. Scripts in the notice page do not run.
		webView.setWebChromeClient(new WebChromeClient()); 
		//覆盖WebView默认通过第三方或者系统浏览器打开网页的行为，使网页用WebView打开
		webView.setWebViewClient(new WebViewClient());
		//禁用js脚本
		webView.getSettings().setJavaScriptEnabled(false);
		
		
		//显示公告跳过的按钮
		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closing the notice starts the same automatic registration that play uses when
				// there is no notice, so closing either way moves the flow on.
				noticeDialog.cancel();
				LoginFunc.autoRegister(activity, userInfo, waitDialog, bsDialog, fastloginDialog, username_tv) ;
			}
		});
		
		//显示公告布局的返回键
		notice_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				noticeDialog.cancel();
				LoginFunc.autoRegister(activity, userInfo, waitDialog, bsDialog, fastloginDialog, username_tv) ;
			}
		});
		//公告界面 立即下载游戏
		notice_down.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the same download check as the other download links.
				down();
			}
		});
		//初始化第三方绑定布局
		otherbindview = View.inflate(activity, ViewUtils.getIdByName(activity, "layout", "vqs_otherbind_layout"), null);
		otherbind_username = (EditText) ViewUtils.find(otherbindview, "id", "other_bind_username");
		otherbind_password = (EditText) ViewUtils.find(otherbindview, "id", "other_bind_password");
		otherbind_password2 = (EditText) ViewUtils.find(otherbindview, "id", "other_bind_password2");
		otherbind_bind = (Button) ViewUtils.find(otherbindview, "id", "other_bind_bind") ;
		// This dialog appears only through OtherBind. Nothing in this class opens it from another
		// screen.
		otherBindDialog = DialogUtils.build(activity, otherbindview, false);	
		otherbind_bind.setOnClickListener(this);
	}
	
	/**
	 * 获取公告
	 * @param callback
	 */
	private void getNotice(final HttpCallBackInterface callback) {
		// Posts the game id and reads a JSON reply. If error is "0", the data field is loaded as
		// the notice URL and the notice dialog is shown. Every other result calls
		// callback.onFailure: another error code, a JSON parse exception or a failed HTTP request.
		// callback.onSuccess is never called here.
		HttpManger.getInstance().post("http://sdk.example/sdk.php/Home/News/getGameTitle",new HttpCallBackInterface() {

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject json = new JSONObject(result);
					String error = json.getString("error");
					// The error code is compared as a string. For example, a reply whose error is
					// "1" takes the skip branch, and no notice is shown.
					if (error.equals("0")) {
						String url = json.getString("data");
						webView.loadUrl(url);
						noticeDialog.show() ;
					} else {
						//公告没有就跳过
						callback.onFailure("");
					}
				} catch (Exception e) {
					// A malformed reply, such as one missing the data field, is treated as having
					// no notice, so the login flow still goes on.
					callback.onFailure("");
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(String errorID) {
				callback.onFailure("");
			}
		},"game_id",DeviceUtils.gameid) ;
	}

	/**
	 * Entry point for the normal login flow. The success callback below is left empty because
	 * getNotice never calls it. When a notice is shown, the notice buttons start the next step.
	 */
	public void play(LoginListener loginListener){
		if(!OtherUtils.isEmpty(loginListener)){
			this.loginListener = loginListener ;
		}
		getNotice(new HttpCallBackInterface() {

			@Override
			public void onSuccess(String result) {
			}

			@Override
			public void onFailure(String errorID) {
				// Runs when there is no notice to show. LoginFunc gets the wait, bind-prompt and
				// fast-login dialogs plus the username view, so it can choose which screen comes
				// next.
				LoginFunc.autoRegister(activity, userInfo, waitDialog, bsDialog, fastloginDialog, username_tv) ;
			}
		}) ;
	}

	/**
	 * Compares the id of the clicked view with each known widget in order, and the first match
	 * wins. The null checks skip widgets whose lookup returned null. Each screen change shows the
	 * target dialog before it cancels the current one.
	 */
	@Override
	public void onClick(View v) {
		//一键进入
		if(faststart_btn != null && v.getId() == faststart_btn.getId()){
			// Fast start sends the stored userInfo as both the account state and the credentials,
			// so no typed input is used.
			LoginFunc.Login(loginListener, activity, userInfo, userInfo, waitDialog, fastloginDialog, loginDialog);
		}
		//点击切换到登录界面
		else if(login_tv != null && v.getId() == login_tv.getId()){
			loginDialog.show() ;
			fastloginDialog.cancel() ;
		}
		//点击切换到注册界面
		else if(register_tv != null && v.getId() == register_tv.getId()){
			registerDialog.show() ;
			fastloginDialog.cancel() ;
			// The form is cleared on each entry, so earlier input is not shown again.
			reg_password.setText("");
			reg_password2.setText("");
			reg_username.setText("");
			reg_code.setText("");
		}
		
		//登录界面返回键
		else if(login_back != null && v.getId() == login_back.getId()){
			fastloginDialog.show() ;
			loginDialog.cancel() ;	
		}
		//登录界面登录按钮
		else if(login_login != null && v.getId() == login_login.getId()){
			// Input is trimmed, so "  bob " is sent as "bob".
			String username = login_username.getText().toString().trim();
			String password = login_password.getText().toString().trim() ;
			// The non-short-circuit | runs the special-character check on both strings before any
			// empty check. Input that fails shows the special-character toast first.
			if(OtherUtils.hasSpecialCharacter(username)|OtherUtils.hasSpecialCharacter(password)){
				Toast.makeText(activity, "不能使用特殊字符作为密码！", Toast.LENGTH_SHORT).show();
				return ;
			}
			if (OtherUtils.isEmpty(username)) {
				Toast.makeText(activity, "用户名不能为空", Toast.LENGTH_SHORT).show();
				return ;
			} else if(OtherUtils.isEmpty(password)){
				Toast.makeText(activity, "密码不能为空", Toast.LENGTH_SHORT).show();
				return ;
			} else {
				UserInfo info = new UserInfo() ;
				info.setUsername(username);
				// Only the MD5 hash of the typed password goes into the request object. The shared
				// userInfo is passed as well, so LoginFunc can update it.
				info.setPassword(Md5Util.md5(password));
				LoginFunc.Login(loginListener, activity, userInfo, info, waitDialog, fastloginDialog, loginDialog);
			}		
		}
		//登录界面点击到注册界面的textview
		else if(login_register != null && v.getId() == login_register.getId()){
			loginDialog.cancel() ;  
			registerDialog.show() ;
			reg_password.setText("");
			reg_password2.setText("");
			reg_username.setText("");
			reg_code.setText("");
		}
		//注册界面返回键
		else if(reg_back != null && v.getId() == reg_back.getId()){
			fastloginDialog.show() ;
			registerDialog.cancel() ;
		}
		//注册界面注册按钮
		else if(reg_register != null && v.getId() == reg_register.getId()){
			String username = reg_username.getText().toString().trim();		
			String password = reg_password.getText().toString().trim() ;
			String password2 = reg_password2.getText().toString().trim() ;
			// Validation stops at the first failure. For example, "abc", "123", "124" passes the
			// character and empty checks but fails the equality check, so a mismatch toast is
			// shown and no request is sent.
			if(OtherUtils.hasSpecialCharacter(username)|OtherUtils.hasSpecialCharacter(password)|OtherUtils.hasSpecialCharacter(password2)){
				Toast.makeText(activity, "不能使用特殊字符作为密码！", Toast.LENGTH_SHORT).show();
				return ;
			}
			if (OtherUtils.isEmpty(username)) {
				Toast.makeText(activity, "用户名不能为空", Toast.LENGTH_SHORT).show();
			} else if(OtherUtils.isEmpty(password)){
				Toast.makeText(activity, "密码不能为空", Toast.LENGTH_SHORT).show();
			}else if(OtherUtils.isEmpty(password2)){
				// An empty confirmation field shows the same message as a mismatch.
				Toast.makeText(activity, "两次密码不一致", Toast.LENGTH_SHORT).show();
			}else if(!password.equals(password2)){
				Toast.makeText(activity, "两次密码不一致", Toast.LENGTH_SHORT).show();
			} else {
				UserInfo info = new UserInfo() ;
				info.setUsername(username);
				info.setPassword(Md5Util.md5(password));		
				// The new account carries the device info taken from userInfo in initdata.
				info.setDeviceinfo(userInfo.getDeviceinfo());
				// The verification code is read even when its row is hidden. It is cleared each
				// time the register screen opens.
				LoginFunc.register(activity,userInfo, info, waitDialog, username_tv, registerDialog, fastloginDialog,reg_code.getText().toString().trim());
			}
		}
		
		//绑定提示界面绑定按钮
		else if(bs_bind != null && v.getId() == bs_bind.getId()){
			// The bind prompt only switches screens. The bind request is sent from the bind form
			// below.
			bindDialog.show() ;
			bsDialog.cancel() ;
		}
		//绑定提示界面取消按钮
		else if(bs_quit != null && v.getId() == bs_quit.getId()){
			fastloginDialog.show() ;
			bsDialog.cancel() ;
		}
		
		//绑定提示界面返回键
		else if(bs_back != null && v.getId() == bs_back.getId()){
			fastloginDialog.show() ;
			bsDialog.cancel() ;	
		}
		
		//绑定界面返回键
		else if(bind_back != null && v.getId() == bind_back.getId()){
			fastloginDialog.show() ;
			bindDialog.cancel() ;
		}
		//绑定界面绑定按钮		
		else if(bind_bind != null && v.getId() == bind_bind.getId()){
			String username = bind_username.getText().toString().trim();
			String password = bind_password.getText().toString().trim() ;
			String password2 = bind_password2.getText().toString().trim() ;
			if(OtherUtils.hasSpecialCharacter(username)|OtherUtils.hasSpecialCharacter(password)|OtherUtils.hasSpecialCharacter(password2)){
				Toast.makeText(activity, "不能使用特殊字符作为密码！", Toast.LENGTH_SHORT).show();
				return ;
			}
			if (OtherUtils.isEmpty(username)) {
				Toast.makeText(activity, "用户名不能为空", Toast.LENGTH_SHORT).show();
			} else if(OtherUtils.isEmpty(password)){
				Toast.makeText(activity, "密码不能为空", Toast.LENGTH_SHORT).show();
			}else if(OtherUtils.isEmpty(password2)){
				Toast.makeText(activity, "两次密码不一致", Toast.LENGTH_SHORT).show();
			}else if(!password.equals(password2)){
				Toast.makeText(activity, "两次密码不一致", Toast.LENGTH_SHORT).show();
			} else {
				UserInfo info = new UserInfo() ;
				// The old account comes from the shared userInfo, and the new name and hashed
				// password come from the form. LoginFunc receives both objects.
				info.setUsername(userInfo.getUsername());
				info.setPassword(userInfo.getPassword());
				info.setNew_username(username);
				info.setNew_password(Md5Util.md5(password));
				info.setDeviceinfo(userInfo.getDeviceinfo());
				LoginFunc.bind(activity, waitDialog, fastloginDialog, username_tv, bindDialog, userInfo, info,bind_code.getText().toString().trim());
			}			
		}
		else if(otherbind_bind != null && v.getId() == otherbind_bind.getId()){//第三方界面绑定
			String username = otherbind_username.getText().toString().trim();
			String password = otherbind_password.getText().toString().trim() ;
			String password2 = otherbind_password2.getText().toString().trim() ;
			if(OtherUtils.hasSpecialCharacter(username)|OtherUtils.hasSpecialCharacter(password)|OtherUtils.hasSpecialCharacter(password2)){
				Toast.makeText(activity, "不能使用特殊字符作为密码！", Toast.LENGTH_SHORT).show();
				return ;
			}
			if (OtherUtils.isEmpty(username)) {
				Toast.makeText(activity, "用户名不能为空", Toast.LENGTH_SHORT).show();
			} else if(OtherUtils.isEmpty(password)){
				Toast.makeText(activity, "密码不能为空", Toast.LENGTH_SHORT).show();
			}else if(OtherUtils.isEmpty(password2)){
				Toast.makeText(activity, "两次密码不一致", Toast.LENGTH_SHORT).show();
			}else if(!password.equals(password2)){
				Toast.makeText(activity, "两次密码不一致", Toast.LENGTH_SHORT).show();
			} else {
				UserInfo info = new UserInfo() ;
				info.setUsername(userInfo.getUsername());
				info.setPassword(userInfo.getPassword());
				info.setNew_username(username);
				info.setNew_password(Md5Util.md5(password));
				info.setDeviceinfo(userInfo.getDeviceinfo());
				// Third-party binding runs the same checks and builds the same request as normal
				// binding, but it always sends an empty verification code.
				LoginFunc.otherBind(activity, waitDialog, fastloginDialog, username_tv, otherBindDialog, userInfo, info,"") ;
			}
		}
		//点击立即下载的textview
		else if(bind_down != null && v.getId() == bind_down.getId()){
			// Every "download now" link, on the bind, bind-prompt, login, fast-login and register
			// screens, goes to the same down().
			down() ;
		}
		else if(bindstart_down != null && v.getId() == bindstart_down.getId()){
			down() ;
		}
		else if(login_down != null && v.getId() == login_down.getId()){
			down() ;
		}
		else if(fastlogin_down != null && v.getId() == fastlogin_down.getId()){
			down() ;
		}
		else if(register_down != null && v.getId() == register_down.getId()){
			down() ;
		}
		else if(forget_pw != null && v.getId() == forget_pw.getId()){
			//找回密码界面
			Intent intent= new Intent();
			// Uses an implicit VIEW intent, so the system picks the app that opens the password
			// recovery page. The page does not open in this SDK's WebView.
			intent.setAction("android.intent.action.VIEW");
			Uri content_url = Uri.parse("http://sdk.example/index.php/Home/Accont/findpassword.html");
			intent.setData(content_url);
			activity.startActivity(intent);
		}
	}
	
	/**
	 * Checks whether a package is installed before it starts a download. If it is installed, a
	 * toast is shown and nothing is downloaded.
	 */
	private void down(){
		if(DeviceUtils.isAppInstall(activity.getPackageManager(), "com.sydera.iphoneassess")){
			Toast.makeText(activity, "已经安装了", Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(activity, "开始下载", Toast.LENGTH_SHORT).show();
			DownApkUtils.downUrl(activity, "https://sdk.example/sdk.php/Home/Game/gameDownUrl");
		}
	}
}
