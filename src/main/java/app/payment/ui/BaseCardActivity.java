/*
 * Shares the setup of the card-details screens. onCreate takes the BindCardRequest from
 * PayContext, then a subclass sets its layout and calls initBaseViews. After that, each edit of a
 * watched field reaches onInputChanged, as does updateCheckedState for the agreement box, and
 * there the subclass enables the next button. A click on that button runs checkInputs and, if it
 * passes, counts the statistic event and calls onNextStep. Views the layout lacks stay null, so
 * subclasses must check before using them.
 */
package app.payment.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.wallet.app.task.SendSmsTask;
import com.wallet.base.framework.beans.PayContext;

import app.pay.model.BindCardRequest;
import app.pay.model.PayResult;
import app.wallet.base.core.BaseActivity;
import app.wallet.payment.ErrorHandler;
import com.wallet.pay.common.stat.StatisticsHelper;
import pay.keyboard.CustomKeyboard;
import pay.keyboard.PhoneNumberEditText;
import pay.keyboard.SecureEditText;
import pay.util.ResourceUtil;

/**
 * Base of the screens that take a card's details while it is bound: the bind request from the
 * PayContext, the fields of the card (expiry, CVV, phone), the agreement, the error line and the
 * next button, which runs checkInputs, then onNextStep.
 */
public abstract class BaseCardActivity extends BaseActivity implements View.OnClickListener {

    /** A flag of the server's answer that is on. */
    static final String FLAG_ON = "1";

    static final String TAG = "BaseCardActivity";

    /**
     * Null when the flow stored none; isRequestValid tests exactly this.
     */
    BindCardRequest bindRequest;

    TextView bankNameView;

    EditText dateInput;

    View dateLayout;

    View cvvLayout;

    SecureEditText cvvInput;

    View phoneLayout;

    View phoneRow;

    PhoneNumberEditText phoneInput;

    View cardInfoLayout;

    View agreementLayout;

    CheckBox agreementCheck;

    Button submitButton;

    CustomKeyboard safeKeyboard;

    SendSmsTask smsTask;

    SendSmsTask sendSmsTask;

    /** The answer of the last SMS code request. */
    PayResult smsResult;

    private TextView errorView;

    private String statisticKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        // Read once here, so a request stored in PayContext after the screen opens is not seen.
        bindRequest = (BindCardRequest) PayContext.getInstance().get("key_bind_card_request");
    }

    /** The bind request was stored by the flow; without it the pay flow cannot go on. */
    protected boolean isRequestValid() {
        if (bindRequest == null) {
            ErrorHandler.handleInvalidState();
            return false;
        }
        return true;
    }

    protected void setContentLayout(int layoutId) {
        setContentView(layoutId);
    }

    /** Finds the views the card screens share; a layout without one leaves it null. */
    protected void initBaseViews() {
        // Each lookup goes through findView, so a view absent from the layout gives null; only the
        // next button, and the agreement text when the box exists, are used without a check.
        bankNameView = (TextView) findView("ebpay_bank_name");
        if (bankNameView != null) {
            bankNameView.setOnClickListener(new OpenDetailListener(this));
        }
        cardInfoLayout = findView("ebpay_card_info_layout");
        dateLayout = findView("ebpay_date_layout");
        dateInput = (EditText) findView("ebpay_date_input");
        cvvLayout = findView("ebpay_cvv_layout");
        cvvInput = (SecureEditText) findView("ebpay_cvv_input");
        phoneLayout = findView("ebpay_phone_layout");
        phoneRow = findView("ebpay_phone_row");
        phoneInput = (PhoneNumberEditText) findView("ebpay_phone_input");
        agreementLayout = findView("ebpay_agreement_layout");
        agreementCheck = (CheckBox) findView("ebpay_agreement_check");
        errorView = (TextView) findView("ebpay_error_tip");
        submitButton = (Button) findView("ebpay_next_btn");
        submitButton.setOnClickListener(this);
        // Stays disabled until a subclass enables it from onInputChanged.
        submitButton.setEnabled(false);
        // Only fields present in the layout get a watcher; an absent one is null and skipped.
        for (EditText input : new EditText[] { dateInput, cvvInput, phoneInput }) {
            if (input != null) {
                watchInput(input);
            }
        }
        if (cvvInput != null) {
            safeKeyboard = new CustomKeyboard(this, ResourceUtil.getViewId(this, "keyboardview"));
            cvvInput.setKeyboard(safeKeyboard);
            cvvInput.configure(2, 3);
        }
        if (agreementCheck != null) {
            agreementCheck.setOnCheckedChangeListener(new CheckedListener(this));
            TextView agreement = (TextView) findView("ebpay_agreement_text");
            SpannableString text = new SpannableString(agreement.getText());
            // One span covers the whole text, from 0 to its length, and carries the agreement URL
            // string; LinkMovementMethod is what lets spans in the text receive taps.
            text.setSpan(new LinkSpan(this, ResourceUtil.getString(this, "ebpay_agreement_url"), text.toString()),
                    0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            agreement.setText(text);
            agreement.setMovementMethod(LinkMovementMethod.getInstance());
        }
        initActionBar("ebpay_bind_card");
    }

    /** Each change of the field goes to onInputChanged. */
    protected void watchInput(EditText input) {
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires after every edit, text set in code included, so onInputChanged must not
                // rewrite these fields or it runs again and again.
                onInputChanged();
            }
        });
    }

    View findView(String name) {
        return findViewById(ResourceUtil.getViewId(this, name));
    }

    /**
     * Both this and setSafeTip assume the view is in the layout; without it they throw
     * NullPointerException.
     */
    protected void setSubTitle(String text) {
        ((TextView) findView("ebpay_sub_title")).setText(text);
    }

    protected void setSafeTip(String text) {
        ((TextView) findView("ebpay_safe_tip")).setText(text);
    }

    /** The server asks for the card's tip to show. */
    protected void showTipView() {
        findView("ebpay_safe_tip").setVisibility(View.VISIBLE);
    }

    /** The server asks the payer to accept the card's agreement. */
    protected void showExtraView() {
        // agreementLayout is used without a check, so only layouts that have it may call this.
        agreementLayout.setVisibility(View.VISIBLE);
    }

    protected void bindExtraView() {
        // setChecked fires the change listener only when the state actually changes.
        agreementCheck.setChecked(false);
    }

    /** The phone is taken here, for a holder the server knows. */
    protected void updateInfoViews() {
        phoneLayout.setVisibility(View.VISIBLE);
    }

    /** The holder's card number is taken on BindCardInfoActivity, with the phone. */
    protected void showCardNoInput() {
        // Same effect as showIdNoInput: both hide the phone row here.
        phoneLayout.setVisibility(View.GONE);
    }

    /** The holder's ID number is taken on BindCardInfoActivity, with the phone. */
    protected void showIdNoInput() {
        phoneLayout.setVisibility(View.GONE);
    }

    protected void setStatisticKey(String key) {
        statisticKey = key;
    }

    protected void setErrorText(String text) {
        // Empty or null text hides the line, so setErrorText(null) clears a shown error; the error
        // view must exist in the layout.
        errorView.setText(text);
        errorView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /** The agreement was ticked or unticked. */
    void updateCheckedState() {
        onInputChanged();
    }

    /** Another code may be asked for once the last one's answer came. */
    boolean canResend() {
        // True only while smsResult holds an answer; resetGetCodeButton clears it, which blocks a
        // resend until a subclass stores the next one.
        return smsResult != null;
    }

    void resetGetCodeButton() {
        smsResult = null;
    }

    /** Checks the typed values, telling the payer what is wrong. */
    protected abstract boolean checkInputs();

    /** Leaves the screen: a request still running is dropped. */
    protected void cancelPendingTask() {
    }

    /** A field changed: the next button works once what it needs is typed. */
    protected abstract void onInputChanged();

    protected abstract void onNextStep();

    protected void startNextActivity(Class<?> next) {
        startPage(next);
    }

    @Override
    public void onClick(View v) {
        // checkInputs runs on every click and shows its own errors; a false result leaves the
        // screen as it is, with no event sent.
        if (v == submitButton && checkInputs()) {
            // No event is counted until setStatisticKey has given a key.
            if (statisticKey != null) {
                StatisticsHelper.onEvent(this, statisticKey, "");
            }
            onNextStep();
        }
    }

    @Override
    public void onBackPressed() {
        // cancelPendingTask is called before super.onBackPressed, so a request is dropped while
        // the screen is still alive; the base version does nothing, and a subclass with a running
        // request overrides it.
        cancelPendingTask();
        super.onBackPressed();
    }
}
