/*
 * Shows customer-service information as a two-column list. onCreate reads the stored user's API
 * base URL, and getData then starts a background request. The callback turns each top-level JSON
 * field into a title/value row and reports through mHandler. Message 101 binds the rows to the
 * ListView, and message 102 shows text in a toast. glist is rebuilt by the callback and read by
 * the handler when 101 arrives.
 */
package com.lanmerio.jxga;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.lanmerio.jxga.asynctask.GetClassFromOtherURLAsynctask;
import com.lanmerio.jxga.asynctask.HandlerCallback;
import com.lanmerio.jxga.model.USERINFO;
import com.lanmerio.jxga.utils.ActivityManager;
import com.lanmerio.jxga.utils.ComFunc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MyInfoKFActivity extends Activity implements View.OnClickListener {	
    SimpleAdapter gAdapter;
	private USERINFO gUSERINFO;
	private String gOpenUrlApi;
	private ListView gGuestListView;
	// 用来存储信息的List集合  
    List<Map<String, Object>> glist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myinfo_shfw);
    	
    	gGuestListView = (ListView)findViewById(R.id.lv_myinfo_sh); 
    	
    	gUSERINFO = ComFunc.GetUserInfo(this);    	

    	gOpenUrlApi = gUSERINFO.getOpenUrlApi();
    	
    	glist = new ArrayList<Map<String, Object>>();

        getData();

        ActivityManager.addActivity(this, "MyInfoKFActivity");
	}
	   
	/**
	 * Callbacks reach the UI through this handler, which is created while the activity is
	 * constructed and so runs its messages on the main thread.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {	//获取消息
			// A new adapter is built over the current glist each time, so the list the callback
			// just replaced is the one shown.
			case 101: {
				 //实例化SimpleAdapter

		        gAdapter = new SimpleAdapter(MyInfoKFActivity.this, glist,R.layout.listitem_myinfo_shfw, new String[] { "title","info" },
		        		new int[] { R.id.txt_listitem_sh_name, R.id.txt_listitem_sh_value });
		        //调用ListView的setAdapter方法，将数据添加
		        gGuestListView.setAdapter(gAdapter);				
			}
			break;
			case 102: {
				Toast.makeText(MyInfoKFActivity.this, msg.obj.toString(), Toast.LENGTH_LONG)
				.show();
			}
			break;
			}
		}
	};
	
	/**
	 * The request carries only the command type and the data-source string from resources; the
	 * endpoint is the user's open API base plus the customer-service path.
	 */
	private void getData(){//初始化要显示的数据  	
		Map<String,String> vMap = new HashMap<String, String>();
		
		vMap.put("CmdType", getResources().getString(R.string.CmdType_Other_CustomerService));
		vMap.put("SJLY",getResources().getString(R.string.Other_SJLY));
			
		GetClassFromOtherURLAsynctask<JSONObject> task = new GetClassFromOtherURLAsynctask<JSONObject>(
				this, JSONObject.class,gOpenUrlApi+getResources().getString(R.string.Other_CustomerService),
				new HandlerCallback<JSONObject>() {
					@Override
					public void Callback(JSONObject vJsonData,String pReturnValue) {
						if (vJsonData != null) {
							try{
								// A fresh list for each response, so rows never pile up across
								// calls.
								glist = new ArrayList<Map<String, Object>>(); 
								
								Iterator iterator = vJsonData.entrySet().iterator();
								while(iterator.hasNext()) {
								    Map.Entry<String,Object> entry = (Map.Entry<String, Object>)iterator.next();
								    String key = entry.getKey();
								    // The status fields ERRNUM, ERRDESC and ZXZS are skipped;
								    // every other field becomes a row with its key as the title.
								    if (!key.equals("ERRNUM") && !key.equals("ERRDESC") && !key.equals("ZXZS")){
								    	// The cast expects each remaining value to be a string;
								    	// any other type throws and lands in the catch below.
								    	String value = (String)entry.getValue();
								        Map<String,Object> map = new HashMap<String, Object>(); 
								     
								        map.put("title", key); 
								        
								        // Long values are cut: a 20-character value shows its
								        // first 14 characters plus "...", 17 characters in all.
								        if (value.length() > 14){
								        	String st1 = value.substring(0, 14);
								        	st1 += "...";
								        	
								        	map.put("info", st1);							        	
								        }else{
								        	map.put("info", value);
								        }						        

								        glist.add(map);
								    }
								}
							}catch (Exception e) {
								e.printStackTrace();

								// After an exception the error is toasted, and the 101 below is
								// still sent, so rows added before the failure are shown.
								mHandler.sendMessage(mHandler.obtainMessage(
										102, e.toString()));
							} 
				
							mHandler.sendMessage(mHandler.obtainMessage(101));
						} else {
							// A null result means the request failed; pReturnValue holds the text
							// for the toast.
							mHandler.sendMessage(mHandler.obtainMessage(102,
									pReturnValue));
						}
					}

				}, "查询客服中心信息...");

    	task.execute(vMap);
	}
 
	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		ActivityManager.removeActivity("MyInfoKFActivity");
	}
}
