/*
 * Holds one jurisdiction's summary figures as seven string properties with plain getters and
 * setters. Nothing is computed or checked here, so rates such as SCL and JCL are kept exactly as
 * the text they were given.
 */
package com.lanmerio.jxga.model;

/**
 * 辖区汇总统计：企业总数、待审数、未上传数、上传率、未检查数、检查数、检查率
 */
public class AREAINFO {
	/**
	 * Each field starts as an empty string, so a getter returns "" rather than null until a setter
	 * stores null.
	 */
	private String QYZS = "";
	private String DSHZS = "";
	private String WSCZS = "";
	private String SCL = "";
	private String WJCZS = "";
	private String JCZS = "";
	private String JCL = "";

	public String getQYZS() {
		return QYZS;
	}

	public void setQYZS(String pQYZS) {
		QYZS = pQYZS;
	}

	public String getDSHZS() {
		return DSHZS;
	}

	public void setDSHZS(String pDSHZS) {
		DSHZS = pDSHZS;
	}

	public String getWSCZS() {
		return WSCZS;
	}

	public void setWSCZS(String pWSCZS) {
		WSCZS = pWSCZS;
	}

	public String getSCL() {
		return SCL;
	}

	public void setSCL(String pSCL) {
		SCL = pSCL;
	}

	public String getWJCZS() {
		return WJCZS;
	}

	public void setWJCZS(String pWJCZS) {
		WJCZS = pWJCZS;
	}

	public String getJCZS() {
		return JCZS;
	}

	public void setJCZS(String pJCZS) {
		JCZS = pJCZS;
	}

	public String getJCL() {
		return JCL;
	}

	public void setJCL(String pJCL) {
		JCL = pJCL;
	}
}
