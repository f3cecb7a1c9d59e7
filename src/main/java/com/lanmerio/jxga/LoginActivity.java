/*
 * Runs the login screen. On create, a background thread downloads a JSON config. A main-thread
 * Handler then sets the server URLs, falling back to resource defaults if the download fails, may
 * show a startup tip, and tries auto-login from the saved user info. A successful login copies the
 * reply into the shared gUSERINFO and compares version codes, which may lead to an update download
 * that first needs storage permission. A tip step follows, and then the login return value chooses
 * either a bind web page or a second login that saves the user info and opens the main tab screen.
 * The steps pass state through the g-prefixed fields, so each step depends on fields set by the
 * steps before it.
 */
package com.lanmerio.jxga;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.lanmerio.jxga.asynctask.GetClassFromOtherURLAsynctask;
import com.lanmerio.jxga.asynctask.GetClassFromURLAsynctask;
import com.lanmerio.jxga.asynctask.HandlerCallback;
import com.lanmerio.jxga.model.USERINFO;
import com.lanmerio.jxga.utils.AppDownload;
import com.lanmerio.jxga.utils.ComFunc;
import com.lanmerio.jxga.utils.DESUtil;
import com.lanmerio.jxga.view.LoadingDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginActivity extends Activity
		implements View.OnClickListener {

	private static final String TAG = "jxga_" + LoginActivity.class.getSimpleName();
	private String gDJMS;
	private String gMemNum;
	private EditText gPasswordEditText;
	private ImageView gPasswordIV;
	private EditText gUserNameEditText;
	private Dialog mProcessDialog;// 显示进度条对话框

	/**
	 * True while the password box shows plain text; both the icon click and onStart turn it back
	 * to false.
	 */
	private boolean bPW_SeeFlag;
	/**
	 * Length of the typed password, saved so that auto-login can fill the box with that many
	 * asterisks while gLoginPass carries the stored value produced by ComFunc.pwdMD5.
	 */
	private int gLoginPassLen;
	public static boolean bRestart = false;
	/**
	 * Set from the config file or, if that fails, from string resources; every request URL here is
	 * built by appending a resource path to one of these.
	 */
	private String gApiServerUrl, gAppServerUrl, gAppPageVersion; // 服务器地址变量
	private String gDownRoadUrl;////服务器地址文件URL
	private String gOpenUrlApi;
	private String gZDType;
	private USERINFO gUSERINFO;
	/**
	 * gDialogType "1" makes ShowDialog use the startup tip from the config, and "2" makes it use
	 * the operation tip returned by login.
	 */
	private String gNewVersion,gDownloadURL,gVerString,gSystemXZQH,gStartTipType,gStartTip,gDialogType;//版本控制变量
	/**
	 * gLogRet is the login return value; CheckUserinfo goes to bind on "1" and to LoginOther on
	 * "2", and does nothing for any other value.
	 */
	private String gLoginName,gLoginPass,gIsMust,gOtherNum,gOtherPass,gLogRet,gOPType,gOPTip,gSessionID,gJXCJH,gOtherName,gOPERID;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_login);

		gUserNameEditText = (EditText) findViewById(R.id.txt_login_username);
		// Raw input type brings up a numeric keypad without changing how the text is shown.
		gUserNameEditText.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		gPasswordEditText = (EditText) findViewById(R.id.txt_login_password);
		gPasswordIV = (ImageView) findViewById(R.id.im_login_password);
		
		//获取配置信息
		gZDType = getResources().getString(R.string.ZDType);
		gDownRoadUrl = getResources().getString(R.string.roadfileurl);
		// Saved user info from ComFunc; AutoLogin reads the saved login name and password length
		// from it, and Login writes the server reply into this same object.
		gUSERINFO = ComFunc.GetUserInfo(LoginActivity.this);
		
		//获取本地版本号，用于检测服务器最新版本
		try {
			PackageInfo packageInfo=getPackageManager().getPackageInfo("com.lanmerio.jxga", 0);
			// Kept as a string; Login parses it with Integer.parseInt to compare it with the
			// server's version.
			gVerString = packageInfo.versionCode+"";
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		//初始化系统参数
		mProcessDialog = new LoadingDialog(this,"正在初始化系统参数，请等待...");
		// The dialog can't be dismissed by touch, so it stays up until mHandler dismisses it when
		// it handles message 101 or 102.
		mProcessDialog.setCanceledOnTouchOutside(false);
		mProcessDialog.show();
		// Returns at once; the rest of startup continues in mHandler when the thread posts its
		// result.
		DownloadRoadFile();
		
	}

	
	/**
	 * Runs after config handling or after a startup tip is closed. A saved password length of "6"
	 * fills the box with six asterisks and logs in with the saved password value, while an empty
	 * or "0" length stops before Login so the user types the password.
	 */
	private void AutoLogin() {
		if (!gUSERINFO.getLoginName().equals("")) {
			gUserNameEditText.setText(gUSERINFO.getLoginName());
			gLoginName = gUSERINFO.getLoginName();
			if ((!gUSERINFO.getLoginPassLen().isEmpty()) && (Integer.parseInt(gUSERINFO.getLoginPassLen()) > 0)) {
				gLoginPassLen = Integer.parseInt(gUSERINFO.getLoginPassLen());
				String pwd = "";
				for (int i = 0; i < gLoginPassLen; i++) {
					pwd += "*";
				}
				gPasswordEditText.setText(pwd);
				gLoginPass = gUSERINFO.getLoginPass();
				Login();
			}
		} else {
			// With no saved name, gLoginName stays empty; the reset-password page receives it as
			// PHONE1.
			gLoginName = "";
		}
	}
	/**
	 * A single dialog serves both tips, and gDialogType chooses the message and what the close
	 * button does next.
	 */
	private void ShowDialog() {
		AlertDialog dlgShowBack = new AlertDialog.Builder(LoginActivity.this).create();
		if (gDialogType.contentEquals("1")) {
			dlgShowBack.setMessage(gStartTip);
		} else {
			dlgShowBack.setMessage(gOPTip);
		}
		
		dlgShowBack.setButton(DialogInterface.BUTTON_POSITIVE, "关闭",
				new DialogInterface.OnClickListener() {// "关闭"按钮监听
					public void onClick(DialogInterface dialog, int which) {
						// Type "1" ends the app. Type "2" moves on, to AutoLogin after the startup
						// tip or to CheckUserinfo after the login tip. Any other value only closes
						// the dialog, so the flow stops there.
						if (gDialogType.contentEquals("1")) {
							if (gStartTipType.contentEquals("1")) { 
								// Killing the process and then calling System.exit ends the whole
								// app, not only this screen.
								android.os.Process.killProcess(android.os.Process.myPid()); 
								System.exit(0);
							} else if (gStartTipType.contentEquals("2")) { 
								dialog.dismiss();
								// 自动登录检测
								AutoLogin();
							}
						} else {
							if (gOPType.contentEquals("1")) { 
								android.os.Process.killProcess(android.os.Process.myPid()); 
								System.exit(0);
							} else if (gOPType.contentEquals("2")) { 
								dialog.dismiss();
								// 自动绑定检测
								CheckUserinfo();
							}							
						}						
					}
				});
		dlgShowBack.setCanceledOnTouchOutside(false);
		dlgShowBack.show();
	}	
	
	//下载配置文件
	private void DownloadRoadFile() {
		// Network work runs off the main thread. Results go into fields and are signalled with
		// message 101 or 102, so all UI work happens in mHandler.
		new Thread(new Runnable() { // 线程中执行网络操作
					public void run() {
						HttpURLConnection vConn = null;
						try {
							URL vUrl = new URL(gDownRoadUrl);
							vConn = (HttpURLConnection) vUrl.openConnection();
							vConn.setConnectTimeout(5 * 1000);
							vConn.setReadTimeout(10 * 1000);
							vConn.connect();
							// getContentLength returns -1 when the server sends no length; the
							// loop then reads until the stream ends.
							int vFileLength = vConn.getContentLength();
							InputStream vInputStream = vConn.getInputStream();
							ByteArrayOutputStream Buff = new ByteArrayOutputStream();
							int vReadNum = 0;
							int vCount = 0;
							byte[] vBuff = new byte[1024];
							do {
								int vWant = vBuff.length;
								// With a known length, each read is capped at the bytes left: for
								// 2500 bytes the reads are 1024, 1024 and 452, and then vCount
								// equals the length and the loop ends.
								if (vFileLength >= 0 && vFileLength - vCount < vWant) {
									vWant = vFileLength - vCount;
								}
								vReadNum = vInputStream.read(vBuff, 0, vWant);
								if (vReadNum > 0) {
									Buff.write(vBuff, 0, vReadNum);
									vCount += vReadNum;
								} else {
									break;
								}
							} while (vFileLength < 0 || vCount < vFileLength);
							vInputStream.close();
							// Decoded with the platform default charset.
							String res = new String(Buff.toByteArray());
							// A parse error or any missing key throws here and the catch below
							// sends 102, so an incomplete file is treated like a failed download.
							JSONObject vRootJsonObject = new JSONObject(res);
							// 获取URL
							gApiServerUrl = vRootJsonObject.getString("api");
							gAppServerUrl = vRootJsonObject.getString("app");
							gAppPageVersion = vRootJsonObject.getString("AppPageVersion");
							gStartTipType = vRootJsonObject.getString("StartTipType");
							gStartTip = vRootJsonObject.getString("StartTip");
							
							mHandler.sendMessage(mHandler.obtainMessage(101));
						} catch (Exception e) {
							// Every failure, including the 5 s connect timeout and the 10 s read
							// timeout, leads to the default-URL path.
							mHandler.sendMessage(mHandler.obtainMessage(102));
						} finally {
							// 读取出错时也断开连接，释放其输入流
							if (vConn != null) vConn.disconnect();
						}
					}
				}).start();
	}	
	// 消息处理
		private Handler mHandler = new Handler() {
			// Created during construction on the main thread, so the no-argument Handler runs
			// handleMessage on the main looper, where dialogs can be shown.
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 101:// download RoardFile success
					mProcessDialog.dismiss();
					// The startup tip appears only when its type is not "0" and its text is not
					// empty; otherwise auto-login starts directly.
					if ((!gStartTipType.contentEquals("0")) && (!gStartTip.isEmpty())) {
						gDialogType = "1";
						ShowDialog();
					} else {
						// 自动登录检测
						AutoLogin();
					}
					break;
				case 102:// Loading default dpath
					// Resource defaults replace the config URLs; no startup tip is shown on this
					// path.
					gApiServerUrl = getResources().getString(R.string.apiserverport);
					gAppServerUrl = getResources().getString(R.string.appserverport);
					gAppPageVersion = "";
					mProcessDialog.dismiss();
					// 自动登录检测
					AutoLogin();
					break;
				}

			}
		};

	@Override
	protected void onStart() {
		super.onStart();
		// Coming back to the screen hides a password that was left visible.
		if (bPW_SeeFlag) {
			gPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			gPasswordIV.setImageResource(R.drawable.see_no);
			bPW_SeeFlag = false;
		}
	}

	@Override
	public void onClick(View pView) {
		switch (pView.getId()) {
		// The eye icon switches between masked text and a visible-password input type and swaps
		// the icon to match.
		case R.id.im_login_password:
			if (bPW_SeeFlag) {
				gPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				gPasswordIV.setImageResource(R.drawable.see_no);
				bPW_SeeFlag = false;
			} else {
				gPasswordIV.setImageResource(R.drawable.see);
				gPasswordEditText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				bPW_SeeFlag = true; 
			}

			break;
		case R.id.txt_login_register:
			Intent vIntent = new Intent();
			vIntent.setClass(this, WebBrowserActivity.class);
			vIntent.putExtra("xxly", "sys");
			// The registration page opens in WebBrowserActivity at the app server URL chosen
			// during startup.
			vIntent.putExtra("url", gAppServerUrl + getResources().getString(R.string.business_register_url) + "?type=jxga");
			vIntent.putExtra("title", getResources().getString(R.string.business_register_title));
			vIntent.putExtra("type", getResources().getString(R.string.CmdType_regist));
			startActivity(vIntent);			
			break;
		case R.id.txt_login_resetpass:
			Intent vIntent1 = new Intent();
			vIntent1.setClass(this, WebBrowserActivity.class);
			vIntent1.putExtra("xxly", "sys");
			// PHONE1 carries gLoginName, the saved name or the last submitted one, not whatever is
			// typed in the box right now.
			vIntent1.putExtra("url", gAppServerUrl + getResources().getString(R.string.business_getpass_url) + "?type=jxga&PHONE1="+gLoginName);
			vIntent1.putExtra("title", getResources().getString(R.string.business_getpass_title));
			vIntent1.putExtra("type", getResources().getString(R.string.CmdType_resetpass));
			startActivity(vIntent1);			
			break;			
		case R.id.btn_login:
			//是否输入账号
			if (gUserNameEditText.getText().toString().trim().length() == 0) {
				Toast.makeText(LoginActivity.this, "请输入账号",
						Toast.LENGTH_SHORT).show();
				break;
			}
			//是否输入密码
			if (gPasswordEditText.getText().toString().trim().length() == 0) {
				Toast.makeText(LoginActivity.this, "请输入密码！",
						Toast.LENGTH_SHORT).show();
				break;
			}
			// Length and hash both come from the trimmed text, so leading and trailing spaces are
			// dropped before hashing.
			gLoginPassLen = gPasswordEditText.getText().toString().trim().length();
			gLoginName = gUserNameEditText.getText().toString().trim();
			gLoginPass = ComFunc.pwdMD5(gPasswordEditText.getText().toString().trim());
			// 登录确认
			Login();
			break;
		}
	}

	/**
	 * Shared by manual login, auto-login and the return from a successful bind. The task posts the
	 * parameters to the API server and calls back with a parsed USERINFO, or with null and a
	 * message to show.
	 */
	private void Login() {
		Map<String, String> vParameters = new HashMap<String, String>();// 参数
		vParameters.put("CmdType", getResources().getString(R.string.CmdType_Login));// 请求类型【登录】
		vParameters.put("LoginName", gLoginName);// 登录名
		vParameters.put("LoginPass", gLoginPass);// 登录密码
		vParameters.put("apptype", getResources().getString(R.string.apptype));// APP类型
		vParameters.put("systemtype", getResources().getString(R.string.Systemtype));// 系统类型
		// 执行后台查询
		GetClassFromURLAsynctask<USERINFO> getLogin = new GetClassFromURLAsynctask<USERINFO>(
				LoginActivity.this, USERINFO.class, gApiServerUrl + getResources().getString(R.string.System_Login),
				new HandlerCallback<USERINFO>() {
					@Override
					public void Callback(USERINFO pUSERINFO,String pReturnValue) {
						// Copies the reply into gUSERINFO; saving with ComFunc.SetUserInfo happens
						// later, in LoginOther's callback.
						if (pUSERINFO != null) {
							gLogRet = pReturnValue;
							gUSERINFO.setLoginName(gLoginName);// 保存登录名
							gUSERINFO.setLoginPass(gLoginPass);
							gUSERINFO.setLoginPassLen(String.valueOf(gLoginPassLen));
							gUSERINFO.setMemNum(pUSERINFO.getMemNum());
							gUSERINFO.setSystemXZQH(pUSERINFO.getSystemXZQH());
							gUSERINFO.setSYSTEMXZQHMS(pUSERINFO.getSYSTEMXZQHMS());
							gUSERINFO.setOtherNum(pUSERINFO.getOtherNum());
							gUSERINFO.setOpenUrlApi(pUSERINFO.getOpenUrlApi());
							gUSERINFO.setOpenUrlWeb(pUSERINFO.getOpenUrlWeb()); 
							gUSERINFO.setApiURL(gApiServerUrl);// 保存API服务器地址
							gUSERINFO.setAppURL(gAppServerUrl);// 保存应用服务器地址
							gUSERINFO.setNewAppPageVersion(gAppPageVersion);
							gUSERINFO.setNewWebVer(pUSERINFO.getNewWebVer());
							gMemNum = pUSERINFO.getMemNum();
							gOtherNum = pUSERINFO.getOtherNum();
							gOpenUrlApi = pUSERINFO.getOpenUrlApi();
							gNewVersion = pUSERINFO.getNewVersion();
							gIsMust = pUSERINFO.getIsMust();
							gDownloadURL = pUSERINFO.getDownURL();
							gOtherPass = pUSERINFO.getOtherPass();
							gOPTip = pUSERINFO.getOPTip();						
							gOPType = pUSERINFO.getOPType();
							// The local version code is stored, not the server's.
							gUSERINFO.setNewVersion(gVerString);
							
							Log.i("HXTX", "用户登录成功");
					        
							//检测版本
							int iver = Integer.parseInt(gVerString);
							int inewver = Integer.parseInt(gNewVersion);
							if (iver < inewver) {
								Log.i("HXTX", "检测到新版本");
								//在更新提示框中作选择
								ShowUpdateDialog();
							} else {
								//提示信息
								CheckTip();
							}
							
						} else {
							// On failure the password box is cleared and the server's message is
							// shown.
							gPasswordEditText.setText("");
							Toast.makeText(LoginActivity.this, pReturnValue, Toast.LENGTH_SHORT).show();
						}
					}
				}, "正在登录,请稍等...");
		getLogin.execute(vParameters);
	}
	
	/**
	 * When gIsMust is "1", the dialog has only the update button and can't be closed by touch.
	 * Otherwise "later" only closes it, and CheckTip is not called from that button.
	 */
	private void ShowUpdateDialog() {
		AlertDialog dlgShowBack = new AlertDialog.Builder(LoginActivity.this).create();
		if (gIsMust.equals("1")) {
			dlgShowBack.setTitle("软件更新");
			dlgShowBack.setMessage("您现在的版本已经无法继续使用，请立即更新！");
			dlgShowBack.setButton(DialogInterface.BUTTON_POSITIVE, "立即更新", 
								new DialogInterface.OnClickListener() {// "OK"按钮监听
									public void onClick(DialogInterface dialog, int which) {
										//先界面获取写权限
										RequestWritePermission();
										}
								});
			dlgShowBack.setCanceledOnTouchOutside(false);
			dlgShowBack.show();
		} else {
			dlgShowBack.setTitle("软件更新");
			dlgShowBack.setMessage("检测到新版本，立即更新吗？");
			dlgShowBack.setButton(DialogInterface.BUTTON_POSITIVE, "立即更新", 
								new DialogInterface.OnClickListener() {// "OK"按钮监听
									public void onClick(DialogInterface dialog, int which) {								
										//先界面获取写权限
										RequestWritePermission();
										}
								});
			dlgShowBack.setButton(DialogInterface.BUTTON_NEGATIVE, "稍后更新",
								new DialogInterface.OnClickListener() {// "取消"按钮监听
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
			dlgShowBack.setCanceledOnTouchOutside(false);
			dlgShowBack.show();
			// The button is fetched after show(), since AlertDialog creates its buttons when it is
			// shown.
			Button btnNegative = dlgShowBack.getButton(AlertDialog.BUTTON_NEGATIVE);
			btnNegative.setTextColor(getResources().getColor(R.color.color_txt_font));
		}
	}	
	
	//android6.0添加写权限请求
    @SuppressLint("NewApi")
	public void RequestWritePermission() {
    	int HaveWrite;
    	// Runtime permission checks apply above API 22. Request code 3 is the one
    	// onRequestPermissionsResult accepts; on older versions the download starts directly.
    	if(Build.VERSION.SDK_INT>Build.VERSION_CODES.LOLLIPOP_MR1){
    	     // 检查该权限是否已经获取  
    	     HaveWrite = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);  
    	     // 权限是否已经 授权 GRANTED---授权  DINIED---拒绝  
    	     if (HaveWrite != PackageManager.PERMISSION_GRANTED) { 
    	    	 // 如果没有授予该权限，就去提示用户请求  
    	         ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},3);

    	     } else {   
    	         // 如果该权限已经有了，就去做想做的事情。  
    	    	 HaveWritePermission();
    	     } 
    	} else {  
    	     // 6.0以下，不需要动态获取权限，做想做的。。  
    		HaveWritePermission();
    	} 
	}
    
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);     
        StringBuilder sb = new StringBuilder();  
		// Starts true only for request code 3 with results present, since an interrupted request
		// returns no results.
		boolean hasAllGranted = requestCode == 3 && grantResults.length > 0; //只处理写权限请求，被打断时结果为空
        for (String permission : permissions) {  
              sb.append(permission + "\r\n");  
         } 
        
        // The first denied permission shows the explanation and stops the loop, and no download
        // starts.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
            	//有一个权限被拒绝，则弹出提示框
            	hasAllGranted = false;
                // 用户拒绝授权的处理
                new AlertDialog.Builder(LoginActivity.this)
                .setMessage("用户没有开启写权限，无法自动升级App，请手动设置写权限并重新启动App或关闭并卸载App，手动到官网下载新的安装包并安装使用。")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
                break;
            }
        }            
        if (hasAllGranted) {
        	HaveWritePermission();
        }
    }
    
    /**
     * Starts the download with the server's version, force flag and URL; the flow goes on to
     * CheckTip when AppDownload calls back.
     */
    private void HaveWritePermission() {
		AppDownload AppDown = new AppDownload(LoginActivity.this,
				gNewVersion,gIsMust,
				gDownloadURL,new HandlerCallback<Object>() {
				@Override
				public void Callback(Object pResult, String pReturnValue) {
					//提示信息
					CheckTip();
				}
				});
		AppDown.StartDowloadApp(); 		
    }
    
    private void CheckTip() {
    	//提示信息
		if ((!gOPType.contentEquals("0")) && (!gOPTip.isEmpty())) {
			gDialogType = "2";
			ShowDialog();
		} else {
			// 自动绑定检测
			CheckUserinfo();
		}
    }
    private void CheckUserinfo() {
		if (gLogRet.equals("1")) {
			bind();
		} else if (gLogRet.equals("2")) {
			LoginOther();

		}
    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1 comes from bind. RESULT_OK runs Login again so that the bound account goes
		// through the flow again; any other result clears the password.
		switch (requestCode) {
		case 1:
			// 当用户绑定民警成功时 回调登录
			if (resultCode == Activity.RESULT_OK) {
				Login();
			}// 返回原界面
			else {
				gPasswordEditText.setText("");
			}
			break;

		default:
			break;
		}

	}
	private void LoginOther() {
		// The session ID is the other number followed by a 17-digit millisecond timestamp, for
		// example "1001" followed by 17 digits.
		SimpleDateFormat formatterTemp = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		Date curDateTemp = new Date(System.currentTimeMillis());// 获取当前时间
		String sTempTime = formatterTemp.format(curDateTemp);
		gSessionID = gOtherNum + sTempTime;
		Map<String, String> vParameters = new HashMap<String, String>();// 参数
		vParameters.put("CmdType", getResources().getString(R.string.CmdType_Other_Login));// 请求类型
		vParameters.put("SJLY", getResources().getString(R.string.Other_SJLY));
		vParameters.put("MJJH", gOtherNum);
		vParameters.put("MJMM", gOtherPass);
		vParameters.put("HHID", gSessionID);
		// 执行后台查询
		GetClassFromOtherURLAsynctask<USERINFO> getLogin = new GetClassFromOtherURLAsynctask<USERINFO>(
				LoginActivity.this, USERINFO.class, gOpenUrlApi + getResources().getString(R.string.Other_Login),
				new HandlerCallback<USERINFO>() {
					@Override
					public void Callback(USERINFO pUSERINFO,String pReturnValue) {
						// On success the extra fields are merged and saved. TabMainActivity then
						// opens, receiving any "noticexx" bundle this screen was started with, and
						// this screen finishes.
						if (pUSERINFO != null) {
							gUSERINFO.setMJMC(pUSERINFO.getMJMC());
							gUSERINFO.setDWMC(pUSERINFO.getDWMC());
							gUSERINFO.setDWBM(pUSERINFO.getDWBM());
							gUSERINFO.setSessionID(gSessionID);
							gUSERINFO.setBBH(pUSERINFO.getBBH());
					        
							ComFunc.SetUserInfo(LoginActivity.this, gUSERINFO);//保存登录信息
							Intent vIntent = new Intent();
							vIntent.setClass(LoginActivity.this, TabMainActivity.class);
							if (getIntent().getBundleExtra("noticexx") != null) {
								vIntent.putExtra("noticexx", getIntent().getBundleExtra("noticexx"));
							}
							startActivity(vIntent);
							finish();
						} else {		
							// On failure the first login's data is still saved before the dialog
							// offers close or unbind.
							ComFunc.SetUserInfo(LoginActivity.this, gUSERINFO);//保存登录信息
							AlertDialog dlgShowBack = new AlertDialog.Builder(LoginActivity.this).create();
							dlgShowBack.setTitle("登录失败");
							dlgShowBack.setMessage(pReturnValue);
							dlgShowBack.setButton(DialogInterface.BUTTON_POSITIVE, "关闭",
									new DialogInterface.OnClickListener() {// "关闭"按钮监听
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											gPasswordEditText.setText("");
										}
									});
							dlgShowBack.setButton(DialogInterface.BUTTON_NEGATIVE, "解除绑定",
									new DialogInterface.OnClickListener() {// "解除绑定"按钮监听
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											unbindDialog();
										}
									});
							dlgShowBack.setCanceledOnTouchOutside(false);
							dlgShowBack.show();
							Button btnNegative = dlgShowBack.getButton(AlertDialog.BUTTON_NEGATIVE);
							btnNegative.setTextColor(getResources().getColor(R.color.color_txt_font));
						}
					}
				}, "正在登录,请稍等...");
		getLogin.execute(vParameters);
	}

	private void unbindDialog() {
		AlertDialog dlgShowBack = new AlertDialog.Builder(LoginActivity.this).create();
		dlgShowBack.setMessage("您是否要解除民警绑定？");
		// The positive slot holds the cancel action and the negative slot holds the confirm
		// action, which calls unbind.
		dlgShowBack.setButton(DialogInterface.BUTTON_POSITIVE, "取消", new DialogInterface.OnClickListener() {// "取消"按钮监听
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						gPasswordEditText.setText("");
					}
				});
		dlgShowBack.setButton(DialogInterface.BUTTON_NEGATIVE, "确定", new DialogInterface.OnClickListener() {// "确定"按钮监听
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						unbind();
					}
				});
		dlgShowBack.setCanceledOnTouchOutside(false);
		dlgShowBack.show();
		Button btnNegative = dlgShowBack.getButton(AlertDialog.BUTTON_NEGATIVE);
		btnNegative.setTextColor(getResources().getColor(R.color.color_txt_font));
	}

	private void bind() {
		// If encryption throws, WX stays empty and the bind page opens with an empty WX parameter.
		String WX = "";
		Intent vIntent = new Intent();
		// Member number and login name are joined with a star before DES encryption.
		String vWXCode = gMemNum + "★" + gLoginName;
		try {
			WX = DESUtil.encrypt(vWXCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		vIntent.setClass(LoginActivity.this, WebBrowserActivity.class);
		vIntent.putExtra("xxly", "sys");
		vIntent.putExtra("url", gAppServerUrl + getResources().getString(R.string.business_band_url) + "?WX=" + WX);
		vIntent.putExtra("title", getResources().getString(R.string.business_band_title));
		vIntent.putExtra("type", getResources().getString(R.string.CmdType_band));
		// Request code 1 matches the case in onActivityResult that logs in again after binding.
		startActivityForResult(vIntent, 1);
	}
	/**
	 * Sends an unbind request with the member number and the other number, leaving the remaining
	 * fields empty or "0".
	 */
	private void unbind() {
		Map<String, String> vParameters = new HashMap<String, String>();// 参数
		
		vParameters.put("CmdType",getResources().getString(R.string.CmdType_unband));
		vParameters.put("Memnum", gMemNum);
		vParameters.put("SystemType", getResources().getString(R.string.Systemtype));
		vParameters.put("ZDLX", "APP");
		vParameters.put("OtherNum", gOtherNum);
		vParameters.put("OtherPass", "");
		vParameters.put("OtherName", "");
		vParameters.put("XZQH", "");
		vParameters.put("BandType1", "0");
		vParameters.put("Openid", "");
		// 执行后台查询
		GetClassFromURLAsynctask<USERINFO> getLogin = new GetClassFromURLAsynctask<USERINFO>(LoginActivity.this,
				USERINFO.class, gApiServerUrl + getResources().getString(R.string.System_unband),
				new HandlerCallback<USERINFO>() {
					@Override
					public void Callback(USERINFO pUSERINFO,String pReturnValue) {						
						// Only return value "1" counts as success; any other result does nothing
						// here.
						if (pReturnValue.equals("1")) {
							gPasswordEditText.setText("");
							unBindAccount();							
							Toast.makeText(LoginActivity.this, "解除民警绑定成功！",
									Toast.LENGTH_SHORT).show();
						}
					}
				}, "");
		getLogin.execute(vParameters);
	}
	private void unBindAccount() {
		// Detaches the account from the cloud push service; the result is only logged.
		CloudPushService mPushService = PushServiceFactory.getCloudPushService();
		
		mPushService.unbindAccount(new CommonCallback() {
            @Override
            public void onSuccess(String s) {
                Log.i(TAG, "unbind account success");
            }

            @Override
            public void onFailed(String errorCode, String errorMsg) {
                Log.i(TAG, "bind account failed." + "errorCode: " + errorCode + ", errorMsg:" + errorMsg + "\n");
            }

        });
		
	}	
}
