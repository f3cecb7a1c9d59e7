/*
 * Lets the user change a numeric login password: onCreate binds the three password fields, and
 * onClick either finishes the screen or validates the input and sends a change request. Validation
 * runs in order: each field must be non-empty, both new entries must match, and the MD5 of the old
 * entry must equal the stored login password. The first failure stops with a toast. Only then is a
 * GetClassFromURLAsynctask posted to the user's API URL, and its callback chooses between a forced
 * re-login, an old-password error and showing the server's text.
 */
package com.lanmerio.jxga;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lanmerio.jxga.asynctask.GetClassFromURLAsynctask;
import com.lanmerio.jxga.asynctask.HandlerCallback;
import com.lanmerio.jxga.model.USERINFO;
import com.lanmerio.jxga.utils.ActivityManager;
import com.lanmerio.jxga.utils.ComFunc;

import java.util.HashMap;
import java.util.Map;

public class ChangePassActivity extends Activity implements View.OnClickListener {
	private EditText gOldPassEditText;  //原密码
	private EditText gNewPassEditText;  //新密码
	private EditText gNewPass2EditText;  //新密码（确认）
	
	private USERINFO gUSERINFO;  //用户信息
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modpass);
        
        //原密码
        gOldPassEditText = (EditText)findViewById(R.id.txt_changepass_oldpass);
        //密码输入为数字
        gOldPassEditText.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        
		//新密码
        gNewPassEditText = (EditText)findViewById(R.id.txt_changepass_newpass);
		//密码输入为数字
        gNewPassEditText.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        
		//再次输入密码
        gNewPass2EditText = (EditText)findViewById(R.id.txt_changepass_newpass1);
		//密码输入为数字
        gNewPass2EditText.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        
    }
    
    @Override
    //监听点击事件
    public void onClick(View pView) {
    	switch (pView.getId()) {
		case R.id.lay_changepass_back: //返回
	    	finish();
			break;
		case R.id.btn_changepass_change: //修改
	    	
	    	//检测非空
	    	if(gOldPassEditText.getText().toString().trim().length() == 0)
	    	{
	    		Toast.makeText(this, "请输入原密码！", Toast.LENGTH_SHORT).show();
		    	break;
	    	}
	    	if(gNewPassEditText.getText().toString().trim().length() == 0)
	    	{
	    		Toast.makeText(this, "请输入新密码！", Toast.LENGTH_SHORT).show();
		    	break;
	    	}
	    	if(gNewPass2EditText.getText().toString().trim().length() == 0)
	    	{
	    		Toast.makeText(this, "请再次输入新密码！", Toast.LENGTH_SHORT).show();
		    	break;
	    	}
	    	// Both sides are trimmed before comparing, so "1234 " and "1234" count as a match, and
	    	// the same trimmed text is what gets hashed and sent.
	    	if(!gNewPassEditText.getText().toString().trim().equals(gNewPass2EditText.getText().toString().trim()))
	    	{
	    		Toast.makeText(this, "新密码输入错误，请重新输入！", Toast.LENGTH_SHORT).show();
		    	break;
	    	}
	    	//取出用户信息
	    	gUSERINFO = ComFunc.GetUserInfo(ChangePassActivity.this);
	    	// The stored login password is an MD5 hash, so the typed old password is hashed the
	    	// same way before comparing, and the check happens locally before any network call.
	    	if(!gUSERINFO.getLoginPass().equals(ComFunc.pwdMD5(gOldPassEditText.getText().toString().trim())))
	    	{
	    		Toast.makeText(this, "原密码输入错误，请重新输入！", Toast.LENGTH_SHORT).show();
		    	break;
	    	}	
	    	
	    	//修改密码
	    	Map<String, String> vparam = new HashMap<String, String>();  //请求参数
			vparam.put("CmdType", ChangePassActivity.this.getResources().getString(R.string.CmdType_modipass));  //指令类型
			vparam.put("MemNum", gUSERINFO.getMemNum());  //注册号码
			vparam.put("IsPhoneLogin", "0");  //登陆平台
			// OldPass is the stored hash, not the typed text, which has already been shown to
			// match it above.
			vparam.put("OldPass", gUSERINFO.getLoginPass());  //旧密码
			vparam.put("LoginPass", ComFunc.pwdMD5(gNewPassEditText.getText().toString().trim()));  //新密码
			
			//请求参数
			GetClassFromURLAsynctask<USERINFO> vUSERINFO_task = new GetClassFromURLAsynctask<USERINFO>(ChangePassActivity.this,
					USERINFO.class,
					gUSERINFO.getApiURL() + ChangePassActivity.this.getResources().getString(R.string.System_modpass),
					new HandlerCallback<USERINFO>() {

						// pReturnValue selects the outcome: "1" is success, "2" is a rejected old
						// password, and any other value is shown to the user as the message
						// itself.
						@Override
						public void Callback(USERINFO pUSERINFO, String pReturnValue) {

							//通讯成功
							if(pReturnValue.equals("1"))
					           {
					        	   Toast.makeText(ChangePassActivity.this, "修改密码成功！", Toast.LENGTH_SHORT).show();
					       		//清空密码	
				   				ComFunc.ClearUserInfo_Pass(ChangePassActivity.this);
				   				
				   				// On success the saved password is cleared and both flags are set
				   				// before the login screen starts. Every activity held by
				   				// ActivityManager is then removed, so the user must sign in again
				   				// with the new password.
				   				MainActivity.bStop = true;
				   	    		//重新登陆
					            LoginActivity.bRestart = true;
					        	Intent vIntent1 = new Intent();
					        	vIntent1.setClass(ChangePassActivity.this, LoginActivity.class);
					        	ChangePassActivity.this.startActivity(vIntent1);
					            ActivityManager.removeAllActivity();
					           }else if (pReturnValue.equals("2"))
					           {
					        	   Toast.makeText(ChangePassActivity.this, "修改密码失败，原因：旧密码输入错误！", Toast.LENGTH_SHORT).show();
					           }else
					           {
					        	   Toast.makeText(ChangePassActivity.this, pReturnValue, Toast.LENGTH_SHORT).show();
					           }
						}
					
					},
					""
		
					);
			vUSERINFO_task.execute(vparam);
	    	
			break;

		default:
			break;
		}
    }

}
