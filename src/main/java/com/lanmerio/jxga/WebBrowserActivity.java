/*
 * Shows a web page in a WebView and gives it a JavaScript bridge for native work: dialling a
 * number, opening a map screen, taking or picking a photo, unbinding the account, changing the
 * title bar and opening further pages. Bridge calls arrive on a WebView thread, so view changes go
 * through mHandler. Results go back to the page by loading "javascript:" URLs that call page
 * functions such as showCamera or BaiDuLocationRet. Each feature stores the page's parameter in a
 * field, checks the runtime permission, and goes on either at once or from
 * onRequestPermissionsResult. Results produced by other screens arrive in the public static fields
 * and are delivered once in onStart.
 */
package com.lanmerio.jxga;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.google.zxing.client.android.camera.CameraManager;
import com.lanmerio.jxga.asynctask.GetClassFromURLAsynctask;
import com.lanmerio.jxga.asynctask.HandlerCallback;
import com.lanmerio.jxga.model.USERINFO;
import com.lanmerio.jxga.utils.ActivityManager;
import com.lanmerio.jxga.utils.ComFunc;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.bither.util.NativeUtil;

public class WebBrowserActivity extends Activity implements View.OnClickListener {
    private final String TAG = "jxga_WebBrowserActivity";

    private WebView vWebView;
    private ProgressBar gProgressBar;
    private RelativeLayout gTitleLay;
    private TextView gSYSXDESTextView;
    /**
     * Chrome client kept in a field so onActivityResult can fetch the pending file-chooser
     * callback from it.
     */
    public MyChient mMyChient;
    /**
     * Copy of the file-chooser callback taken from mMyChient while a chooser result is handled;
     * set back to null once the page has been answered.
     */
    public ValueCallback<Uri> mUploadMessage;
    private TextView gTitleTextVew;
    private String gDialogTitle;//地址名称
    /**
     * App version, member number and other-account number read from stored user info in onCreate;
     * GetAppVersion parses gCurver as an int, and unbind sends the two numbers.
     */
    private String gCurver, gMemNum, gOtherNum;
    /**
     * Command type from the intent, compared in onCreate to choose how the WebView cache is
     * handled.
     */
    private String mType = "";
    private Activity context;
    private String gClassName;
    /**
     * Opaque parameter from the page, echoed back as the first argument of the result JavaScript
     * call. The location, ID card, vehicle and photo flows all write it, so the most recent
     * request wins.
     */
    private String mWeb_InParam;
    private String mStuUrl = "";//获得链接
    private String gLon, gLat;
    private String mNewUrl = "";//获得的新链接
    /**
     * Becomes true once the page navigates to the error message page and is never reset, after
     * which back closes the activity instead of stepping through history.
     */
    private boolean mMsgUrl = false;
    /**
     * False while the page has hidden the title bar; back is then handed to the page instead of
     * navigating.
     */
    private boolean gCanBack = true;
    private boolean gLocationSave;//是否保存地址
    /**
     * Shorter screen side in pixels, computed at the end of onCreate and used as both aspect and
     * output size of the square crop; it holds 100 only until then.
     */
    private int nScode = 100;
    /**
     * Mailbox fields written from outside while this screen is in the background; onStart sends
     * non-empty values to the page and resets them to "", so an empty string means nothing is
     * pending.
     */
    public static String glongitude = "";
    public static String glatitude = "";
    public static String gAddress = "";
    public static String gSFZ_HM = "";
    public static String gSFZ_XM = "";
    public static String gCJH = "";
    private String gMesSource = "";
    //拍照裁切
    private byte[] gPhotoDataBtyes;
    private File mCurrentPhotoFile;
    private Uri gPhotoUri;
    /**
     * Index picked in the photo source dialog: 0 for camera, 1 for album.
     */
    private int gPhotoSwicth;
    /**
     * Tells HaveCameraPermission what to do once permissions are settled; only 1, set by
     * GetLocalPiture, opens the photo source dialog.
     */
    private int gCaramerType = 0;
    private String gPhotoBase64;
    /**
     * Folder for captured photos and for the recompressed upload file, built from external storage
     * when the class loads.
     */
    private static final String CAMERAIMAGE_DIR = Environment.getExternalStorageDirectory() + "/jxga/imagecache";
    private static final File PHOTO_DIR = new File(CAMERAIMAGE_DIR);
    /**
     * Request code for the page's file chooser. onRequestPermissionsResult also uses 1 for camera
     * permissions, but that is a separate callback, so the two codes do not meet.
     */
    private static final int FILECHOOSER_RESULTCODE = 1;
    private static final int BUIDU_DT = 10001;
    private static final int BUIDU_DT_RESULTCODE = 2;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_browser);
        context = this;
        gTitleLay = (RelativeLayout) findViewById(R.id.lay_webbrowser_title);
        gProgressBar = (ProgressBar) findViewById(R.id.pro_webbrowser);
        vWebView = (WebView) findViewById(R.id.web_webbrowser_Content);
        Intent vIntent = getIntent();
        gMesSource = vIntent.getStringExtra("xxly");
        mStuUrl = vIntent.getStringExtra("url");
        String vTitle = vIntent.getStringExtra("title");
        mType = vIntent.getStringExtra("type");
        ComponentName com = vIntent.getComponent();
        // Class name of the launching component, kept in gClassName.
        gClassName = com.getClassName();
        Log.i(TAG, "xxly="+gMesSource);
        Log.i(TAG, "url="+mStuUrl);
        Log.i(TAG, "title="+vTitle);
        Log.i(TAG, "type="+mType);
        gTitleTextVew = (TextView) findViewById(R.id.txt_webbrowser_title);
        gTitleTextVew.setText(vTitle);
        // Registers under this key with the app's ActivityManager, so closing can remove it by
        // name and logout can clear it with removeAllActivity.
        ActivityManager.addActivity(this, "WebBrowserActivity");
        gUSERINFO = ComFunc.GetUserInfo(this);
        gCurver = gUSERINFO.getNewVersion();
        gMemNum = gUSERINFO.getMemNum();
        gOtherNum = gUSERINFO.getOtherNum();
        String sAppPageVer = gUSERINFO.getAppPageVersion();
        String sAppPageVer1 = gUSERINFO.getNewAppPageVersion();
        String sVer = gUSERINFO.getWebVer();
        String sVer1 = gUSERINFO.getNewWebVer();
        // The clear-cache command always wipes cache and history. Password reset, registration and
        // binding pages wipe only when the stored app page version differs from the newest, then
        // store the newest so the wipe happens once. All other types do the same with the web
        // version. Example: stored web version "3" and newest "4" clears the cache and saves "4";
        // the next launch with "4" keeps the cache.
        if (mType.equals(getResources().getString(R.string.CmdType_qchc))) {
            vWebView.clearCache(true);
            vWebView.clearHistory();
        } else if (mType.equals(getResources().getString(R.string.CmdType_resetpass)) ||
                mType.equals(getResources().getString(R.string.CmdType_regist)) ||
                mType.equals(getResources().getString(R.string.CmdType_band))) {
            if (!sAppPageVer.contentEquals(sAppPageVer1)) {
                vWebView.clearCache(true);
                vWebView.clearHistory();
                ComFunc.SetUserInfoAppPageVer(this, sAppPageVer1);
            }
        } else if (!sVer.contentEquals(sVer1)) {
            vWebView.clearCache(true);
            vWebView.clearHistory();
            ComFunc.SetUserInfoWebVer(this, sVer1);
        }
        WebSettings webSettings = vWebView.getSettings();
        vWebView.loadUrl(mStuUrl);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportMultipleWindows(true);
        //开启地理位置
        webSettings.setGeolocationEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setPluginState(WebSettings.PluginState.ON);
        //开启js自动打开新窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //安卓浏览器修改字体大小百分比
        webSettings.setTextZoom(100);
        // Page scripts reach the bridge as window.JsObject; every method of JsObject marked
        // @JavascriptInterface can be called.
        vWebView.addJavascriptInterface(new JsObject(),
                "JsObject");
        mMyChient = new MyChient();
        vWebView.setWebChromeClient(mMyChient);
        vWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean vReturn;
                // Sets the message-page flag that makes back close the screen.
                if (url.contains("Error/Html/Msg.htm")) {
                    mMsgUrl = true;
                }
                String tag = "tel:/";
                if (url.contains(tag)) {//拨打电话到特殊的空页面
                    gPhone = url.substring(url.lastIndexOf("/") + 1);
                    RequestPhonePermission();
                    vReturn = true;
                } else {
                    // Other URLs go to the default client, which lets the WebView load them
                    // itself.
                    vReturn = super.shouldOverrideUrlLoading(view, url);
                }
                return vReturn;
            }

            public void onPageFinished(WebView view, String url) {
                // Replaces the title from the intent with the loaded page's title each time a page
                // finishes.
                gTitleTextVew.setText(view.getTitle());
            }
        });
        WindowManager wm = this.getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        // Takes the shorter side so the square crop fits in either orientation; for example,
        // 1080x1920 gives 1080.
        if (width > height) {
            nScode = height;
        } else {
            nScode = width;
        }
    }

    @Override
    public void onBackPressed() {
        if (gMesSource.equals("notice")) {
            finish();
            ActivityManager.removeActivity("WebBrowserActivity");
        }
        // With the title bar hidden, the back key calls the page's outFullImg function instead of
        // moving the WebView.
        if (!gCanBack) {
            vWebView.loadUrl("javascript: outFullImg()");
        } else {
            // Steps back through WebView history while there is any and the error message page has
            // not been reached; otherwise closes the screen and unregisters it.
            if ((!mMsgUrl) && (vWebView.canGoBack())) {
                vWebView.goBack();
            } else {
                finish();
                ActivityManager.removeActivity("WebBrowserActivity");
            }
        }
    }

    @SuppressLint("NewApi")
    private void showbaidu(String param, String name, String lat, String lon, boolean bsave) {
        mWeb_InParam = param;
        gLat = lat;
        gLon = lon;
        gLocationSave = bsave;
        gDialogTitle = name;
        RequestLocationPermission();
    }

    private void HaveLocationPermission() {
        // Opens the OverlayDemo screen with the stored name, coordinates and save flag. Nothing is
        // returned here; onStart reads the static location fields when this screen is shown again.
        Intent intent = new Intent(this, OverlayDemo.class);
        intent.putExtra("QYName", gDialogTitle);
        intent.putExtra("lon", gLon);
        intent.putExtra("lat", gLat);
        intent.putExtra("save", gLocationSave);
        startActivity(intent);
    }

    //百度采集地点
    public void Result_BaiduLocation(String longitude, String latitude, String addr) {
        // An empty longitude means no place came back, so the page only hides its waiting tip.
        // Otherwise each value is escaped with jsString before it goes inside the single-quoted
        // JavaScript arguments.
        if (longitude.equals("")) {
            vWebView.loadUrl("javascript: HideTip()");
        } else {
            vWebView.loadUrl("javascript: BaiDuLocationRet('" + WebBrowserActivityEx.jsString(mWeb_InParam) + "','"
                    + WebBrowserActivityEx.jsString(longitude) + "','" + WebBrowserActivityEx.jsString(latitude) + "','"
                    + WebBrowserActivityEx.jsString(addr) + "')");
        }
    }

    private void Callphone(String param) {
        // An empty number shows a toast. Otherwise a bottom-aligned dialog shows the number on its
        // call button, and both buttons report to onClick.
        if ("".equals(param)) {
            Toast.makeText(this, "电话号码不能为空", Toast.LENGTH_SHORT).show();
        } else {
            gPhone = param;
            gDialog = new Dialog(this, R.style.my_dialog_phone);
            LayoutInflater inflater = LayoutInflater.from(this);
            // 获取自定义布局文件dialog_phone.xml的视图
            LinearLayout vlay = (LinearLayout) inflater.inflate(
                    R.layout.dialog_phone, null);
            // 获取自定义Dialog布局中的控件
            Button playphone = (Button) vlay.findViewById(R.id.btn_phone);
            Button cancel = (Button) vlay.findViewById(R.id.btn_cancel);
            //添加按钮监听
            playphone.setText(param);
            playphone.setOnClickListener(this);
            cancel.setOnClickListener(this);
            gDialog.setContentView(vlay);
            Window dialogWindow = gDialog.getWindow();
            dialogWindow.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
            lp.x = 0; // 新位置X坐标
            lp.y = -20; // 新位置Y坐标
            lp.width = getResources().getDisplayMetrics().widthPixels; // 宽度
            // measure(0, 0) measures with an unspecified size spec, so the window gets the
            // layout's natural height.
            vlay.measure(0, 0);
            lp.height = vlay.getMeasuredHeight();
            lp.alpha = 9.0f; // 透明度
            dialogWindow.setAttributes(lp);
            gDialog.show();
        }
    }

    /**
     * Number to dial, set by the tel link handler or by Callphone and read when the call is
     * placed, which may be after the permission prompt.
     */
    private String gPhone;

    private void HavePhonePermission() {
        // ACTION_CALL dials at once without a confirmation screen, which is why the CALL_PHONE
        // permission is checked before this runs.
        Intent intent = new Intent(Intent.ACTION_CALL);
        Uri data = Uri.parse("tel:" + gPhone);
        intent.setData(data);
        startActivity(intent);
    }

    private void showNavigationBar() {
        // The flag changes at once on the bridge thread; the view change goes through mHandler
        // because views may only be touched on the main thread.
        gCanBack = true;
        mHandler.sendMessage(mHandler.obtainMessage(102));
    }

    private void hideNavigationBar() {
        // Same split as showNavigationBar: the flag changes now, and message 101 hides the title
        // bar on the main thread.
        gCanBack = false;
        mHandler.sendMessage(mHandler.obtainMessage(101));
    }

    private void showTitle(String stitle) {
        // The title text travels in msg.obj; case 104 of mHandler applies it.
        Message msg = mHandler.obtainMessage(104, stitle);
        mHandler.sendMessage(msg);
    }

    private void UnBand(String param) {
        // An empty message unbinds at once; otherwise a confirmation dialog is shown first.
        if (param.isEmpty()) {
            unbind();
        } else {
            final AlertDialog dlgShowBack = new AlertDialog.Builder(this).create();
            dlgShowBack.setMessage(param);
            dlgShowBack.setButton(DialogInterface.BUTTON_POSITIVE, "取消",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                        }
                    });
            // The confirming action sits in the negative button slot, and that is the button
            // recoloured below; the positive slot only closes the dialog.
            dlgShowBack.setButton(DialogInterface.BUTTON_NEGATIVE, "确定",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                            unbind();
                        }
                    });
            dlgShowBack.setCanceledOnTouchOutside(false); // 触摸其他区域，对话框不消失
            dlgShowBack.show();
            Button btnPositive = dlgShowBack.getButton(DialogInterface.BUTTON_NEGATIVE);
            btnPositive.setTextColor(getResources().getColor(R.color.color_txt_font));
        }
    }

    private USERINFO gUSERINFO;

    private void unbind() {
        // Builds the unbind request from the stored member and other-account numbers, with the
        // remaining fields blank or fixed; the async task parses the reply into USERINFO.
        Map<String, String> params = new HashMap<>();
        params.put("CmdType", getResources().getString(R.string.CmdType_unband));
        params.put("Memnum", gMemNum);
        params.put("SystemType", getResources().getString(R.string.Systemtype));
        params.put("ZDLX", "APP");
        params.put("OtherNum", gOtherNum);
        params.put("OtherPass", "");
        params.put("OtherName", "");
        params.put("XZQH", "");
        params.put("BandType1", "0");
        params.put("Openid", "");
        GetClassFromURLAsynctask<USERINFO> ChangePass = new GetClassFromURLAsynctask<>(
                this, USERINFO.class, gUSERINFO.getApiURL()
                + getResources().getString(R.string.System_unband),
                new HandlerCallback<USERINFO>() {
                    @Override
                    public void Callback(USERINFO pUSERINFO, String pReturnValue) {
                        // Only a return value of "1" counts as success; any other value leaves the
                        // user signed in.
                        if (pReturnValue.equals("1")) {
                            relogin();
                        }
                    }

                }, "");
        ChangePass.execute(params);
    }

    private void relogin() {
        // Flags for MainActivity and LoginActivity are raised and stored user info is cleared
        // before the push account is unbound. The move to the login screen happens only in the
        // push success callback.
        MainActivity.bStop = true;
        LoginActivity.bRestart = true;
        ComFunc.ClearUserInfo(this);
        unBindAccount();
    }

    private void unBindAccount() {
        CloudPushService mPushService = PushServiceFactory.getCloudPushService();
        mPushService.unbindAccount(new CommonCallback() {
            @Override
            public void onSuccess(String s) {
                Log.i(TAG, "unbind account success");
                Intent vIntent1 = new Intent();
                vIntent1.setClass(WebBrowserActivity.this, LoginActivity.class);
                startActivity(vIntent1);
                // Starts the login screen first, then closes every activity registered with
                // ActivityManager, this one included.
                ActivityManager.removeAllActivity();
            }

            @Override
            public void onFailed(String errorCode, String errorMsg) {
                // On failure the user info is already cleared but the screen stays open; only a
                // log line is written.
                Log.i(TAG, "bind account failed." + "errorCode: " + errorCode
                        + ", errorMsg:" + errorMsg + "\n");
            }
        });
    }

    /**
     * The page parameter is not used; the bridge call just closes this screen and unregisters it.
     */
    private void Back(String param) {
        finish();
        ActivityManager.removeActivity("WebBrowserActivity");
    }

    private void Get_ReloadMsg(String param) {
        // Only raises the flag that tells MainActivity to refresh; the parameter is not used.
        MainActivity.bMustRefresh = true;
    }

    private void Get_SFZ(String param) {
        // Only records the page parameter. The recognised card comes back later through the static
        // fields that onStart reads.
        mWeb_InParam = param;
    }

    //身份认证
    public void Result_SFZ(String SFZ_HM, String SFZ_XM) {
        // "err" marks failure and only hides the page's tip; otherwise the number and name are
        // passed to showSFZ.
        if (SFZ_HM.equals("err")) {
            vWebView.loadUrl("javascript: HideTip()");
        } else {
            vWebView.loadUrl("javascript: showSFZ('" + WebBrowserActivityEx.jsString(mWeb_InParam) + "','"
                    + SFZ_HM + "','" + SFZ_XM + "')");
        }
    }


    /**
     * Only records the page parameter; the vehicle result comes back through gCJH in onStart.
     */
    private void Get_CJH(String param) {
        mWeb_InParam = param;
    }

    //车辆识别
    public void Result_CJH(String CJH) {
        // "err" hides the page's tip; otherwise the vehicle number goes to showCJH.
        if (CJH.equals("err")) {
            vWebView.loadUrl("javascript: HideTip()");
        } else {
            vWebView.loadUrl("javascript: showCJH('" + WebBrowserActivityEx.jsString(mWeb_InParam) + "','"
                    + CJH + "')");
        }

    }

    @SuppressLint("NewApi")
    private void GetNewURL(String param, String title) {
        // Reads fresh user info into a local that hides the field. It then opens
        // WebBrowserActivityEx on the web base URL plus the page's relative path, with no type
        // extra.
        USERINFO gUSERINFO = ComFunc.GetUserInfo(this);
        Intent vIntent = new Intent();
        vIntent.setClass(this, WebBrowserActivityEx.class);
        vIntent.putExtra("url", gUSERINFO.getOpenUrlWeb() + param);
        vIntent.putExtra("title", title);
        startActivity(vIntent);
    }

    //打开相册或者拍照
    private void GetLocalPiture(String param) {
        // Stores the parameter and sets gCaramerType to 1, so HaveCameraPermission opens the photo
        // source dialog once permissions allow.
        mWeb_InParam = param;
        gCaramerType = 1;
        RequestCameraPermission();
    }

    private void TakePhotoOrSelectPhoto() {
        // Reset before showing, because the single-choice list starts on item 0 and only reports
        // changes.
        gPhotoSwicth = 0; //对话框默认选中拍照
        new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
                .setTitle("请您选择上传图片来源？")
                .setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int pWhich) {
                        if (gPhotoSwicth == 0) {
                            // 调用拍照
                            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                PHOTO_DIR.mkdirs();
                                // 用当前时间给取得的图片命名
                                SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
                                String filename = timeStampFormat.format(new Date());
                                mCurrentPhotoFile = new File(PHOTO_DIR, filename + ".jpg");
                                gPhotoUri = getUriForFile(context, mCurrentPhotoFile);
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, gPhotoUri);
                                startActivityForResult(intent, 1003);
                            } else {
                                Toast.makeText(WebBrowserActivity.this, "没有找到存储卡！", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        } else {
                            // The album branch also prepares a file and a URI, but the 1004 result
                            // replaces gPhotoUri with the picked image and clears
                            // mCurrentPhotoFile.
                            PHOTO_DIR.mkdirs();
                            // 用当前时间给取得的图片命名
                            SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
                            String filename = timeStampFormat.format(new Date());
                            mCurrentPhotoFile = new File(PHOTO_DIR, filename + ".jpg");
                            gPhotoUri = getUriForFile(context, mCurrentPhotoFile);
                            Intent intent = new Intent(Intent.ACTION_PICK);
                            intent.setType("image/*");
                            startActivityForResult(intent, 1004);
                        }
                        // Resets the choice so the next dialog starts from camera.
                        gPhotoSwicth = 0;
                    }
                }).setSingleChoiceItems(new String[]{"拍照", "相册"}, 0,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int pSwhich) {
                        gPhotoSwicth = pSwhich;
                    }
                }).setNegativeButton("返回", null).show();
    }

    //电话权限
    @SuppressLint("NewApi")
    public void RequestPhonePermission() {
        // Below Android 6 permissions are granted at install, so the call goes straight ahead.
        // Otherwise a missing permission is requested with code 3 and the flow continues in
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                //申请CALL_PHONE权限
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission
                        .CALL_PHONE}, 3);
            } else {
                HavePhonePermission();
            }
        } else {
            HavePhonePermission();
        }
    }

    //位置权限
    @SuppressLint("NewApi")
    public void RequestLocationPermission() {
        // Same pattern for fine location, using code 2; once granted, HaveLocationPermission opens
        // the map screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                //申请ACCESS_FINE_LOCATION权限
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission
                        .ACCESS_FINE_LOCATION}, 2);
            } else {
                HaveLocationPermission();
            }
        } else {
            HaveLocationPermission();
        }
    }

    //照相机权限
    @SuppressLint("NewApi")
    public void RequestCameraPermission() {
        // Any SecurityException raised while the scanner library's CameraManager is created,
        // queried and closed is printed and ignored; the permission check in finally runs either
        // way.
        try {
            CameraManager cm = new CameraManager(this.getApplication());
            cm.isOpen();
            cm.closeDriver();
        } catch (SecurityException e) {
            e.printStackTrace();
        } finally {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Only read-storage is checked, but when it is missing, read, write and camera are
                // all requested together under code 1.
                if ((checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE))
                        != PackageManager.PERMISSION_GRANTED) {
                    //申请READ_EXTERNAL_STORAGE权限
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 1);
                } else {
                    HaveCameraPermission();
                }
            } else {
                HaveCameraPermission();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Each request code is handled the same way: a denied entry shows a dialog pointing to the
        // settings page and stops the loop, and when every entry is granted the matching Have
        // method runs.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean bPer;
        StringBuilder permissionName = new StringBuilder();
        for (String permission : permissions) {
            permissionName.append(permission + "\r\n");
        }
        switch (requestCode) {
            case 1:
                bPer = true;
                for (int grantResult : grantResults) {
                    if (grantResult == PackageManager.PERMISSION_DENIED) {
                        bPer = false;
                        new AlertDialog.Builder(this).setMessage("用户没有开启拍照照片和访问设备上照片的相关权限，需要到设置页面手动授权").setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();

                                    }
                                }).show();

                        break;
                    }
                }
                // An empty result array comes back when the request was interrupted; for code 1 it
                // shows the dialog and leaves the switch.
                if (grantResults.length == 0) {
                    new AlertDialog.Builder(this).setMessage("用户没有开启拍照照片和访问设备上照片的相关权限，需要到设置页面手动授权").setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                }
                            }).show();
                    break;
                }
                if (bPer) {
                    HaveCameraPermission();
                }
                break;
            case 2:
                bPer = true;
                for (int grantResult : grantResults) {
                    if (grantResult == PackageManager.PERMISSION_DENIED) {
                        bPer = false;
                        new AlertDialog.Builder(this).setMessage("用户没有开启位置权限，需要到设置页面手动授权").setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();

                                    }
                                }).show();

                        break;
                    }
                }
                if (grantResults.length == 0) {
                    new AlertDialog.Builder(this).setMessage("用户没有开启位置权限，需要到设置页面手动授权").setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                }
                            }).show();
                }
                if (bPer) {
                    HaveLocationPermission();
                }
                break;
            case 3:
                bPer = true;
                for (int grantResult : grantResults) {
                    if (grantResult == PackageManager.PERMISSION_DENIED) {
                        bPer = false;
                        new AlertDialog.Builder(this).setMessage("用户没有开启电话权限，需要到设置页面手动授权").setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();

                                    }
                                }).show();

                        break;
                    }
                }
                if (grantResults.length == 0) {
                    new AlertDialog.Builder(this).setMessage("用户没有开启电话权限，需要到设置页面手动授权").setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                }
                            }).show();
                }
                if (bPer) {
                    HavePhonePermission();
                }
                break;
        }

    }

    private void HaveCameraPermission() {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
        // Only type 1 acts; any other value leaves the request with no effect.
        switch (gCaramerType) {
            case 1:
                TakePhotoOrSelectPhoto();
                break;
        }
    }

    private static Uri getUriForFile(Context context, File file) {
        // Both arguments are required, and null throws at once.
        if (context == null || file == null) {
            throw new NullPointerException();
        }
        Uri uri;
        // Android 10起媒体库不再接受_data，改用文件地址（拍照前已放宽StrictMode）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            ContentValues contentValues = new ContentValues(1);
            contentValues.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }

    /**
     * Starts the system crop action on the image as a square of nScode by nScode pixels, written
     * to the same URI. The result arrives under 1005 and is compressed like a picked image.
     */
    public void getCropImageIntent(Uri photoUri) {
        gPhotoUri = photoUri;
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(photoUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("aspectX", nScode);
        intent.putExtra("aspectY", nScode);
        intent.putExtra("outputX", nScode);
        intent.putExtra("outputY", nScode);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        intent.putExtra("return-data", false);
        startActivityForResult(intent, 1005);
    }

    @Override
    protected void onActivityResult(int pRequestCode, int pResultCode, Intent pIntent) {
        super.onActivityResult(pRequestCode, pResultCode, pIntent);

        // A camera result is read from mCurrentPhotoFile, set before the capture, not from the
        // returned intent.
        if (pRequestCode == 1003 && pResultCode == Activity.RESULT_OK) {
            BmpCompress();
        }
        // Album and crop results give a URI in the intent. Clearing mCurrentPhotoFile makes
        // BmpCompress resolve that URI to a file path.
        if (pRequestCode == 1004 || pRequestCode == 1005) {
            if (pResultCode == Activity.RESULT_OK) {
                gPhotoUri = pIntent.getData();
                mCurrentPhotoFile = null;
                BmpCompress();
            }
        }
        // The page's pending chooser gets the picked URI, or null when cancelled or failed. The
        // callback is then dropped so it is not answered twice.
        if (pRequestCode == FILECHOOSER_RESULTCODE) {  //选择文件
            mUploadMessage = mMyChient.getmChildUploadMessage();
            if (null == mUploadMessage) {
                return;
            }
            Uri uri = null;
            if (pIntent != null && pResultCode == RESULT_OK) {
                uri = pIntent.getData();
            }
            mUploadMessage.onReceiveValue(uri);
            mUploadMessage = null;
        }
        if(pRequestCode == BUIDU_DT && pRequestCode == BUIDU_DT_RESULTCODE){
            //百度定位结果的返回
            String posX = pIntent.getStringExtra("X");
            String posY = pIntent.getStringExtra("Y");
            if(posX.isEmpty() || posY.isEmpty()){
                return;
            }
            vWebView.loadUrl("javascript: BaiDuLocationRet('" + mWeb_InParam + "','"
                    + posX + "','" + posY + "')");

        }
    }

    /**
     * Runs on a new thread. It scales the image down, recompresses it at quality 90 into
     * jpegtrue.jpg in PHOTO_DIR (overwritten each time), reads it back and Base64-encodes it. It
     * then posts 103 so the main thread hands the data to the page; an IOException posts 105
     * instead, which hides the page's tip.
     */
    private void BmpCompress() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap bit;
                    if (mCurrentPhotoFile == null) {
                        // With no local file, the URI from the picker or crop app is first turned
                        // into a file path.
                        bit = ComFunc.CompressImageBySacle(ComFunc.getRealFilePath(WebBrowserActivity.this, gPhotoUri));
                    } else {
                        bit = ComFunc.CompressImageBySacle(mCurrentPhotoFile.getPath());
                    }
                    int quality = 90;
                    File jpegTrueFile = new File(PHOTO_DIR, "jpegtrue.jpg");
                    NativeUtil.compressBitmap(bit, quality, jpegTrueFile.getAbsolutePath(), true);
                    InputStream in = new FileInputStream(jpegTrueFile);
                    gPhotoDataBtyes = ComFunc.InputStreamToByte(in);
                    gPhotoBase64 = new String(android.util.Base64.encode(
                            gPhotoDataBtyes, 0, gPhotoDataBtyes.length, android.util.Base64.DEFAULT));
                    mHandler.sendMessage(mHandler.obtainMessage(103));
                } catch (IOException e) {
                    e.printStackTrace();
                    mHandler.sendMessage(mHandler.obtainMessage(105)); //图片处理失败，通知页面
                }
            }
        }).start();
    }

    /**
     * Created while the activity is constructed on the main thread, so it uses the main looper and
     * handleMessage runs there. 101 and 102 hide and show the title bar, 103 sends the photo, 104
     * sets the title, and 105 hides the page's tip.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 101:
                    gTitleLay.setVisibility(View.GONE);
                    break;
                case 102:
                    gTitleLay.setVisibility(View.VISIBLE);
                    break;
                case 103:
                    vWebView.loadUrl("javascript: showCamera('"
                            + WebBrowserActivityEx.jsString(mWeb_InParam) + "','" + gPhotoBase64 + "')");
                    break;
                case 104:
                    gTitleTextVew.setText(msg.obj.toString());
                break;
                case 105:
                    vWebView.loadUrl("javascript: HideTip()");
                    break;
            }
        }
    };

    @Override
    protected void onStart() {
        // Runs each time the screen becomes visible again, such as after another screen closes.
        // Each pending static result is sent once and cleared: vehicle first, then ID card, then
        // location.
        super.onStart();
        //处理离线返回结果
        if (!gCJH.equals("")) {
            Result_CJH(gCJH);
            gCJH = "";
        }
        if (!gSFZ_HM.equals("")) {
            Result_SFZ(gSFZ_HM, gSFZ_XM);
            gSFZ_HM = "";
            gSFZ_XM = "";
        }
        if (!glongitude.equals("")) {
            Result_BaiduLocation(glongitude, glatitude, gAddress);
            glongitude = "";
            glatitude = "";
            gAddress = "";
        }

    }

    /**
     * Returns null when the image cannot be loaded, since every exception is caught and printed.
     */
    public static Bitmap getBitmapFromUri(Uri uri, Context mContext) {
        Bitmap bitmap = null;
        try {
            bitmap = MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), uri);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Its methods run on a WebView background thread when page script calls
     * window.JsObject.Name(...). They forward to the activity's methods, and the ones that only
     * change views post to mHandler.
     */
    class JsObject {
        @Override
        @JavascriptInterface
        public String toString() {
            // Gives the injected object a fixed text form when page script converts it to a
            // string.
            return "injectedObject";
        }

        @JavascriptInterface
        public void GoBack(String param) {
            Back(param);
        }

        @JavascriptInterface
        public void ReloadMsg(String param) {
            Get_ReloadMsg(param);
        }

        @JavascriptInterface
        public void CatchPerCard(String param) {
            Get_SFZ(param);

        }

        @JavascriptInterface
        public void CatchCar(String param) {
            Get_CJH(param);

        }

        @JavascriptInterface
        public void CatchPhoto(String param) {
            GetLocalPiture(param);
        }

        @JavascriptInterface
        public void ShowNavigationBar() {
            showNavigationBar();
        }

        @JavascriptInterface
        public void HideNavigationBar() {
            hideNavigationBar();
        }

        @JavascriptInterface
        public void ShowBaiduByNameLonLat(String param, String name, String lon, String lat) {
            // The page passes longitude before latitude while showbaidu takes latitude first, so
            // the arguments are reordered here; true means the picked place is to be saved.
            showbaidu(param, name, lat, lon, true);
        }

        @JavascriptInterface
        public void OnlyShowBaiduByNameLonLat(String param, String name, String lon, String lat) {
            // Same map screen, with saving turned off.
            showbaidu(param, name, lat, lon, false);
        }

        @JavascriptInterface
        public void SetNavigationTitle(String param) {
            showTitle(param);
        }

        @JavascriptInterface
        public int GetAppVersion() {
            // Throws NumberFormatException out of the bridge call if the stored version is not a
            // plain integer.
            return Integer.parseInt(gCurver);
        }

        @JavascriptInterface
        public void GetNewURLByTitle(String param, String title) {
            GetNewURL(param, title);
        }

        @JavascriptInterface
        public void HttpToApp_UnBand(String param) {
            UnBand(param);
        }

        @JavascriptInterface
        public void HttpToApp_CallPhone(String param) {
            Callphone(param);
        }

    }


    /**
     * Shows loading progress in the progress bar and serves file-upload requests from the page.
     */
    class MyChient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The bar hides at 100 and shows again as soon as a new load reports less.
            if (newProgress == 100) {
                gProgressBar.setVisibility(View.GONE);
            }
            else {
                if (gProgressBar.getVisibility() == View.GONE) {
                    gProgressBar.setVisibility(View.VISIBLE);
                }
                gProgressBar.setProgress(newProgress);
            }
        }

        public ValueCallback<Uri> getmChildUploadMessage() {
            return mChildUploadMessage;
        }

        public void setmChildUploadMessage(ValueCallback<Uri> mChildUploadMessage) {
            this.mChildUploadMessage = mChildUploadMessage;
        }

        public ValueCallback<Uri> mChildUploadMessage;

        /**
         * Older WebViews call this openFileChooser overload, which is not part of the public API,
         * for an input of type file. The callback is kept until onActivityResult answers it under
         * FILECHOOSER_RESULTCODE.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            mChildUploadMessage = uploadMsg;
            openFileChooser();
        }

        private void openFileChooser() {

            // Offers any openable image through a system chooser; the result returns to the
            // activity's onActivityResult, not to this client.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            WebBrowserActivity.this.context.startActivityForResult(Intent.createChooser(intent, "完成操作需要使用"), FILECHOOSER_RESULTCODE);
        }

    }

    @Override
    public void onClick(View v) {
        // The title bar back control acts like the back key, but without the hidden-title-bar
        // check. The dialog's call button dials after the phone permission check, and its cancel
        // button closes the dialog.
        switch (v.getId()) {
            case R.id.lay_webbrowser_back:
                if (gMesSource.equals("notice")) {
                    finish();
                    ActivityManager.removeActivity("WebBrowserActivity");
                }
                if ((!mMsgUrl) && (vWebView.canGoBack())) {
                    vWebView.goBack();
                } else {
                    finish();
                    ActivityManager.removeActivity("WebBrowserActivity");
                }
                break;
            case R.id.btn_phone:
                RequestPhonePermission();
                break;
            case R.id.btn_cancel:
                gDialog.dismiss();
                break;
        }
    }

    /**
     * Phone dialog built by Callphone; onClick dismisses it on cancel.
     */
    private Dialog gDialog;

}
