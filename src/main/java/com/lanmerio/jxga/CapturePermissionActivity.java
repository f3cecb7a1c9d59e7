/*
 * Asks for the camera permission as soon as the screen is created, then waits for the system's
 * answer: on a grant it opens the ZXing CaptureActivity, otherwise it shows a toast pointing the
 * user to the settings page.
 */
package com.lanmerio.jxga;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import com.google.zxing.client.android.CaptureActivity;

/**
 * 申请相机权限：同意后打开扫描界面，拒绝则提示用户，随后关闭
 */
public class CapturePermissionActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA }, 1);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
			@NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the first result is checked because exactly one permission was requested. An empty
		// array, which Android returns when the request is interrupted, counts as a refusal.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			startActivity(new Intent(this, CaptureActivity.class));
		} else {
			Toast.makeText(this, "没有相机权限，无法扫描二维码，请到设置页面手动授权", Toast.LENGTH_SHORT).show();
		}
		// Finishing in both branches means this screen never stays behind the scanner or after a
		// refusal.
		finish();
	}
}
