/*
 * Displays the app's version name and, on a tap, opens WebBrowserActivity on a page built from the
 * user's app URL and string resources. iniParam reads the stored user info so that the click
 * handler can build that URL.
 */
package com.lanmerio.jxga;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanmerio.jxga.model.USERINFO;
import com.lanmerio.jxga.utils.ActivityManager;
import com.lanmerio.jxga.utils.ComFunc;

public class MyInfoXTActivity extends Activity implements View.OnClickListener {
	private TextView gverTextView;
	private USERINFO gUSERINFO;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myinfo_xt);
		iniParam();
		
		ActivityManager.addActivity(this, "MyInfoXTActivity");
	}
	
	private void iniParam(){
		gverTextView = (TextView) findViewById(R.id.txt_myinfo_ver);
		
        //得到应用的版本号 
	    String VerDes = "";
	    
    	gUSERINFO = ComFunc.GetUserInfo(this); 
    	
		try {
			// If the package is not found, the text stays empty; appending "" turns a null
			// versionName into the text "null".
			VerDes = getPackageManager().getPackageInfo("com.lanmerio.jxga", 0).versionName + "";
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		gverTextView.setText(VerDes);
	}

	@Override
	public void onClick(View pView) {
        switch(pView.getId()){
        case R.id.lay_myinfogr_back:
        {		
        	finish();   		
        }
        break; 
        case R.id.lay_myinfo_hc:{
        	Intent vIntent = new Intent();
			vIntent.setClass(this, WebBrowserActivity.class);					
			// The extras give the browser the source tag "sys", the full URL, a title and a
			// command type; all but the tag come from resources.
			vIntent.putExtra("xxly", "sys");
			vIntent.putExtra("url",	gUSERINFO.getAppURL()+getResources().getString(R.string.business_qchc_url));
			vIntent.putExtra("title", getResources().getString(R.string.business_qchc_title));	
			vIntent.putExtra("type", getResources().getString(R.string.CmdType_qchc));
			
			startActivity(vIntent);      	 
        }
        break;        
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Removes the registration that onCreate made under the same name.
		ActivityManager.removeActivity("MyInfoXTActivity");
	}
}
