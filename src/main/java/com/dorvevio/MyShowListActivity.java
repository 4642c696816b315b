/*
 * Lists shows in a pull-to-refresh list, in one of two modes chosen by the launching intent. A
 * "title" extra maps the title to a period status and loads pages through getShowInfo, paging with
 * the field page and clearing on pull-down through isRefresh. A non-zero "status" extra sets
 * isPaiHang and loads winner pages through showWinner, paging with MORE. Both modes fill showList,
 * which the inner adapter renders. Tapping a row stores its item in CacheManager and opens the
 * detail screen.
 */
package com.dorvevio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorvevio.lib.http.Interface;
import com.dorvevio.lib.http.PageEntity;
import com.dorvevio.model.PageInfo;
import com.dorvevio.model.ResultVo;
import com.dorvevio.model.ShowInfoItem;
import com.dorvevio.model.ShowInfoVo;
import com.dorvevio.model.ShowVo;
import com.dorvevio.net.XTApiClient;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MyShowListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ViewPagerListAdapter adapter;
    private PullToRefreshListView mPullRefreshListView;
    /**
     * Last paging info from getShowInfo; its current page decides the next page to ask for.
     */
    protected PageEntity pageEntry;
    private RelativeLayout loadinglayout;
    /**
     * Rows shown by the adapter, shared by both modes.
     */
    private List<ShowInfoItem> showList = new ArrayList<ShowInfoItem>();
    /**
     * Holds only the latest winner page, which getMore copies into showList.
     */
    private List<ShowInfoItem> mitems = new ArrayList<ShowInfoItem>();
    /**
     * Stays "0" when the title matches none of the four period strings, and queryData then appends
     * nothing.
     */
    private String status = "0";
    /**
     * Stays empty unless the user is logged in when initData runs.
     */
    private String user_id = "";
    /**
     * Set by pull-down in the title mode, so the next reply with data clears showList before
     * appending.
     */
    private boolean isRefresh = false;
    /**
     * When true, both pull directions go to the winner query instead of getShowInfo.
     */
    private boolean isPaiHang = false;
    /**
     * Next page for getShowInfo. A pull-down resets it to 1, and each reply moves it past the
     * server's current page.
     */
    private int page = 1;
    /**
     * Next page for a winner pull-up. getList resets it to 1 and getMore adds one, so it is 2
     * after the first page and 3 after the second.
     */
    private int MORE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_show_list2);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initView();
        initData();
    }

    private void initView() {
        loadinglayout = (RelativeLayout) findViewById(R.id.loadingLayout);
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pullListView);
        // BOTH enables pull-down and pull-up, wired below to reload and load more in whichever
        // mode is active.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (isPaiHang) {
                    queryShowWinner(status, 1);
                } else {
                    refreshList();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (isPaiHang) {
                    queryShowWinner(status, MORE);
                } else {
                    moreList();
                }
            }
        });

        ListView lv = mPullRefreshListView.getRefreshableView();
        lv.setOnItemClickListener(this);
        adapter = new ViewPagerListAdapter(this);
        mPullRefreshListView.setAdapter(adapter);
    }

    private void initData(){
        if (GroupBuyApplication.sIsUserLogin) {
            user_id = String.valueOf(GroupBuyApplication.sUserInfo.id);
        }

        // The title mode runs only when a title is passed; that title also becomes the screen
        // title.
        if (getIntent().getStringExtra("title") != null) {
            String title = getIntent().getStringExtra("title");
            if (title.equals(getString(R.string.title_show_week))) {
                status = "1";
            } else if (title.equals(getString(R.string.title_show_month))) {
                status = "2";
            } else if (title.equals(getString(R.string.title_show_season))) {
                status = "3";
            } else if (title.equals(getString(R.string.title_show_year))) {
                status = "4";
            }
            setTitle(title);
            queryData();
        }

        // Checked separately from the title. With both extras, status is replaced here after the
        // first getShowInfo call, and isPaiHang then sends every pull to the winner query.
        if (getIntent().getIntExtra("status", 0) != 0) {
            int type = getIntent().getIntExtra("status", 0);
            status = type + "";
            isPaiHang = true;
            switch (type) {
                case 1:
                    setTitle("今天我来秀 - 周冠军榜");
                    break;
                case 2:
                    setTitle("今天我来秀 - 月冠军榜");
                    break;
                case 3:
                    setTitle("今天我来秀 - 季冠军榜");
                    break;
                case 4:
                    setTitle("今天我来秀 - 年冠军榜");
                    break;

                default:
                    break;
            }
            queryShowWinner(status, 1);
        }
    }

    /**
     * The parameters shadow the fields status and page. The winner query uses the page passed in:
     * 1 for a reload and MORE for loading more.
     */
    private void queryShowWinner(final String status, final int page) {
        XTApiClient api = new XTApiClient();
        api.showWinner(status, page,
                new Callback<ResultVo<PageInfo<List<ShowInfoItem>>>>() {
                    @Override
                    public void success(
                            ResultVo<PageInfo<List<ShowInfoItem>>> vo, Response response) {

                        // Only a status-1 reply with data changes the rows. Page 1 replaces
                        // showList through getList and any other page appends through getMore;
                        // every other case just ends the pull animation.
                        if (vo != null && vo.getStatus() == 1 && vo.getResult() != null) {
                            if (vo.getResult().getData() != null) {
                                mitems = vo.getResult().getData();
                                if (page == 1) {
                                    getList();
                                } else {
                                    getMore();
                                }
                            } else {
                                mPullRefreshListView.onRefreshComplete();
                            }
                        } else {
                            mPullRefreshListView.onRefreshComplete();
                        }
                        loadinglayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        loadinglayout.setVisibility(View.GONE);
                        mPullRefreshListView.onRefreshComplete();
                    }
                });
        // Runs right after the request is sent, before any reply; the rows change only when
        // getMore notifies again.
        adapter.notifyDataSetChanged();
    }

    /**
     * Starting MORE at 1 means the getMore call leaves it at 2, the page a following pull-up asks
     * for.
     */
    protected void getList() {
        showList.clear();
        MORE = 1;
        getMore();
    }

    /**
     * Appends the latest winner page and moves MORE on by one, then ends the pull and redraws.
     */
    protected void getMore() {
        showList.addAll(mitems);
        MORE++;
        mPullRefreshListView.onRefreshComplete();
        adapter.notifyDataSetChanged();
    }

    private void queryData() {
        XTApiClient api = new XTApiClient();
        // Sends the field page, so a pull-up asks for the page after the one the server last
        // reported.
        api.getShowInfo(user_id, status, page,
                new Callback<ResultVo<ShowVo>>() {
                    @Override
                    public void success(ResultVo<ShowVo> vo,
                                        Response response) {
                        if (vo.getStatus() == 1 && vo.getResult() != null) {
                            ShowVo result = vo.getResult();
                            if (result.getExitf() != null) {
                                pageEntry = result.getExitf();
                                // A current page of 0 leaves page unchanged; for example, a reply
                                // with current page 3 sets page to 4.
                                if (pageEntry.getCurrentPage() != 0) {
                                    page = pageEntry.getCurrentPage() + 1;
                                }
                            }

                            if (result.getData() != null && showList != null) {
                                ShowInfoVo item = result.getData();
                                // On a pull-down the old rows are dropped only now, once new data
                                // has arrived, so a failed reload keeps the list.
                                if (isRefresh) {
                                    showList.clear();
                                    isRefresh = false;
                                    mPullRefreshListView.onRefreshComplete();
                                }
                                // 1：周， 2：月， 3：季， 4：年
                                if (status.equals("1") && item.getWeek() != null && item.getWeek().size() > 0) {
                                    showList.addAll(item.getWeek());
                                } else if (status.equals("2") && item.getMounth() != null && item.getMounth().size() > 0) {
                                    showList.addAll(item.getMounth());
                                } else if (status.equals("3") && item.getSeason() != null && item.getSeason().size() > 0) {
                                    showList.addAll(item.getSeason());
                                } else if (status.equals("4") && item.getYear() != null && item.getYear().size() > 0) {
                                    showList.addAll(item.getYear());
                                }
                                adapter.notifyDataSetChanged();
                                loadinglayout.setVisibility(View.GONE);
                            } else {
                                // A reply without data ends the refresh and keeps the rows.
                                isRefresh = false;
                                mPullRefreshListView.onRefreshComplete();
                                loadinglayout.setVisibility(View.GONE);
                            }
                        } else {
                            // Any status other than 1 only ends the pull; the loading layout stays
                            // visible and isRefresh keeps its value.
                            mPullRefreshListView.onRefreshComplete();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        mPullRefreshListView.onRefreshComplete();
                        loadinglayout.setVisibility(View.GONE);
                        showToast(getString(R.string.connecting_error));
                    }
                });
    }

    /**
     * Reload for the title mode: page goes back to 1, and isRefresh makes the reply replace the
     * rows.
     */
    private void refreshList() {
        isRefresh = true;
        page = 1;
        queryData();
    }

    /**
     * Load more for the title mode. A reply with data ends the pull only while refreshing, so the
     * delayed onRefreshComplete closes the pull-up indicator after one second.
     */
    private void moreList() {
        queryData();
        mPullRefreshListView.postDelayed(new Runnable() {

            @Override
            public void run() {
                mPullRefreshListView.onRefreshComplete();
            }
        }, 1000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_button:
                // The search button and the city button open other screens; the city screen is
                // started for a result with request code 1.
                startActivity(new Intent(this, PartnerSearchActivity.class));
                break;
            case R.id.city_button:
                startActivityForResult(new Intent(this, CitySearchActivity.class), 1);
                break;

            default:
                break;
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Subtracting one maps list position 1 to showList index 0, since the refreshable list's
        // positions run one ahead of showList.
        if (showList != null && showList.get(position - 1) != null) {
            ShowInfoItem currentShowInfoItem = showList.get(position - 1);
            // The detail screen gets the item through CacheManager rather than through the intent.
            CacheManager.getInstance().setCurrentShowInfoItem(currentShowInfoItem);
            Intent intent = new Intent(this, MyShowDetailActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Row adapter over showList. It reads the outer list, so each change there is followed by
     * notifyDataSetChanged.
     */
    public class ViewPagerListAdapter extends BaseAdapter{

        private LayoutInflater mInflater;

        public ViewPagerListAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return showList.size();
        }

        @Override
        public Object getItem(int position) {
            return showList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // The item is read before the row is bound, so every field below comes from showList
            // at this position.
            ShowInfoItem item = showList.get(position);

            ViewHolder holder;
            if(convertView == null){
                convertView = mInflater.inflate(R.layout.item_list_show, null);
                holder = new ViewHolder();
                holder.product_icon = (ImageView) convertView.findViewById(R.id.product_icon);
                holder.titleText = (TextView) convertView.findViewById(R.id.titleText);
                holder.contentText = (TextView) convertView.findViewById(R.id.contentText);
                holder.tv_winner = (TextView) convertView.findViewById(R.id.tv_winner);
                holder.zanCountText = (TextView) convertView.findViewById(R.id.zanCountText);
                holder.dianzanImgBtn = (ImageView) convertView.findViewById(R.id.dianzanImgBtn);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder)convertView.getTag();
            }
            // When winner text is present it is shown, and the content below it is limited to two
            // lines. Otherwise a recycled row hides the winner text and drops the two-line minimum.
            if (item.getWinnercontent() != null) {
                holder.tv_winner.setVisibility(View.VISIBLE);
                holder.tv_winner.setText(item.getWinnercontent());
                holder.contentText.setLines(2);
            } else {
                holder.tv_winner.setVisibility(View.GONE);
                holder.contentText.setMinLines(0);
            }
            // Each text field is set on both branches, so a recycled row never shows the previous
            // item's title, content or like count.
            if (item.getProduct() != null) {
                holder.titleText.setText(item.getProduct());
            } else {
                holder.titleText.setText("");
            }
            if(item.getContent() != null){
                // Content is indented by two spaces; below, a missing like count is shown as zero.
                holder.contentText.setText("  " + item.getContent());
            }else{
                holder.contentText.setText("");
            }

            if (item.getGetlike() != null) {
                holder.zanCountText.setText(item.getGetlike() + "赞");
            } else {
                holder.zanCountText.setText("0赞");
            }
            if (item.getImg1() != null) {
                // img1 is appended to Interface.IMAGE_APP_HOST to form the image URL.
                ImageLoader.getInstance().displayImage(Interface.IMAGE_APP_HOST + item.getImg1(), holder.product_icon);
            } else {
                // Passing null still rebinds the icon, so a recycled row drops the previous image.
                ImageLoader.getInstance().displayImage(null, holder.product_icon);
            }
            return convertView;
        }

        class ViewHolder {
            private ImageView product_icon;
            private TextView titleText;
            private TextView contentText;
            private TextView tv_winner;
            private TextView zanCountText;
            private ImageView dianzanImgBtn;
        }

    }
}
