/*
 * Collects the server addresses the app's HTTP layer calls, as static strings. API_* constants are
 * host-less paths into one api.php endpoint, and each picks a server action through the s query
 * parameter. The non-final S_* fields are full URLs built by concatenation from DNS_NAME, either
 * directly or through DEFAULT_APP_HOST. All derived values are computed once at class
 * initialization, so they depend on declaration order and on mall.host at that moment. Some URLs
 * end in & or = so the caller can append values, and others are String.format templates.
 */
package com.dorvevio.lib.http;

public class Interface {
	
	public static final int SERVER_SUCCESS = 1;//服务器返回码成功
	
	/**
	 * Ends with a slash, and each derived value below appends its own suffix to it unchanged.
	 * The system property mall.host points the app at another server.
	 */
	public static String DNS_NAME = System.getProperty("mall.host", "http://www.mall.example/");
	public static String S_WEIBO_URL="http://mall.example/";
	/**
	 * Host-less path, so callers must put a host such as DNS_NAME in front; the text after s=
	 * names the server action.
	 */
	public static final String API_ADDRESS_ADD = "/app/api.php?s=User/addressAdd";

	/**
	 * The bare endpoint with no s parameter; every other api.php path in this class is this plus
	 * ?s= and an action name.
	 */
	public static final String API_URI = "/app/api.php";
	public static final String API_ADDRESS_LIST = "/app/api.php?s=User/addressList";
	public static final String API_ADDRESS_UPDATE = "/app/api.php?s=User/addressUpdate";
	public static final String API_ADDRESS_DELETE = "/app/api.php?s=User/addressDel";
	public static final String API_CITY_SEARCH_LIST = "/app/api.php?s=Tuan/citySearch";//城市搜索，所有的城市
	public static final String API_EXPRESS_MAX="/app/api.php?s=Tuan/expressMax";//获取最大邮编接口
	public static final String API_GOOD_LIST = "/app/api.php?s=Tuan/goodsList";
	public static final String API_CART_LIST = "/app/api.php?s=Tuan/showShoppingCart";// 获取购物车列表
	public static final String API_UPDATE_CART = "/app/api.php?s=Tuan/updateShoppingCart";// 更新购物车
	public static final String API_CLEAR_CART = "/app/api.php?s=Tuan/clearCart";// 清空购物车


	public static final String API_USER_REFUND = "/app/api.php?s=User/refund"; //退款接口
	public static final String API_REFUND_ORDER = "/app/api.php?s=User/refundOrder"; //订单退款接口
	public static final String API_USER_MONEY = "/app/api.php?s=User/userMoney"; //获取我的账户余额
	public static final String API_PAY_CART = "/app/api.php?s=Tuan/payCart";

	public static final String API_SPECIALTY_LIST = "/app/api.php?s=Tuan/specialtyList"; //所有专辑列表
	/**
	 * Same path as API_GOOD_LIST under another name, so editing one does not change the other.
	 */
	public static final String API_SPECIALTY_TEAM = "/app/api.php?s=Tuan/goodsList"; //专辑里面团购列表

	public static final String API_DREAM_DETAIL = "/app/api.php?s=Tuan/dreamDetail"; //接力详情
	public static final String API_DREAM_CHECK = "/app/api.php?s=Tuan/dreamCheck"; //接力信息检测
	public static final String API_MY_DREAM = "/app/api.php?s=User/dreamList"; //我的接力列表
	public static final String API_GET_SHOWINFO = "/app/api.php?s=User/showList"; //获取晒单
	public static final String API_NEW_SHOWINFO = "/app/api.php?s=User/showNewList"; //获取最新晒单
	public static final String API_SHOW_MY_ADD = "/app/api.php?s=User/showMyAdd"; //获取我的晒单
	public static final String API_SHOW_MY_LIKE = "/app/api.php?s=User/showMyLike"; //获取我的赞
	public static final String API_SHOW_MY_COMMENT = "/app/api.php?s=User/showMyComment"; //获取我的评论
	public static final String API_SHOW_COMMENT = "/app/api.php?s=User/showCommentList"; //获取晒单评论
	public static final String API_SHOW_DETAIL = "/app/api.php?s=User/showDetail"; //获取晒帖信息详情

	public static final String API_ORDER_COMMENT = "/app/api.php?s=User/orderCommentList"; //获取订单评论列表
	public static final String API_FINISH_COMMENT = "/app/api.php?s=User/orderFinishCommentList"; //获取已评论列表
	public static final String API_GOODS_COMMENT = "/app/api.php?s=User/orderComment"; //订单评论接口

	public static final String AP_SHOW_LIKE = "/app/api.php?s=User/showLike"; //晒帖赞
	public static final String API_ADD_MY_SHOW = "/app/api.php?s=User/showAdd"; //添加我的晒单
	public static final String API_ADD_SHOW_COMMENT = "/app/api.php?s=User/showComment"; //添加晒单评论
	public static final String API_DREAM_OVER = "/app/api.php?s=User/dreamOver"; //我的接力功成身退
	public static final String API_DREAM_GOODS = "/app/api.php?s=Tuan/dreamGoods"; //接力商品

	public static final String API_GET_ORDER_ENTER = "/app/api.php?s=User/orderEnter"; //确认订单
	public static final String API_GET_ORDER_DETAIL = "/app/api.php?s=User/orderDetail"; //订单详情
	public static final String API_REGISTER_MOBILE = "/app/api.php?s=User/registerMobile"; //电话号码注册
	public static final String API_GET_VERCODE = "/app/api.php?s=User/sendModPwdVerifyCode"; //获取验证码
	public static final String API_MODIFY_PASSWORD = "/app/api.php?s=User/modPwd"; //修改密码接口
	public static final String API_GET_ORDER_LIST = "/app/api.php?s=User/orderList"; //获取订单列表接口
	public static final String API_CHECK_QQ = "/app/api.php?s=User/checkQq"; //检测QQ创建情况
	public static final String API_CHECK_WEIXIN = "/app/api.php?s=User/checkWeixin"; //检测微信创建情况
	public static final String API_REGISTER_QQ = "/app/api.php?s=User/registerQq"; //第三方账号与手机绑定接口
	public static final String API_REGISTER_WEIXIN = "/app/api.php?s=User/registerWeixin"; //第三方账号与手机绑定接口
	public static final String API_ADD_QQ = "/app/api.php?s=User/addQq"; //QQ绑定手机接口
	public static final String API_ADD_WEIXIN = "/app/api.php?s=User/addWeixin"; //微信绑定手机接口
	public static final String API_LOGIN_QQ = "/app/api.php?s=User/fastLoginQq"; //qq快速登录接口
	public static final String API_LOGIN_WEIXIN = "/app/api.php?s=User/fastLoginWeixin"; //weixin快速登录接口
	public static final String API_FAST_LOGIN = "/app/api.php?s=User/fastLogin"; //手机快速登录
	public static final String API_FAST_BUY = "/app/api.php?s=User/fastOrder"; //快速下单
	public static final String API_FAST_BUY_CODE = "/app/api.php?s=User/fastOrderCode"; //快速下单验证码
	public static final String API_CHECK_ORDER_BUY = "/app/api.php?s=User/checkOrderBuy"; //检测订单购买
	public static final String API_ADD_SHOP_CART = "/app/api.php?s=Tuan/shoppingCart"; 			// 加入购物车接口

	
	public static final String API_SHOW_WINNER="/app/api.php?s=User/showWinnerList";//本期晒单
	public static final String API_GET_PARTNERLIST="/app/api.php?s=Tuan/partnerList";//商家列表
	public static final String API_GET_SELLERLIST = "/app/api.php?s=Tuan/partnerDetail";//获取商家列表详情
	public static final String API_GET_SELLER_BY_LL="/app/api.php?s=Tuan/nearby";//根据用户的经纬度获取商家
	public static final String API_GET_SELLERINFO="/app/api.php?s=Tuan/partnerInfo";//根据商家的id获取商家信息
	public static final String API_COMMUNITY_LIST = "/app/api.php?s=Tuan/communityList";//更多社区列表
	public static final String API_COMMUNITY_PRODUCT_LIST = "/app/api.php?s=Tuan/communityGoods";//社区商品列表
	public static final String API_SPECIALTY_IMG = "/app/api.php?s=Tuan/specialtyImg";//home kind 额外图片

	
	//上传图片
	public static final String API_UPLOAD_IMAGE_URL = "/app/api.php?s=User/getImg";//上传图片
	
	public static final String API_COMMENT_LIST = "/app/api.php?s=User/commentList";//评论列表
	/**
	 * Evaluated once at class initialization from DNS_NAME's value at that time, so assigning
	 * DNS_NAME later leaves this and the URLs built from it unchanged. It must stay declared after
	 * DNS_NAME, because a static initializer cannot read a later-declared field by its simple
	 * name.
	 */
	public static String DEFAULT_APP_HOST = DNS_NAME + "/app/api.php?s=";
	public static String IMAGE_APP_HOST = DNS_NAME + "//static/";

	public static String BANNER_DEFAULT="http://mp.weixin.qq.com/s?__biz=YOUR_BIZ_ID&mid=0&idx=1&sn=YOUR_SN&scene=0#wechat_redirect";

	public static final String API_SEARCH_PARTNER = "/app/api.php?s=Tuan/partnerSearch";//merchant search

	public static final String API_SPLASH_IMG = "/app/api.php?s=Admin/getAppLaunchImage";//启动页图片
	public static final String API_GUANGGAO_IMG= "/app/api.php?s=Admin/getpartAdd";//广告图片
	public static final String API_FOUR_IMG= "/app/api.php?s=Admin/getpartImage";//首页四个小图片
	public static final String NOTYFI_URL=DNS_NAME+"app/api.php/Tuan/buyCartOther";
	// API
	public static String S_USER_LOGIN = DEFAULT_APP_HOST + "User/login&";
	/**
	 * Ends in & so the caller appends key=value pairs; appending a=1 gives DEFAULT_APP_HOST
	 * followed by Partner/login&a=1.
	 */
	public static String S_PARTNER_LOGIN = DEFAULT_APP_HOST + "Partner/login&";
	/**
	 * Has no trailing &, unlike the login URL above, so any appended parameter needs its own
	 * separator.
	 */
	public static String S_PARTNER_LOGOUT = DEFAULT_APP_HOST + "Partner/logout";
	public static String S_USER_REGISTER = DEFAULT_APP_HOST + "User/register&";
	public static String S_USER_ISLOGIN = DEFAULT_APP_HOST + "User/isLogin&";
	public static String S_USER_LOGOUT = DEFAULT_APP_HOST + "User/logout&";
	public static String S_USERGET_COUPON = DEFAULT_APP_HOST + "User/getCoupon&";
	/**
	 * Ends at page= so the page number is concatenated directly; S_PRODUCE_List1 is the same
	 * action ending in & for arbitrary parameters.
	 */
	public static String S_PRODUCE_List = DEFAULT_APP_HOST + "Tuan/goodsList&page=";
	public static String S_PRODUCE_List1 = DEFAULT_APP_HOST + "Tuan/goodsList&";
	public static String S_CITY_List = DEFAULT_APP_HOST + "Tuan/cityList&";
	public static String S_PRODUCE_DETAILES=DEFAULT_APP_HOST+"/Tuan/detail_mobile&id=";
	public static String S_REFRESH_PRODUCT=DEFAULT_APP_HOST+"Tuan/goodById&id=";
	public static String S_PRODUCT_SUBMIT=DEFAULT_APP_HOST+"Tuan/buy&";
	/**
	 * The code is concatenated as given after code=, so any URL encoding must happen before
	 * appending.
	 */
	public static String S_VERIFY_CODE=DEFAULT_APP_HOST+"Partner/verifyCoupon&code=";
	public static String S_COUPON_CATEGORY=DEFAULT_APP_HOST+"Tuan/typeList";
	/**
	 * String.format template taking a type string and an int page; format(S_PRODUCT_BY_TYPE, "5",
	 * 2) ends in Tuan/goodsList&type=5&page=2. Passing a non-integer for %d throws
	 * IllegalFormatConversionException.
	 */
	public static String S_PRODUCT_BY_TYPE = DEFAULT_APP_HOST+"Tuan/goodsList&type=%s&page=%d";
	/**
	 * Built on DNS_NAME rather than DEFAULT_APP_HOST, so it targets ajax/coupon.php instead of
	 * api.php; String.format fills the id first, then the secret.
	 */
	public static String S_CONSUME_COUPON_FORMAT = DNS_NAME+"/ajax/coupon.php?action=consume&id=%s&secret=%s";
	public static String S_PARTNER_DETAILS=DEFAULT_APP_HOST+"Partner/detail_mobile&id=";
    public static String S_MOBILE_VERIFY=DEFAULT_APP_HOST+"User/mobileVerify&";
    public static String S_IS_LOGIN=DEFAULT_APP_HOST+"User/isLogin";
	public static String S_EXPRESS_LIST_URL=DEFAULT_APP_HOST+"User/getCoupon&express=1";
	public static String S_HOME_PAGE=DNS_NAME+"/index.php";
	public static String S_TENCENT_BINDING=DNS_NAME+"/thirdpart/qzone/index.php";
	/**
	 * Format arguments in order: longitude and latitude as float or double, then an int page. %f
	 * prints six digits after the decimal separator, so a longitude of 116.5 appears as
	 * 116.500000.
	 */
	public static String S_PRODUCT_BY_RANGE=DEFAULT_APP_HOST+"Tuan/goodsList&lng=%f&lat=%f&page=%d&orderby=range";
	public static String S_GETORDERS = DEFAULT_APP_HOST + "User/getOrders";
	/**
	 * Only a query string with no host or path, so the caller must prepend a base and append the
	 * page number; s_GETACTIVITYINFO follows the same pattern with an id.
	 */
	public static String S_GETACTIVITYLIST="?s=Ad/goodsList&page=";
	public static String s_GETACTIVITYINFO="?s=Ad/goodById&id=";
	public static String s_DATASCANNER="http://mall.example/";
	public static String s_Data_UrlString="www.mall.example";
	/**
	 * Two %d slots, page and then count, both ints; S_PARTNER_GETTEAMS below takes the same
	 * arguments.
	 */
	public static String S_PARTNER_GETORDERS = DEFAULT_APP_HOST + "Partner/getOrders&page=%d&count=%d";
	public static String S_PARTNER_GETTEAMS= DEFAULT_APP_HOST + "Partner/getTeams&page=%d&count=%d";

}
