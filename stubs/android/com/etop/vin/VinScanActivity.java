package com.etop.vin;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lanmerio.jxga.WebBrowserActivityEx;

/**
 * Stand-in for the VIN scanner ("etop.vin.scan_camera"; the camera is a device): the VIN is typed
 * in place of recognition. OK puts it in WebBrowserActivityEx.gCJH, cancel puts "err"; then the
 * screen closes.
 */
public class VinScanActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText vin = new EditText(this);
        vin.setHint("请输入车架号");
        Button ok = new Button(this);
        ok.setText("确定");
        Button cancel = new Button(this);
        cancel.setText("取消");
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                WebBrowserActivityEx.gCJH = vin.getText().toString().trim();
                finish();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                WebBrowserActivityEx.gCJH = "err";
                finish();
            }
        });
        layout.addView(vin);
        layout.addView(ok);
        layout.addView(cancel);
        setContentView(layout);
    }
}
