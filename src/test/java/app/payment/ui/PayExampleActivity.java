/*
 * Hosts a payment in a test: onCreate starts a local pay server, loads it with a pay password and
 * a balance, points WalletContext at it and hands an order string to PaymentApi.pay. The SDK then
 * reports back through onSuccess or onFailed, which write the outcome into the single TextView.
 * The tests read resultView and server directly, and onDestroy stops the server.
 */
package app.payment.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.pay.base.core.WalletContext;
import com.wallet.app.net.PaymentApi;

import java.io.IOException;

import pay.flow.PayManager;
import payserver.WalletPayServer;

/**
 * An example host of the wallet SDK: it starts the stand-in pay server on this machine (a payer
 * with the pay password 123456 and a balance of 100 yuan), points the SDK at it, pays an order
 * through PaymentApi.pay and shows what comes back.
 * Run: mvn -B test -Dtest=StartApp -Dactivity=app.payment.ui.PayExampleActivity
 */
public class PayExampleActivity extends Activity implements PayManager.PayCallback {

    /**
     * Package-visible so tests in this package can configure the same server the activity started;
     * stays null when start fails.
     */
    WalletPayServer server;

    TextView resultView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resultView = new TextView(this);
        setContentView(resultView);
        try {
            server = WalletPayServer.start();
        } catch (IOException e) {
            resultView.setText("No pay server: " + e);
            // Returning here skips the pay call, and onDestroy then skips stop because server is
            // still null.
            return;
        }
        server.setPassword("123456");
        server.setBalance("10000");
        // Must run before the pay call, or the SDK's requests would not reach this local server.
        WalletContext.getInstance(this).setBaseUrl(server.getBaseUrl());
        resultView.setText("Paying order A42...");
        // Passing this activity as the callback routes the outcome to onSuccess or onFailed below;
        // TOTAL_AMOUNT 1250 is shown by the SDK as 12.50 yuan.
        PaymentApi.getInstance().pay(this, "SP_NO=1001&ORDER_NO=A42&TOTAL_AMOUNT=1250&GOODS_NAME=Vitamin C", this, null);
    }

    @Override
    public void onSuccess(String orderId) {
        resultView.setText("Paid: " + orderId);
    }

    @Override
    public void onFailed(int errorCode, String errorMsg) {
        resultView.setText("Not paid (" + errorCode + ") " + errorMsg);
    }

    @Override
    protected void onDestroy() {
        if (server != null) {
            server.stop();
        }
        super.onDestroy();
    }
}
