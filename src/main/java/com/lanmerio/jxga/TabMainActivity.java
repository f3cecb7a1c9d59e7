/*
 * Two-tab host: the first tab shows MainActivity and the second MyInfoActivity, each started from
 * an Intent. Taps on the custom tab bar switch tabs via onClick, and the icons are swapped by hand
 * because the tab indicators are plain text labels. The activity registers itself with
 * ActivityManager under the key "TabMainActivity" when created and removes that key when
 * destroyed.
 */
package com.lanmerio.jxga;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TabHost;

import com.lanmerio.jxga.utils.ActivityManager;

public class TabMainActivity extends TabActivity implements View.OnClickListener
{

    private TabHost gTabHost;

    @Override
    protected void onCreate(Bundle pSavedInstanceState)
    {
        super.onCreate(pSavedInstanceState);
        setContentView(R.layout.activity_tabmain);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        gTabHost = this.getTabHost();

        Intent vIntent = new Intent();  //MainActivity
        vIntent.setClass(this, MainActivity.class);
        // A "noticexx" bundle given to this activity is passed on only to the first tab's
        // activity, so MainActivity can read it from its own intent.
        if (getIntent().getBundleExtra("noticexx") != null)
        {
            vIntent.putExtra("noticexx", getIntent().getBundleExtra("noticexx"));
        }
        gTabHost.addTab(gTabHost.newTabSpec("mainpage").setIndicator("mainpage").setContent(vIntent));

        //My
        Intent vMyIntent = new Intent();
        vMyIntent.setClass(this, MyInfoActivity.class);
        gTabHost.addTab(gTabHost.newTabSpec("mypage").setIndicator("mypage").setContent(vMyIntent));

        // Tab index 0 is the first tab added above ("mainpage"). The onClick cases use the same 0
        // and 1 indices, so the order of the addTab calls must not change.
        gTabHost.setCurrentTab(0);

        // Reset both icons and then mark the first one as selected, so the bar matches the tab
        // that is shown at start.
        InitDefaultState();

        ImageView vImage = (ImageView)findViewById(R.id.ib_tab_sy);
        vImage.setBackgroundResource(R.drawable.tab_sy_select);

        ActivityManager.addActivity(this,"TabMainActivity");
    }

    /**
     * Sets both tab icons to their normal drawables; each caller then marks one icon as selected.
     */
    private void InitDefaultState()
    {
        ImageView vImage = (ImageView) findViewById(R.id.ib_tab_sy);
        vImage.setBackgroundResource(R.drawable.tab_sy_normal);

        vImage = (ImageView) findViewById(R.id.ib_tab_my);
        vImage.setBackgroundResource(R.drawable.tab_my_normal);
    }

    @Override
    public void onClick(View pView)
    {
        ImageView vImage;

        // The ids tested here are the tab layouts, not the image views, so the layouts must have
        // this activity as their click handler.
        switch (pView.getId())
        {

            case R.id.lay_tab_start:
                gTabHost.setCurrentTab(0);
                InitDefaultState();

                vImage = (ImageView) findViewById(R.id.ib_tab_sy);
                vImage.setBackgroundResource(R.drawable.tab_sy_select);

                break;

            case R.id.lay_tab_my:
                gTabHost.setCurrentTab(1);
                InitDefaultState();

                vImage = (ImageView) findViewById(R.id.ib_tab_my);
                vImage.setBackgroundResource(R.drawable.tab_my_select);

                break;
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // The key must be the same as the one given to addActivity in onCreate.
        ActivityManager.removeActivity("TabMainActivity");
    }
}
