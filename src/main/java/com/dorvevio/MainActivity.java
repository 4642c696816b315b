package com.dorvevio;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.vellavex.util.HttpResponseException;
import com.vellavex.util.HttpUtil;
import com.dorvevio.lib.http.CategoryInfo;
import com.dorvevio.lib.http.Interface;
import com.dorvevio.model.ResultVo;

import java.io.IOException;
import java.util.List;

/**
 * 主界面：底部标签 商家 / 购物车 / 我的 / 活动，上方一排入口按钮。
 * Each tab fragment is added the first time its tab is picked and then switched with show/hide: a newly
 * added fragment sets the title and action bar in onAttach/onActivityCreated, a shown one in
 * onHiddenChanged.
 */
public class MainActivity extends BaseActivity {

	private Fragment[] fragments = new Fragment[4];
	private int currentTab = -1;
	private CategoryTask categoryTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The fragments are not restored after a re-creation: restored ones would all set the shared
		// action bar at once. The checked tab is restored with the views and rebuilds its fragment.
		super.onCreate(null);
		setContentView(R.layout.activity_main);

		findViewById(R.id.main_show_rank_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, MyShowRankActivity.class));
			}
		});
		findViewById(R.id.main_crowdfunding_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, CrowdfundingListActivity.class));
			}
		});
		findViewById(R.id.main_techan_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openCategoryScreen(TeChanListActivity.class);
			}
		});
		findViewById(R.id.main_shequ_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openCategoryScreen(SheQuListActivity.class);
			}
		});

		RadioGroup tabs = (RadioGroup) findViewById(R.id.main_tabs);
		tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.main_tab_seller) {
					showTab(0);
				} else if (checkedId == R.id.main_tab_cart) {
					showTab(1);
				} else if (checkedId == R.id.main_tab_user) {
					showTab(2);
				} else if (checkedId == R.id.main_tab_activity) {
					showTab(3);
				}
			}
		});
		tabs.check(R.id.main_tab_seller);

		loadCategories();
	}

	private void showTab(int index) {
		if (index == currentTab) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (currentTab >= 0) {
			ft.hide(fragments[currentTab]);
		}
		if (fragments[index] == null) {
			fragments[index] = createTab(index);
			ft.add(R.id.main_container, fragments[index]);
		} else {
			ft.show(fragments[index]);
		}
		ft.commit();
		currentTab = index;
	}

	private Fragment createTab(int index) {
		switch (index) {
		case 0:
			return new SellerListFragment();
		case 1:
			return new ShoppingCartFregment();
		case 2:
			return new UserHomeFragment();
		default:
			return new ActivityMianBy();
		}
	}

	/**
	 * SheQuListActivity and TeChanListActivity read their sub-categories from the cached category list,
	 * so they open only once it has arrived; until then a tap loads it again if the last load is over.
	 */
	private void openCategoryScreen(Class<?> cls) {
		if (CacheManager.getInstance().getCategoryList().isEmpty()) {
			showToast("分类加载中，请稍后再试");
			if (categoryTask.getStatus() == AsyncTask.Status.FINISHED) {
				loadCategories();
			}
			return;
		}
		startActivity(new Intent(this, cls));
	}

	private void loadCategories() {
		categoryTask = new CategoryTask();
		categoryTask.execute();
	}

	/**
	 * Loads the category list into CacheManager; a failed load is ignored.
	 */
	private static class CategoryTask extends AsyncTask<Void, Void, List<CategoryInfo>> {

		@Override
		protected List<CategoryInfo> doInBackground(Void... params) {
			try {
				String json = HttpUtil.get(Interface.S_COUPON_CATEGORY, String.class);
				ResultVo<List<CategoryInfo>> result = new Gson().fromJson(json,
						new TypeToken<ResultVo<List<CategoryInfo>>>() {}.getType());
				if (result != null && result.getStatus() == 1) {
					return result.getResult();
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (HttpResponseException e) {
				e.printStackTrace();
			} catch (JsonParseException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<CategoryInfo> list) {
			if (list != null) {
				CacheManager.getInstance().setCategoryList(list);
			}
		}
	}
}
