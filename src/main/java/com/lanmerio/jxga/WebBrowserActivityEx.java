/*
 * Hosts a web page in a WebView and lets the page's script reach native features through a bridge
 * object registered as "JsObject": closing the page, title and title-bar control, a map picker,
 * and photo capture or selection with cropping; it also hands vehicle-code and identity-card
 * values from public statics back to the page. Each bridge call that needs a native result stores
 * its param in mWeb_InParam and starts the native step. The result comes back through
 * onActivityResult or onStart, which call a page function by loadUrl with the stored param and the
 * value, each argument escaped by jsString. Calls that change the title bar post messages to
 * mHandler, so the views are changed on the main thread.
 */
package com.lanmerio.jxga;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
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
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmerio.jxga.model.USERINFO;
import com.lanmerio.jxga.utils.ActivityManager;
import com.lanmerio.jxga.utils.ComFunc;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WebBrowserActivityEx extends Activity implements View.OnClickListener
{

    private WebView vWebView;
    /**
     * Read from the "type" extra in onCreate; nothing in this class reads it afterwards.
     */
    private String mType = "";
    private String mStuUrl = "";
    private String mNewUrl = "";
    /**
     * Set once the page navigates to a URL containing "Error/Html/Msg.htm". From then on, back and
     * the title button close the activity instead of going back in history; nothing here clears it
     * again.
     */
    private boolean mMsgUrl = false;
    /**
     * Shared by all bridge calls. The latest call's param is the one echoed back to the page with
     * any later result.
     */
    private String mWeb_InParam;
    private ProgressBar gProgressBar;
    private TextView gSYSXDESTextView;
    private String gClassName;

    /**
     * False while the page has hidden the title bar. Back then calls the page's outFullImg()
     * instead of navigating.
     */
    private boolean gCanBack = true;
    private TextView gTitleTextVew;
    private RelativeLayout gTitleLay;

    private Activity context;

    /**
     * Target file for the current camera shot or album pick. It is named with a second-resolution
     * timestamp, so two captures within the same second reuse the same name.
     */
    private File mCurrentPhotoFile;
    private static final String CAMERAIMAGE_DIR = Environment.getExternalStorageDirectory() + "/CodeDemo/imagecache";
    private static final File PHOTO_DIR = new File(CAMERAIMAGE_DIR);

    private byte[] gPhotoDataBtyes;

    /**
     * Index chosen in the photo-source dialog: 0 takes a photo, 1 picks from the album.
     */
    private int gPhotoSwicth = 0;
    /**
     * Image that the crop result is read from in onActivityResult for request codes 1004 and 1005.
     */
    private Uri gPhotoUri;
    /**
     * Edge length in pixels for cropped images. onCreate overwrites it with the shorter screen
     * side.
     */
    private int nScode = 100;

    private String gCurver;
    private USERINFO gUSERINFO;

    public MyChient mMyChient;

    public ValueCallback<Uri> mUploadMessage;

    /**
     * Values left here are delivered to the page once by onStart and then cleared to "".
     */
    public static String gSFZ_HM = "";
    public static String gSFZ_XM = "";

    public static String gCJH = "";

    private static final int FILECHOOSER_RESULTCODE = 1;

    /**
     * Request code for the map activity; its result is accepted only with result code
     * BUIDU_DT_RESULTCODE.
     */
    private static final int BUIDU_DT = 10001;

    static final int BUIDU_DT_RESULTCODE = 2;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle pSavedInstanceState)
    {
        super.onCreate(pSavedInstanceState);
        setContentView(R.layout.activity_web_browser_ex);
        context = this;
        gTitleLay = (RelativeLayout) findViewById(R.id.lay_webbrowserex_title);
        gProgressBar = (ProgressBar) findViewById(R.id.pro_webbrowserex);
        vWebView = (WebView) findViewById(R.id.web_webbrowserex_Content);

        Intent vIntent = this.getIntent();
        // Loading starts before the settings below are applied; they take effect on the WebView as
        // soon as they are set.
        mStuUrl = vIntent.getStringExtra("url");
        String vTitle = vIntent.getStringExtra("title");
        mType = vIntent.getStringExtra("type");

        ComponentName component = vIntent.getComponent();
        // Read from the intent's component, so onCreate needs an intent with an explicit
        // component.
        gClassName = component.getClassName();

        gTitleTextVew = (TextView) findViewById(R.id.txt_webbrowserex_title);
        gTitleTextVew.setText(vTitle);

        ActivityManager.addActivity(this,"WebBrowserActivityEx");


        gUSERINFO = ComFunc.GetUserInfo(this);
        gCurver = gUSERINFO.getNewVersion();

        final WebSettings webSettings = vWebView.getSettings();

        vWebView.loadUrl(mStuUrl);

        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setGeolocationEnabled(true);

        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setPluginState(WebSettings.PluginState.ON); //支持插件

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); //支持通过JS打开新窗口

        //设置字体大小
        webSettings.setTextZoom(100);

        // 设置可以支持缩放
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);

        webSettings.setUseWideViewPort(true);

        // The page reaches the bridge methods as window.JsObject.
        vWebView.addJavascriptInterface(new JsObject(), "JsObject");

        mMyChient = new MyChient();
        vWebView.setWebChromeClient(mMyChient);

        vWebView.setWebViewClient(new WebViewClient()
        {

            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                boolean bFlag = true;

                if (url.contains("Error/Html/Msg.htm"))
                {
                    mMsgUrl = true;
                }

                if (url.contains("tel:/"))
                {
                    // The number is taken from after the last slash: "tel:/12345" dials "12345".
                    String sTel = url.substring(url.lastIndexOf("/") + 1);
                    Uri vUri = Uri.parse("tel:" + sTel);
                    Intent vTellIntent = new Intent(Intent.ACTION_CALL, vUri);
                    // Without the call permission it is only asked for; once given, the next tap on the link calls.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                            && checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)
                    {
                        ActivityCompat.requestPermissions(WebBrowserActivityEx.this, new String[]{Manifest.permission.CALL_PHONE}, 3);
                    }
                    else
                    {
                        startActivity(vTellIntent);
                    }
                }
                else
                {
                    // Every URL other than a tel link goes to the default handling. Only tel links
                    // are reported as handled, so the WebView does not try to load them.
                    bFlag = super.shouldOverrideUrlLoading(view, url);
                }

                return bFlag;
            }


            @Override
            public void onPageFinished(WebView view, String url)
            {

            }

        });



        WindowManager wm = this.getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        // Keeps the shorter side: a 1080x1920 display gives nScode = 1080, used as the square crop
        // size.
        if (width > height)
        {
            nScode = height;
        }
        else
        {
            nScode = width;
        }
    }


    @Override
    public void onBackPressed()
    {
        if (!gCanBack)
        {
            // The page uses this call to leave its full-screen image view before the title bar is
            // shown again.
            vWebView.loadUrl("javascript: outFullImg()");
        }
        else if (mMsgUrl || !vWebView.canGoBack())
        {
            finish();
            ActivityManager.removeActivity("WebBrowserActivityEx");
        } else
        {
            vWebView.goBack();
        }
    }

    /**
     * Created in a field initializer, so it is bound to the main thread's looper. Bridge calls
     * arrive on a WebView thread and post here to touch views: 101 hides the title bar, 102 shows
     * it, 104 sets the title text from msg.obj.
     */
    private Handler mHandler = new Handler()
    {
        public void handleMessage(Message pMsg)
        {
            switch (pMsg.what)
            {
                case 101:
                    gTitleLay.setVisibility(View.GONE);
                    break;

                case 102:
                    gTitleLay.setVisibility(View.VISIBLE);
                    break;

                case 104:
                    gTitleTextVew.setText(pMsg.obj.toString());
                    break;

                default:
                    break;

            }
        }
    };

    @SuppressLint("NewApi")
    private void showbaidu(String param, String QYName, String lon, String lat)
    {
        // Kept so BaiDuLocationRet can return it with the coordinates when the map activity
        // finishes.
        mWeb_InParam = param;
        Intent vIntent = new Intent(this, OverlayDemo.class);
        vIntent.putExtra("QYName", QYName);
        vIntent.putExtra("lon", lon);
        vIntent.putExtra("lat", lat);
        this.startActivityForResult(vIntent, BUIDU_DT);
    }

    private void showNavigationBar()
    {
        gCanBack = true;
        // gCanBack is set on the calling thread right away; only the view change waits for the
        // main thread.
        mHandler.sendMessage(mHandler.obtainMessage(102));
    }

    private void hideNavigationBar()
    {
        //隐藏Bar
        gCanBack = false;
        mHandler.sendMessage(mHandler.obtainMessage(101));
    }

    private void showTitle(String stitle)
    {
        Message msg = mHandler.obtainMessage(104, stitle);
        mHandler.sendMessage(msg);

    }
    private void Back(String param)
    {
        finish();
        ActivityManager.removeActivity("WebBrowserActivityEx");
    }

    private void Get_ReloadMsg(String param)
    {

        // Only sets the static flag; the refresh itself depends on how MainActivity reads
        // bMustRefresh.
        MainActivity.bMustRefresh = true;
    }

    /**
     * Only records the param. The identity values arrive through gSFZ_HM and gSFZ_XM and are
     * handled in onStart.
     */
    private void Get_SFZ(String param)
    {
        mWeb_InParam = param;
    }

    public void Result_SFZ(String SFZ_HM, String SFZ_XM)
    {
        // The value "err" means the scan failed; the page only has its prompt hidden.
        if (SFZ_HM.equals("err"))
        {
            vWebView.loadUrl("javascript: HideTip()");
        }
        else
        {
            vWebView.loadUrl("javascript: showSFZ('" + jsString(mWeb_InParam) + "','" + jsString(SFZ_HM) + "','" + jsString(SFZ_XM) + "')");
        }
    }

    private void Get_CJH(String param)
    {
        mWeb_InParam = param;

        // Starts the scanner by an implicit action string, so a component handling
        // "etop.vin.scan_camera" must be installed. The code comes back through gCJH in onStart.
        Intent vIntent = new Intent("etop.vin.scan_camera");
        vIntent.putExtra("VINAPP", 10011);
        vIntent.putExtra("sendtype", 1);
        startActivity(vIntent);
    }

    public void Result_CJH(String CJH)
    {
        if (CJH.equals("err"))
        {
            vWebView.loadUrl("javascript: HideTip()");
        }
        else
        {
            vWebView.loadUrl("javascript: showCJH('" + jsString(mWeb_InParam) + "','" + jsString(CJH) + "')");
        }
    }

    static String jsString(String pValue)
    {
        String vValue = String.valueOf(pValue);
        StringBuilder vBuilder = new StringBuilder(vValue.length());
        for (int i = 0; i < vValue.length(); i++)
        {
            char c = vValue.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9'))
            {
                vBuilder.append(c);
            }
            else
            {
                // Works one UTF-16 unit at a time, so a surrogate pair becomes two escapes, which
                // JavaScript joins back into the same char.
                vBuilder.append(String.format("\\u%04x", (int) c));
            }
        }
        return vBuilder.toString();
    }

    @SuppressLint("NewApi")
    private void GetLocalPiture(String param)
    {

        mWeb_InParam = param;
        // The dialog opens with item 0 checked, also after a cancelled one.
        gPhotoSwicth = 0;

        String[] photo_type = new String[]
        {"拍照", "相册"};
        AlertDialog photodialog = new AlertDialog.Builder(this,
                AlertDialog.THEME_HOLO_LIGHT)
                .setTitle("请您选择上传图片来源？")
                .setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton("确定", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface pDialog, int pWhich)
                    {
                        // Item 0 photographs into mCurrentPhotoFile (request 1003); the result is
                        // then sent to the crop step.
                        if (gPhotoSwicth == 0)
                        {
                            // The photo file is written under external storage, so the camera is
                            // not started when storage is not mounted.
                            if (!Environment.getExternalStorageState().equals(
                                    Environment.MEDIA_MOUNTED))
                            {
                                Toast.makeText(
                                        WebBrowserActivityEx.this,
                                        "没有找到存储卡！",
                                        Toast.LENGTH_SHORT).show();
                                return;
                            }
                            PHOTO_DIR.mkdirs();// 创建照片的存储目录
                            mCurrentPhotoFile = new File(PHOTO_DIR,
                                    new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg");// 给新照的照片文件命名
                            final Intent intent = new Intent(
                                    MediaStore.ACTION_IMAGE_CAPTURE);

                            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                    Uri.fromFile(mCurrentPhotoFile));
                            startActivityForResult(intent,
                                    1003);
                        }
                        else
                        {
                            PHOTO_DIR.mkdirs();// 创建照片的存储目录
                            mCurrentPhotoFile = new File(PHOTO_DIR,
                                    new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg");// 给新照的照片文件命名

                            // The album app is asked to crop to a square nScode by nScode image
                            // and write it to gPhotoUri, so the result goes straight to request
                            // 1004.
                            gPhotoUri = Uri.fromFile(mCurrentPhotoFile);

                            // 向外部传递裁切设置
                            final Intent intent = new Intent(
                                    Intent.ACTION_PICK, null);
                            intent.setType("image/*");
                            intent.putExtra("crop", "true");
                            intent.putExtra("scale", true);
                            intent.putExtra("scaleUpIfNeeded", true);
                            intent.putExtra("aspectX", 1);
                            intent.putExtra("aspectY", 1);
                            intent.putExtra("outputX", nScode);
                            intent.putExtra("outputY", nScode);
                            intent.putExtra("scale", true);
                            intent.putExtra("noFaceDetection", true); // no face detection
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, gPhotoUri);
                            intent.putExtra("return-data", false);
                            startActivityForResult(intent, 1004);

                        }

                        gPhotoSwicth = 0;
                    }
                })
                .setSingleChoiceItems(photo_type, 0,
                        new DialogInterface.OnClickListener()
                        {

                            @Override
                            public void onClick(DialogInterface pDialog, int pSwhich)
                            {
                                gPhotoSwicth = pSwhich;
                            }
                        }).setNegativeButton("返回", null).show();
    }

    /**
     * Sends the image to the system crop action, which writes the square result back over the same
     * URI. The result arrives as request 1005.
     */
    public void getCropImageIntent(Uri photoUri)
    {
        gPhotoUri = photoUri;

        // 向外部传递裁切设置
        final Intent intent = new Intent("com.android.camera.action.CROP");

        intent.setDataAndType(photoUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        // Equal aspect values give a 1:1 crop, the same as aspectX = aspectY = 1 in the album
        // path.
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
    protected void onActivityResult(int pRequestCode, int pResultCode, Intent pIntent)
    {
        super.onActivityResult(pRequestCode, pResultCode, pIntent);

        if (pRequestCode == 1003 && pResultCode == RESULT_OK)
        {
            // The captured photo is cropped before it is sent; the upload happens on the 1005
            // result.
            getCropImageIntent(Uri.fromFile(mCurrentPhotoFile));
        }

        if((pRequestCode == 1004 || pRequestCode == 1005) && pResultCode == RESULT_OK)
        {
            // getBitmapFromUri returns null when the image cannot be read.
            Bitmap vPhoto = getBitmapFromUri(gPhotoUri, this);
            byte[] vPhotoBytes = ComFunc.GetImageBytes(vPhoto,100,Bitmap.CompressFormat.PNG);
            String vBytesStr = new String(Base64.encode(vPhotoBytes, 0, vPhotoBytes.length, Base64.DEFAULT));

            vWebView.loadUrl("javascript: showCamera('" + jsString(mWeb_InParam)  + "','" + jsString(vBytesStr) + "')");
        }

        if(pRequestCode == FILECHOOSER_RESULTCODE)
        {
            // The upload callback is held by the chrome client, which stored it in
            // openFileChooser.
            mUploadMessage = mMyChient.getmChildUploadMessage();
            if (null == mUploadMessage)
                return;
            // A cancelled chooser or a missing intent still answers the callback, with null.
            // Resetting the field afterwards means each callback is answered once.
            Uri result = pIntent == null || pResultCode != RESULT_OK ? null
                    : pIntent.getData();
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        }

        if(pRequestCode == BUIDU_DT)
        {
            if(pResultCode == BUIDU_DT_RESULTCODE && pIntent != null)
            {
                // The map also leaves the point for WebBrowserActivity; this page has taken it.
                WebBrowserActivity.glongitude = "";
                String posX = pIntent.getStringExtra("X");
                String posY = pIntent.getStringExtra("Y");
                // The page is called only when both coordinates are present and non-empty;
                // otherwise the result is dropped without telling the page.
                if(posX != null && posY != null && !posX.isEmpty() && !posY.isEmpty())
                    vWebView.loadUrl("javascript: BaiDuLocationRet('" + jsString(mWeb_InParam)  + "','" + jsString(posX) + "','" + jsString(posY) + "')");
            }
        }
    }

    /**
     * 处理扫描返回的车架号和身份证信息
     */
    @Override
    protected void onStart()
    {
        // Runs on every return to the foreground, including after the scanner closes. A non-empty
        // static is delivered once and then reset to "".
        super.onStart();

        if (!gCJH.equals(""))
        {
            Result_CJH(gCJH);
            gCJH = "";
        }

        if (!gSFZ_HM.equals(""))
        {
            Result_SFZ(gSFZ_HM, gSFZ_XM);
            gSFZ_HM = "";
            gSFZ_XM = "";
        }
    }

    /**
     * Any failure to load or decode the image is caught and printed, and null is returned.
     */
    public static Bitmap getBitmapFromUri(Uri uri, Context mContext)
    {
        Bitmap bitmap = null;
        try
        {
            bitmap = MediaStore.Images.Media.getBitmap(mContext
                    .getContentResolver(), uri);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Bridge methods callable from the page's script. Each one forwards to a private method of the
     * activity and runs on a WebView thread, not the main thread.
     */
    class JsObject
    {

        @JavascriptInterface
        @Override
        public String toString()
        {
            return "injectedObject";
        }

        @JavascriptInterface
        public void GoBack(String param)
        {
            Back(param);
        }

        @JavascriptInterface
        public void ReloadMsg(String param)
        {
            Get_ReloadMsg(param);
        }

        @JavascriptInterface
        public void CatchPerCard(String param)
        {
            Get_SFZ(param);
        }

        @JavascriptInterface
        public void CatchCar(String param)
        {
            Get_CJH(param);
        }

        @JavascriptInterface
        public void CatchPhoto(String param)
        {
            GetLocalPiture(param);
        }

        @JavascriptInterface
        public void ShowNavigationBar()
        {
            showNavigationBar();
        }

        @JavascriptInterface
        public void HideNavigationBar()
        {
            hideNavigationBar();
        }

        @JavascriptInterface
        public void ShowBaiduByNameLonLat(String param, String QYName, String lon, String lat)
        {
            showbaidu(param, QYName, lon, lat);
        }

        @JavascriptInterface
        public void SetNavigationTitle(String param)
        {
            showTitle(param);
        }

        @JavascriptInterface
        public int GetAppVersion()
        {
            // gCurver must hold a plain decimal integer for this to return a number.
            return Integer.parseInt(gCurver);
        }
    }

    class MyChient extends WebChromeClient
    {

        public ValueCallback<Uri> mChildUploadMessage;

        public ValueCallback<Uri> getmChildUploadMessage()
        {
            return mChildUploadMessage;
        }

        public void setmChildUploadMessage(ValueCallback<Uri> mChildUploadMessage)
        {
            this.mChildUploadMessage = mChildUploadMessage;
        }

        @Override
        public void onProgressChanged(WebView pView, int pNewProgress)
        {
            // At 100 the bar is hidden. Any lower value shows it again, so a second load brings
            // the bar back.
            if (pNewProgress == 100)
            {
                gProgressBar.setVisibility(View.GONE);
            }
            else
            {
                if (gProgressBar.getVisibility() == View.GONE)
                {
                    gProgressBar.setVisibility(View.VISIBLE);
                }
                gProgressBar.setProgress(pNewProgress);
            }
        }

        //The undocumented file chooser callback; it is not part of the public SDK,
        //so it cannot carry @Override here
        public void openFileChooser(ValueCallback<Uri> pUploadMessage, String pAcceptType, String pCapture)
        {
            // The callback is answered in the activity's onActivityResult for
            // FILECHOOSER_RESULTCODE, which reads it back through getmChildUploadMessage.
            mChildUploadMessage = pUploadMessage;

            Intent vIntent = new Intent(Intent.ACTION_GET_CONTENT);
            vIntent.addCategory(Intent.CATEGORY_OPENABLE);
            vIntent.setType("image/*");
            // The chooser only offers image content, whatever accept type the page asked for.
            context.startActivityForResult(Intent.createChooser(vIntent,
                    "完成操作需要使用"), FILECHOOSER_RESULTCODE);
        }
    }

    @Override
    public void onClick(View pView)
    {
        // The title-bar button follows the same rule as back, but it does not check gCanBack.
        if (mMsgUrl || !vWebView.canGoBack())
        {
            finish();
            ActivityManager.removeActivity("WebBrowserActivityEx");
        }
        else
        {
            vWebView.goBack();
        }
    }
}
