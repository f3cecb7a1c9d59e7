/*
 * Sends one POST request off the UI thread and turns its JSON reply into a typed result for a
 * HandlerCallback. The CmdType entry of the caller's map picks a command. GetHttpParams fills
 * mUrlParams with that command's fields plus a JYM check code, and GetClass later uses the same
 * CmdType to pick a parser. Parsers read the numeric ERRNUM and may overwrite mErrorDesc, which
 * starts as the reply's ERRDESC. The constructor shows a loading dialog that onPostExecute
 * dismisses before handing the result and mErrorDesc to the callback.
 */
package com.lanmerio.jxga.asynctask;

import android.app.Activity;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lanmerio.jxga.R;
import com.lanmerio.jxga.model.AREAINFO;
import com.lanmerio.jxga.model.USERINFO;
import com.lanmerio.jxga.utils.ComFunc;
import com.lanmerio.jxga.utils.NetFunc;
import com.lanmerio.jxga.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetClassFromOtherURLAsynctask<T> extends AsyncTask<Map,Void,T>{
	/**
	 * Message passed to the callback with the result: the server's ERRDESC when the reply parses,
	 * or a local text when the network, parsing or a field read fails.
	 */
	private String mErrorDesc = "";
	private Activity mActivity = null;
	private String mUrlString = "";
	private List<NameValuePair> mUrlParams;
	private boolean mShowProcessDialog = false;
	private LoadingDialog mProcessDialog;
	private Class<T> mTClass;
	
	public HandlerCallback<T> mHandlerCallback;
	
	
	/**
	 * A non-empty tip shows the dialog at once, before execute is called; an empty tip skips it,
	 * and a null tip throws at isEmpty.
	 */
	public GetClassFromOtherURLAsynctask(Activity pActivity,Class<T> pTClass,String pUrlString,HandlerCallback<T> pHandlerCallback,String pLoadingTipString){
		mActivity = pActivity;
		mUrlString = pUrlString;		
		mHandlerCallback = pHandlerCallback;
		mTClass = pTClass;
		
		if(!pLoadingTipString.isEmpty()){
			GetDialog(pActivity,pLoadingTipString);
			mShowProcessDialog = true;
		}
	}

	public void GetDialog(Activity pActivity,String pTitle){
		mProcessDialog = new LoadingDialog(pActivity,pTitle);
		mProcessDialog.setCanceledOnTouchOutside(false);
		mProcessDialog.show();				
	}
	
	@Override
	protected T doInBackground(Map... pParamsMap) {
				// When the activity is already finishing, no request is sent, and onPostExecute
				// then skips the callback too.
				if(mActivity.isFinishing())
					return null;		
				
				// Only the first map passed to execute is read, and it must hold CmdType, which
				// selects both the request fields and the reply parser.
				Map vReqParamsMap = pParamsMap[0];
				String vCmdType = (String)vReqParamsMap.get("CmdType");
				//构造请求的参数
				GetHttpParams(vCmdType,vReqParamsMap);
				try{
					String vRetunString = NetFunc.HttpPost(mUrlString,mUrlParams,mActivity);
					// HttpPost's reply is compared with the disnetconnect marker, which this code
					// treats as a failed connection and reports with a retry hint instead of
					// parsing.
					if(vRetunString.equals("disnetconnect")) {
						mErrorDesc = "网络连接失败，请检查网络后重试！";
						return null;
					}
					
					JSONObject rootObj = JSON.parseObject(vRetunString);
					// A non-numeric ERRNUM throws, and the catch then reports a generic failure.
					// ERRDESC is stored before GetClass runs, so the callback gets the server's
					// text unless a parser replaces it.
					int vRet = Integer.parseInt(rootObj.getString("ERRNUM"));
					mErrorDesc = rootObj.getString("ERRDESC");
					return GetClass(vCmdType,vRet,rootObj);
				} catch (Exception e) {
					mErrorDesc = "操作失败！";
				}
				return null;	
	}
	
	
	@Override
	protected void onPostExecute(T pT) {
		super.onPostExecute(pT);
		// The dialog is dismissed before the finishing check, so it closes even when the callback
		// is skipped.
		if(mShowProcessDialog && mProcessDialog!=null)
			mProcessDialog.dismiss(); 
		if(mActivity.isFinishing())
			return;
		mHandlerCallback.Callback(pT, mErrorDesc);
	}
	
	private  T GetClass(String pCmdType,int vRet,JSONObject pJsonObject){		
		if(pCmdType.equals(mActivity.getString(R.string.CmdType_Other_Login)))
			return Json_Other_Login(vRet,pJsonObject);
		else if(pCmdType.equals(mActivity.getString(R.string.CmdType_Other_GetAreaInfo)))
			return Json_Other_GetAreaInfo(vRet,pJsonObject);
		else if(pCmdType.equals(mActivity.getString(R.string.CmdType_Other_CustomerService)))
			return Json_CustomerService(vRet,pJsonObject);
		
		return null;
	}
	
	/**
	 * Only ERRNUM 1 succeeds, and it returns the whole reply object. The cast is unchecked, so a T
	 * that JSONObject does not fit only fails where the callback uses the result.
	 */
	private T Json_CustomerService(int vRet,JSONObject vJsonData){
		if(vRet==1){
			return (T)vJsonData;
		}
		else {
			return null;
		}		
	}

	/**
	 * ERRNUM 1 copies seven string fields into an AREAINFO; any other code returns null with the
	 * server's description.
	 */
	private T Json_Other_GetAreaInfo(int vRet,JSONObject vJsonData){
		if(vRet==1){
			AREAINFO vAreaInfo = null;
			try {				
				vAreaInfo = new AREAINFO();
				vAreaInfo.setQYZS(vJsonData.getString("QYZS"));
				vAreaInfo.setDSHZS(vJsonData.getString("DSHZS"));
				vAreaInfo.setWSCZS(vJsonData.getString("WSCZS"));
				vAreaInfo.setSCL(vJsonData.getString("SCL"));
				vAreaInfo.setWJCZS(vJsonData.getString("WJCZS"));
				vAreaInfo.setJCZS(vJsonData.getString("JCZS"));
				vAreaInfo.setJCL(vJsonData.getString("JCL"));
			}catch (Exception e1) {
				mErrorDesc = "DATA异常！";
				vAreaInfo = null;
			}
			return (T) vAreaInfo;
		}
		else {
			return null;
		}
	}
	
	private  T Json_Other_Login(int vRet,JSONObject vJsonData){
		USERINFO vUserInfo = new USERINFO();
		// ERRNUM 0 or 2 gives null; every other code fills USERINFO, not only 1.
		if(vRet==0 || vRet==2)
			vUserInfo = null;
		else {
			try {				
				vUserInfo.setMJMC(vJsonData.getString("MJMC"));
				vUserInfo.setDWMC(vJsonData.getString("DWMC"));
				vUserInfo.setDWBM(vJsonData.getString("DWBM"));
			} catch (Exception e) {
				mErrorDesc = "DATA异常！";
				return null;
			}	
			
			// BBH is read on its own so that a failure there falls back to "0" and keeps the three
			// fields already set.
			try {										
				vUserInfo.setBBH(vJsonData.getString("BBH"));
			} catch (Exception e) {
				vUserInfo.setBBH("0");
			}	
		}
		return (T)vUserInfo;		
	}
	
	/**
	 * 设置http请求参数
	 * */
	private void GetHttpParams(String pCmdType,Map pParamsMap){
		if(pCmdType.equals(mActivity.getString(R.string.CmdType_Other_Login)))
			GetHttpParams_Other_Login(pParamsMap);
		else if(pCmdType.equals(mActivity.getString(R.string.CmdType_Other_GetAreaInfo)))
			GetHttpParams_Other_GetAreaInfo(pParamsMap);
		else if(pCmdType.equals(mActivity.getString(R.string.CmdType_Other_CustomerService)))
			GetHttpParams_Other_CustomerService(pParamsMap);
	}
	
	private void GetHttpParams_Other_CustomerService(Map vParamsMap){
		String[] vRootKeyValue = new String[1];
		vRootKeyValue[0] = "SJLY";
		String vStrForNum = "";
		mUrlParams = new ArrayList<NameValuePair>();
		for(int i = 0;i < vRootKeyValue.length;i++){
			String vKey = vRootKeyValue[i];
			// A key that is absent from the map adds the text null to the check string.
			String vValue = (String)vParamsMap.get(vKey);
			mUrlParams.add(new BasicNameValuePair(vKey,vValue));//设置名称/值对			
			vStrForNum+=vValue;
		}
		
		String vCheckCode = ComFunc.GetCheckCode(vStrForNum);	
		mUrlParams.add(new BasicNameValuePair("JYM",vCheckCode));//设置名称/值对		
	}

	/**
	 * Values are joined in key order, so SJLY "a" and DWBM "b" give the check string "ab";
	 * swapping the keys would change JYM.
	 */
	private void GetHttpParams_Other_GetAreaInfo(Map vParamsMap){				
		String[] vRootKeyValue = new String[2];
		vRootKeyValue[0] = "SJLY";
		vRootKeyValue[1] = "DWBM";
		String vStrForNum = "";
		mUrlParams = new ArrayList<NameValuePair>();
		for(int i = 0;i < vRootKeyValue.length;i++){
			String vKey = vRootKeyValue[i];
			String vValue = (String)vParamsMap.get(vKey);
			mUrlParams.add(new BasicNameValuePair(vKey,vValue));//设置名称/值对			
			vStrForNum+=vValue;
		}
		
		String vCheckCode = ComFunc.GetCheckCode(vStrForNum);	
		mUrlParams.add(new BasicNameValuePair("JYM",vCheckCode));//设置名称/值对		
	}
	
	private void GetHttpParams_Other_Login(Map vParamsMap){				
		String[] vRootKeyValue = new String[4];
		vRootKeyValue[0] = "SJLY";
		vRootKeyValue[1] = "MJJH";
		vRootKeyValue[2] = "MJMM";
		vRootKeyValue[3] = "HHID";
		String vStrForNum = "";
		mUrlParams = new ArrayList<NameValuePair>();
		// With SJLY "1", MJJH "2", MJMM "3" and HHID "4", all four pairs are sent, but the check
		// string is "123".
		for(int i = 0;i < vRootKeyValue.length;i++){
			String vKey = vRootKeyValue[i];
			String vValue = (String)vParamsMap.get(vKey);
			mUrlParams.add(new BasicNameValuePair(vKey,vValue));//设置名称/值对
			
			//HHID 不参与校验码计算
			if(!vKey.equals("HHID"))
				vStrForNum+=vValue;
		}
		
		String vCheckCode = ComFunc.GetCheckCode(vStrForNum);	
		mUrlParams.add(new BasicNameValuePair("JYM",vCheckCode));//设置名称/值对		
	}
}
