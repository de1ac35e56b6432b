/*
 * Holds the fixed strings the SDK uses: login key names, server base addresses, the endpoint
 * addresses built from them, and Android resource type names. Every endpoint except the
 * forget-password page is made by appending a path to URL_IP when the class is initialized, so
 * changing that one base moves all of them.
 */
package com.sydera.sdk;

public class Constants {

	/**
	 * Four key names that share the "vqs" prefix. They are compile-time constants, so callers get
	 * the literal value inlined.
	 */
	public static final String LOGIN_USER_USERNAME = "vqsusername";
	public static final String LOGIN_USER_PWD = "vqspassword";
	public static final String LOGIN_USER_BIND = "vqsbind";
	public static final String LOGIN_USER_ID = "vqsid";
	/**
	 * The _NATIVE bases point at a private-network host. URL_IP and URL_IP_FANLI are the public
	 * bases. Only URL_IP feeds the endpoint constants below; the other three bases are only
	 * referenced by name.
	 */
	public static final String URL_IP_NATIVE = "http://10.168.168.12/Api/sdk.php/";
	public static final String URL_IP = "http://sdk-server.example/sdk.php/";
	public static final String URL_IP_FANLI = "http://sdk-server.example/rebate.php/";
	public static final String URL_IP_FANLI_NATIVE = "http://10.168.168.12/Api/rebate.php/";

	/**
	 * A full literal address, not built from URL_IP, so it does not follow changes to the base.
	 */
	public static final String URL_FORGET_PASSWORD = "http://sdk-server.example/index.php/Home/Accont/findpassword.html";

	// 分享获取信息
	public static final String URL_GET_SHAREINFO = URL_IP
			+ "Home/Share/Getshareeverything";
	// 分享
	public static final String URL_SHARE = URL_IP + "Home/Share/shareeverything";
	// 获取礼包后判断有没有可领取
	public static final String URL_IS_CODE = URL_IP + "Home/Login/isHavePromocode";

	// 获取公告
	public static final String URL_GET_NOTICE = URL_IP + "Home/News/getGameTitle";

	// 获取资讯
	public static final String URL_GET_ZIXUN = URL_IP + "Home/News/getNews";

	// 融云
	public static final String URL_RONGYUN = URL_IP + "Home/Rongcloud/ryApi";

	// 获取折扣比例
	public static final String URL_GET_DISCOUNT = URL_IP + "Home/Player/getdiscount";
	// 领取礼包
	public static final String URL_GET_GIFT = URL_IP + "Home/GiftService/ReceiveGift";
	// 用户领取到的礼包记录
	public static final String URL_USER_GIFT = URL_IP + "Home/GiftService/GiftList";

	// 用户信息
	public static final String URL_USER_INFO = URL_IP + "Home/Player/player.html";

	// 下载局域网游戏
	public static final String URL_DOWN_VQS = URL_IP + "Home/Game/gameDownUrl";

	/**
	 * 自动注册
	 */
	public static final String URL_AUTO_REGISTER = URL_IP
			+ "Home/Login/QuickRegister";
	/**
	 * 登录
	 */
	public static final String URL_LOGIN = URL_IP + "Home/Login/LoginML";
	/**
	 * 注册
	 */
	public static final String URL_REGISTER = URL_IP + "Home/Login/Register";
	/**
	 * 绑定账号
	 */
	public static final String URL_BIND = URL_IP
			+ "Home/Login/ModifyAccount";
	
	
	/**
	 * 客服系统
	 */
	public static final String URL_USER_SERVICE = URL_IP
			+ "Home/CustomerService/ShowService.html";
	
	/**
	 * 请求试玩金
	 */
	public static final String URL_FREE_GET = URL_IP
			+ "Home/CustomerService/getamount";
	
	/**
	 * 绑定邮箱
	 */
	public static final String URL_BIND_MAIL = URL_IP
			+ "Home/Safe/BingdingMail";

	/**
	 * 修改密码
	 */
	public static final String URL_CHANGE_PASSWORD = URL_IP
			+ "Home/Safe/ChangePwd";

	/**
	 * 服务器获取订单session
	 */
	public static final String GETORDERMESSAGE_URL = URL_IP
			+ "Home/NowPay/Payinfo.html";

	/**
	 * Android resource type names, given as strings for looking up resources by type. They are
	 * static final constants, so they can be read as Constants.Resouce.LAYOUT without an instance.
	 */
	public final class Resouce {
		public static final String LAYOUT = "layout";
		public static final String ID = "id";
		public static final String STYLE = "style";
		public static final String DRAWABLE = "drawable";
	}
}
