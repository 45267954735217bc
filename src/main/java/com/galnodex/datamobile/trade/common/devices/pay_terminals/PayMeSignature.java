/*
 * Screen shown when a PayMe payment needs the customer's signature. It shows the signature view,
 * and the confirm button hands the drawing to the engine and closes the screen.
 */
package com.galnodex.datamobile.trade.common.devices.pay_terminals;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.galnodex.datamobile.trade.R;
import com.galnodex.datamobile.trade.common.elements.DMBaseFragmentActivity;

import ru.payme.PMCore.PMEngine;
import ru.payme.PMCore.PMSignatureView;

public class PayMeSignature extends DMBaseFragmentActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payme_signature);
        Button confirm = findViewById(R.id.btnConfirm);
        PMSignatureView signatureView = findViewById(R.id.signView);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the drawn signature so the paused purchase can go on. The screen then
                // closes.
                PMEngine.continuePurchase(signatureView);
                finish();
            }
        });
    }
}
