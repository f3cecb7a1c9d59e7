/*
 * Shows the "my" page, and onClick maps four layout ids to the screen each one opens. The activity
 * registers itself with ActivityManager under a fixed name on create and removes that entry on
 * destroy, so a later removeAllActivity can finish it while it is open.
 */
package com.lanmerio.jxga;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lanmerio.jxga.utils.ActivityManager;

/**
 * "我的"页：打开民警信息、系统信息、客服中心和修改密码
 */
public class MyInfoActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myinfo);

		ActivityManager.addActivity(this, "MyInfoActivity");
	}

	@Override
	public void onClick(View pView) {
		Intent vIntent = new Intent();
		switch (pView.getId()) {
		case R.id.lay_myinfo_qy:
			vIntent.setClass(this, MyInfoQYActivity.class);
			break;
		case R.id.lay_myinfo_xt:
			vIntent.setClass(this, MyInfoXTActivity.class);
			break;
		case R.id.lay_myinfo_kf:
			vIntent.setClass(this, MyInfoKFActivity.class);
			break;
		case R.id.lay_myinfo_mm:
			vIntent.setClass(this, ChangePassActivity.class);
			break;
		// Any other clicked view is ignored; returning here avoids starting an Intent that has no
		// component set.
		default:
			return;
		}
		startActivity(vIntent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		ActivityManager.removeActivity("MyInfoActivity");
	}
}
