/*
 * Declares the app's HTTP endpoints as a Retrofit interface. A RestAdapter turns each method into
 * a request to /app/api.php with a fixed s=Controller/action query, and the adapter's converter
 * turns the reply into the generic envelope named in the trailing Callback. Every method returns
 * void and runs asynchronously, reporting back through that Callback's success or failure. Calls
 * made for a logged-in user pass the session as a cookie header; others identify the user with a
 * user_id form field or carry no identity at all. The show-list calls share the ResultVo<ShowVo>
 * envelope, whose ShowInfoVo holds the item lists.
 */
package com.dorvevio.net;

import com.dorvevio.lib.http.CityItem;
import com.dorvevio.lib.http.DreamOverInfo;
import com.dorvevio.lib.http.ExpressInfo;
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
import com.dorvevio.model.DreamDetail;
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
import com.dorvevio.model.SpecialtyInfo;
import com.dorvevio.model.SplashImgInfo;

import java.util.List;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

public interface XTApi {
    /*******
     * START 需要登录态的API请在这里添加Header("cookie")
     *******/

    /**
     * 心愿达成 登录用户是否可购买
     *
     * @param cookie
     * @param teamId 心愿ID
     * @param count  购买数量
     * @param cb     回调对象
     */
    @FormUrlEncoded
    @POST("/app/api.php?s=Tuan/dreamCheck")
    public void dreamCheck(@Header("cookie") String cookie, @Field("team_id") String teamId,
                           @Field("purchase_count") String count, Callback<ResultVo> cb);


    /**
     * 心愿达成 限时心愿详情
     *
     * @param cookie
     * @param teamid 心愿ID
     * @param cb     回调对象
     */
    @FormUrlEncoded
    @POST("/app/api.php?s=Tuan/dreamDetail")
    public void getDreamDetail(@Header("cookie") String cookie, @Field("team_id") String teamid,
                               Callback<ResultVo<DreamDetail>> cb);


    /**
     * 购物车全部下单
     *
     * @param cookie
     * @param ids    购物车ID字符串，形如id-id，如1-2-3
     * @param tell   联系电话
     * @param name   姓名
     * @param addr   详细地址
     * @param post   邮编
     * @param fare   下单程序计算好的运费
     * @param cb
     */
    @FormUrlEncoded
    @POST("/app/api.php?s=Tuan/payCart")
    public void payCart(@Header("cookie") String cookie, @Field("order_ids") String ids, @Field("tell") String tell,
                        @Field("name") String name, @Field("address") String addr, @Field("zipcode") String post,
                        @Field("fare") String fare, @Field("expressid") String expid, Callback<ResultVo<SubmitOrderData>> cb);

    /**
     * Reads the cart for the session whose cookie arrives through the parameter seId, sending an
     * int type field. It returns the same List<PartnerInfo<OrderInfo>> shape as
     * updateShoppingCart, so one handler can redraw the cart from either reply.
     */
    @FormUrlEncoded
    @POST("/app/api.php?s=Tuan/showShoppingCart")
    public void shoppingCartList(@Header("cookie") String seId, @Field("type") int type, Callback<ResultVo<List<PartnerInfo<OrderInfo>>>> cb);


    /**
     * 将商品加入购物车
     *
     * @param cookie
     * @param partner_id 商家ID
     * @param team_id    团ID
     * @param amount     购买数量
     * @param type
     * @param check      是否选中状态
     * @param cb
     */
    @FormUrlEncoded
    @POST("/app/api.php?s=Tuan/shoppingCart")
    public void addShoppingCart(@Header("cookie") String cookie, @Field("partner_id") String partner_id,
                                @Field("team_id") String team_id, @Field("amount") int amount, @Field("type") int type,
                                @Field("check") int check, Callback<ResultVo<String>> cb);

    /**
     * Changes the amount of one cart entry by its id and replies with the whole cart in the shape
     * shoppingCartList uses. amount is a String here while addShoppingCart takes an int, but both
     * reach the server as the same text: 3 or "3" becomes amount=3.
     */
    @FormUrlEncoded
    @POST("/app/api.php?s=Tuan/updateShoppingCart")
    public void updateShoppingCart(@Header("cookie") String cookie, @Field("id") String id, @Field("amount") String amount,
                                   @Field("type") int type, Callback<ResultVo<List<PartnerInfo<OrderInfo>>>> cb);

    /**
     * 清空购物车中商品
     *
     * @param cookie
     * @param cb
     */
    @POST("/app/api.php?s=Tuan/clearCart")
    public void clearCart(@Header("cookie") String cookie, Callback<ResultVo<String>> cb);


    /**
     * 第三方注册
     *
     * @param cookie
     * @param name     用户名
     * @param pwd      用户密码
     * @param qqid     qq的openid
     * @param verycode 验证码
     * @param mobile   手机号码
     * @param email    邮件
     * @param cb
     */
    @FormUrlEncoded
    @POST("/app/api.php?s=User/registerQq")
    public void registerQq(@Header("cookie") String cookie, @Field("name") String name, @Field("qq") String qqid,
                           @Field("email") String email, @Field("pwd") String pwd, @Field("mobile") String mobile,
                           @Field("vcode") String verycode, Callback<RegisterResult> cb);


    /**
     * 微信改动第三方注册
     *
     * @param cookie
     * @param name
     * @param weiChatId
     * @param unionid
     * @param email
     * @param pwd
     * @param mobile
     * @param verycode
     * @param cb
     */
    @FormUrlEncoded
    @POST("/app/api.php?s=User/registerWeixin")
    public void registerWeixin(@Header("cookie") String cookie, @Field("name") String name, @Field("weixin") String weiChatId,
                               @Field("unionid") String unionid, @Field("email") String email, @Field("pwd") String pwd,
                               @Field("mobile") String mobile, @Field("vcode") String verycode, Callback<RegisterResult> cb);


    /**
     * 添加QQId
     *
     * @param cookie
     * @param qqid
     * @param cb
     */
    @FormUrlEncoded
    @POST("/app/api.php?s=User/addQq")
    public void addQq(@Header("cookie") String cookie, @Field("qq") String qqid, Callback<ResultVo<String>> cb);

    /**
     * 添加微信ID
     *
     * @param cookie
     * @param weChatId
     * @param unionid
     * @param cb
     */
    @FormUrlEncoded
    @POST("/app/api.php?s=User/addWeixin")
    public void addWeixin(@Header("cookie") String cookie, @Field("weixin") String weChatId,
                          @Field("unionid") String unionid, Callback<ResultVo<String>> cb);

    /**
     * QQ counterpart of checkWeixin: posts the QQ openid as qq together with the cookie and
     * returns a ResultVo<String>. As in registerQq, addQq and fastLoginQq, the id travels under
     * the form key qq.
     */
    @FormUrlEncoded
    @POST("/app/api.php?s=User/checkQq")
    public void checkQq(@Header("cookie") String cookie, @Field("qq") String qqid, Callback<ResultVo<String>> cb);

    /**
     * 微信第三方登录检查
     *
     * @param cookie
     * @param weChatId
     * @param cb
     */
    @FormUrlEncoded
    @POST("/app/api.php?s=User/checkWeixin")
    public void checkWeixin(@Header("cookie") String cookie, @Field("weixin") String weChatId, Callback<ResultVo<String>> cb);

    /**
     * 第三方登录
     *
     * @param cookie
     * @param qqid
     * @param cb
     */
    @FormUrlEncoded
    @POST("/app/api.php?s=User/fastLoginQq")
    public void fastLoginQq(@Header("cookie") String cookie, @Field("qq") String qqid, Callback<LoginResultVo<UserInfo>> cb);

    /**
     * Weixin counterpart of fastLoginQq: the weChatId is posted as weixin. The reply uses the
     * LoginResultVo<UserInfo> envelope rather than ResultVo, so its callback type differs from the
     * check and add calls.
     */
    @FormUrlEncoded
    @POST("/app/api.php?s=User/fastLoginWeixin")
    public void fastLoginWeixin(@Header("cookie") String cookie, @Field("weixin") String weChatId, Callback<LoginResultVo<UserInfo>> cb);

    /**
     * Posts a mobile number alone in the form body, together with the cookie header, and replies
     * with ResultVo<String>. fastLogin near the end differs: it sends mobile and vcode together as
     * GET query parameters.
     */
    @FormUrlEncoded
    @POST("/app/api.php?s=User/fastOrderCode")
    public void fastOrderCode(@Header("cookie") String cookie, @Field("mobile") String mobile, Callback<ResultVo<String>> cb);

    /**
     * Posts the vcode alone. The mobile number sent by fastOrderCode is not repeated, so the
     * cookie header is the only other value in the request. The reply is a
     * LoginResultVo<UserInfo>, the same envelope the fastLogin calls use.
     */
    @FormUrlEncoded
    @POST("/app/api.php?s=User/fastOrder")
    public void fastOrder(@Header("cookie") String cookie, @Field("vcode") String code, Callback<LoginResultVo<UserInfo>> cb);


    /***** 个人信息接口 ******/

    @FormUrlEncoded
    @POST("/app/api.php?s=User/registerMobile")
    public void addUserInfo(@Header("cookie") String cookieHeader, @Field("name") String realName, @Field("pwd") String pwd,
                            @Field("email") String email, Callback<ResultVo<UserInfo>> cb);


    /**
     * 获取待评价和已评单列表信息
     *
     * @param user_id   用户id
     * @param page      页码
     * @param reslistcb 回调
     */
    @FormUrlEncoded
    @POST("/app/api.php?s=User/orderCommentList")
    public void orderCommentList(@Field("user_id") String user_id, @Field("page") int page,
                                 Callback<ResultVo<PageInfo<List<OrderInfo>>>> reslistcb);

    /**
     * 获取待评价列表信息
     *
     * @param user_id   用户id
     * @param page      页码
     * @param reslistcb 回调
     */
    @FormUrlEncoded
    @POST("/app/api.php?s=User/orderFinishCommentList")
    public void orderFinishCommentList(@Field("user_id") String user_id, @Field("page") int page,
                                       Callback<ResultVo<PageInfo<List<OrderInfo>>>> reslistcb);

    /**
     * 评论该订单中商品
     *
     * @param order_id        订单号
     * @param partner_id      商家ID
     * @param comment_content 评论内容
     * @param comment_rating  评论的等级
     * @param cb              回调
     */
    @FormUrlEncoded
    @POST("/app/api.php?s=User/orderComment")
    public void OrderComment(@Field("order_id") String order_id,
                             @Field("partner_id") String partner_id, @Field("comment_content") String comment_content,
                             @Field("comment_rating") int comment_rating, Callback<ResultVo> cb);

    /**
     * 商品评论列表
     *
     * @param team_id 团ID
     * @param page    页码
     * @param cb      回调
     */
    @FormUrlEncoded
    @POST("/app/api.php?s=User/commentList")
    public void commentList(@Field("team_id") String team_id, @Field("page") int page,
                            Callback<ResultVo<PageInfo<List<CommentInfo>>>> cb);


    /**
     * 获取发货单 订单详情
     *
     * @param orId 订单ID
     * @param cb   回调对象
     */
    @FormUrlEncoded
    @POST("/app/api.php?s=User/orderDetail")
    public void getOrderDetails(@Field("id") String orId, Callback<OrderDetailVO<OrderDetail>> cb);


    /**
     * 获取已成团待下单列表信息
     *
     * @param userId    用户id
     * @param reslistcb 回调
     */
    @FormUrlEncoded
    @POST("/app/api.php?s=User/orderEnter")
    public void orderEnter(@Field("id") String userId, Callback<OrderEnterVO<String>> reslistcb);

    /**
     * 获取包裹信息
     *
     * @param userId 用户id
     * @param page   页码
     * @param status 订单的状态
     * @param cb     回调
     */
    @FormUrlEncoded
    @POST("/app/api.php?s=User/orderList")
    public void getOrderList(@Field("user_id") String userId, @Field("page") int page,
                             @Field("status") int status, Callback<OrderVO<OrderInfo>> cb);

    /**
     * 检查订单是否可购买
     *
     * @param orderId 订单ID
     * @param cb      回调
     */
    @FormUrlEncoded
    @POST("/app/api.php?s=User/checkOrderBuy")
    public void checkOrderBuy(@Field("order_id") String orderId, Callback<ResultVo<String>> cb);

    /**
     * 申请退款
     *
     * @param id 订单ID
     * @param cb 回调
     */
    @FormUrlEncoded
    @POST("/app/api.php?s=User/refund")
    public void userRefund(@Field("id") String id, Callback<ResultVo<String>> cb);


    /**
     * 获取登录用户的退款单
     *
     * @param cookie 登录态
     * @param page   页码
     * @param cb     结果回调
     */
    @FormUrlEncoded
    @POST("/app/api.php?s=User/refundOrder")
    public void getRefundOrder(@Header("cookie") String cookie, @Field("page") int page,
                               Callback<ResultVo<PageInfo<List<RefundOrderDetail>>>> cb);


    /*************晒单的接口start***************************/

    /**
     * 获取晒单的分类列表
     *
     * @param userid 用户id
     * @param status 分类
     * @param page   页码
     * @param cb     回调
     */
    @FormUrlEncoded
    @POST("/app/api.php?s=User/showList")
    public void getShowInfo(@Field("user_id") String userid, @Field("status") String status,
                            @Field("page") int page, Callback<ResultVo<ShowVo>> cb);

    /**
     * Posts only funding_id, with no cookie or user id, and expects a DreamOverInfo payload inside
     * ResultVo. It sits among the show calls but targets the User/dreamOver action.
     */
    @FormUrlEncoded
    @POST("/app/api.php?s=User/dreamOver")
    public void dreamOver(@Field("funding_id") String funding_id,
                          Callback<ResultVo<DreamOverInfo>> cb);

    /**
     * 获取中奖信息晒单信息
     *
     * @param status 状态
     * @param page   页码
     * @param cb     回调
     */
    @FormUrlEncoded
    @POST("/app/api.php?s=User/showWinnerList")
    public void showWinner(@Field("status") String status,
                           @Field("page") int page, Callback<ResultVo<PageInfo<List<ShowInfoItem>>>> cb);


    /**
     * 新的晒单列表
     *
     * @param page 页码
     * @param cb   回调
     */
    @FormUrlEncoded
    @POST("/app/api.php?s=User/showNewList")
    public void getNewShowInfo(@Field("page") int page, Callback<ResultVo<ShowVo>> cb);

    /**
     * 我的晒单列表
     *
     * @param page 页码
     * @param cb   回调
     */
    @FormUrlEncoded
    @POST("/app/api.php?s=User/showMyAdd")
    public void getMyAddShow(@Field("user_id") String id, @Field("page") int page, Callback<ResultVo<ShowVo>> cb);

    /**
     * 我点过赞的晒单列表
     *
     * @param page 页码
     * @param cb   回调
     */
    @FormUrlEncoded
    @POST("/app/api.php?s=User/showMyLike")
    public void getMyLikeShow(@Field("user_id") String id, @Field("page") int page, Callback<ResultVo<ShowVo>> cb);

    /**
     * 我点评过的晒单列表
     *
     * @param page 页码
     * @param cb   回调
     */
    @FormUrlEncoded
    @POST("/app/api.php?s=User/showMyComment")
    public void getMyCommentShow(@Field("user_id") String id, @Field("page") int page, Callback<ResultVo<ShowVo>> cb);

    /**
     * Posts six form fields. img travels as a plain string, not as file bytes; uploadImage below
     * is the only call here that sends a file. Both calls reply with OrderEnterVO<String> instead
     * of ResultVo, so their callbacks read a different envelope from the show-list calls.
     */
    @FormUrlEncoded
    @POST("/app/api.php?s=User/showAdd")
    public void addMyShow(@Field("user_id") String userId, @Field("user_name") String userName,
                          @Field("content") String content, @Field("team_id") String teamId, @Field("img") String img,
                          @Field("product") String product, Callback<OrderEnterVO<String>> cb);

    @Multipart
    @POST("/app/api.php?s=User/getImg")
    public void uploadImage(@Part("id") String userId, @Part("img") TypedFile imgFile, Callback<OrderEnterVO<String>> cb);


    /**
     * 点赞接口
     *
     * @param id      晒单id
     * @param user_id 用户id
     * @param cb      回调
     */
    @FormUrlEncoded
    @POST("/app/api.php?s=User/showLike")
    public void doShowLike(@Field("id") String id, @Field("user_id") String user_id,
                           Callback<ResultVo<String>> cb);


    /**
     * 晒单评论列表
     *
     * @param show_id 晒单id
     * @param page    页码
     * @param cb      回调
     */
    @FormUrlEncoded
    @POST("/app/api.php?s=User/showCommentList")
    public void getShowComment(@Field("show_id") String show_id,
                               @Field("page") int page, Callback<ResultVo<PageInfo<List<ShowCommentInfo>>>> cb);

    /**
     * 发表评论
     *
     * @param user_id     用户id
     * @param show_id     晒单id
     * @param showcontent 回复内容
     * @param cb          回调
     */
    @FormUrlEncoded
    @POST("/app/api.php?s=User/showComment")
    public void addShowComment(@Field("user_id") String user_id,
                               @Field("show_id") String show_id, @Field("showcontent") String showcontent,
                               Callback<ResultVo> cb);

    /**
     * The show_id argument is posted under the form key team_id, the same key that dreamCheck,
     * addShoppingCart and addMyShow use for their team ids. The reply is a
     * ResultVo<ShowDetailInfoVo>.
     */
    @FormUrlEncoded
    @POST("/app/api.php?s=User/showDetail")
    public void getShowDetail(@Field("team_id") String show_id,
                              Callback<ResultVo<ShowDetailInfoVo>> cb);


    /**
     * 晒单接口end
     ****************************************/

    @FormUrlEncoded
    @POST("/app/api.php?s=User/addressList")
    public void getAddressList(@Field("user_id") String user_id, Callback<ResultVo<List<AddressInfo>>> cb);

    /**
     * Adds an address for user_id. The seven address strings bind by position (province, city,
     * area, street, name, mobile, zipcode), so swapping two arguments quietly sends each value
     * under the other's key. A null argument drops that field from the body. getAddressList above
     * returns the stored entries as List<AddressInfo>.
     */
    @FormUrlEncoded
    @POST("/app/api.php?s=User/addressAdd")
    public void addressAdd(@Field("user_id") String user_id, @Field("province") String address_province,
                           @Field("city") String address_city, @Field("area") String address_area,
                           @Field("street") String address_street, @Field("name") String address_name,
                           @Field("mobile") String address_mobile, @Field("zipcode") String address_zipcode,
                           Callback<ResultVo<String>> cb);

    /**
     * Uses the same field set as addressAdd, with the address id inserted right after user_id.
     * Keep both signatures in step: a caller that switches from add to update must shift every
     * later argument by one position.
     */
    @FormUrlEncoded
    @POST("/app/api.php?s=User/addressUpdate")
    public void addressUpdate(@Field("user_id") String user_id, @Field("id") String address_id,
                              @Field("province") String address_province,
                              @Field("city") String address_city, @Field("area") String address_area,
                              @Field("street") String address_street, @Field("name") String address_name,
                              @Field("mobile") String address_mobile, @Field("zipcode") String address_zipcode,
                              Callback<ResultVo<String>> cb);

    /**
     * Deletes by address id alone. Unlike addressAdd and addressUpdate it sends no user_id and no
     * cookie header, so the id is the only value naming what to remove.
     */
    @FormUrlEncoded
    @POST("/app/api.php?s=User/addressDel")
    public void addressDelete(@Field("id") String address_id,
                              Callback<ResultVo<String>> cb);

    /**
     * 获取用户余额信息
     *
     * @param cookie
     * @param cb
     */
    @POST("/app/api.php?s=User/userMoney")
    public void getUserMoney(@Header("cookie") String cookie,
                             Callback<ResultVo<UserInfo>> cb);

    /***** 心愿相关的接口 ******/

    @FormUrlEncoded
    @POST("/app/api.php?s=User/dreamList")
    public void getMyDream(@Field("user_id") String user_id, @Field("status") int status, @Field("page") int page,
                           Callback<ResultVo<MyDreamInfo<DreamInfo>>> cb);
    /***** 优选接口 ******/

    /**
     * 获取特产广告图
     */
    @GET("/app/api.php?s=Tuan/specialtyImg")
    public void getSpecialtyImg(Callback<ResultVo<List<TeChanImage>>> cb);


    @GET("/app/api.php?s=User/sendModPwdVerifyCode")
    public void checkVerificationCode(@Header("cookie") String cookie, @Query("mobile") String mobile,
                                      @Query("vcode") String vcode, Callback<ResultVo<String>> cb);

    /**
     * 获取正在抽奖的的限时心愿列表
     *
     * @param page 页码
     * @param cb   回调对象
     */
    @GET("/app/api.php?s=Tuan/dreamGoods")
    public void getDreamGoods(@Query("page") int page, Callback<ResultVo<DreamResult<ProductInfo>>> cb);

    /**
     * 获取小区的列表
     *
     * @param page      页码
     * @param name      小区名称
     * @param city_id   城市ID
     * @param sort_type 排序方式0：按照距离，1：按照时间
     * @param lng       经度
     * @param lat       纬度
     * @param listcb    回调对象
     */
    @GET("/app/api.php?s=Tuan/communityList")
    public void getCommunityList(@Query("page") int page, @Query("search_name") String name, @Query("city_id") String city_id,
                                 @Query("orderby") int sort_type, @Query("lng") double lng, @Query("lat") double lat, Callback<ResultVo<PageInfo<List<CommunityInfo>>>> listcb);


    /**
     * 该小区内商品列表
     *
     * @param page   页码
     * @param cityId 城市ID
     * @param id     小区ID
     * @param cb     回调
     */
    @GET("/app/api.php?s=Tuan/communityGoods")
    public void getCommunityProductList(@Query("page") int page, @Query("id") String id,
                                        @Query("city_id") String cityId, Callback<ResultVo<PageInfo<List<ProductInfo>>>> cb);

    /***** 查询接口******/

    /**
     * 获取中间四张图的信息
     * type 1 获取图片 2 广告信息
     *
     * @param cb
     */
    @FormUrlEncoded
    @POST("/app/api.php?s=Admin/getpartAdd")
    public void getAdvertiseImg(@Field("type") int type, Callback<ResultVo<List<FourImgInfo>>> cb);

    /**
     * 加载欢迎页
     *
     * @param cb
     */
    @GET("/app/api.php?s=Admin/getAppLaunchImage")
    public void getSplashImg(Callback<ResultVo<SplashImgInfo>> cb);

    /**
     * 获取首页中间4个图片
     *
     * @param cb
     */
    @GET("/app/api.php?s=Admin/getpartImage")
    public void getFourImg(Callback<ResultVo<List<FourImgInfo>>> cb);


    /**
     * Calls Tuan/partnerDetail with all seven values in the query string. lng and lat are
     * formatted by String.valueOf (116.4 becomes lng=116.4), and a null typeid or orderby is left
     * out. The SellersInfoVo reply matches getSellerInfo and getSellerByLl, so their results can
     * share handling.
     */
    @GET("/app/api.php?s=Tuan/partnerDetail")
    public void getSellerList(@Query("city_id") String cityid, @Query("count") int maxcount, @Query("page") int page,
                              @Query("type") String typeid, @Query("orderby") String orderby,
                              @Query("lng") double lng, @Query("lat") double lat,
                              Callback<ResultVo<SellersInfoVo>> cb);

    @POST("/app/api.php?s=Tuan/specialtyList")
    public void getSpecialtyList(Callback<ResultVo<List<SpecialtyInfo>>> cb);


    /**
     * 获取商家的基本信息
     *
     * @param partner_id
     * @param cb
     */
    @GET("/app/api.php?s=Tuan/partnerInfo")
    public void getSellerInfo(@Query("partner_id") String partner_id, Callback<ResultVo<SellersInfoVo>> cb);

    /**
     * 按分类查询商品列表
     *
     * @param id      分类
     * @param count   每页数量
     * @param page    页码
     * @param orderBy 排序方式
     * @param lng     经度
     * @param lat     纬度
     * @param cb      回调
     */
    @GET("/app/api.php?s=Tuan/goodsList")
    public void QueryProductInfo(@Query("type") String id, @Query("count") String count, @Query("page") String page,
                                 @Query("orderby") String orderBy, @Query("lng") String lng, @Query("lat") String lat,
                                 Callback<ResultVo<PageInfo<List<ProductInfo>>>> cb);

    /**
     * 获取商家C2B发货单信息
     *
     * @param id 商品ID
     * @param cb 回调对象
     */
    @FormUrlEncoded
    @POST("/app/api.php?s=Tuan/expressMax")
    public void getExpressMax(@Field("ids") String id, Callback<ResultVo<ExpressInfo>> cb);

    /**
     * 商家批量查询
     *
     * @param subId
     * @param lng
     * @param lat
     * @param lng1
     * @param lat1
     * @param lng2
     * @param lat2
     * @param cb
     */
    @FormUrlEncoded
    @POST("/app/api.php?s=Tuan/nearby")
    public void getSellerByLl(@Field("sub_id") String subId, @Field("lng") float lng, @Field("lat") float lat,
                              @Field("lng1") float lng1, @Field("lat1") float lat1, @Field("lng2") float lng2,
                              @Field("lat2") float lat2, Callback<ResultVo<SellersInfoVo>> cb);

    /**
     * Sends only city_id as a query parameter and returns a SellerTypVo, the only call here whose
     * payload uses that type.
     */
    @GET("/app/api.php?s=Tuan/partnerList")
    public void getPartnerList(@Query("city_id") String cityId, Callback<ResultVo<SellerTypVo>> cb);

    /*******
     * 公共api
     ******/

    @GET("/app/api.php?s=Tuan/citySearch")
    public void QueryCityInfo(@Query("key") String key, Callback<ResultVo<PageInfo<List<CityItem>>>> cb);

    /**
     * Like QueryCityInfo above, passes the search text as the key query parameter and wraps the
     * matches in PageInfo. Retrofit URL-encodes the key, so spaces and non-ASCII characters are
     * escaped in the URL.
     */
    @GET("/app/api.php?s=Tuan/partnerSearch")
    public void searchPartner(@Query("key") String key, Callback<ResultVo<PageInfo<List<PartnerDetail>>>> cb);

    /**
     * Posts mobile, vcode and pwd in one form body with the cookie header, so all three must be
     * known before the call. The reply is a ResultVo<String>.
     */
    @FormUrlEncoded
    @POST("/app/api.php?s=User/modPwd")
    public void modPassword(@Header("cookie") String cookie, @Field("mobile") String mobile, @Field("vcode") String vcode,
                            @Field("pwd") String pwd, Callback<ResultVo<String>> cb);

    /**
     * Sends only the mobile number as a query parameter, with no cookie header, to the same path
     * checkVerificationCode uses. The ResultVo<String> reply is the whole result.
     */
    @GET("/app/api.php?s=User/sendModPwdVerifyCode")
    public void getVerificationCode(@Query("mobile") String mobile, Callback<ResultVo<String>> cb);

    /**
     * GET login that puts mobile and vcode in the query string alongside the cookie header. It
     * returns LoginResultVo<UserInfo>, the envelope that fastLoginQq, fastLoginWeixin and
     * fastOrder also use.
     */
    @GET("/app/api.php?s=User/fastLogin")
    public void fastLogin(@Header("cookie") String cookie, @Query("mobile") String mobile,
                          @Query("vcode") String vcode, Callback<LoginResultVo<UserInfo>> cb);


    /**
     * Hits the same Tuan/goodsList path as QueryProductInfo but sends only type and page, with
     * page as an int. It expects a PageResultVo<List<ProductInfo>> envelope instead of
     * ResultVo<PageInfo<...>>, so each method needs a callback of its own type for that one
     * endpoint.
     */
    @GET("/app/api.php?s=Tuan/goodsList")
    public void getSpecialtyProductList(@Query("type") String id, @Query("page") int page,
                                        Callback<PageResultVo<List<ProductInfo>>> cb);
}
