/*
 * Carries the signed-in user's account, linked officer, server addresses and version data as
 * string properties with plain accessors. ComFunc stores one instance as Gson JSON in
 * SharedPreferences and reads it back. Every partial update there loads the stored object, changes
 * one field and saves the whole object again.
 */
package com.lanmerio.jxga.model;

/**
 * 用户信息：登录账号、绑定民警、服务器地址与版本，每项未设置时为空串
 */
public class USERINFO {
	/**
	 * Gson uses these field names as the JSON keys, so renaming a field makes a value saved under
	 * the old name load as the empty default. Because the class has a no-argument constructor,
	 * Gson runs these initializers before filling in the keys it finds.
	 */
	private String LoginName = "";
	/**
	 * LoginPass and LoginPassLen are cleared as a pair by ComFunc.ClearUserInfo_Pass; code that
	 * sets one should keep the other consistent with it.
	 */
	private String LoginPass = "";
	private String LoginPassLen = "";
	private String MemNum = "";
	private String SystemXZQH = "";
	private String SYSTEMXZQHMS = "";
	private String OtherNum = "";
	private String OpenUrlApi = "";
	private String OpenUrlWeb = "";
	private String ApiURL = "";
	private String AppURL = "";
	/**
	 * AppPageVersion and WebVer are each rewritten on their own by ComFunc.SetUserInfoAppPageVer
	 * and SetUserInfoWebVer, which leave every other field as it was stored.
	 */
	private String AppPageVersion = "";
	private String NewAppPageVersion = "";
	private String WebVer = "";
	private String NewWebVer = "";
	private String NewVersion = "";
	private String IsMust = "";
	private String DownURL = "";
	private String OtherPass = "";
	private String OPTip = "";
	private String OPType = "";
	private String MJMC = "";
	private String DWMC = "";
	private String DWBM = "";
	private String SessionID = "";
	private String BBH = "";
	/**
	 * AliZH is updated alone through ComFunc.SetUserInfoAliZH, and ComFunc.ClearUserInfo removes
	 * it along with everything else.
	 */
	private String AliZH = "";

	/**
	 * Accessors do no checking: a setter given null stores null, and Gson leaves null fields out
	 * when it writes the JSON. The next GetUserInfo then restores the empty-string default for
	 * those fields.
	 */
	public String getLoginName() {
		return LoginName;
	}

	public void setLoginName(String pLoginName) {
		LoginName = pLoginName;
	}

	public String getLoginPass() {
		return LoginPass;
	}

	public void setLoginPass(String pLoginPass) {
		LoginPass = pLoginPass;
	}

	public String getLoginPassLen() {
		return LoginPassLen;
	}

	public void setLoginPassLen(String pLoginPassLen) {
		LoginPassLen = pLoginPassLen;
	}

	public String getMemNum() {
		return MemNum;
	}

	public void setMemNum(String pMemNum) {
		MemNum = pMemNum;
	}

	public String getSystemXZQH() {
		return SystemXZQH;
	}

	public void setSystemXZQH(String pSystemXZQH) {
		SystemXZQH = pSystemXZQH;
	}

	public String getSYSTEMXZQHMS() {
		return SYSTEMXZQHMS;
	}

	public void setSYSTEMXZQHMS(String pSYSTEMXZQHMS) {
		SYSTEMXZQHMS = pSYSTEMXZQHMS;
	}

	public String getOtherNum() {
		return OtherNum;
	}

	public void setOtherNum(String pOtherNum) {
		OtherNum = pOtherNum;
	}

	public String getOpenUrlApi() {
		return OpenUrlApi;
	}

	public void setOpenUrlApi(String pOpenUrlApi) {
		OpenUrlApi = pOpenUrlApi;
	}

	public String getOpenUrlWeb() {
		return OpenUrlWeb;
	}

	public void setOpenUrlWeb(String pOpenUrlWeb) {
		OpenUrlWeb = pOpenUrlWeb;
	}

	public String getApiURL() {
		return ApiURL;
	}

	public void setApiURL(String pApiURL) {
		ApiURL = pApiURL;
	}

	public String getAppURL() {
		return AppURL;
	}

	public void setAppURL(String pAppURL) {
		AppURL = pAppURL;
	}

	public String getAppPageVersion() {
		return AppPageVersion;
	}

	public void setAppPageVersion(String pAppPageVersion) {
		AppPageVersion = pAppPageVersion;
	}

	public String getNewAppPageVersion() {
		return NewAppPageVersion;
	}

	public void setNewAppPageVersion(String pNewAppPageVersion) {
		NewAppPageVersion = pNewAppPageVersion;
	}

	public String getWebVer() {
		return WebVer;
	}

	public void setWebVer(String pWebVer) {
		WebVer = pWebVer;
	}

	public String getNewWebVer() {
		return NewWebVer;
	}

	public void setNewWebVer(String pNewWebVer) {
		NewWebVer = pNewWebVer;
	}

	public String getNewVersion() {
		return NewVersion;
	}

	public void setNewVersion(String pNewVersion) {
		NewVersion = pNewVersion;
	}

	public String getIsMust() {
		return IsMust;
	}

	public void setIsMust(String pIsMust) {
		IsMust = pIsMust;
	}

	public String getDownURL() {
		return DownURL;
	}

	public void setDownURL(String pDownURL) {
		DownURL = pDownURL;
	}

	public String getOtherPass() {
		return OtherPass;
	}

	public void setOtherPass(String pOtherPass) {
		OtherPass = pOtherPass;
	}

	public String getOPTip() {
		return OPTip;
	}

	public void setOPTip(String pOPTip) {
		OPTip = pOPTip;
	}

	public String getOPType() {
		return OPType;
	}

	public void setOPType(String pOPType) {
		OPType = pOPType;
	}

	public String getMJMC() {
		return MJMC;
	}

	public void setMJMC(String pMJMC) {
		MJMC = pMJMC;
	}

	public String getDWMC() {
		return DWMC;
	}

	public void setDWMC(String pDWMC) {
		DWMC = pDWMC;
	}

	public String getDWBM() {
		return DWBM;
	}

	public void setDWBM(String pDWBM) {
		DWBM = pDWBM;
	}

	public String getSessionID() {
		return SessionID;
	}

	public void setSessionID(String pSessionID) {
		SessionID = pSessionID;
	}

	public String getBBH() {
		return BBH;
	}

	public void setBBH(String pBBH) {
		BBH = pBBH;
	}

	public String getAliZH() {
		return AliZH;
	}

	public void setAliZH(String pAliZH) {
		AliZH = pAliZH;
	}
}
