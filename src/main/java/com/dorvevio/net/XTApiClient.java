/*
 * Thin layer over the XTApi interface: each public method passes its arguments unchanged to the
 * matching interface method, and the typed callback receives the parsed reply. The constructor
 * builds one RestAdapter aimed at Interface.DNS_NAME and plugs in CookieClient, so every request
 * made through this object passes through it. CookieClient runs a UrlConnectionClient, hands each
 * Set-Cookie value to HttpUtil.saveCookie, and then returns the response unchanged. Many methods
 * take a cookie string that is forwarded as given, so callers supply the session value themselves;
 * the only state held here is the api proxy.
 */
package com.dorvevio.net;

import com.vellavex.util.HttpUtil;
import com.dorvevio.lib.http.CityItem;
import com.dorvevio.lib.http.DreamOverInfo;
import com.dorvevio.lib.http.ExpressInfo;
import com.dorvevio.lib.http.Interface;
import com.dorvevio.lib.http.PartnerDetail;
import com.dorvevio.lib.http.PartnerInfo;
import com.dorvevio.lib.http.ProductInfo;
import com.dorvevio.lib.http.RegisterResult;
import com.dorvevio.lib.http.SubmitOrderData;
import com.dorvevio.lib.http.TeChanImage;
import com.dorvevio.lib.http.UserInfo;
import com.dorvevio.model.AddressInfo;
import com.dorvevio.model.CommentInfo;
import com.dorvevio.model.CommunityInfo;
import com.dorvevio.model.DreamInfo;
import com.dorvevio.model.DreamResult;
import com.dorvevio.model.FourImgInfo;
import com.dorvevio.model.LoginResultVo;
import com.dorvevio.model.MyDreamInfo;
import com.dorvevio.model.OrderDetail;
import com.dorvevio.model.OrderDetailVO;
import com.dorvevio.model.OrderEnterVO;
import com.dorvevio.model.OrderInfo;
import com.dorvevio.model.OrderVO;
import com.dorvevio.model.PageInfo;
import com.dorvevio.model.PageResultVo;
import com.dorvevio.model.RefundOrderDetail;
import com.dorvevio.model.ResultVo;
import com.dorvevio.model.SellerTypVo;
import com.dorvevio.model.SellersInfoVo;
import com.dorvevio.model.ShowCommentInfo;
import com.dorvevio.model.ShowDetailInfoVo;
import com.dorvevio.model.ShowInfoItem;
import com.dorvevio.model.ShowVo;
import com.dorvevio.model.SplashImgInfo;

import java.io.File;
import java.io.IOException;
import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.client.Client;
import retrofit.client.Header;
import retrofit.client.Request;
import retrofit.client.Response;
import retrofit.client.UrlConnectionClient;
import retrofit.mime.TypedFile;

/**
 * 各页面访问服务器的入口：把调用交给 XTApi（Retrofit 1.9，回调在主线程）。
 * 每个应答的 Set-Cookie 都交给 HttpUtil 保存为会话 cookie。
 */
public class XTApiClient {

	/**
	 * Retrofit proxy created once in the constructor; every call shares it and its cookie-saving
	 * client.
	 */
	private final XTApi api;

	/**
	 * Each XTApiClient builds its own adapter and proxy, so every new instance repeats this setup.
	 */
	public XTApiClient() {
		api = new RestAdapter.Builder()
				.setEndpoint(Interface.DNS_NAME)
				.setClient(new CookieClient())
				.build()
				.create(XTApi.class);
	}

	/** 保存应答中 Set-Cookie 的 UrlConnectionClient。 */
	private static class CookieClient implements Client {
		/**
		 * The HTTP client that does the real work; the request reaches it unchanged.
		 */
		private final Client client = new UrlConnectionClient();

		@Override
		public Response execute(Request request) throws IOException {
			// The request runs first, and cookies are read only from its response; an IOException
			// propagates before anything is saved.
			Response response = client.execute(request);
			// Every matching header is saved in turn, so a response with two Set-Cookie headers
			// calls saveCookie twice; the name test ignores case and also matches "set-cookie".
			for (Header header : response.getHeaders()) {
				if ("Set-Cookie".equalsIgnoreCase(header.getName())) {
					HttpUtil.saveCookie(header.getValue());
				}
			}
			// The response is returned as is, so Retrofit still parses the body and the callback
			// sees the normal result.
			return response;
		}
	}

	/**
	 * img is passed as a string here, separately from the file upload done by uploadImage.
	 */
	public void addMyShow(String userId, String userName, String content, String teamId, String img, String product,
			Callback<OrderEnterVO<String>> cb) {
		api.addMyShow(userId, userName, content, teamId, img, product, cb);
	}

	/**
	 * The cookie argument is forwarded as given, so the caller passes the saved session value
	 * itself.
	 */
	public void addQq(String cookie, String qqid, Callback<ResultVo<String>> cb) {
		api.addQq(cookie, qqid, cb);
	}

	/**
	 * The raw ResultVo leaves result untyped, so only status and msg are usable.
	 */
	public void addShowComment(String user_id, String show_id, String showcontent, Callback<ResultVo> cb) {
		api.addShowComment(user_id, show_id, showcontent, cb);
	}

	/**
	 * The session cookie comes first, as in the other session-bound calls; the reply declares its
	 * result as UserInfo.
	 */
	public void addUserInfo(String cookieHeader, String realName, String pwd, String email,
			Callback<ResultVo<UserInfo>> cb) {
		api.addUserInfo(cookieHeader, realName, pwd, email, cb);
	}

	public void addWeixin(String cookie, String weChatId, String unionid, Callback<ResultVo<String>> cb) {
		api.addWeixin(cookie, weChatId, unionid, cb);
	}

	/**
	 * The eight address parts are forwarded in the order XTApi.addressAdd declares them, and all
	 * are strings.
	 */
	public void addressAdd(String user_id, String address_province, String address_city, String address_area,
			String address_street, String address_name, String address_mobile, String address_zipcode,
			Callback<ResultVo<String>> cb) {
		api.addressAdd(user_id, address_province, address_city, address_area, address_street, address_name,
				address_mobile, address_zipcode, cb);
	}

	public void addressDelete(String address_id, Callback<ResultVo<String>> cb) {
		api.addressDelete(address_id, cb);
	}

	/**
	 * Same arguments as addressAdd, with address_id inserted second to name the record being
	 * changed.
	 */
	public void addressUpdate(String user_id, String address_id, String address_province, String address_city,
			String address_area, String address_street, String address_name, String address_mobile,
			String address_zipcode, Callback<ResultVo<String>> cb) {
		api.addressUpdate(user_id, address_id, address_province, address_city, address_area, address_street,
				address_name, address_mobile, address_zipcode, cb);
	}

	public void checkQq(String cookie, String qqid, Callback<ResultVo<String>> cb) {
		api.checkQq(cookie, qqid, cb);
	}

	/**
	 * Checks a mobile and code pair within the given cookie's session, whereas getVerificationCode
	 * takes no cookie at all.
	 */
	public void checkVerificationCode(String cookie, String mobile, String vcode,
			Callback<ResultVo<String>> cb) {
		api.checkVerificationCode(cookie, mobile, vcode, cb);
	}

	public void checkWeixin(String cookie, String weChatId, Callback<ResultVo<String>> cb) {
		api.checkWeixin(cookie, weChatId, cb);
	}

	public void clearCart(String cookie, Callback<ResultVo<String>> cb) {
		api.clearCart(cookie, cb);
	}

	/**
	 * page is an int passed straight through, and the reply nests the list as result.data.
	 */
	public void commentList(String team_id, int page, Callback<ResultVo<PageInfo<List<CommentInfo>>>> cb) {
		api.commentList(team_id, page, cb);
	}

	public void doShowLike(String id, String user_id, Callback<ResultVo<String>> cb) {
		api.doShowLike(id, user_id, cb);
	}

	public void dreamOver(String funding_id, Callback<ResultVo<DreamOverInfo>> cb) {
		api.dreamOver(funding_id, cb);
	}

	/** XTApi.fastOrder */
	public void fastBuy(String cookie, String code, Callback<LoginResultVo<UserInfo>> cb) {
		api.fastOrder(cookie, code, cb);
	}

	/**
	 * Login by mobile and code; fastLoginQq and fastLoginWeixin below return the same reply type
	 * but take a third-party id instead.
	 */
	public void fastLogin(String cookie, String mobile, String vcode, Callback<LoginResultVo<UserInfo>> cb) {
		api.fastLogin(cookie, mobile, vcode, cb);
	}

	public void fastLoginQq(String cookie, String qqid, Callback<LoginResultVo<UserInfo>> cb) {
		api.fastLoginQq(cookie, qqid, cb);
	}

	public void fastLoginWeixin(String cookie, String weChatId, Callback<LoginResultVo<UserInfo>> cb) {
		api.fastLoginWeixin(cookie, weChatId, cb);
	}

	public void getAddressList(String user_id, Callback<ResultVo<List<AddressInfo>>> cb) {
		api.getAddressList(user_id, cb);
	}

	public void getAdvertiseImg(int type, Callback<ResultVo<List<FourImgInfo>>> cb) {
		api.getAdvertiseImg(type, cb);
	}

	/**
	 * lng and lat are doubles here, while the community rows in the reply carry coordinates as
	 * strings; sort_type is passed as given.
	 */
	public void getCommunityList(int page, String name, String city_id, int sort_type, double lng, double lat,
			Callback<ResultVo<PageInfo<List<CommunityInfo>>>> listcb) {
		api.getCommunityList(page, name, city_id, sort_type, lng, lat, listcb);
	}

	public void getDreamGoods(int page, Callback<ResultVo<DreamResult<ProductInfo>>> cb) {
		api.getDreamGoods(page, cb);
	}

	/** XTApi.fastOrderCode */
	public void getFastBuyCode(String cookie, String mobile, Callback<ResultVo<String>> cb) {
		api.fastOrderCode(cookie, mobile, cb);
	}

	public void getMyAddShow(String id, int page, Callback<ResultVo<ShowVo>> cb) {
		api.getMyAddShow(id, page, cb);
	}

	public void getMyCommentShow(String id, int page, Callback<ResultVo<ShowVo>> cb) {
		api.getMyCommentShow(id, page, cb);
	}

	/**
	 * status is an int filter here, while DreamInfo reports its status as a string.
	 */
	public void getMyDream(String user_id, int status, int page,
			Callback<ResultVo<MyDreamInfo<DreamInfo>>> cb) {
		api.getMyDream(user_id, status, page, cb);
	}

	public void getMyLikeShow(String id, int page, Callback<ResultVo<ShowVo>> cb) {
		api.getMyLikeShow(id, page, cb);
	}

	public void getNewShowInfo(int page, Callback<ResultVo<ShowVo>> cb) {
		api.getNewShowInfo(page, cb);
	}

	/**
	 * The reply is OrderDetailVO itself, not wrapped in ResultVo, so there is no status to check.
	 */
	public void getOrderDetails(String orId, Callback<OrderDetailVO<OrderDetail>> cb) {
		api.getOrderDetails(orId, cb);
	}

	/**
	 * OrderVO places the rows under result.data, one level deeper than PageInfo replies.
	 */
	public void getOrderList(String userId, int page, int status, Callback<OrderVO<OrderInfo>> cb) {
		api.getOrderList(userId, page, status, cb);
	}

	public void getPartnerList(String cityId, Callback<ResultVo<SellerTypVo>> cb) {
		api.getPartnerList(cityId, cb);
	}

	public void getRefundOrder(String cookie, int page,
			Callback<ResultVo<PageInfo<List<RefundOrderDetail>>>> cb) {
		api.getRefundOrder(cookie, page, cb);
	}

	public void getSellerInfo(String partner_id, Callback<ResultVo<SellersInfoVo>> cb) {
		api.getSellerInfo(partner_id, cb);
	}

	/**
	 * maxcount and page control paging, and the exitf of the reply tells whether more pages exist.
	 */
	public void getSellerList(String cityid, int maxcount, int page, String typeid, String orderby, double lng,
			double lat, Callback<ResultVo<SellersInfoVo>> cb) {
		api.getSellerList(cityid, maxcount, page, typeid, orderby, lng, lat, cb);
	}

	public void getShowComment(String show_id, int page,
			Callback<ResultVo<PageInfo<List<ShowCommentInfo>>>> cb) {
		api.getShowComment(show_id, page, cb);
	}

	public void getShowDetail(String show_id, Callback<ResultVo<ShowDetailInfoVo>> cb) {
		api.getShowDetail(show_id, cb);
	}

	/**
	 * Unlike the other show list calls, status is a string here.
	 */
	public void getShowInfo(String userid, String status, int page, Callback<ResultVo<ShowVo>> cb) {
		api.getShowInfo(userid, status, page, cb);
	}

	public void getSpecialtyImg(Callback<ResultVo<List<TeChanImage>>> cb) {
		api.getSpecialtyImg(cb);
	}

	public void getSplashImg(Callback<ResultVo<SplashImgInfo>> cb) {
		api.getSplashImg(cb);
	}

	public void getUserMoney(String cookie, Callback<ResultVo<UserInfo>> cb) {
		api.getUserMoney(cookie, cb);
	}

	public void getVerificationCode(String mobile, Callback<ResultVo<String>> cb) {
		api.getVerificationCode(mobile, cb);
	}

	public void modPassword(String cookie, String mobile, String vcode, String pwd,
			Callback<ResultVo<String>> cb) {
		api.modPassword(cookie, mobile, vcode, pwd, cb);
	}

	/** XTApi.OrderComment */
	public void orderComment(String order_id, String partner_id, String comment_content, int comment_rating,
			Callback<ResultVo> cb) {
		api.OrderComment(order_id, partner_id, comment_content, comment_rating, cb);
	}

	public void orderCommentList(String user_id, int page,
			Callback<ResultVo<PageInfo<List<OrderInfo>>>> reslistcb) {
		api.orderCommentList(user_id, page, reslistcb);
	}

	public void orderEnter(String userId, Callback<OrderEnterVO<String>> reslistcb) {
		api.orderEnter(userId, reslistcb);
	}

	public void orderFinishCommentList(String user_id, int page,
			Callback<ResultVo<PageInfo<List<OrderInfo>>>> reslistcb) {
		api.orderFinishCommentList(user_id, page, reslistcb);
	}

	/** XTApi.QueryCityInfo */
	public void SearchCity(String key, Callback<ResultVo<PageInfo<List<CityItem>>>> cb) {
		api.QueryCityInfo(key, cb);
	}

	public void searchPartner(String key, Callback<ResultVo<PageInfo<List<PartnerDetail>>>> cb) {
		api.searchPartner(key, cb);
	}

	/**
	 * The reply groups the cart per merchant, with each PartnerInfo holding OrderInfo rows; type
	 * is the numeric cart type.
	 */
	public void shoppingCartList(String seId, int type, Callback<ResultVo<List<PartnerInfo<OrderInfo>>>> cb) {
		api.shoppingCartList(seId, type, cb);
	}

	public void showWinner(String status, int page, Callback<ResultVo<PageInfo<List<ShowInfoItem>>>> cb) {
		api.showWinner(status, page, cb);
	}

	/**
	 * amount is a string here but an int in addShoppingCart; the reply has the same shape as
	 * shoppingCartList.
	 */
	public void updateShoppingCart(String cookie, String id, String amount, int type,
			Callback<ResultVo<List<PartnerInfo<OrderInfo>>>> cb) {
		api.updateShoppingCart(cookie, id, amount, type, cb);
	}

	/** 以 JPEG 上传 file。 */
	public void uploadImage(String userId, File imgFile, Callback<OrderEnterVO<String>> cb) {
		// The declared MIME type is always image/jpeg, whatever the file holds; TypedFile reads
		// the file when the request body is written, so the file must still exist then.
		api.uploadImage(userId, new TypedFile("image/jpeg", imgFile), cb);
	}

	public void userRefund(String id, Callback<ResultVo<String>> cb) {
		api.userRefund(id, cb);
	}

	/**
	 * Sends the chosen cart rows named by ids together with contact, address and freight fields;
	 * the result holds the new order ids and the total as strings.
	 */
	public void payCart(String cookie, String ids, String tell, String name, String addr, String post,
			String fare, String expid, Callback<ResultVo<SubmitOrderData>> cb) {
		api.payCart(cookie, ids, tell, name, addr, post, fare, expid, cb);
	}

	/**
	 * amount, type and check are ints, and type uses the same cart type numbers as OrderInfo.type.
	 */
	public void addShoppingCart(String cookie, String partner_id, String team_id, int amount, int type,
			int check, Callback<ResultVo<String>> cb) {
		api.addShoppingCart(cookie, partner_id, team_id, amount, type, check, cb);
	}

	/**
	 * The reply is a bare RegisterResult rather than a ResultVo, so status is read from it
	 * directly.
	 */
	public void registerQq(String cookie, String name, String qqid, String email, String pwd, String mobile,
			String verycode, Callback<RegisterResult> cb) {
		api.registerQq(cookie, name, qqid, email, pwd, mobile, verycode, cb);
	}

	/**
	 * Takes unionid in addition to the WeChat id, as addWeixin does.
	 */
	public void registerWeixin(String cookie, String name, String weiChatId, String unionid, String email,
			String pwd, String mobile, String verycode, Callback<RegisterResult> cb) {
		api.registerWeixin(cookie, name, weiChatId, unionid, email, pwd, mobile, verycode, cb);
	}

	public void getCommunityProductList(int page, String id, String cityId,
			Callback<ResultVo<PageInfo<List<ProductInfo>>>> cb) {
		api.getCommunityProductList(page, id, cityId, cb);
	}

	/**
	 * Unlike the other list calls, count, page and the coordinates are strings here, so callers
	 * format the numbers themselves.
	 */
	public void QueryProductInfo(String id, String count, String page, String orderBy, String lng, String lat,
			Callback<ResultVo<PageInfo<List<ProductInfo>>>> cb) {
		api.QueryProductInfo(id, count, page, orderBy, lng, lat, cb);
	}

	public void getExpressMax(String id, Callback<ResultVo<ExpressInfo>> cb) {
		api.getExpressMax(id, cb);
	}

	/**
	 * The only call whose reply is PageResultVo, so its list sits at getResult().getData().
	 */
	public void getSpecialtyProductList(String id, int page, Callback<PageResultVo<List<ProductInfo>>> cb) {
		api.getSpecialtyProductList(id, page, cb);
	}
}
