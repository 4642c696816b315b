/*
 * Lets the user type a city name, searches the server for it, and lists the matches; tapping one
 * returns its name and id to the caller with RESULT_OK. Results live in mCityList, which MyAdapter
 * reads directly; the search callback refills it in place and notifies the adapter. initView must
 * run before initData because the adapter is attached to the ListView found there. The loading
 * view is shown when a search starts and hidden in every callback branch.
 */
package com.dorvevio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvevio.lib.http.CityItem;
import com.dorvevio.model.PageInfo;
import com.dorvevio.model.ResultVo;
import com.dorvevio.net.XTApiClient;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class CitySearchActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {


    private TextView mTvSearch;
    private ImageButton mIbGo;
    private ListView mListView;
    /**
     * Shared between the search callback, which refills it, and the adapter and item click
     * handler, which index into it.
     */
    private List<CityItem> mCityList = new ArrayList<CityItem>();
    private MyAdapter mAdapter;
    private LoadingView mLoadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitivity_city_search);
        enableBackBehavior();

        initView();
        initData();
    }

    private void initData() {
        mAdapter = new MyAdapter(CitySearchActivity.this);

        mListView.setAdapter(mAdapter);
    }

    private void initView() {
        mTvSearch = (TextView) findViewById(R.id.city_search_txt);
        mIbGo = (ImageButton) findViewById(R.id.city_search_go_btn);
        mLoadingView = (LoadingView) findViewById(R.id.loading_view);
        mListView = (ListView) findViewById(R.id.lv_city_search);
        mIbGo.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
    }

    private void SearchCity(String cityName) {
        XTApiClient client = new XTApiClient();
        client.SearchCity(cityName, new retrofit.Callback<ResultVo<PageInfo<List<CityItem>>>>() {


            @Override
            public void success(ResultVo<PageInfo<List<CityItem>>> result,
                                Response resp) {
                // A null body, a null payload or the server's not-found message all count as no
                // match: the list is emptied and a toast is shown.
                if (result == null || result.getResult() == null || "不存在此城市".equals(result.getMsg())) {
                    showToast("没有找到这个城市");
                    mCityList.clear();
                    mAdapter.notifyDataSetChanged();
                    mLoadingView.setVisibility(View.INVISIBLE);
                    return;
                }

                mCityList.clear();

                // Replaces the previous matches with the data of the returned page.
                mCityList.addAll(result.getResult().getData());
                mAdapter.notifyDataSetChanged();
                mLoadingView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void failure(RetrofitError error) {
                // A network failure shows a toast and hides the loading view, and the list keeps the
                // earlier results.
                showToast("查找失败！请检查您的网络");
                mLoadingView.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.city_search_go_btn:
                String city = mTvSearch.getText().toString();
                // Empty input shows a prompt and sends no request; whitespace-only text is not
                // empty, so it is sent.
                if (city == null || city.isEmpty()) {
                    showToast("请输入城市名称");
                    return;
                }
                // The loading view is shown before the request, and each callback branch hides it
                // again.
                mLoadingView.showMessage("正在查询...", true);
                mLoadingView.setVisibility(View.VISIBLE);
                SearchCity(city);

                break;

            default:
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position maps straight into mCityList because the adapter reports the same list.
        CityItem item = mCityList.get(position);
        Intent intent = new Intent();

        intent.putExtra("city", item.getName());
        intent.putExtra("id", item.getId());

        // The caller reads the city name and id from the "city" and "id" extras.
        setResult(RESULT_OK, intent);
        finish();
    }

    private class MyAdapter extends BaseAdapter {
        Context mContext;

        public MyAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return mCityList.size();
        }

        @Override
        public Object getItem(int position) {
            return mCityList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                ViewHolder holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_city_search, null);

                holder.mTvCityName = (TextView) convertView.findViewById(R.id.tv_city_name);
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();

            holder.mTvCityName.setText(mCityList.get(position).getName());
            return convertView;
        }

        private class ViewHolder {
            public TextView mTvCityName;
        }
    }
}
