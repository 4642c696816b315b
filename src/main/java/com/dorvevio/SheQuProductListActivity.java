/*
 * Reuses TeChanProductListActivity's list, paging and row clicks, and replaces only requestPage.
 * It sends a community product request when the argument is a CommunityInfo and a category query
 * otherwise. Both replies go to the inherited showPage, which checks the status, handles empty
 * pages and advances the page counter.
 */
package com.dorvevio;

import android.content.Context;

import com.dorvevio.lib.http.CategoryInfo;
import com.dorvevio.lib.http.ProductInfo;
import com.dorvevio.model.CommunityInfo;
import com.dorvevio.model.PageInfo;
import com.dorvevio.model.ResultVo;
import com.dorvevio.net.XTApiClient;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 社区网购商品列表：社区子分类（CategoryInfo）或搜索选中的小区（CommunityInfo）的商品。
 * 列表与翻页沿用 TeChanProductListActivity，只换请求。
 */
public class SheQuProductListActivity extends TeChanProductListActivity {

	@Override
	protected void requestPage(int page) {
		// A transport failure is mapped to status 0, so showPage shows its load-failure toast and
		// still ends the pull-to-refresh state.
		Callback<ResultVo<PageInfo<List<ProductInfo>>>> cb = new Callback<ResultVo<PageInfo<List<ProductInfo>>>>() {
			@Override
			public void success(ResultVo<PageInfo<List<ProductInfo>>> resultVo, Response response) {
				showPage(resultVo.getStatus(), resultVo.getResult());
			}

			@Override
			public void failure(RetrofitError error) {
				showPage(0, null);
			}
		};

		if (mArg instanceof CommunityInfo) {
			// 小区商品按当前选择的城市查询
			String cityId = getSharedPreferences("com.dorvevio.share_prefers_name", Context.MODE_PRIVATE)
					.getString("com.dorvevio.selected_city_id", "0");
			new XTApiClient().getCommunityProductList(page, ((CommunityInfo) mArg).getId(), cityId, cb);
		} else {
			// Every argument that is not a CommunityInfo is cast to CategoryInfo here. The page
			// number goes in as a string, and the other fixed strings are passed as they stand.
			new XTApiClient().QueryProductInfo(((CategoryInfo) mArg).getId(), "10", page + "", "", "0", "0", cb);
		}
	}
}
