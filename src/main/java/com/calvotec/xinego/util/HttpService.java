/*
 * Retrofit 1 interface that maps each method to one path on the endpoint chosen in HttpApiUtil.
 * All methods return void and deliver the parsed response bean, or a failure, through the
 * Callback. Form-encoded POSTs send all request data as one string field named "json", so callers
 * serialize their parameters themselves; GET calls take no parameters. Multipart calls send the
 * same "json" string as a part, plus a file part where one is declared.
 */
package com.calvotec.xinego.util;

import com.calvotec.xinego.bean.AddressListBean;
import com.calvotec.xinego.bean.BaseBean;
import com.calvotec.xinego.bean.CartNumBean;
import com.calvotec.xinego.bean.CategoryBean;
import com.calvotec.xinego.bean.CheckoutOrderBean;
import com.calvotec.xinego.bean.CustomerServiceODBean;
import com.calvotec.xinego.bean.FavoritesBean;
import com.calvotec.xinego.bean.GoodsCommentBean;
import com.calvotec.xinego.bean.GoodsDetailBean;
import com.calvotec.xinego.bean.GoodsListBean;
import com.calvotec.xinego.bean.GoodsWebBean;
import com.calvotec.xinego.bean.HomeBean;
import com.calvotec.xinego.bean.HotNewBean;
import com.calvotec.xinego.bean.JoinCartBean;
import com.calvotec.xinego.bean.LoginBean;
import com.calvotec.xinego.bean.NewsBean;
import com.calvotec.xinego.bean.OrderDetailBean;
import com.calvotec.xinego.bean.OrderListBean;
import com.calvotec.xinego.bean.OrderShippingBean;
import com.calvotec.xinego.bean.PersonalBean;
import com.calvotec.xinego.bean.PointsBean;
import com.calvotec.xinego.bean.RegionBean;
import com.calvotec.xinego.bean.ShoppingCartBean;
import com.calvotec.xinego.bean.UpdateVersionBean;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.mime.TypedFile;

public interface HttpService {
    /**
     * The login result arrives as a LoginBean in the callback, not as a return value.
     */
    @FormUrlEncoded
    @POST("/app_member-login.html")
    void login(@Field("json") String json, Callback<LoginBean> callback);

    /**
     * Replies with a plain BaseBean, so the caller gets status but no payload.
     */
    @FormUrlEncoded
    @POST("/app_member-logout.html")
    void logout(@Field("json") String json, Callback<BaseBean> callback);

    /**
     * Fetches the whole home screen payload in one parameterless request.
     */
    @GET("/app_index-home.html")
    void getHomeData(Callback<HomeBean> callback);

    @FormUrlEncoded
    @POST("/app_member-member_register.html")
    void register(@Field("json") String json, Callback<BaseBean> callback);

    /**
     * Hot and new listings share the HotNewBean shape and differ only by path.
     */
    @GET("/app_index-hot.html")
    void getHotData(Callback<HotNewBean> callback);

    @GET("/app_index-NewGoods.html")
    void getNewData(Callback<HotNewBean> callback);

    @GET("/app_category-category.html")
    void getCategoryList(Callback<CategoryBean> callback);

    /**
     * Product detail, description and comments are three separate requests, each with its own
     * bean.
     */
    @FormUrlEncoded
    @POST("/app_product-product.html")
    void getGoodsDetail(@Field("json") String json, Callback<GoodsDetailBean> callback);

    @FormUrlEncoded
    @POST("/app_product-productDesc.html")
    void getGoodsWeb(@Field("json") String json, Callback<GoodsWebBean> callback);

    @FormUrlEncoded
    @POST("/app_product-productDiscuss.html")
    void getGoodsComments(@Field("json") String json, Callback<GoodsCommentBean> callback);

    /**
     * Changing a cart quantity replies with a CartNumBean rather than a plain status.
     */
    @FormUrlEncoded
    @POST("/app_cart-updatecartnum.html")
    void updateCartNum(@Field("json") String json, Callback<CartNumBean> callback);

    @FormUrlEncoded
    @POST("/app_cart-addcart.html")
    void joinCart(@Field("json") String json, Callback<JoinCartBean> callback);

    /**
     * The search path serves the goods list, with search terms carried inside the json field.
     */
    @FormUrlEncoded
    @POST("/app_index-goodsSearch.html")
    void getGoodsList(@Field("json") String json, Callback<GoodsListBean> callback);

    @FormUrlEncoded
    @POST("/app_cart-showcart.html")
    void getShoppingCartList(@Field("json") String json, Callback<ShoppingCartBean> callback);

    /**
     * Cart removal, favourite edits, address edits and password change all reply with status only.
     */
    @FormUrlEncoded
    @POST("/app_cart-removecart.html")
    void removeGoodsFromCart(@Field("json") String json, Callback<BaseBean> callback);

    /**
     * Only the favourites list returns data; adding and deleting favourites return BaseBean.
     */
    @FormUrlEncoded
    @POST("/app_member-member_favorite.html")
    void getFavorites(@Field("json") String json, Callback<FavoritesBean> callback);

    @FormUrlEncoded
    @POST("/app_member-del_favorite.html")
    void delFavorite(@Field("json") String json, Callback<BaseBean> callback);

    @FormUrlEncoded
    @POST("/app_member-add_favorite.html")
    void addFavorite(@Field("json") String json, Callback<BaseBean> callback);

    @FormUrlEncoded
    @POST("/app_member-memberIndex.html")
    void getPersonalData(@Field("json") String json, Callback<PersonalBean> callback);

    @FormUrlEncoded
    @POST("/app_member-MemberAddressList.html")
    void getAddressList(@Field("json") String json, Callback<AddressListBean> callback);

    /**
     * The region list is fetched without parameters, unlike the member address list.
     */
    @GET("/app_member-regionList.html")
    void getRegionList(Callback<RegionBean> callback);

    /**
     * Multipart, because a form-encoded body cannot carry the avatar; the img part uploads the
     * file with the MIME type set on the TypedFile.
     */
    @Multipart
    @POST("/app_member-UploadHead.html")
    void sendAvatar(@Part("json") String json, @Part("img") TypedFile img, Callback<BaseBean> callback);

    @FormUrlEncoded
    @POST("/app_member-UpdateMemberInfo.html")
    void saveMyInfo(@Field("json") String json, Callback<BaseBean> callback);

    @FormUrlEncoded
    @POST("/app_member-editorMemAddress.html")
    void editorMemAddress(@Field("json") String json, Callback<BaseBean> callback);

    @FormUrlEncoded
    @POST("/app_member-AddMemAddress.html")
    void addMemAddress(@Field("json") String json, Callback<BaseBean> callback);

    @FormUrlEncoded
    @POST("/app_member-DelAddress.html")
    void delAddress(@Field("json") String json, Callback<BaseBean> callback);

    @FormUrlEncoded
    @POST("/app_member-setDefAddress.html")
    void setDefAddress(@Field("json") String json, Callback<BaseBean> callback);

    @FormUrlEncoded
    @POST("/app_member-ChangePassWord.html")
    void changePassword(@Field("json") String json, Callback<BaseBean> callback);

    /**
     * Both message lists parse into NewsBean and differ only by path.
     */
    @FormUrlEncoded
    @POST("/app_message-getMessageIndex.html")
    void getFirstNewsList(@Field("json") String json, Callback<NewsBean> callback);

    @FormUrlEncoded
    @POST("/app_message-getSystemMessage.html")
    void getsecondNewsList(@Field("json") String json, Callback<NewsBean> callback);

    @FormUrlEncoded
    @POST("/app_member-getPointList.html")
    void getPointsList(@Field("json") String json, Callback<PointsBean> callback);

    /**
     * Checkout returns order data in CheckoutOrderBean, while commitOrder replies with status
     * only.
     */
    @FormUrlEncoded
    @POST("/app_order-checkout.html")
    void checkoutOrder(@Field("json") String json, Callback<CheckoutOrderBean> callback);

    @FormUrlEncoded
    @POST("/app_order-done.html")
    void commitOrder(@Field("json") String json, Callback<BaseBean> callback);

    @FormUrlEncoded
    @POST("/app_order-commentsProduct.html")
    void commentProduct(@Field("json") String json, Callback<BaseBean> callback);

    @FormUrlEncoded
    @POST("/app_order-OrderDetail.html")
    void getOrderDetail(@Field("json") String json, Callback<OrderDetailBean> callback);

    @FormUrlEncoded
    @POST("/app_order-cancelOrder.html")
    void cancelOrder(@Field("json") String json, Callback<BaseBean> callback);

    @FormUrlEncoded
    @POST("/app_order-confirmOrder.html")
    void confirmOrder(@Field("json") String json, Callback<BaseBean> callback);

    @FormUrlEncoded
    @POST("/app_order-member_order.html")
    void getOrderList(@Field("json") String json, Callback<OrderListBean> callback);

    @FormUrlEncoded
    @POST("/app_order-getOrderShipping.html")
    void getOrderShipping(@Field("json") String json, Callback<OrderShippingBean> callback);

    /**
     * Shares its path with submitCSODWithFile; it stays multipart even though no file part is
     * sent.
     */
    @Multipart
    @POST("/app_member-PostReturnProduct.html")
    void submitCSOD(@Part("json") String json, Callback<BaseBean> callback);

    @Multipart
    @POST("/app_member-PostReturnProduct.html")
    void submitCSODWithFile(@Part("json") String json, @Part("file") TypedFile file, Callback<BaseBean> callback);

    /**
     * Both customer-service list paths parse into OrderListBean, the same shape as the order list.
     */
    @FormUrlEncoded
    @POST("/app_member-getReturnProductList.html")
    void getCustomerServiceOrderList(@Field("json") String json, Callback<OrderListBean> callback);

    @FormUrlEncoded
    @POST("/app_member-ReturnProduct.html")
    void getCustomerServiceOrderListForNoApply(@Field("json") String json, Callback<OrderListBean> callback);

    /**
     * Returned-product lists and their details share the CustomerServiceODBean shape.
     */
    @FormUrlEncoded
    @POST("/app_member-getAlreadyReturnProduct.html")
    void getAlreadyReturnCSOD(@Field("json") String json, Callback<CustomerServiceODBean> callback);

    @FormUrlEncoded
    @POST("/app_member-getReturnProductDetail.html")
    void getCSOD(@Field("json") String json, Callback<CustomerServiceODBean> callback);

    /**
     * The version check replies with an UpdateVersionBean.
     */
    @FormUrlEncoded
    @POST("/app_index-version.html")
    void updateVersion(@Field("json") String json, Callback<UpdateVersionBean> callback);
}
