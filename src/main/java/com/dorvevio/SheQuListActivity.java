/*
 * Lists the subcategories of the cached community-shopping category, with a banner header that an
 * ad request adds later. onCreate sets up the action bar, turns off pull-to-refresh, fires the
 * banner request, attaches the adapter and fills listItems from CacheManager. imageList and
 * linkList are filled in parallel, so a banner's click position picks its link. Tapping a row, or
 * picking a result in the search screen, opens SheQuProductListActivity with a CategoryInfo under
 * ARG_CATEGORY_INFO and then finishes this screen.
 */
package com.dorvevio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.vellavex.util.BizHelper;
import com.dorvevio.lib.http.CategoryInfo;
import com.dorvevio.lib.http.Interface;
import com.dorvevio.model.FourImgInfo;
import com.dorvevio.model.ResultVo;
import com.dorvevio.net.XTApiClient;
import com.dorvevio.widget.BannerView;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 社区网购界面。
 */
public class SheQuListActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Backing list read by the adapter; initData clears and refills it.
     */
    private List<Item> listItems = new ArrayList<Item>();
    private ViewPagerListAdapter adapter; // 适配器
    private PullToRefreshListView mPullRefreshListView;
    /**
     * Replaced by the subclass list of the matching category; stays an empty list when no cached
     * category matches.
     */
    private List<CategoryInfo> catList = new ArrayList<CategoryInfo>();
    public static final String ARG_CATEGORY_INFO = "ARG_CATEGORY_INFO";

    private TextView actionBarTitle;
    public ArrayList<String> imageList = new ArrayList<String>();// banner路径列表
    public ArrayList<String> linkList = new ArrayList<String>();// 链接地址列表
    private TextView searchShequTextView;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_my_show_list);
        title = getIntent().getStringExtra("title");
        configActionBar();
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pullListView);
        // DISABLED turns off pulling at both ends, so the widget behaves as a plain list.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        // Asynchronous: the call returns at once, and the header is only added when the success
        // callback arrives, after the adapter is set.
        getAdvertiseImages(); //获取banner广告
        // The adapter must exist before initData, which ends with notifyDataSetChanged on it.
        setListAdapter();
        mPullRefreshListView.setOnItemClickListener(this);
        initData();
    }

    private void initData() {
        List<CategoryInfo> catAllList = CacheManager.getInstance().getCategoryList();
        // Scans every cached category without stopping, so if several share the name, the last one
        // wins.
        for (CategoryInfo cat : catAllList) {
            if (cat.getName().equals("社区网购")) {
                catList = cat.getSubClasss();
            }
        }
        listItems.clear();
        for (int i = 0; i < catList.size(); i++) {
            // A subcategory carrying the parent's own name is left out; every other one becomes
            // one row.
            if (!catList.get(i).getName().equals("社区网购")) {
                Item item = new Item();
                item.info = catList.get(i);
                listItems.add(item);
            }
        }
        adapter.notifyDataSetChanged();
    }


    public void getAdvertiseImages(){
        XTApiClient client = new XTApiClient();
        client.getAdvertiseImg(4,new retrofit.Callback<ResultVo<List<FourImgInfo>>>() {
            @Override
            public void success(ResultVo<List<FourImgInfo>> resultVo, Response response) {
                // A null body or an empty result returns early, leaving both lists as they were
                // and adding no header.
                if(resultVo!=null){
                    List<FourImgInfo> result = resultVo.getResult();
                    if(result==null || result.size()==0) return;
                    imageList.clear();
                    linkList.clear();
                    for(FourImgInfo fourImgInfo:result){
                        // Each image path is prefixed with IMAGE_APP_HOST, and its link is stored
                        // at the same index in linkList.
                        imageList.add(Interface.IMAGE_APP_HOST + fourImgInfo.getImg());
                        linkList.add(fourImgInfo.getLink());
                    }
                    setHeaderView();
                }
            }
            @Override
            public void failure(RetrofitError error) {
            }
        });
    }


    private void setHeaderView() {
        // The header lives inside the list, so it takes AbsListView params, while the inner box
        // takes LinearLayout params with a height from BizHelper.calcBannerHeight.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT);

        View header = getLayoutInflater().inflate(
                R.layout.header_shequ_banner_view, mPullRefreshListView, false);
        header.setLayoutParams(layoutParams);
        LinearLayout.LayoutParams vp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                BizHelper.calcBannerHeight());

        ViewGroup guidViewBox = (ViewGroup) header
                .findViewById(R.id.guidViewBox);
        guidViewBox.setLayoutParams(vp);

        // getRefreshableView returns the ListView wrapped by the pull-to-refresh widget, which is
        // where headers must go.
        ListView lv = mPullRefreshListView.getRefreshableView();
        lv.addHeaderView(header);

        List<String> list = new ArrayList<String>();
        list.add("http://192.168.1.118/static/theme/xin/img/2016/0319/14583510475591.png");
        list.add("http://192.168.1.118/static/theme/xin/img/2016/0319/14583510475591.png");
        list.add("http://192.168.1.118/static/theme/xin/img/2016/0319/14583510475591.png");
        list.add("http://192.168.1.118/static/theme/xin/img/2016/0319/14583510475591.png");
        list.add("http://192.168.1.118/static/theme/xin/img/2016/0319/14583510475591.png");
        list.add("http://192.168.1.118/static/theme/xin/img/2016/0319/14583510475591.png");
        list.add("http://192.168.1.118/static/theme/xin/img/2016/0319/14583510475591.png");

        BannerView guidImgView = (BannerView) header
                .findViewById(R.id.guidImgView);
        if(imageList==null && imageList.size()==0){
            guidImgView.setList(list);
        }else{
            guidImgView.setList(imageList);
        }
        if (isConnectedNetwork()) {
            guidImgView.setGetImageByStatic(false);
        } else {
            guidImgView.setGetImageByStatic(true);
        }
        guidImgView.setOnBannerItemClickListener(new BannerView.OnBannerItemClickListener() {
            @Override
            public void onClick(int position) {
                // position indexes linkList, which runs parallel to the images given to the
                // banner.
                BizHelper.showBanner(SheQuListActivity.this, linkList.get(position));
            }
        });
        // The search button sits in the header, so it can only be tapped once a banner response
        // has added the header.
        header.findViewById(R.id.searchShequBtn).setOnClickListener(this);
    }


    /**
     * 初始化ActionBar.
     */
    private void configActionBar() {
        ActionBar actionbar = getSupportActionBar();
        actionbar.setCustomView(R.layout.action_bar_main);
        actionbar.setDisplayShowCustomEnabled(true);
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setDisplayShowTitleEnabled(false);
        actionbar.getCustomView().findViewById(R.id.city_button).setVisibility(View.GONE);
        actionbar.getCustomView().findViewById(R.id.search_button).setVisibility(View.GONE);
        actionBarTitle = (TextView) actionbar.getCustomView().findViewById(R.id.action_bar_title);
        actionBarTitle.setText("社区网购");
    }


    private class Item {
        /**
         * Row model for the adapter; initData fills only info, and getView reads only info.
         */
        public String title;
        public int type;
        CategoryInfo info;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.searchShequBtn:
                //启动搜索界面
                Intent intent = new Intent(this,SheQuSearchActivity.class);
                // The picked community comes back in onActivityResult.
                startActivityForResult(intent, 1);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the search launch; only RESULT_OK with data goes on, and the
        // category extra is passed through under the same key.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            Intent intent = new Intent(this, SheQuProductListActivity.class);
            intent.putExtra(ARG_CATEGORY_INFO, data.getSerializableExtra(ARG_CATEGORY_INFO));
            startActivity(intent);
            // Finishing means Back from the product list skips this screen.
            finish();
        }
    }

    public void setListAdapter() {
        adapter = new ViewPagerListAdapter(SheQuListActivity.this);
        mPullRefreshListView.setAdapter(adapter);
    }

    public class ViewPagerListAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public ViewPagerListAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Counts come from listItems alone; the ListView adds any header rows on top by
            // wrapping this adapter.
            return listItems.size();
        }

        @Override
        public Object getItem(int position) {
            return listItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // position here is already adjusted for headers by the wrapping adapter, so it indexes
            // listItems directly.
            CategoryInfo info = listItems.get(position).info;

            ViewHolder holder;
            // View holder: a new row is inflated once with its child views cached in the tag, and
            // recycled rows reuse them.
            if (convertView == null) {
                convertView = mInflater
                        .inflate(R.layout.item_list_shequ, null);
                holder = new ViewHolder();
                holder.product_icon = (ImageView) convertView
                        .findViewById(R.id.product_icon);
                holder.titleText = (TextView) convertView
                        .findViewById(R.id.titleText);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Only the category name is written to the row.
            holder.titleText.setText(info.getName());
            return convertView;
        }

        class ViewHolder {
            private ImageView product_icon;
            private TextView titleText;
        }

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
        // The list's adapter counts the header rows, whose items are null; the banner header may be
        // missing.
        Item item = (Item) parent.getAdapter().getItem(position);
        // A null item means a header row was tapped, and the click is ignored.
        if (item == null) return;
        Intent intent = new Intent(this, SheQuProductListActivity.class);
        intent.putExtra(ARG_CATEGORY_INFO, item.info);
        startActivity(intent);
        finish();
    }
}
