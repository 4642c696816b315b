/*
 * Holds one process-wide instance of plain in-memory state that screens hand to each other: the
 * current seller, PartnerDetail, product, show item and checkout orders, plus the category and
 * SellerTyp lists. One screen stores a value with a setter and a later screen reads it back with
 * the getter, as ProductActivity does with the current product. Nothing is written to storage, so
 * every value is gone when the process ends. The version name is the only value computed here, and
 * it is read from the package manager on each call.
 */
package com.dorvevio;

import android.content.pm.PackageManager;

import com.dorvevio.lib.http.CategoryInfo;
import com.dorvevio.lib.http.PartnerDetail;
import com.dorvevio.lib.http.PartnerInfo;
import com.dorvevio.lib.http.ProductInfo;
import com.dorvevio.model.OrderInfo;
import com.dorvevio.model.SellerTyp;
import com.dorvevio.model.SellersInfo;
import com.dorvevio.model.ShowInfoItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面之间在内存中传递的数据（当前商品、商家、晒单、购物车等）和分类列表。
 */
public class CacheManager {

	private static CacheManager instance;

	private List<CategoryInfo> categoryList = new ArrayList<CategoryInfo>();
	private List<SellerTyp> sellerTypList;
	private SellersInfo currentSeller;
	private PartnerDetail currentDetail;
	private ProductInfo currentProduct;
	private ShowInfoItem currentShowInfoItem;
	private PartnerInfo<OrderInfo> currentOrders;

	private CacheManager() {
	}

	/**
	 * Creates the instance on first use; synchronized so two threads calling at the same moment
	 * still get the same object.
	 */
	public static synchronized CacheManager getInstance() {
		if (instance == null) {
			instance = new CacheManager();
		}
		return instance;
	}

	/** 应用的版本名。 */
	public String getVersionName() {
		GroupBuyApplication app = GroupBuyApplication.getInstance();
		try {
			// Flags 0 asks only for the basic package info. If the package cannot be found, the
			// method returns an empty string instead of throwing.
			return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** 商品分类；加载前为空列表，从不为 null。 */
	public List<CategoryInfo> getCategoryList() {
		return categoryList;
	}

	public void setCategoryList(List<CategoryInfo> categoryList) {
		// A null argument becomes a new empty list, so the getter keeps its never-null rule and
		// MainActivity's isEmpty check cannot fail on null.
		this.categoryList = categoryList != null ? categoryList : new ArrayList<CategoryInfo>();
	}

	public List<SellerTyp> getSellerTypList() {
		// Unlike the category list, this has no default and stays null until a setter call.
		return sellerTypList;
	}

	public void setSellerTypList(List<SellerTyp> sellerTypList) {
		this.sellerTypList = sellerTypList;
	}

	public SellersInfo getCurrentSeller() {
		return currentSeller;
	}

	public void setCurrentSeller(SellersInfo currentSeller) {
		this.currentSeller = currentSeller;
	}

	public PartnerDetail getCurrentDetail() {
		return currentDetail;
	}

	public void setCurrentDetail(PartnerDetail currentDetail) {
		this.currentDetail = currentDetail;
	}

	public ProductInfo getCurrentProduct() {
		return currentProduct;
	}

	public void setCurrentProduct(ProductInfo currentProduct) {
		this.currentProduct = currentProduct;
	}

	public ShowInfoItem getCurrentShowInfoItem() {
		return currentShowInfoItem;
	}

	public void setCurrentShowInfoItem(ShowInfoItem currentShowInfoItem) {
		this.currentShowInfoItem = currentShowInfoItem;
	}

	/** 结算的商家及其购物车行（SubmitOrderActivity 读取）。 */
	public PartnerInfo<OrderInfo> getCurrentOrders() {
		return currentOrders;
	}

	public void setCurrentOrders(PartnerInfo<OrderInfo> currentOrders) {
		this.currentOrders = currentOrders;
	}
}
