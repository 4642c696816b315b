/*
 * Builds a settings screen whose buttons lead to partner login and logout, coupon verification,
 * cache clearing, update checks, phone dialing and several web pages. onCreate wires the views and
 * the action bar, and onResume calls updateUi every time. updateUi shows the login controls or the
 * logout controls from the global GroupBuyApplication.sIsPartnerLogin flag. LogoutTask and
 * CleanCacheTask both store their progress dialog in myDialog. A successful logout clears that
 * flag and refreshes the buttons, and onDestroy dismisses whatever dialog myDialog still holds.
 */
package com.dorvevio;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.vellavex.util.CheckUpdateUtil;
import com.vellavex.util.Constants;
import com.vellavex.util.HttpResponseException;
import com.vellavex.util.LogUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.dorvevio.lib.FactoryCenter;
import com.dorvevio.lib.http.Interface;
import com.dorvevio.lib.http.StatusInfo;

import java.io.File;
import java.io.IOException;

/**
 * 设置页
 */
@SuppressWarnings("deprecation")
public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private Button mLogin;
    private Button mLogout;
    private View mSpace;
    private View mSpace2;
    private Button mVerifyBtn;
    /**
     * Stays null unless the service_phone resource is longer than five characters; onClick dials
     * only when it is non-null.
     */
    private String mServiceNumber = null;
    private String mJoinUsNumber = null;
    /**
     * Holds the running LogoutTask so that the progress dialog's cancel listener can reach and
     * cancel it.
     */
    private AsyncTask<String, Void, StatusInfo> mTask;
    /**
     * Last cache task started; clearCaches checks its status before starting a new one.
     */
    private CleanCacheTask taskClean;
    /**
     * Shared by both tasks: whichever onPreExecute ran last owns it, and onDestroy dismisses it.
     */
    private ProgressDialog myDialog;
    private Button helpBtn;
    private Button login_shht;
    private Button checkUpdate;
    private CheckUpdateUtil updateUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);

        initView();
        // Only read from the check-update click, which cannot arrive before onCreate returns, so
        // fetching it after initView is harmless.
        updateUtil = CheckUpdateUtil.getInstance();
        configActionBar();
    }

    private boolean willHideLoginButton() {
        // When the running package name matches this one id, ignoring case, the login button is
        // hidden in initView and updateUi never touches any visibility.
        return getPackageName().equalsIgnoreCase("com.groupbuy.tuan0543");
    }

    private void initView() {
        Button versionBtn = (Button) findViewById(R.id.versionNameBtn);
        // version_name is a format string; String.format fills in the version name kept by
        // CacheManager.
        versionBtn.setText(String.format(getString(R.string.version_name),
                CacheManager.getInstance().getVersionName()));
        mLogin = (Button) findViewById(R.id.login_btn);
        mLogin.setOnClickListener(this);
        if (willHideLoginButton()) {
            mLogin.setVisibility(View.GONE);
        }
        mLogout = (Button) findViewById(R.id.logout_btn);
        mLogout.setOnClickListener(this);
        // 验证消费券的按钮
        mVerifyBtn = (Button) findViewById(R.id.verify_ticket);
        // The partner flag only swaps this button's label; its click target stays the same.
        if (Constants.PARTNER_TONGCHENG) {
            mVerifyBtn.setText("消费同城券");
        }
        mVerifyBtn.setOnClickListener(this);
        findViewById(R.id.cleanCache).setOnClickListener(this);
        mSpace = findViewById(R.id.space);
        mSpace2 = findViewById(R.id.space2);
        Button homePageBtn = (Button) findViewById(R.id.homepageBtn);
        homePageBtn.setText(String.format(getString(R.string.official_website),
                Interface.s_Data_UrlString));
        homePageBtn.setOnClickListener(this);
        findViewById(R.id.copyright_btn).setOnClickListener(this);
        findViewById(R.id.user_agreement_btn).setOnClickListener(this);
        Button weiboBtn = (Button) findViewById(R.id.weiboBtn);
        weiboBtn.setText(String.format(getString(R.string.weibo),
                Interface.s_Data_UrlString));
        weiboBtn.setOnClickListener(this);
        Button serviceButton = (Button) findViewById(R.id.callServerTel);
        serviceButton.setText(getString(R.string.service_phone_text) + getString(R.string.service_phone));
        serviceButton.setOnClickListener(this);
        // The number is kept only when it is longer than five characters, with dashes stripped,
        // e.g. "400-123-4567" becomes "4001234567".
        if (this.getString(R.string.service_phone).length() > 5) {
            mServiceNumber = this.getString(R.string.service_phone);
            mServiceNumber = mServiceNumber.replace("-", "");
        }
        Button joinUsButton = (Button) findViewById(R.id.callJoinUsTel);

        if (Constants.PARTNER_TONGCHENG) {
            joinUsButton.setText(getString(R.string.join_us_tongcheng) + getString(R.string.join_us));
        } else {
            joinUsButton.setText(getString(R.string.join_us_text) + getString(R.string.join_us));
        }
        joinUsButton.setOnClickListener(this);
        // Same rule as the service number: longer than five characters, then dashes removed.
        if (this.getString(R.string.join_us).length() > 5) {
            mJoinUsNumber = this.getString(R.string.join_us);
            mJoinUsNumber = mJoinUsNumber.replace("-", "");
        }
        helpBtn = (Button) findViewById(R.id.help);
        helpBtn.setOnClickListener(this);
        login_shht = (Button) findViewById(R.id.login_shht);
        // LinkMovementMethod makes any links in this button's text respond to taps; the button
        // gets no click listener of its own.
        login_shht.setMovementMethod(LinkMovementMethod.getInstance());
        checkUpdate = (Button) findViewById(R.id.check_update);
        checkUpdate.setOnClickListener(this);
        findViewById(R.id.mu_support).setOnClickListener(this);
    }

    private void configActionBar() {
        ActionBar actionbar = getSupportActionBar();
        actionbar.setCustomView(R.layout.action_bar_main);
        actionbar.setDisplayShowCustomEnabled(true);
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setDisplayShowTitleEnabled(false);
        // The shared action bar layout carries city and search buttons that this screen hides.
        actionbar.getCustomView().findViewById(R.id.city_button)
                .setVisibility(View.GONE);
        actionbar.getCustomView().findViewById(R.id.search_button)
                .setVisibility(View.GONE);
        ((TextView) actionbar.getCustomView().findViewById(R.id.action_bar_title))
                .setText("设置");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.login_btn) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("isUser", false);
            // Request code 1 with isUser false; the buttons refresh after login because onResume
            // calls updateUi on return.
            startActivityForResult(intent, 1);
        } else if (v.getId() == R.id.verify_ticket) {
            Intent intent = new Intent(this, VerifyCouponActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.logout_btn) {
            // execute returns the task itself, kept in mTask for the dialog's cancel listener.
            mTask = new LogoutTask().execute("");
        } else if (v.getId() == R.id.homepageBtn) {
            String url = Interface.DNS_NAME;
            // Opens the site root in whatever app handles ACTION_VIEW for that URL.
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        } else if (v.getId() == R.id.weiboBtn) {
            String url = Interface.S_WEIBO_URL;
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        } else if (v.getId() == R.id.callServerTel) {
            // ACTION_DIAL only opens the dialer with the number filled in; nothing is called
            // without the user confirming.
            if (mServiceNumber != null) {
                String url = String.format("tel:%s", mServiceNumber);
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                startActivity(intent);
            }
        } else if (v.getId() == R.id.callJoinUsTel) {
            if (mJoinUsNumber != null) {
                String url = String.format("tel:%s", mJoinUsNumber);
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                startActivity(intent);
            }
        } else if (v.getId() == R.id.cleanCache) {
            clearCaches();
        } else if (v.getId() == R.id.help) {
            showHelp();
        } else if (v.getId() == R.id.check_update) {
            checkShouldUpdate();
        } else if (v.getId() == R.id.mu_support) {
            startActivity(new Intent(this, AboutActivity.class));
        } else if (v.getId() == R.id.copyright_btn) {
            Intent intent = new Intent(this, WebViewActivity.class);
            // Both legal pages are DNS_NAME plus a fixed path, shown in WebViewActivity through
            // the key_title and key_url extras.
            String detailsUrl = Interface.DNS_NAME + "/copyrightview.php";
            intent.putExtra("key_title", "版权声明");
            intent.putExtra("key_url", detailsUrl);
            startActivity(intent);
        } else if (v.getId() == R.id.user_agreement_btn) {
            Intent intent = new Intent(this, WebViewActivity.class);
            String detailsUrl = Interface.DNS_NAME + "/tipview.php";
            intent.putExtra("key_title", "用户协议");
            intent.putExtra("key_url", detailsUrl);
            startActivity(intent);
        }

    }

    private void checkShouldUpdate() {
        updateUtil.CheckUpdate(this, false);
    }

    private void showHelp() {
        Intent intent = new Intent(this, WebViewActivity.class);
        // Unlike the legal pages, help is built on DEFAULT_APP_HOST rather than DNS_NAME.
        String helpUrl = Interface.DEFAULT_APP_HOST + "Pages/help";
        intent.putExtra("key_title",
                getString(R.string.help));
        intent.putExtra("key_url", helpUrl);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume so that the login and logout buttons match the flag after returning
        // from another screen.
        updateUi();
    }

    protected void deleteRecursive(File fileOrDirectory) {
        // Depth first: children are removed before their directory, because File.delete does not
        // remove a non-empty directory.
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();
    }

    protected void clearCaches() {
        // Cancels an unfinished earlier run with interruption before starting another, so a
        // repeated tap does not leave two runs going.
        if (taskClean != null && taskClean.getStatus() != AsyncTask.Status.FINISHED) {
            taskClean.cancel(true);
        }
        taskClean = new CleanCacheTask();
        taskClean.execute();
    }

    protected void updateUi() {
        // On the hidden-login package this method leaves every view as initView set it.
        if (!willHideLoginButton()) {
            // Logged in: show logout, both spacers and verify, and hide login; logged out is the
            // exact reverse.
            if (GroupBuyApplication.sIsPartnerLogin) {
                mLogin.setVisibility(View.GONE);
                mLogout.setVisibility(View.VISIBLE);
                mSpace.setVisibility(View.VISIBLE);
                mSpace2.setVisibility(View.VISIBLE);
                mVerifyBtn.setVisibility(View.VISIBLE);
            } else {
                mLogin.setVisibility(View.VISIBLE);
                mLogout.setVisibility(View.GONE);
                mSpace.setVisibility(View.GONE);
                mSpace2.setVisibility(View.GONE);
                mVerifyBtn.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // myDialog is null before any task runs and after a cache clean finishes, hence the check.
        if (myDialog != null) {
            myDialog.dismiss();
        }
    }

    protected class LogoutTask extends AsyncTask<String, Void, StatusInfo> {

        LogoutTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Built on the UI thread in onPreExecute; if the user cancels the dialog, mTask is
            // cancelled with interruption, and AsyncTask then skips onPostExecute.
            myDialog = new ProgressDialog(SettingActivity.this);
            myDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    mTask.cancel(true);
                }
            });
            myDialog.setIndeterminate(true);
            myDialog.setMessage(getString(R.string.partner_logout_process));
            myDialog.setCancelable(true);
            myDialog.show();
        }

        @Override
        protected StatusInfo doInBackground(String... params) {
            StatusInfo statusInfo = null;
            try {
                // Runs off the main thread; HTTP and IO failures are logged and leave the result
                // null.
                statusInfo = FactoryCenter.getUserInfoCenter().partnerLogout();
            } catch (HttpResponseException e) {
                LogUtil.warn(e.getMessage(), e);
            } catch (IOException e) {
                LogUtil.warn(e.getMessage(), e);
            }
            return statusInfo;
        }

        @Override
        protected void onPostExecute(StatusInfo result) {
            super.onPostExecute(result);

            myDialog.dismiss();
            // Null means no response and shows the connection-error toast, status "1" in any case
            // means success, and any other status shows the failure toast.
            if (result == null) {
                Toast.makeText(SettingActivity.this,
                        getString(R.string.connecting_error), Toast.LENGTH_SHORT)
                        .show();
            } else if (result.getStatus().equalsIgnoreCase("1")) {
                // Clearing the global flag before updateUi makes the screen swap back to the login
                // button.
                GroupBuyApplication.sIsPartnerLogin = false;
                updateUi();
            } else {
                Toast.makeText(SettingActivity.this,
                        getString(R.string.partner_logout_failure), Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    public class CleanCacheTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancelable, so the user waits until the deletion finishes.
            myDialog = new ProgressDialog(SettingActivity.this);
            myDialog.setCancelable(false);
            myDialog.setMessage(SettingActivity.this.getString(R.string.clean_cache_tips));
            myDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Clears the image loader's disk and memory caches, then deletes the app cache
            // directory that StorageUtils reports, files included.
            ImageLoader.getInstance().clearDiscCache();
            ImageLoader.getInstance().clearMemoryCache();
            File dir = StorageUtils.getCacheDirectory(SettingActivity.this);
            deleteRecursive(dir);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            myDialog.dismiss();
            // Nulling it here stops onDestroy from dismissing a dialog that is already closed.
            myDialog = null;
            Toast.makeText(SettingActivity.this,
                    R.string.clean_cache_ok_tips, Toast.LENGTH_LONG).show();
        }
    }
}
