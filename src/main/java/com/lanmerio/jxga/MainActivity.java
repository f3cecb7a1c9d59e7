/*
 * Main screen for a signed-in user. It loads the stored user profile into the header and summary
 * labels, binds the unit code as the cloud push account when the stored account differs, and asks
 * the user to enable notifications. Its tiles open WebBrowserActivity pages whose URLs carry a
 * DES-encrypted "★"-separated identity string and the session ID. A background Runnable polls a
 * summary endpoint and hands results to mHandler, which fills the count labels on the UI thread;
 * static flags bStop and bMustRefresh, plus bGetOtherTJThreadFlag toggled by onStart and onStop,
 * steer that loop. A scanned code left in gJC_EWM becomes a check-registration page on the next
 * onStart.
 */
package com.lanmerio.jxga;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.mivano.android.NotificationsUtils;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.client.android.camera.CameraManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lanmerio.jxga.asynctask.GetClassFromOtherURLAsynctask;
import com.lanmerio.jxga.asynctask.HandlerCallback;
import com.lanmerio.jxga.model.AREAINFO;
import com.lanmerio.jxga.model.USERINFO;
import com.lanmerio.jxga.utils.ActivityManager;
import com.lanmerio.jxga.utils.ComFunc;
import com.lanmerio.jxga.utils.DESUtil;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends Activity implements View.OnClickListener {
    private static final int REQUEST_CODE_SCAN = 0;
    private static final String DECODED_CONTENT_KEY = "codedContent";
    private static final String TAG = "jxga_MainActivity";

    /**
     * Static, so it is shared by every MainActivity instance and by GetOtherTJThread: onDestroy
     * sets it to end the polling loop, iniParam clears it, and the fetch callback and the 102
     * handler case drop results while it is set.
     */
    public static volatile boolean bStop = false;
    /**
     * True only between onStart and onStop; while false the polling loop skips its 60-second timed
     * fetch but still honours bMustRefresh.
     */
    public volatile boolean bGetOtherTJThreadFlag = false;
    /**
     * Requests one immediate fetch on the polling thread's next pass, which then clears it; set by
     * onCreate and by the pull-to-refresh listener.
     */
    public static volatile boolean bMustRefresh = false;
    /**
     * A scanned code of the form "<first part>,<second part>" waiting to be handled; onStart
     * passes a non-empty value to Result_EWM and resets it to empty so it is handled once.
     */
    public static String gJC_EWM = "";

    private TextView gmjTextView;
    private TextView gjhTextView;
    private TextView gdwTextView;
    private TextView gqysTextView;
    private TextView gdshTextView;
    private TextView gsclTextView;
    private TextView gwjcTextView;
    private TextView gbtwjcTextView;
    private TextView gtitleTextView;
    private String gMemNum;
    private String gOtherNum;
    private String gSessionID;
    private String gSystemTypeXZQH;
    private String gOpenUrlApi;
    private String gOpenUrlWeb;
    private String gAliZH;
    private String gMJMC;
    private String gDWMC;
    private String gDWBM;
    private String gYMS;
    private String gSCL;
    private String gJCL;
    private String gQYZS;
    private String gDSHZS;
    private String gWSCZS;
    private String gWJCZS;
    private String gJCZS;
    /**
     * Parsed from the profile's BBH string, 0 when that string is empty; a value of 2 or more
     * forces the unit level to 1 regardless of the unit code.
     */
    private int gBBH;
    /**
     * 0 or 1 as chosen in iniParam; mHandler shows gJCZS in the last label when 0 and gWJCZS when
     * 1.
     */
    private int gDWJB;
    /**
     * Time in milliseconds of the latest fetch or of the latest onStart; the polling loop fetches
     * again once 60000 ms have passed since it. Both the polling thread and the UI thread write
     * it, hence volatile.
     */
    private volatile long gGetOtherTJTM=0;

    PullToRefreshScrollView mPullRefreshScrollView;
    ScrollView mScrollView;
    /**
     * Set by the pull-to-refresh listener; once true, mHandler ends the refresh animation on each
     * success or failure message.
     */
    private boolean bScrollView = false;

    /**
     * Order matters: iniParam must run first because the thread constructor reads gDWBM and the
     * later steps read gAliZH, gDWBM, gOtherNum and gSessionID. bMustRefresh is set before the
     * thread starts so its first pass, after a 2-second sleep, fetches at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        iniParam(); //初始化全局变量

        bMustRefresh = true;
        new Thread(new GetOtherTJThread()).start(); //开启线程接受汇总统计信息

        ActivityManager.addActivity(MainActivity.this, "MainActivity");

        checkRegistZH();

        checkNotificationEnabled(); //检查通知权限是否有

        Intent vIntent=getIntent();

        // Extras from a notification carry source, url, title and type; they are forwarded to
        // WebBrowserActivity unchanged except for the URL.
        Bundle bundle = vIntent.getBundleExtra("noticexx"); //获取传进的消息内容
        if (bundle!=null) { //需要显示传进的消息（点击系统消息栏传的消息）
            String sxxly = getResources().getString(R.string.ZDType)+"★"+gDWBM+"★"+gOtherNum+"★";

            String  des ="";
            try {
                des = DESUtil.encrypt(sxxly);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String sxxly1=bundle.getString("xxly");
            String surl=bundle.getString("url");
            String stitle=bundle.getString("title");
            String stype=bundle.getString("type");

            Intent intent =new Intent(MainActivity.this, WebBrowserActivity.class);
            intent.putExtra("xxly",sxxly1);
            // The encrypted identity and session ID are appended only when the URL's scheme, host
            // and port match gOpenUrlWeb; any other URL is passed through as given. The append
            // uses "&", so the incoming URL is expected to already carry a query string.
            if (isOpenUrlWebHost(surl)) {
                intent.putExtra("url",surl+"&GAWX="+des+"&HHID="+gSessionID);
            } else {
                intent.putExtra("url",surl);
            }
            intent.putExtra("title",stitle);
            intent.putExtra("type",stype);
            startActivity(intent);
        }
    }

    /**
     * Returns true only when url and gOpenUrlWeb are non-null, url has no backslash, the base has
     * both a host and a scheme, hosts and schemes match ignoring case, and ports are equal.
     * Uri.getPort gives -1 when no port is written, so a URL differing from the base only in path
     * and query matches, while one naming an explicit port against a base naming none does not.
     */
    private boolean isOpenUrlWebHost(String url) {
        if (url == null || gOpenUrlWeb == null || url.indexOf('\\') >= 0) return false;
        Uri target = Uri.parse(url);
        Uri base = Uri.parse(gOpenUrlWeb);
        String baseHost = base.getHost();
        String baseScheme = base.getScheme();
        return baseHost != null && baseScheme != null
                && baseHost.equalsIgnoreCase(target.getHost())
                && baseScheme.equalsIgnoreCase(target.getScheme())
                && base.getPort() == target.getPort();
    }

    /**
     * Shows a two-button dialog only when NotificationsUtils reports notifications as off; nothing
     * happens otherwise.
     */
    private void checkNotificationEnabled(){ //检查各系统关于通知权限的api，判断是否打开
        boolean isEnabled =NotificationsUtils.isNotificationEnabled(this); //当前app通知权限是否打开
        if (isEnabled==false) {
            //提示用户去打开app通知权限
            AlertDialog dlgShowBack = new AlertDialog.Builder(this).create();
            dlgShowBack.setMessage("检测到您没有打开通知权限，是否去打开");
            dlgShowBack.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // On API 9 and above this opens the system details page for this package; the
                    // second branch covers API 8 and below through the older settings component
                    // and its package-name extra.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                    } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                        intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
                    }
                    startActivity(intent);
                }
            });
            dlgShowBack.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            // Touching outside does not dismiss, so the user must choose one of the two buttons.
            dlgShowBack.setCanceledOnTouchOutside(false);
            dlgShowBack.show();

            // getButton returns the button only once the dialog has been shown, so the colour is
            // set after show().
            Button btnNegative = dlgShowBack.getButton(DialogInterface.BUTTON_NEGATIVE);
            //取消按钮字体颜色,就是单另设定这个按钮的颜色值，其它两个按钮不跟着变
            btnNegative.setTextColor(getResources().getColor(R.color.color_txt_font));
        }
    }

    /**
     * Binds only when no push account is stored or the stored one differs from the current unit
     * code, so a change of unit rebinds on the next launch.
     */
    private void checkRegistZH(){ //检查阿里帐户是否存在，并注册
        if (gAliZH.equals("")||gAliZH.contentEquals(gDWBM)==false) {
            bindAccount(); //阿里推送帐户初始化
        }
    }

    /**
     * Binds gDWBM as the push account asynchronously; only on success is it saved through
     * ComFunc.SetUserInfoAliZH, so a failed bind leaves the old value and checkRegistZH tries
     * again on the next onCreate.
     */
    private void bindAccount(){
        CloudPushService mPushService = PushServiceFactory.getCloudPushService();
        mPushService.bindAccount(gDWBM, new CommonCallback() {
            @Override
            public void onSuccess(String s) {
                Log.i(TAG,"bind account "+gDWBM+" success.");
                ComFunc.SetUserInfoAliZH(MainActivity.this,gDWBM); //设置阿里帐户
            }

            @Override
            public void onFailed(String errorCode, String errorMsg) {
                Log.i(TAG,"bind account "+gDWBM+" failed."+"errorCode: "+errorCode+", errorMsg:"+errorMsg);

            }
        });
    }

    /**
     * Returns 0 when the code ends in six zeros or is shorter than six characters, otherwise 1.
     * Example: "360100000000" gives 0, "360102010000" gives 1, "3601" gives 0.
     */
    private int checkDWJB(String dw){ //检查单位级别，登记、所属公安机关、派出所
        int ilen=dw.length();

        if (ilen>=6) {
            String sdw=dw.substring(ilen - 6);
            if (sdw.equals("000000")) return 0;
            else return 1;
        } else return 0;
    }

    /**
     * Copies the stored USERINFO into fields, binds the header views, chooses the unit level and
     * last-label caption, then attaches the pull-to-refresh listener. Must run after
     * setContentView because it looks up views.
     */
    private void iniParam(){ //局次变量赋值
        USERINFO gUSERINFO = ComFunc.GetUserInfo(MainActivity.this);
        gMemNum = gUSERINFO.getMemNum();
        gSystemTypeXZQH = getResources().getString(R.string.Systemtype)+"_"+gUSERINFO.getSystemXZQH();
        gOtherNum = gUSERINFO.getOtherNum();
        gOpenUrlApi = gUSERINFO.getOpenUrlApi();
        gOpenUrlWeb = gUSERINFO.getOpenUrlWeb();
        gMJMC =gUSERINFO.getMJMC();
        gDWMC =gUSERINFO.getDWMC();
        gDWBM =gUSERINFO.getDWBM();
        gSessionID = gUSERINFO.getSessionID();

        gAliZH =gUSERINFO.getAliZH();

        // An empty BBH becomes 0; any other value goes through Integer.parseInt, so it must be a
        // decimal integer.
        String ss=gUSERINFO.getBBH();
        if (ss.isEmpty()) {
            gBBH=0;
        } else gBBH=Integer.parseInt(gUSERINFO.getBBH());

        gmjTextView = (TextView) findViewById(R.id.txt_main_mj);
        gjhTextView = (TextView) findViewById(R.id.txt_main_jh);
        gdwTextView = (TextView) findViewById(R.id.txt_main_dw);
        gqysTextView = (TextView) findViewById(R.id.txt_main_qys);
        gdshTextView = (TextView) findViewById(R.id.txt_main_dsh);
        gsclTextView = (TextView) findViewById(R.id.txt_main_scl);
        gwjcTextView = (TextView) findViewById(R.id.txt_main_wjc);
        gbtwjcTextView =(TextView) findViewById(R.id.txt_main_bt_wjc);

        gtitleTextView=(TextView) findViewById(R.id.txt_main_title);
        gtitleTextView.setText(gUSERINFO.getSYSTEMXZQHMS()+getResources().getString(R.string.app_title));

        // Names longer than four characters are cut to four plus "...", e.g. "ABCDEF" shows as
        // "ABCD...".
        if (gMJMC.length()>4) {
            gmjTextView.setText(gMJMC.substring(0, 4) + "...");
        } else gmjTextView.setText(gMJMC);

        gjhTextView.setText(gOtherNum);
        gdwTextView.setText(gDWMC);

        // gBBH of 2 or more sets level 1 directly; below that checkDWJB on the unit code decides.
        // Level 0 pairs with the checked-count caption and level 1 with the unchecked caption, and
        // mHandler uses the same level to pick which count to show.
        if (gBBH>=2) {
            gYMS="月未检查企业";
            gDWJB=1;
        } else {
            if (checkDWJB(gDWBM)==0) {
                gYMS="月检查企业数";
                gDWJB=0;
            } else {
                gYMS="月未检查企业";
                gDWJB=1;
            }
        }
        gbtwjcTextView.setText(gYMS);

        // Reset here so a new instance polls even if an earlier instance's onDestroy left the
        // shared static flag set.
        bStop=false;

        mPullRefreshScrollView=(PullToRefreshScrollView)findViewById(R.id.pull_refresh_scrollview);
        // Pulling does not fetch directly; it sets flags so the polling thread fetches on its next
        // 100 ms pass and mHandler later ends the refresh animation.
        mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                bScrollView=true;
                bMustRefresh=true;
            }
        });
        mScrollView=mPullRefreshScrollView.getRefreshableView();
    }

    /**
     * Every tile except the register tile opens WebBrowserActivity with source "sys" and a URL
     * built from gOpenUrlWeb plus a page-path resource, then "?GAWX=" with the DES-encrypted
     * identity string (terminal type, unit code and number, each followed by "★") and "&HHID="
     * with the session ID. Title and type come from the matching resources. Views with other IDs
     * do nothing.
     */
    @Override
    public void onClick(View pView) {
        Intent vIntent = new Intent();

        String sxxly = getResources().getString(R.string.ZDType)+"★"+gDWBM+"★"+gOtherNum+"★";
        String  des ="";

        switch (pView.getId()) {
            // Scanning needs the camera, so permission is checked first and the scanner is started
            // from there.
            case R.id.im_main_gn_dj: //登记
                RequestCameraPermission();
                return;
            case R.id.im_main_gn_cx: //查询
                try {
                    // If encryption throws, the trace is printed and the URL is still built with
                    // whatever des holds at that point.
                    des = DESUtil.encrypt(sxxly);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                vIntent.setClass(MainActivity.this, WebBrowserActivity.class);
                vIntent.putExtra("xxly","sys");
                vIntent.putExtra("url",gOpenUrlWeb+getResources().getString(R.string.business_jccx_url)+"?GAWX="+des+"&HHID="+gSessionID);
                vIntent.putExtra("title",getResources().getString(R.string.business_jccx_title));
                vIntent.putExtra("type",getResources().getString(R.string.CmdType_jccx));

                startActivity(vIntent);
                return;
            case R.id.im_main_gn_clcx:  //材料查询
                try {
                    des = DESUtil.encrypt(sxxly);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                vIntent.setClass(MainActivity.this, WebBrowserActivity.class);
                vIntent.putExtra("xxly","sys");
                vIntent.putExtra("url",gOpenUrlWeb+getResources().getString(R.string.business_clcx_url)+"?GAWX="+des+"&HHID="+gSessionID);
                vIntent.putExtra("title",getResources().getString(R.string.business_clcx_title));
                vIntent.putExtra("type",getResources().getString(R.string.CmdType_clcx));

                startActivity(vIntent);
                return;
            case R.id.im_main_gn_cltj:  //材料填写
                try {
                    des = DESUtil.encrypt(sxxly);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                vIntent.setClass(MainActivity.this, WebBrowserActivity.class);
                vIntent.putExtra("xxly","sys");
                vIntent.putExtra("url",gOpenUrlWeb+getResources().getString(R.string.business_cltj_url)+"?GAWX="+des+"&HHID="+gSessionID);
                vIntent.putExtra("title",getResources().getString(R.string.business_cltj_title));
                vIntent.putExtra("type",getResources().getString(R.string.CmdType_cltj));

                startActivity(vIntent);
                return;
            case R.id.im_main_gn_scl: //印刷材料
                try {
                    des = DESUtil.encrypt(sxxly);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                vIntent.setClass(MainActivity.this, WebBrowserActivity.class);
                vIntent.putExtra("xxly","sys");
                vIntent.putExtra("url",gOpenUrlWeb+getResources().getString(R.string.business_yscl_url)+"?GAWX="+des+"&HHID="+gSessionID);
                vIntent.putExtra("title",getResources().getString(R.string.business_yscl_title));
                vIntent.putExtra("type",getResources().getString(R.string.CmdType_yscl));

                startActivity(vIntent);
                return;
            case R.id.im_main_gn_gz: //告诉送达
                try {
                    des = DESUtil.encrypt(sxxly);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                vIntent.setClass(MainActivity.this, WebBrowserActivity.class);
                vIntent.putExtra("xxly","sys");
                vIntent.putExtra("url",gOpenUrlWeb+getResources().getString(R.string.business_gzsb_url)+"?GAWX="+des+"&HHID="+gSessionID);
                vIntent.putExtra("title",getResources().getString(R.string.business_gzsb_title));
                vIntent.putExtra("type",getResources().getString(R.string.CmdType_gzsb));

                startActivity(vIntent);
                return;
            case R.id.lay_main_qys: //企业受检
                try {
                    des = DESUtil.encrypt(sxxly);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                vIntent.setClass(MainActivity.this, WebBrowserActivity.class);
                vIntent.putExtra("xxly","sys");
                vIntent.putExtra("url",gOpenUrlWeb+getResources().getString(R.string.business_qysh_url)+"?GAWX="+des+"&HHID="+gSessionID);
                vIntent.putExtra("title",getResources().getString(R.string.business_qysh_title));
                vIntent.putExtra("type",getResources().getString(R.string.CmdType_qysh));

                startActivity(vIntent);
                return;
            case R.id.lay_main_dsh: //企业待审
                try {
                    des = DESUtil.encrypt(sxxly);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                vIntent.setClass(MainActivity.this, WebBrowserActivity.class);
                vIntent.putExtra("xxly","sys");
                vIntent.putExtra("url",gOpenUrlWeb+getResources().getString(R.string.business_dsh_url)+"?GAWX="+des+"&HHID="+gSessionID);
                vIntent.putExtra("title",getResources().getString(R.string.business_dsh_title));
                vIntent.putExtra("type",getResources().getString(R.string.CmdType_dsh));

                startActivity(vIntent);
                return;
            case R.id.lay_main_scl: //任务上传
                try {
                    des = DESUtil.encrypt(sxxly);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                vIntent.setClass(MainActivity.this, WebBrowserActivity.class);
                vIntent.putExtra("xxly","sys");
                vIntent.putExtra("url",gOpenUrlWeb+getResources().getString(R.string.business_rwsc_url)+"?GAWX="+des+"&HHID="+gSessionID);
                vIntent.putExtra("title",getResources().getString(R.string.business_rwsc_title));
                vIntent.putExtra("type",getResources().getString(R.string.CmdType_rwsc));

                startActivity(vIntent);
                return;
            case R.id.lay_main_wjc: //业务上传
                try {
                    des = DESUtil.encrypt(sxxly);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                vIntent.setClass(MainActivity.this, WebBrowserActivity.class);
                vIntent.putExtra("xxly","sys");
                vIntent.putExtra("url",gOpenUrlWeb+getResources().getString(R.string.business_ywsc_url)+"?GAWX="+des+"&HHID="+gSessionID);
                // Unlike the other pages, the title is gYMS, so it matches the caption chosen in
                // iniParam for this unit level.
                vIntent.putExtra("title",gYMS);
                vIntent.putExtra("type",getResources().getString(R.string.CmdType_ywsc));

                startActivity(vIntent);
                return;
        }
    }

    /**
     * Opening and closing a CameraManager probes camera access, with a SecurityException marking
     * it as blocked. On API 23 and above checkSelfPermission then decides in both cases: not
     * granted opens CapturePermissionActivity, granted starts the scanner. Below API 23 the
     * scanner starts directly.
     */
    @SuppressLint("NewApi")
    public void RequestCameraPermission(){
        CameraManager cameraManager;
        int iup=0;
        try {
            cameraManager= new CameraManager(this.getApplication());
            cameraManager.isOpen();
            cameraManager.closeDriver();
        } catch (SecurityException e) {
            e.printStackTrace();
            iup = 1;
        } finally {
           if (iup == 1) {
               //上面通过catch来检测有没有相应应用权限，这里通过6.0的API来检测。
               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                   // Android 6.0 以上：
                   if (checkSelfPermission(Manifest.permission.CAMERA)
                           != PackageManager.PERMISSION_GRANTED) {
                       Intent intent = new Intent(MainActivity.this,CapturePermissionActivity.class);
                       startActivity(intent);
                       return;
                   }else
                   {
                       HaveCameraPermission();
                       return;
                   }
               } else {
                   // Android 6.0 以前：
                   HaveCameraPermission();
                   return;
               }
           }
            //上面通过catch来检测有没有相应应用权限，这里通过6.0的API来检测。
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Android 6.0 以上：
                if (checkSelfPermission(Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(MainActivity.this,CapturePermissionActivity.class);
                    startActivity(intent);
                }else
                {
                    HaveCameraPermission();
                }
            } else {
                // Android 6.0 以前：
                HaveCameraPermission();
            }
        }
    }

    /**
     * Handles request code 1 only. The first denied entry shows a dialog pointing to the settings
     * page and stops the scan. An empty result array, as when the request is interrupted, reopens
     * CapturePermissionActivity; otherwise the scanner starts.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        //给他设置一个默认值
        boolean bPermission = true;

        String permissionName = "";
        for (String permission : permissions) {
            permissionName = permissionName + permission + "\r\n";
        }

        switch (requestCode) {
            case 1:
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED ) {
                            //如果拒绝权限 那就是false
                            bPermission = false;
                            new AlertDialog.Builder(this)
                                    .setMessage("用户没有开启拍照照片和访问设备上照片的相关权限，需要到设置页面手动授权")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                        break;
                    }
                }
                if (grantResults.length == 0) {
                    Intent intent = new Intent(MainActivity.this,CapturePermissionActivity.class);
                    startActivity(intent);
                    return;
                }

                //根据返回的结果调用对应的方法
                if ( bPermission ) {
                    HaveCameraPermission();
                }
                break;
        }
    }

    /**
     * Starts the zxing CaptureActivity after installing a StrictMode VM policy from the builder.
     */
    private void HaveCameraPermission(){
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
        Intent intent = new Intent(MainActivity.this,CaptureActivity.class);
        startActivity(intent);
    }

    /**
     * Setting the static bStop ends the polling loop and makes later fetch results and success
     * messages be dropped.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        bStop = true;
        ActivityManager.removeActivity("MainActivity");
    }

    /**
     * Resetting gGetOtherTJTM here means the next timed fetch comes 60 seconds after the screen
     * becomes visible, not at once.
     */
    @Override
    protected void onStart() {
        super.onStart();

        bGetOtherTJThreadFlag = true;

        gGetOtherTJTM=System.currentTimeMillis();
        //检测是否有从检查台传过来的二维码
        if (!gJC_EWM.equals("")) {
            Result_EWM(gJC_EWM);
            gJC_EWM = "";
        }
    }

    /**
     * Splits at the first comma. Text before it is appended to the identity string for GAWX; text
     * after it is encrypted with the officer name and unit name as GAPARAM. A code with no comma,
     * or one starting with a comma, gives ipos of -1 or 0 and only a toast. Example: "abc,xyz"
     * gives vqy "abc" and vtm "xyz".
     */
    private void Result_EWM(String EWM) {
        int ipos=EWM.indexOf(",");
        if (ipos<=0) {
            Toast.makeText(MainActivity.this, "二维码错误，请重新扫描公安检查二维码!", Toast.LENGTH_SHORT).show();
            return;
        }

        String vqy=EWM.substring(0,ipos);
        String vtm=EWM.substring(ipos+1);
        Intent vIntent = new Intent();

        String sxxly = getResources().getString(R.string.ZDType)+"★"+gDWBM+"★"+gOtherNum+"★";
        String  des ="";
        String  des1 ="";
        try {
            des = DESUtil.encrypt(sxxly+vqy);
            des1 = DESUtil.encrypt(gMJMC+"★"+gDWMC+"★"+vtm);
        } catch (Exception e) {
            e.printStackTrace();
        }
        vIntent.setClass(MainActivity.this, WebBrowserActivity.class);
        vIntent.putExtra("xxly","sys");
        vIntent.putExtra("url",gOpenUrlWeb+getResources().getString(R.string.business_jcdj_url)+"?GAWX="+des+"&GAPARAM="+des1+"&HHID="+gSessionID);
        vIntent.putExtra("title",getResources().getString(R.string.business_jcdj_title));
        vIntent.putExtra("type",getResources().getString(R.string.CmdType_jcdj));

        startActivity(vIntent);
    }

    /**
     * While stopped, the polling loop skips timed fetches but still runs requested ones.
     */
    @Override
    protected void onStop() {
        super.onStop();
        bGetOtherTJThreadFlag = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Created on the thread that builds the activity, so messages run on the UI thread where views
     * may be touched. Case 102 copies the fetched fields into the labels unless bStop is set; case
     * 103 only ends a pull-to-refresh.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 102: //汇总统计信息已取得
                    if (bStop) break;

                    gqysTextView.setText(gQYZS+"家");
                    gdshTextView.setText(gDSHZS+"家");
                    gsclTextView.setText(gWSCZS+"家（上传率"+gSCL+"）");

                    // Level 0 shows the checked count and level 1 the unchecked count; both use
                    // the same inspection rate gJCL.
                    if (gDWJB==0) {
                        gwjcTextView.setText(gJCZS+"家（检查率"+gJCL+"）");
                    } else {
                        gwjcTextView.setText(gWJCZS+"家（检查率"+gJCL+"）");
                    }

                    if (bScrollView) mPullRefreshScrollView.onRefreshComplete();

                    break;
                case 103: //汇总统计信息获取失败
                    if (bScrollView) mPullRefreshScrollView.onRefreshComplete();
                    break;
            }
        }
    };

    /**
     * Runs for the activity's lifetime on a plain Thread and never touches views itself; fetched
     * values are written to the activity fields from the task callback and signalled to mHandler.
     */
    private class GetOtherTJThread implements Runnable {
        private Message msg;
        private String sgsString;
        private int count = 0;
        private Map map = new HashMap();

        /**
         * Built on the UI thread in onCreate after iniParam, so gDWBM is already set; the request
         * map stays fixed for the thread's life.
         */
        public GetOtherTJThread() {
            map.put("CmdType", getResources().getString(R.string.CmdType_Other_GetAreaInfo));
            map.put("SJLY", getResources().getString(R.string.Other_SJLY));
            map.put("DWBM", gDWBM);
        }

        /**
         * Posts the fixed map to gOpenUrlApi plus the summary path. A non-null result stores seven
         * values, refreshes gGetOtherTJTM and sends 102; a null result logs pReturnValue and sends
         * 103 with it. Results arriving after bStop is set are dropped.
         */
        private void SendCmd() {
            new GetClassFromOtherURLAsynctask<AREAINFO>(MainActivity.this, AREAINFO.class, gOpenUrlApi + getResources().getString(R.string.Other_GetAreaInfo), new HandlerCallback<AREAINFO>() {
                @Override
                public void Callback(AREAINFO pAREAINFO, String pReturnValue) {
                    if (bStop) return;

                    if (pAREAINFO != null) {
                        gQYZS=pAREAINFO.getQYZS();
                        gDSHZS=pAREAINFO.getDSHZS();
                        gWSCZS=pAREAINFO.getWSCZS();
                        gSCL=pAREAINFO.getSCL();
                        gWJCZS=pAREAINFO.getWJCZS();
                        gJCZS=pAREAINFO.getJCZS();
                        gJCL=pAREAINFO.getJCL();
                        gGetOtherTJTM=System.currentTimeMillis();
                        msg = mHandler.obtainMessage(102, 0);
                        mHandler.sendMessage(msg);
                    }else {
                        Log.e("HXTX", "汇总信息,失败原因：" + pReturnValue);
                        msg = mHandler.obtainMessage(103, pReturnValue);
                        mHandler.sendMessage(msg);
                    }
                }
            }, "").execute(map);
        }

        /**
         * After a 2-second start delay it loops every 100 ms until bStop. A pending bMustRefresh
         * fetches at any time; otherwise, only while visible, it fetches once 60000 ms have passed
         * since gGetOtherTJTM. Every 10th pass, about once a second, it asks for garbage
         * collection and finalization. Any exception, interruption included, ends the loop after
         * printing the trace.
         */
        @Override
        public void run() {
            try {
                Thread.sleep(2000);

                while (bStop == false) {
                    count++;
                    if (count == 10) {
                        System.gc();
                        System.runFinalization();
                        count = 0;
                    }

                    if (bMustRefresh) {
                        SendCmd();
                        // The timestamp is taken when the request is sent, so the timed check does
                        // not fire again while this request is still in flight.
                        gGetOtherTJTM=System.currentTimeMillis();
                        bMustRefresh=false;
                    }

                    if (bGetOtherTJThreadFlag==false) {
                        Thread.sleep(100);
                        continue;
                    }

                    long endTime = System.currentTimeMillis();
                    if ((endTime-gGetOtherTJTM)>=60000){
                        SendCmd();

                        gGetOtherTJTM = System.currentTimeMillis();
                     }

                    Thread.sleep(100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
