/*
 * Lets a logged-in user write and publish a show with text, an optional title and up to nine
 * photos. onCreate picks the team id and name from one of three entries: a no_goods flag, a
 * ShowInfoItem extra, or the cached current product. The action-bar photo button opens the
 * multi-image selector. onActivityResult compresses and uploads each chosen image right away,
 * collecting server paths in mPathList and counting pending uploads in mUploading, while the grid
 * adapter shows the local files. The commit button checks the title, the text and mUploading, then
 * sends everything in one addMyShow call.
 */
package com.dorvevio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vellavex.util.ImageUtil;
import com.vellavex.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorvevio.lib.http.ProductInfo;
import com.dorvevio.model.OrderEnterVO;
import com.dorvevio.model.ShowInfoItem;
import com.dorvevio.net.XTApiClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MyShowEditActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Local file paths of the latest pick, read by the grid adapter; these are not the upload
     * results.
     */
    private List<String> listItems = new ArrayList<String>();
    private GridView commentPhotoGridView;
    private ViewPagerListAdapter adapter;
    private Button commitBtn;
    private ProductInfo productInfo;
    private TextView actionBarTitle;
    private EditText mEditShow;
    private String teamId;
    private String teamName;
    private ShowInfoItem showInfoItem;

    /**
     * These are server paths returned by the uploads, not local files. The list is replaced on each
     * new pick, and a path is added only when its upload succeeds, in the order the callbacks
     * arrive; a late upload of an earlier pick goes to that pick's list.
     */
    private List<String> mPathList = new ArrayList<String>();
    /**
     * Uploads started and not yet answered; commit waits until this is 0.
     */
    private int mUploading;
    /**
     * Reused on each commit to join the server paths; it is cleared first so a second commit does
     * not carry the first one's text.
     */
    final StringBuilder mBuilder = new StringBuilder();
    private File file;
    /**
     * Only looked up and filled in on the no_goods entry, where commit reads the title from it.
     */
    private EditText etName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_show_edit);

        commentPhotoGridView = (GridView)findViewById(R.id.commentPhotoGridView);
        adapter = new ViewPagerListAdapter(this);
        commentPhotoGridView.setAdapter(adapter);
        commitBtn = (Button)findViewById(R.id.commentConfirmBtn);
        commitBtn.setOnClickListener(this);
        mEditShow = (EditText) findViewById(R.id.edit_my_show);
        configActionBar();
        // Read before the entry checks, because the fallback branch takes the team id and name
        // from it.
        productInfo = CacheManager.getInstance().getCurrentProduct();

        // 获得传过来的showInfoItem
        Bundle b = getIntent().getExtras();
        if (b != null &&b.containsKey("ShowInfoItem")){
            showInfoItem = (ShowInfoItem) b.get("ShowInfoItem");
        }

        // 判断从哪个入口进入
        Intent intent = getIntent();
        // The no_goods flag wins even when a ShowInfoItem was passed: the title row is shown, the
        // team id is "0", and teamName stays null until commit reads it from etName.
        if (intent != null && intent.getBooleanExtra("no_goods", false)){
            // 没有商品信息的入口
            RelativeLayout rl = (RelativeLayout) findViewById(R.id.rl_edit_show_title);
            rl.setVisibility(View.VISIBLE);
            etName = (EditText) findViewById(R.id.edit_my_show_title);
            // teamId设为0
            teamId = "0";
        } else if (showInfoItem != null){
            // 有商品信息的入口
            teamId = showInfoItem.getTeam_id();
            teamName = showInfoItem.getProduct();
        } else {
            // Neither the flag nor an item was passed, so the show is tied to the product cached
            // in CacheManager.
            teamId = productInfo.id;
            teamName = productInfo.product;
        }
    }

    private void configActionBar() {
        ActionBar actionbar = getSupportActionBar();
        actionbar.setCustomView(R.layout.action_bar_photo);
        actionbar.setDisplayShowCustomEnabled(true);
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setDisplayShowTitleEnabled(false);
        actionbar.getCustomView().findViewById(R.id.photo_button).setOnClickListener(this);
        actionBarTitle = (TextView)actionbar.getCustomView().findViewById(R.id.action_bar_title);
        actionBarTitle.setText("发布我的秀");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.photo_button:

                // Request code 1 is what onActivityResult checks for; the extras ask for a camera
                // entry and a cap of nine images.
                Intent intent = new Intent(this, MultiImageSelectorActivity.class);
                // whether show camera

                    intent.putExtra("show_camera", true);
                // max select image amount

                    intent.putExtra("max_select_count", 9);
                // select mode
                    intent.putExtra("select_count_mode", 1);
                startActivityForResult(intent, 1);
                break;
            case R.id.commentConfirmBtn:

                // 如果用户没有选择商品，则从这里获取标题
                if (getIntent() != null && getIntent().getBooleanExtra("no_goods", false)){
                    // Read again on every commit, so edits to the title after a failed attempt are
                    // used.
                    teamName = etName.getText().toString();
                }
                if (TextUtils.isEmpty(teamName)) {
                    showToast("请输入标题");
                    return;
                }
                if (TextUtils.isEmpty(mEditShow.getText().toString())) {
                    showToast("请填写评论内容");
                    return;
                }
                // Commit is refused while any upload of the latest pick is unanswered, so
                // imagePaths never misses a path that is still in flight.
                if (mUploading > 0) {
                    showToast("图片正在上传，请稍候");
                    return;
                }

                // Stays disabled until the request answers; both callbacks turn it back on, so a
                // failed or rejected publish can be retried.
                commitBtn.setEnabled(false);
                mBuilder.setLength(0);
                // A comma goes before every path and the first one is dropped below. For example,
                // [a, b] builds ",a,b" and becomes "a,b"; with no uploads the builder stays empty
                // and imagePaths is "".
                for (int i = 0; i < mPathList.size(); i++) {
                    mBuilder.append(",");
                    mBuilder.append(mPathList.get(i));
               }
                String imagePaths="";
                if (mBuilder.length() > 0) {
                    imagePaths = mBuilder.deleteCharAt(0).toString();
                    System.out.println(imagePaths);
                }
                XTApiClient api = new XTApiClient();
                api.addMyShow(GroupBuyApplication.sUserInfo.id + "",
                        GroupBuyApplication.sUserInfo.getUsername(), mEditShow.getText().toString(),
                        teamId, imagePaths, teamName, new Callback<OrderEnterVO<String>>() {

                    @Override
                    public void failure(RetrofitError error) {
                        commitBtn.setEnabled(true);
                        System.out.println("失败" + error.toString());
                    }

                    @Override
                    public void success(OrderEnterVO<String> orderEnterVo, Response response) {
                        commitBtn.setEnabled(true);
                        // Status 1 closes the screen, status 2 shows the server's own message, and
                        // any other status shows a generic failure toast and keeps the form.
                        if (orderEnterVo.status == 1) {
                            System.out.println("成功" + orderEnterVo.result.toString());
                            Toast.makeText(MyShowEditActivity.this, "发布成功",Toast.LENGTH_SHORT).show();
                            finish();
                        } else if (orderEnterVo.status == 2) {
                        	showToast(orderEnterVo.getMsg());
                        } else {
                        	Toast.makeText(MyShowEditActivity.this, "发布失败，请稍候重试...",Toast.LENGTH_SHORT).show();
                        }
                    }
                });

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
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                // A fresh list is used rather than clear(), so callbacks from an earlier pick,
                // which hold the old list through their own pathList, cannot add into this one.
                mPathList = new ArrayList<String>();
                final List<String> pathList = mPathList;
                XTApiClient api = new XTApiClient();
                // Get the result list of select image paths
                List<String> path = data.getStringArrayListExtra("select_result");

                for (int i = 0; i < path.size(); i++) {

                    File f;
                    try {
                        f = new File(path.get(i));
                        // If reading or compressing throws, the catch below skips that image.
                        // mUploading is raised only after compression returns, so a skipped image
                        // never blocks commit.
                        final File file = ImageUtil.zipImageFileToFile(this, f.getPath(), f.getName(), 800, 480);

                        mUploading++;
                        api.uploadImage(GroupBuyApplication.sUserInfo.id + "", file, new Callback<OrderEnterVO<String>>() {
                            public void success(OrderEnterVO<String> orderEnterVO, Response response) {
                                mUploading--;
                                // Server paths are added in reply order, which may differ from the
                                // order of the grid.
                                pathList.add(orderEnterVO.result.toString());
                                // Each upload deletes its own compressed file once it is stored.
                                file.delete();
                            }

                            public void failure(RetrofitError retrofitError) {
                                mUploading--;
                                showToast("图片上传失败");
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // This check runs after the uploads above have started. With more than nine paths,
                // only a toast is shown and the grid keeps its previous items.
                if (path.size() > 9) {
                    showToast("最多只能同时发布9张图片");
                    return;
                } else {
                    listItems.clear();
                    listItems.addAll(path);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Grid adapter over listItems. It reads the outer list directly, so notifyDataSetChanged must
     * follow any change to that list.
     */
    public class ViewPagerListAdapter extends BaseAdapter{

        private LayoutInflater mInflater;

        public ViewPagerListAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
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

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // Rows are inflated once and then reused; the holder keeps the ImageView so a recycled
            // row skips findViewById.
            if(convertView == null){
                convertView = mInflater.inflate(R.layout.item_gridview_1, null);
                holder = new ViewHolder();
                holder.photo1 = (ImageView)convertView.findViewById(R.id.photo1);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder)convertView.getTag();
            }
            if (StringUtil.isNotEmpty(listItems.get(position))) {
                ImageLoader.getInstance().displayImage("file://" + listItems.get(position), holder.photo1);
            }
            return convertView;
        }

        class ViewHolder {
            private ImageView photo1;
        }

    }
}
