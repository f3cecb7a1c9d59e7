/*
 * Collects static helpers used across the app. The signed-in user record is kept as one Gson JSON
 * string under a single key in a private SharedPreferences file, and each field-level setter goes
 * through a load-change-save cycle. The other helpers hash text to lowercase MD5 hex, flatten a
 * simple XML reply into fastjson objects, downsample image files and read streams into byte
 * arrays.
 */
package com.lanmerio.jxga.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.lanmerio.jxga.model.USERINFO;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * 公共函数：用户信息的保存与读取、密码与校验码、XML转换、图片处理
 */
public class ComFunc {
	private static final String PREFS_NAME = "jxga_userinfo";
	private static final String PREFS_KEY = "USERINFO";
	// 校验码密钥，服务器以同样方式计算
	private static final String CHECK_KEY = "HXTX_JXGA";
	// 压缩图片的最长边
	private static final int MAX_IMAGE_SIDE = 1280;

	public static USERINFO GetUserInfo(Context pContext) {
		// A missing key yields an empty string, so on a fresh install the first call returns a new
		// USERINFO with all fields empty instead of parsing.
		String vJson = pContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(PREFS_KEY, "");
		if (vJson.isEmpty()) {
			return new USERINFO();
		}
		return new Gson().fromJson(vJson, USERINFO.class);
	}

	public static void SetUserInfo(Context pContext, USERINFO pUSERINFO) {
		// commit writes synchronously, so a GetUserInfo right after this call sees the new value.
		pContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putString(PREFS_KEY, new Gson().toJson(pUSERINFO)).commit();
	}

	/**
	 * Loads the stored object, changes one field and saves the whole object back; the two version
	 * setters below follow the same pattern.
	 */
	public static void SetUserInfoAliZH(Context pContext, String pAliZH) {
		USERINFO vUSERINFO = GetUserInfo(pContext);
		vUSERINFO.setAliZH(pAliZH);
		SetUserInfo(pContext, vUSERINFO);
	}

	public static void SetUserInfoAppPageVer(Context pContext, String pVer) {
		USERINFO vUSERINFO = GetUserInfo(pContext);
		vUSERINFO.setAppPageVersion(pVer);
		SetUserInfo(pContext, vUSERINFO);
	}

	public static void SetUserInfoWebVer(Context pContext, String pVer) {
		USERINFO vUSERINFO = GetUserInfo(pContext);
		vUSERINFO.setWebVer(pVer);
		SetUserInfo(pContext, vUSERINFO);
	}

	/**
	 * 退出登录：清除全部用户信息
	 */
	public static void ClearUserInfo(Context pContext) {
		// clear removes every key in this preferences file, not only the USERINFO entry.
		pContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().clear().commit();
	}

	/**
	 * 清除密码及其长度，下次启动不再自动登录
	 */
	public static void ClearUserInfo_Pass(Context pContext) {
		USERINFO vUSERINFO = GetUserInfo(pContext);
		vUSERINFO.setLoginPass("");
		vUSERINFO.setLoginPassLen("");
		SetUserInfo(pContext, vUSERINFO);
	}

	public static String pwdMD5(String pText) {
		try {
			// The text is encoded as UTF-8 before hashing, so the digest of non-ASCII text matches
			// a server that hashes the same UTF-8 bytes.
			byte[] vDigest = MessageDigest.getInstance("MD5").digest(pText.getBytes(StandardCharsets.UTF_8));
			StringBuilder vBuilder = new StringBuilder();
			for (byte b : vDigest) {
				// Masking with 0xff keeps negative bytes from sign-extending, and %02x pads each
				// byte to two lowercase digits, giving a 32-character result.
				vBuilder.append(String.format("%02x", b & 0xff));
			}
			return vBuilder.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 请求校验码：参数值依次连接后加密钥取MD5
	 */
	public static String GetCheckCode(String pText) {
		// Example: for pText "123" the digest is taken over "123" with CHECK_KEY appended, and the
		// 32-character lowercase hex is returned.
		return pwdMD5(pText + CHECK_KEY);
	}

	/**
	 * XML转JSON：{根节点:{子节点:[文本,...]}}，节点名转为大写，文本保持原样
	 */
	public static JSONObject xml2JSON(String pXml) throws Exception {
		// Only the root's direct element children are read; attributes are ignored, and a
		// malformed document throws out of this method.
		Element vRoot = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(pXml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
		JSONObject vChildren = new JSONObject();
		for (Node vNode = vRoot.getFirstChild(); vNode != null; vNode = vNode.getNextSibling()) {
			if (vNode.getNodeType() == Node.ELEMENT_NODE) {
				String vName = vNode.getNodeName().toUpperCase();
				// Repeated child names share one array in document order. For example,
				// <r><a>1</a><a>2</a><b>x</b></r> gives {"R":{"A":["1","2"],"B":["x"]}}.
				JSONArray vTexts = vChildren.getJSONArray(vName);
				if (vTexts == null) {
					vTexts = new JSONArray();
					vChildren.put(vName, vTexts);
				}
				// getTextContent joins the text of all descendants, so a nested child element is
				// flattened into one string.
				vTexts.add(vNode.getTextContent());
			}
		}
		JSONObject vJson = new JSONObject();
		vJson.put(vRoot.getNodeName().toUpperCase(), vChildren);
		return vJson;
	}

	/**
	 * 按比例缩小图片，最长边不超过MAX_IMAGE_SIDE
	 */
	public static Bitmap CompressImageBySacle(String pPath) {
		BitmapFactory.Options vOptions = new BitmapFactory.Options();
		vOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pPath, vOptions);
		// If the file cannot be read, both sizes are -1, the sample stays 1 and the second decode
		// returns null.
		int vSide = Math.max(vOptions.outWidth, vOptions.outHeight);
		int vSample = 1;
		// Doubling keeps the sample a power of two. Example: for a 4000 x 3000 photo, 4000 > 1280,
		// then 2000 > 1280, then 1000, so the sample is 4 and the bitmap is 1000 x 750.
		while (vSide / vSample > MAX_IMAGE_SIDE) {
			vSample *= 2;
		}
		vOptions.inJustDecodeBounds = false;
		vOptions.inSampleSize = vSample;
		return BitmapFactory.decodeFile(pPath, vOptions);
	}

	public static String getRealFilePath(Context pContext, Uri pUri) {
		if (pUri == null) {
			return null;
		}
		String vScheme = pUri.getScheme();
		// A Uri without a scheme is treated as a plain path, the same as a file: Uri.
		if (vScheme == null || vScheme.equals("file")) {
			return pUri.getPath();
		}
		String vPath = null;
		Cursor vCursor = pContext.getContentResolver().query(pUri,
				new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
		if (vCursor != null) {
			if (vCursor.moveToFirst()) {
				// Content Uris are resolved through the media DATA column; null is returned when
				// the query gives no cursor or no row.
				vPath = vCursor.getString(vCursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
			}
			vCursor.close();
		}
		return vPath;
	}

	public static byte[] InputStreamToByte(InputStream pInputStream) throws IOException {
		ByteArrayOutputStream vOut = new ByteArrayOutputStream();
		byte[] vBuff = new byte[4096];
		int vRead;
		while ((vRead = pInputStream.read(vBuff)) > 0) {
			vOut.write(vBuff, 0, vRead);
		}
		// The caller's stream is closed here once end of stream is reached.
		pInputStream.close();
		return vOut.toByteArray();
	}

	public static byte[] GetImageBytes(Bitmap pBitmap, int pQuality, Bitmap.CompressFormat pFormat) {
		ByteArrayOutputStream vOut = new ByteArrayOutputStream();
		pBitmap.compress(pFormat, pQuality, vOut);
		return vOut.toByteArray();
	}
}
