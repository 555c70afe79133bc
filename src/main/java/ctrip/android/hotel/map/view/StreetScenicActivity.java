/*
 * Shows a street view web page in a full-screen WebView whose URL comes from a string extra on the
 * intent. The whole layout is built in code: the WebView, a close button in the top-left corner
 * and a centered progress bar. The page loads right away only on Wi-Fi. On any other connection,
 * or with no connection, a dialog tagged "upload_error" offers confirm, which loads the page
 * anyway, or cancel, which closes the screen.
 */
package ctrip.android.hotel.map.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import ctrip.android.hotel.map.R;
import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.activity.manager.CtripDialogManager;
import ctrip.android.activity.model.CtripDialogType;
import ctrip.android.fragment.dialog.CtripExcuteDialogFragmentCallBack;
import ctrip.android.hotel.view.common.tools.HotelUtils;
import ctrip.base.logical.model.exchangeModel.CtripDialogExchangeModel;
import ctrip.business.util.DeviceInfoUtil;

/**
 * 打开街景窗口
 *
 */
public class StreetScenicActivity extends CtripBaseActivityV2 implements CtripExcuteDialogFragmentCallBack {
    private ProgressBar progressBar;
    private RelativeLayout rootLayout;
    private WebView webView;

    /**
     * The suppression covers the JavaScript setting turned on in loadStreetUrl.
     */
    @SuppressLint(value = {"SetJavaScriptEnabled"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // loadStreetUrl uses rootLayout and webView, so the views are built before the network
        // check can call it.
        this.initViews();
        this.checkNetworkAndLoad();
    }

    private void checkNetworkAndLoad() {
        ConnectivityManager manager =
                (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // Any connection other than Wi-Fi, such as mobile data, is treated like no connection and
        // shows the dialog instead of loading.
        if (null == network || network.getType() != ConnectivityManager.TYPE_WIFI) {
            this.showErrorDialog();
        } else {
            this.loadStreetUrl();
        }
    }

    private void initViews() {
        RelativeLayout.LayoutParams progressLayoutParams;
        ImageView closeButton;
        // The WebView is added first so that the close button and progress bar added after it draw
        // on top of it.
        this.rootLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams rootLayoutLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        this.webView = new WebView(this);
        this.rootLayout.addView(this.webView, rootLayoutLayoutParams);
        closeButton = this.createCloseButton();
        this.rootLayout.addView(closeButton);
        closeButton.setOnClickListener(new CloseClickListener());
        // The root stays hidden until loadStreetUrl runs, so the dialog path shows an empty screen
        // behind the dialog.
        this.rootLayout.setVisibility(View.GONE);
        //创建进度条
        this.progressBar = new ProgressBar(this);
        progressLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        progressLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        this.rootLayout.addView(this.progressBar, progressLayoutParams);
        // The spinner appears only between onPageStarted and either onPageFinished or
        // onReceivedError.
        this.progressBar.setVisibility(View.GONE);
        this.setContentView(this.rootLayout);
    }

    private ImageView createCloseButton() {
        ImageView closeButton = new ImageView(this);
        closeButton.setBackgroundResource(R.drawable.street_scenic_btn_close_bg);
        closeButton.setImageResource(R.drawable.street_scenic_btn_close);
        RelativeLayout.LayoutParams closeBtnLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        // A fixed 50 by 37 dp size replaces the WRAP_CONTENT values set above and is converted to
        // pixels for the device density; the 8 dp margins keep the button off the top-left corner.
        closeBtnLayoutParams.width = DeviceInfoUtil.getPixelFromDip(50.0f);
        closeBtnLayoutParams.height = DeviceInfoUtil.getPixelFromDip(37.0f);
        closeBtnLayoutParams.topMargin = DeviceInfoUtil.getPixelFromDip(8.0f);
        closeBtnLayoutParams.leftMargin = DeviceInfoUtil.getPixelFromDip(8.0f);
        closeBtnLayoutParams.bottomMargin = DeviceInfoUtil.getPixelFromDip(8.0f);
        closeBtnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        closeButton.setLayoutParams(closeBtnLayoutParams);

        return closeButton;
    }

    private void loadStreetUrl() {
        // Reveals the page area each time loading starts, including when this is reached through
        // the dialog's confirm button.
        this.rootLayout.setVisibility(View.VISIBLE);
        String streetUrl = this.getIntent().getStringExtra("soso_street_url");
        this.webView.getSettings().setJavaScriptEnabled(true);
        // A new client is set on every call, so retrying from the dialog replaces the earlier one.
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                StreetScenicActivity.this.progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                // Hides the spinner on a load error so it does not keep showing when no finish
                // callback follows.
                StreetScenicActivity.this.progressBar.setVisibility(View.GONE);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                StreetScenicActivity.this.progressBar.setVisibility(View.GONE);
            }
        });
        this.webView.loadUrl(streetUrl);
    }

    /**
     * Confirm on the Wi-Fi warning loads the page anyway over the current connection.
     */
    @Override
    public void onPositiveBtnClick(String tag) {
        if (tag.equals("upload_error")) {
            this.loadStreetUrl();
        }
    }

    /**
     * Cancel closes the screen; dialogs with any other tag are ignored here.
     */
    @Override
    public void onNegtiveBtnClick(String tag) {
        if (tag.equals("upload_error")) {
            this.finish();
        }
    }

    /**
     * The "upload_error" tag links this dialog to the two button callbacks above, with this
     * activity acting as the callback for its buttons.
     */
    private void showErrorDialog() {
        CtripDialogExchangeModel errorDialog = new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(CtripDialogType.EXCUTE, "upload_error").
                setPostiveText(HotelUtils.getStringFromId(R.string.confirm)).
                setNegativeText(HotelUtils.getStringFromId(R.string.cancel)).
                setDialogContext(HotelUtils.getStringFromId(R.string.upload_error_wifi_network)).
                setBackable(false).
                setSpaceable(false).setDialogTitle(this.getString(R.string.title_notice_infomation)).
                creat();
        CtripDialogManager.showDialogFragment(this.getSupportFragmentManager(), errorDialog, null, this);
    }

    /**
     * The close button only ends the activity.
     */
    private class CloseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            StreetScenicActivity.this.finish();
        }
    }
}
