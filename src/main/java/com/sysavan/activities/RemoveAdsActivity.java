/*
 * Shows the remove-ads layout, whose buy button starts a Play billing purchase of the product id
 * held in a string resource. The callback shows a long toast saying whether the purchase was paid.
 */
package com.sysavan.activities;

import android.os.Bundle;
import android.widget.Toast;

import com.sysavan.R;

import app.base.BaseActivity;
import billing.PlayBilling;

/**
 * The offer to remove the ads, bought through Play billing.
 */
public class RemoveAdsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remove_ads);
        findViewById(R.id.remove_ads_buy).setOnClickListener(view ->
                PlayBilling.purchase(this, getString(R.string.ubkptoRaisins), (sku, paid) ->
                        Toast.makeText(this, paid ? R.string.remove_ads_paid : R.string.remove_ads_unpaid, Toast.LENGTH_LONG).show()));
    }
}
