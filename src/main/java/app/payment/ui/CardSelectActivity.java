/*
 * Lists the wallet's bound cards and lets the user choose one. On pay, the card either goes to the
 * bind-card steps or an SMS task (type 5) starts for it. The shared BindCardRequest from
 * PayContext must exist, or the screen stops after reporting an invalid state. List rows and the
 * cards array share indices, so a row position picks the card directly, and the task tag lets
 * onDestroy cancel a task still running.
 */
package app.payment.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.wallet.app.task.SendSmsTask;
import com.wallet.base.core.model.BankCardInfo;
import com.wallet.base.framework.beans.PayContext;
import com.wallet.base.framework.beans.TaskManager;
import com.wallet.paysdk.beans.TaskFactory;

import app.pay.model.BindCardRequest;
import app.pay.model.BondPayRequest;
import app.pay.model.PayResult;
import app.wallet.payment.ErrorHandler;
import pay.util.EventReporter;
import pay.util.ResourceUtil;
import wallet.state.WalletState;

/**
 * Choose one of the payer's bound cards to pay with, or add a card (result 178). A bind with the
 * pay password (type 6) pays with the chosen card after its SMS code; the others complete the
 * chosen card's details first.
 */
public class CardSelectActivity extends PayActivity {

    private static final String TASK_TAG = "CardSelectActivity";

    /**
     * -1 means no card is chosen. onPayClick indexes cards with this value, and the pay button
     * stays disabled until selectCard runs.
     */
    int selectedPosition = -1;

    BaseAdapter cardAdapter;

    private BankCardInfo[] cards;

    private BindCardRequest bindRequest;

    private ListView cardList;

    private Button payButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        bindRequest = (BindCardRequest) PayContext.getInstance().get("key_bind_card_request");
        if (bindRequest == null) {
            ErrorHandler.handleInvalidState();
            return;
        }
        setContentView(ResourceUtil.getLayoutId(this, "ebpay_activity_card_select"));
        initActionBar("ebpay_select_card");
        cards = WalletState.getInstance().getBankCards();
        // No bound cards gives an empty list rather than a null array.
        if (cards == null) {
            cards = new BankCardInfo[0];
        }
        String[] names = new String[cards.length];
        for (int i = 0; i < cards.length; i++) {
            // names[i] describes cards[i], which keeps row positions and card indices aligned.
            names[i] = PwdPayActivity.PayUtils.getCardDesc(this, cards[i]);
        }
        cardAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, names);
        cardList = (ListView) findViewById(ResourceUtil.getViewId(this, "ebpay_card_list"));
        cardList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        cardList.setAdapter(cardAdapter);
        cardList.setOnItemClickListener(new SpinnerItemClickListener(this));
        findViewById(ResourceUtil.getViewId(this, "ebpay_new_card")).setOnClickListener(new BankCardClickListener(this));
        payButton = (Button) findViewById(ResourceUtil.getViewId(this, "ebpay_pay_btn"));
        payButton.setOnClickListener(new PayClickListener(this));
        payButton.setEnabled(false);
    }

    /**
     * Opens the page with an explicit Intent; its result arrives in onActivityResult under
     * requestCode.
     */
    void startPageForResult(Class<?> page, int requestCode) {
        startActivityForResult(new Intent(this, page), requestCode);
    }

    void selectCard(int position) {
        cardList.setItemChecked(position, true);
        payButton.setEnabled(true);
    }

    void onPayClick() {
        BankCardInfo card = cards[selectedPosition];
        if (bindRequest.bindType != 6) {
            // The chosen card goes on the request, so BindCardActivity fills in its number.
            bindRequest.bankCard = card;
            startPage(BindCardActivity.class);
            return;
        }
        BondPayRequest bondRequest = new BondPayRequest();
        bondRequest.bankCard = card;
        // The request is stored under getRequestKey, but onSuccess reads it back by the literal
        // "request_id_bond_pay". The two keys must name the same entry, or onSuccess finds no
        // request.
        PayContext.getInstance().put(bondRequest.getRequestKey(), bondRequest);
        EventReporter.showDialog(this, 0, ResourceUtil.getString(this, "ebpay_safe_handle"));
        SendSmsTask task = (SendSmsTask) TaskFactory.getInstance().create(this, 5, TASK_TAG);
        task.resetParams();
        task.setResponseCallback(this);
        task.execute();
    }

    /** The code was sent to the chosen card's phone: the SMS step pays with it. */
    @Override
    public void onSuccess(int taskId, Object result, String msg) {
        super.onSuccess(taskId, result, msg);
        PayResult payResult = (PayResult) result;
        ((BondPayRequest) PayContext.getInstance().get("request_id_bond_pay")).smsToken = payResult.token;
        // Only the delivery id and the code length go on bindRequest; the token goes on the
        // bond-pay request.
        bindRequest.setDeliverId(payResult.deliverId);
        bindRequest.setSmsLength(payResult.smsLength);
        startPage(BindSmsActivity.class);
    }

    @Override
    protected void onDestroy() {
        // Cancels any task created under TASK_TAG before the base teardown runs.
        TaskManager.getInstance().cancel(TASK_TAG);
        super.onDestroy();
    }
}
