/*
 * Tests, without screens, the shared rules the jobs depend on: the login check code, XML-to-JSON
 * conversion, the DES parameter and the network failure result. login() posts a real form to the
 * backend's System_Login and returns the reply as text.
 */
package com.lanmerio.jxga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;

import com.alibaba.fastjson.JSONObject;
import com.lanmerio.jxga.utils.ComFunc;
import com.lanmerio.jxga.utils.DESUtil;
import com.lanmerio.jxga.utils.NetFunc;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;

/** The rules the jobs rest on: check codes, XML replies, the DES parameter and network failure. */
public class RulesTest extends AppTestBase {
    private static final String API = "http://127.0.0.1:18080/api/System_Login";

    /**
     * Sends the same login for 13800000002 each time, with the check code computed from checkText,
     * so only checkText changes between calls.
     */
    private String login(String checkText) {
        List<NameValuePair> form = Arrays.asList(new BasicNameValuePair("LoginName", "13800000002"),
                new BasicNameValuePair("LoginPass", ComFunc.pwdMD5("123456")), new BasicNameValuePair("apptype", "2"),
                new BasicNameValuePair("systemtype", "jxga"), new BasicNameValuePair("CheckCode", ComFunc.GetCheckCode(checkText)));
        return NetFunc.HttpPost(API, form, app);
    }

    @Test
    public void check_code_covers_the_values_in_their_order() {
        String md5 = ComFunc.pwdMD5("123456");
        // The accepted order is login name, password MD5, then apptype and systemtype. Putting the
        // MD5 first gives the check-code error.
        assertTrue(login("13800000002" + md5 + "2jxga").contains("<ERRNUM>1</ERRNUM>"));
        assertTrue(login(md5 + "13800000002" + "2jxga").contains("<ERRDESC>校验码错误</ERRDESC>"));
    }

    @Test
    public void xml_reply_becomes_json_with_an_array_per_child() throws Exception {
        // Every child becomes an array, even a single one. An empty element gives an empty string,
        // and &amp; is unescaped.
        JSONObject json = ComFunc.xml2JSON("<HXTX><ERRNUM>1</ERRNUM><OPTIP></OPTIP><A>X</A><A>Y&amp;Z</A></HXTX>");
        JSONObject root = json.getJSONObject("HXTX");
        assertEquals("1", root.getJSONArray("ERRNUM").getString(0));
        assertEquals("", root.getJSONArray("OPTIP").getString(0));
        assertEquals(Arrays.asList("X", "Y&Z"), root.getJSONArray("A"));
    }

    @Test
    public void des_parameter_is_hex_that_decrypts_to_the_text() throws Exception {
        String text = "JXGA_APP★360102010000★880001★";
        String hex = DESUtil.encrypt(text);
        // Uppercase hex in blocks of 16 digits: one 8-byte DES block is 16 hex digits, and PKCS5
        // padding always fills whole blocks.
        assertTrue(hex.matches("([0-9A-F]{16})+"));
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        // Decrypts independently with DES/ECB/PKCS5Padding and this key text, so the test fixes
        // the algorithm and key that DESUtil must use.
        cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec("JXGA2019".getBytes())));
        // Two hex digits make one byte.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        assertEquals(text, new String(cipher.doFinal(bytes), StandardCharsets.UTF_8));
    }

    @Test
    public void no_network_or_no_server_gives_disnetconnect() {
        // A refused connection and a missing active network must both return the string
        // disnetconnect rather than throw.
        assertEquals("disnetconnect", NetFunc.HttpPost("http://127.0.0.1:9/api/System_Login", Arrays.asList(), app));
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals("disnetconnect", login("x"));
    }
}
