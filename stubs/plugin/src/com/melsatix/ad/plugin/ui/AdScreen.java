package com.melsatix.ad.plugin.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melsatix.ad.plugin.KsyunAdSdkProxy;
import com.melsatix.ad.sdk.plugin.KsyunPluginManager;

/**
 * Part of the plugin stand-in: the ad screen, the plugin's placeholder image and a button "Close".
 */
public class AdScreen extends BaseScreen {

    private String mAdSlotId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mAdSlotId = savedInstanceState.getString(KsyunAdSdkProxy.KEY_AD_SLOT_ID);
        LinearLayout layout = new LinearLayout(mProxy);
        layout.setOrientation(LinearLayout.VERTICAL);
        ImageView image = new ImageView(mProxy);
        image.setImageDrawable(KsyunPluginManager.getInstance(mProxy).getPluginDrawable("ad_placeholder"));
        layout.addView(image);
        Button close = new Button(mProxy);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KsyunAdSdkProxy.getInstance().onAdClosed(mAdSlotId);
                mProxy.finish();
            }
        });
        layout.addView(close);
        mProxy.setContentView(layout);
        KsyunAdSdkProxy.getInstance().onAdShown(mAdSlotId);
    }
}
