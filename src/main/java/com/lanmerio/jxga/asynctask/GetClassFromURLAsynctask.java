/*
 * Sends one POST request in the background and turns its XML reply, after conversion to JSON, into
 * a result for a HandlerCallback. The CmdType from the caller's map selects the request builder,
 * which fills mUrlParams with fields and a CheckCode. The same CmdType then selects the parser
 * that reads the HXTX node, where each field is an array and its first element holds the value.
 * Only the login parser returns an object. The others return null and report their outcome through
 * mErrorDesc, which the callback receives as its message.
 */
package com.lanmerio.jxga.asynctask;

import android.app.Activity;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSONObject;
import com.lanmerio.jxga.R;
import com.lanmerio.jxga.model.USERINFO;
import com.lanmerio.jxga.utils.ComFunc;
import com.lanmerio.jxga.utils.NetFunc;
import com.lanmerio.jxga.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetClassFromURLAsynctask<T> extends AsyncTask<Map,Void,T>{

	/**
	 * Message for the callback. For unbinding and password change it carries the outcome code
	 * itself, such as "1", and not only an error text.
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
	 * A non-empty tip shows a dialog that a touch outside cannot cancel, right away and before
	 * execute; a null tip throws at isEmpty.
	 */
	public GetClassFromURLAsynctask(Activity pActivity,Class<T> pTClass,String pUrlString,HandlerCallback<T> pHandlerCallback,String pLoadingTipString){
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
				if(mActivity.isFinishing())
					return null;		
				
				// Only the first map given to execute is used. Request building runs before the
				// try, so the map must hold a CmdType string.
				Map vReqParamsMap = pParamsMap[0];
				String vCmdType = (String)vReqParamsMap.get("CmdType");
				//构造请求的参数
				GetHttpParams(vCmdType,vReqParamsMap);
				// The XML conversion upper-cases the element names, so keys are read in upper case
				// (ERRNUM, MEMNUM) while values, URLs and passwords included, keep their case. A
				// reply that fails to convert lands in the catch below.
				try{
					String vRetunString = NetFunc.HttpPost(mUrlString,mUrlParams,mActivity);
					// The disnetconnect marker from HttpPost short-circuits to a
					// connection-failure message; any other reply is handed to the XML conversion.
					if(vRetunString.equals("disnetconnect")) {
						mErrorDesc = "网络连接失败，请检查网络后重试！";
						return null;
					}
					
					//返回数据固定在HXTX节点下
					JSONObject dataJosnRow = ComFunc.xml2JSON(vRetunString).getJSONObject("HXTX");
					//把返回解析成对象
					return GetClass(vCmdType,dataJosnRow);
				} catch (Exception e) {
					// Exceptions from the POST or the conversion end here, with the generic
					// failure text and a null result.
					mErrorDesc = "操作失败！";
				}
				return null;	
	}
	
	
	@Override
	protected void onPostExecute(T pT) {
		super.onPostExecute(pT);
		// The dialog closes before the finishing check, so it does not stay open when the callback
		// is skipped.
		if(mShowProcessDialog && mProcessDialog!=null)
			mProcessDialog.dismiss(); 
		if(mActivity.isFinishing())
			return;
		mHandlerCallback.Callback(pT, mErrorDesc);
	}

	/**
	 * 设置http请求参数
	 * */
	private void GetHttpParams(String pCmdType,Map pParamsMap){
		
		// CmdType is matched against string resources, and GetClass matches the same three
		// commands again to pick the parser.
		if(pCmdType.equals(mActivity.getString(R.string.CmdType_Login)))
			GetHttpParams_Login(pParamsMap);
		else if(pCmdType.equals(mActivity.getString(R.string.CmdType_unband)))//解绑
			GetHttpParams_unband(pParamsMap);
		else if(pCmdType.equals(mActivity.getString(R.string.CmdType_modipass)))//修改密码
			GetHttpParams_modipass(pParamsMap);
	}

	/**
	 * MemNum, IsPhoneLogin, OldPass and LoginPass are joined in that order, so values "7", "0",
	 * "a" and "b" give "70ab", which is hashed into CheckCode.
	 */
	private void GetHttpParams_modipass(Map vParamsMap){				
		String[] vRootKeyValue = new String[4];
		vRootKeyValue[0] = "MemNum";
		vRootKeyValue[1] = "IsPhoneLogin";
		vRootKeyValue[2] = "OldPass";
		vRootKeyValue[3] = "LoginPass";
		String vStrForNum = "";
		mUrlParams = new ArrayList<NameValuePair>();
		for(int i = 0;i < vRootKeyValue.length;i++){
			String vKey = vRootKeyValue[i];
			String vValue = (String)vParamsMap.get(vKey);
			mUrlParams.add(new BasicNameValuePair(vKey,vValue));//设置名称/值对
			
			vStrForNum+=vValue;
		}
		
		String vCheckCode = ComFunc.GetCheckCode(vStrForNum);	
		mUrlParams.add(new BasicNameValuePair("CheckCode",vCheckCode));//设置名称/值对		
	}
	
	/**
	 * All nine values enter the check string in array order, so inserting or reordering a key
	 * changes CheckCode. Note that Memnum here differs in case from MemNum in modipass.
	 */
	private void GetHttpParams_unband(Map vParamsMap){				
		String[] vRootKeyValue = new String[9];
		vRootKeyValue[0] = "Memnum";
		vRootKeyValue[1] = "SystemType";
		vRootKeyValue[2] = "ZDLX";
		vRootKeyValue[3] = "OtherNum";
		vRootKeyValue[4] = "OtherPass";
		vRootKeyValue[5] = "OtherName";
		vRootKeyValue[6] = "XZQH";
		vRootKeyValue[7] = "BandType1";		
		vRootKeyValue[8] = "Openid";
		String vStrForNum = "";
		mUrlParams = new ArrayList<NameValuePair>();
		for(int i = 0;i < vRootKeyValue.length;i++){
			String vKey = vRootKeyValue[i];
			String vValue = (String)vParamsMap.get(vKey);
			mUrlParams.add(new BasicNameValuePair(vKey,vValue));//设置名称/值对
			
			vStrForNum+=vValue;
		}
		
		String vCheckCode = ComFunc.GetCheckCode(vStrForNum);	
		mUrlParams.add(new BasicNameValuePair("CheckCode",vCheckCode));//设置名称/值对		
	}
	
	private void GetHttpParams_startscreen(Map vParamsMap){				
		String[] vRootKeyValue = new String[3];
		vRootKeyValue[0] = "BillType";
		vRootKeyValue[1] = "ClientType";
		vRootKeyValue[2] = "ScreenKey";
		String vStrForNum = "";
		mUrlParams = new ArrayList<NameValuePair>();
		for(int i = 0;i < vRootKeyValue.length;i++){
			String vKey = vRootKeyValue[i];
			String vValue = (String)vParamsMap.get(vKey);
			mUrlParams.add(new BasicNameValuePair(vKey,vValue));//设置名称/值对			
			vStrForNum+=vValue;
		}
		
		String vCheckCode = ComFunc.GetCheckCode(vStrForNum);	
		mUrlParams.add(new BasicNameValuePair("CheckCode",vCheckCode));//设置名称/值对		
	}
	
	/**
	 * All four values are sent and all four are joined for CheckCode. A key absent from the map
	 * adds the text null to the check string.
	 */
	private void GetHttpParams_Login(Map vParamsMap){				
		String[] vRootKeyValue = new String[4];
		vRootKeyValue[0] = "LoginName";
		vRootKeyValue[1] = "LoginPass";
		vRootKeyValue[2] = "apptype";
		vRootKeyValue[3] = "systemtype";
		String vStrForNum = "";
		mUrlParams = new ArrayList<NameValuePair>();
		for(int i = 0;i < vRootKeyValue.length;i++){
			String vKey = vRootKeyValue[i];
			String vValue = (String)vParamsMap.get(vKey);
			mUrlParams.add(new BasicNameValuePair(vKey,vValue));//设置名称/值对			
			vStrForNum+=vValue;
		}
		
		String vCheckCode = ComFunc.GetCheckCode(vStrForNum);	
		mUrlParams.add(new BasicNameValuePair("CheckCode",vCheckCode));//设置名称/值对		
	}
	
	/**
	 * Mirrors the dispatch in GetHttpParams. An unmatched CmdType returns null while mErrorDesc is
	 * still empty, because this class sets the message only inside the parsers.
	 */
	private  T GetClass(String pCmdType,JSONObject pJsonObject){
		
		if(pCmdType.equals(mActivity.getString(R.string.CmdType_Login)))
			return Json_Login(pJsonObject);
		else if(pCmdType.equals(mActivity.getString(R.string.CmdType_unband)))
			return Json_unband(pJsonObject);
		else if(pCmdType.equals(mActivity.getString(R.string.CmdType_modipass)))
			return Json_modipass(pJsonObject);
		
		return null;
	}
		

	/**
	 * Always returns null. ERRNUM "1" or "2" replaces the message with the code, so the callback
	 * reads "1" or "2". Any other code keeps the server's ERRDESC, and a field that fails to read
	 * gives "DATA异常！".
	 */
	private T Json_modipass(JSONObject vJsonData){
		try {
			String vReturn = vJsonData.getJSONArray("ERRNUM").getString(0);
			mErrorDesc = vJsonData.getJSONArray("ERRDESC").getString(0);
			
			if(vReturn.equals("1") || vReturn.equals("2"))
			{
				mErrorDesc = vReturn;
			}						
		} catch (Exception e) {
			mErrorDesc = "DATA异常！";
		}
		
		return null;
	}
	
	/**
	 * Always returns null. ERRNUM "1" turns the message into "1"; otherwise it stays the server's
	 * ERRDESC, or "DATA异常！" when a read fails.
	 */
	private T Json_unband(JSONObject vJsonData){
		try {
			String vReturn = vJsonData.getJSONArray("ERRNUM").getString(0);
			mErrorDesc = vJsonData.getJSONArray("ERRDESC").getString(0);
			
			if(vReturn.equals("1"))
			{
				mErrorDesc = "1";
			}		
		} catch (Exception e) {
			mErrorDesc = "DATA异常！";
		}
		
		return null;
	}
	
	/**
	 * ERRNUM "0" returns null with the server's description. Any other code becomes the message,
	 * and thirteen fields fill a USERINFO. If reading any of them throws, the whole result is
	 * dropped and the message becomes "DATA异常！".
	 */
	private T Json_Login(JSONObject vJsonData){
		USERINFO vUserInfo = null;
		try {
			String vReturn = vJsonData.getJSONArray("ERRNUM").getString(0);
			mErrorDesc = vJsonData.getJSONArray("ERRDESC").getString(0);
			
			if(vReturn.equals("0"))
			{
				vUserInfo = null;
			}else {
				mErrorDesc = vReturn;
				vUserInfo = new USERINFO();
				vUserInfo.setMemNum(vJsonData.getJSONArray("MEMNUM").getString(0));
				vUserInfo.setOtherNum(vJsonData.getJSONArray("OTHERNUM").getString(0));
				vUserInfo.setSystemXZQH(vJsonData.getJSONArray("SYSTEMXZQH").getString(0));
				vUserInfo.setSYSTEMXZQHMS(vJsonData.getJSONArray("SYSTEMXZQHMS").getString(0));
				vUserInfo.setNewVersion(vJsonData.getJSONArray("NEWVERSION").getString(0));
				vUserInfo.setIsMust(vJsonData.getJSONArray("ISMUST").getString(0));
				vUserInfo.setDownURL(vJsonData.getJSONArray("DOWNURL").getString(0));
				vUserInfo.setOpenUrlWeb(vJsonData.getJSONArray("OPENURL").getString(0));
				vUserInfo.setOpenUrlApi(vJsonData.getJSONArray("OPENURLAPI").getString(0));
				vUserInfo.setOtherPass(vJsonData.getJSONArray("OTHERPASS").getString(0));
				vUserInfo.setNewWebVer(vJsonData.getJSONArray("INNERPAGEVERSION").getString(0));
				vUserInfo.setOPTip(vJsonData.getJSONArray("OPTIP").getString(0));
				vUserInfo.setOPType(vJsonData.getJSONArray("OPTYPE").getString(0));
			}
							
		} catch (Exception e) {
			mErrorDesc = "DATA异常！";
			vUserInfo = null;
		}
		
		return (T)vUserInfo;
	}
}
