/*
 * Shows the bound officer's details from the stored user info and lets the user undo that binding.
 * Confirming the dialog sends an unbind request. When the server answers "1", relogin raises the
 * static flags on MainActivity and LoginActivity, clears the stored user and unbinds the push
 * account. Only when the push unbind succeeds does the login screen open and every activity
 * tracked by ActivityManager get removed.
 */
package com.lanmerio.jxga;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.lanmerio.jxga.asynctask.GetClassFromURLAsynctask;
import com.lanmerio.jxga.asynctask.HandlerCallback;
import com.lanmerio.jxga.model.USERINFO;
import com.lanmerio.jxga.utils.ActivityManager;
import com.lanmerio.jxga.utils.ComFunc;

import java.util.HashMap;
import java.util.Map;

public class MyInfoQYActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "jxga_MyInfoQYActivity";
	private TextView gjhTextView,gmjxmTextView,gqybhTextView,gdwmcTextView;
	private USERINFO gUSERINFO;
	/**
	 * The member and other numbers are kept from the stored user so that unbind can send them.
	 */
	private String gMemNum, gOtherNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myinfo_qy);
		iniParam();

		ActivityManager.addActivity(this, "MyInfoQYActivity");
	}

	private void iniParam() {
		gUSERINFO = ComFunc.GetUserInfo(this);

    	gMemNum = gUSERINFO.getMemNum();
    	
    	gOtherNum = gUSERINFO.getOtherNum();

		gjhTextView = (TextView) findViewById(R.id.txt_myinfo_jh);
		gmjxmTextView = (TextView) findViewById(R.id.txt_myinfo_mjxm);
		gqybhTextView = (TextView) findViewById(R.id.txt_myinfo_qybh);
		gdwmcTextView = (TextView) findViewById(R.id.txt_myinfo_dwmc);
		
		// Each field comes straight from the stored user; the first field shows the other number.
		gjhTextView.setText(gOtherNum);
		gmjxmTextView.setText(gUSERINFO.getMJMC());
		gqybhTextView.setText(gUSERINFO.getDWBM());
		gdwmcTextView.setText(gUSERINFO.getDWMC());
	}

	@Override
	public void onClick(View pView) {
        switch(pView.getId()){
        case R.id.lay_myinfoqy_back:
        {		
        	finish();   		
        }
        break; 
        case R.id.btn_myinfo_unband:{

    		// The dialog is built by hand so that its button texts and colour can be set.
    		final AlertDialog dlgShowBack = new AlertDialog.Builder(this).create(); 
    		
    		dlgShowBack.setMessage("您是否要解除民警绑定？");

    		// The positive slot is labelled cancel and only closes the dialog; the negative slot,
    		// labelled confirm, is the one that runs unbind.
    		dlgShowBack.setButton(DialogInterface.BUTTON_POSITIVE, "取消", new DialogInterface.OnClickListener() {
			
				@Override
				public void onClick(DialogInterface dialog, int which) {

					dialog.dismiss();
				}
			});
    		
    		dlgShowBack.setButton(DialogInterface.BUTTON_NEGATIVE, "确定", new DialogInterface.OnClickListener() { 
    			@Override 
    			public void onClick(DialogInterface dialog, int which) { 
   					dialog.dismiss(); 
   					
   					unbind();

    			} 
    		});
    		
    		dlgShowBack.setCanceledOnTouchOutside(false);
    		dlgShowBack.show();
    		
    		// getButton returns the button only after the dialog has been shown, so the colour is
    		// applied after show().
    		Button btnNegative = dlgShowBack.getButton(DialogInterface.BUTTON_NEGATIVE);
    		btnNegative.setTextColor(getResources().getColor(R.color.color_txt_font));	
         }
		}
	}
	
	private void unbind() {
    	// Besides the member and other numbers, the request sends the system type, terminal type
    	// APP and BandType1 "0", with the other account fields left empty.
    	Map<String,String> vMap = new HashMap<String, String>();
		
		vMap.put("CmdType", getResources().getString(R.string.CmdType_unband));
    	vMap.put("Memnum",gMemNum);
    	vMap.put("SystemType", getResources().getString(R.string.Systemtype));
    	vMap.put("ZDLX", "APP");
    	vMap.put("OtherNum",gOtherNum);
    	vMap.put("OtherPass","");
    	vMap.put("OtherName", "");
    	vMap.put("XZQH", "");
    	vMap.put("BandType1", "0");
    	vMap.put("Openid", "");
		
		GetClassFromURLAsynctask<USERINFO> task = new GetClassFromURLAsynctask<USERINFO>(
				this, USERINFO.class,gUSERINFO.getApiURL()+getResources().getString(R.string.System_unband),new HandlerCallback<USERINFO>() {
		        @Override
				public void Callback(USERINFO pUSERINFO,String pReturnValue){
					// Only a return value of "1" counts as success; any other value leaves the
					// screen as it is, with no message.
					if (pReturnValue.equals("1")){	
						Toast.makeText(MyInfoQYActivity.this, "解除民警绑定成功！", Toast.LENGTH_SHORT).show();
						
						relogin();
					}
		    	}
		    },"");

    	task.execute(vMap);
	}
	
	/**
	 * Stored user info is cleared before the push unbind starts, so it is gone whether or not that
	 * unbind succeeds.
	 */
	private void relogin(){	      
        MainActivity.bStop = true; 
 		LoginActivity.bRestart = true; 
	    ComFunc.ClearUserInfo(this);
	    unBindAccount();
	}
	
	private void unBindAccount() {
        // 获取CloudPushService对象
        final CloudPushService mPushService = PushServiceFactory.getCloudPushService();
        // Navigation happens only in onSuccess; on failure the error is only logged and no screen
        // is opened.
        mPushService.unbindAccount(new CommonCallback() {
            @Override
            public void onSuccess(String s) {
                // 上报解绑定申请成功后跳转到登录页
                Log.i(TAG, "unbind account success");
                
		        Intent vIntent1 = new Intent();           
				vIntent1.setClass(MyInfoQYActivity.this,LoginActivity.class);		            
				startActivity(vIntent1);
				
				// The login screen is started first, then all activities tracked by
				// ActivityManager are removed.
				ActivityManager.removeAllActivity();
            }
            @Override
            public void onFailed(String errorCode, String errorMsg) {
                // 解除绑定失败
                Log.i(TAG, "bind account failed.errorCode: " + errorCode + ", errorMsg:" + errorMsg + "\n");
            }
        });
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		ActivityManager.removeActivity("MyInfoQYActivity");
	}
}
