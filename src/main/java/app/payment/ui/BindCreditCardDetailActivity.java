/*
 * Shows the credit-card detail step of card binding, where the user enters the expiry date, CVV
 * and, in some cases, a phone number. onCreate checks the request, then initCreditDetailView fills
 * the page from bindRequest and WalletState and sets hasBindInfo. Later steps read that flag.
 * onInputChanged reformats the date as MM/YY and enables submit only when every visible required
 * field is filled, and checkInputs holds the format rules. With bind info, onNextStep sends the
 * SMS task and onSuccess copies the verification fields into bindRequest before opening
 * BindSmsActivity; without it, onNextStep opens BindCardInfoActivity directly.
 */
package app.payment.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.net.BaseRequest;
import app.pay.model.CardInfoResponse;
import app.pay.model.PayResult;
import wallet.state.WalletState;
import com.wallet.app.task.SendSmsTask;
import com.wallet.paysdk.beans.TaskFactory;
import com.wallet.base.core.model.BankCardInfo;
import com.wallet.pay.common.stat.StatisticsHelper;
import pay.keyboard.CustomKeyboard;
import com.wallet.base.framework.beans.TaskManager;
import pay.util.EventReporter;
import pay.util.InputValidator;
import pay.util.ResourceUtil;

public class BindCreditCardDetailActivity extends BaseCardActivity {

    /**
     * Last formatted date text. onInputChanged compares the field against it so that a pass over
     * text that is already formatted leaves the field and cursor alone.
     */
    private final StringBuilder inputDate = new StringBuilder();

    /**
     * True only when initCreditDetailView found both needCardNo and needIdNo set. It decides
     * whether checkInputs validates the phone and whether onNextStep sends the SMS task or opens
     * the card-info page.
     */
    private boolean hasBindInfo = false;

    /**
     * For bind types 0 and 1 with a pay password, true whenever a stored card number exists,
     * otherwise whether required.cardNoFlag is FLAG_ON. For the other types it depends only on
     * that flag.
     */
    private boolean needCardNo = false;

    /**
     * Derived like needCardNo, but from the stored ID number and required.idNoFlag.
     */
    private boolean needIdNo = false;

    /**
     * Starts empty and is filled from WalletState or the bank card info in initCreditDetailView.
     * onNextStep copies it onto the request.
     */
    private String cardNo = "";

    private String idNo = "";

    /**
     * Tag passed to TaskFactory when the SMS task is created; onDestroy cancels every task under
     * this tag.
     */
    protected static String taskTag = "BindCardDetailCreditActivity";

    /**
     * Builds the page from bindRequest; onCreate calls it only after isRequestValid passes.
     * Example: bind type 2 with cardNoFlag and idNoFlag both FLAG_ON gives hasBindInfo true and
     * copies the bank card's numbers onto the request.
     */
    private void initCreditDetailView() {
        getActivity();
        setContentLayout(ResourceUtil.getLayoutId(this,
                "ebpay_layout_bind_creditcard_detail"));
		
		initBaseViews();
        getActivity();
        setSubTitle(ResourceUtil.getString(this,
                "ebpay_choose_credit_type"));

        getActivity();
        setSafeTip(ResourceUtil.getString(this,
                "ebpay_safe_encrypt"));
        String bankName = "";
        // The bank name comes from the card info's balance when present, otherwise from the bank
        // card info.
        CardInfoResponse cardInfo = bindRequest.getCardInfo();
        if (cardInfo != null && cardInfo.balance != null) {
            bankName = cardInfo.balance.frozen;
        } else {
            BankCardInfo bankCard = bindRequest.getBankCardInfo();
            if (bankCard != null) {
                bankName = bankCard.bankName;
            }
        }
        // With no bank name from either source, bankNameView keeps its layout text.
        if (!TextUtils.isEmpty(bankName)) {
            getActivity();
            bankNameView.setText(bankName
                    + " "
                    + ResourceUtil.getString(this,
                            "wallet_base_mode_credit"));
        }
        // The coupon row appears only when both updated and ceiling are non-empty, and it shows
        // the updated text.
        if (cardInfo != null && cardInfo.balance != null) {
            if (!TextUtils.isEmpty(cardInfo.balance.updated)
                    && !TextUtils.isEmpty(cardInfo.balance.ceiling)) {
                getActivity();
                findViewById(
                        ResourceUtil.getViewId(this,
                                "credit_channel_coupon_layout")).setVisibility(
                        View.VISIBLE);
                getActivity();
                ((TextView) findViewById(
                        ResourceUtil.getViewId(this,
                                "credit_channel_coupon_desc")))
                        .setText(cardInfo.balance.updated);
            }
        }
        // Only bind types 0, 1, 2, 3 and 5 set up the tip, extra views and card/ID fields. Any
        // other type, such as 4, stops after the header, bank name and coupon.
        int bindType = bindRequest.getBindType();
        CardInfoResponse.Required required = bindRequest.getRequired();
        if (bindType == 0 || 
                bindType == 1 ||
                bindType == 2 ||
                bindType == 3 ||
                bindType == 5) {
           
            // A null required object skips the tip and extra views, and in the else branch below
            // both need flags become false.
            if (required != null) {

                if (BaseCardActivity.FLAG_ON.equals(required.tipFlag)) {
                    showTipView();
                }

                if (BaseCardActivity.FLAG_ON
                        .equals(required.extraFlag)) {
                    showExtraView();
                    bindExtraView();
                }
            }

            // Example: cardNo "" with cardNoFlag FLAG_ON gives needCardNo true, and cardNo "" with
            // the flag off gives false. Any non-empty stored number gives true.
            if ((bindRequest.getBindType() == 0 || bindRequest.getBindType() == 1) && WalletState.getInstance().hasPayPassword()) {
                cardNo = WalletState.getInstance().getCardNumber();
                idNo = WalletState.getInstance().getIdNo();
                needCardNo = TextUtils.isEmpty(cardNo) ? required != null && BaseCardActivity.FLAG_ON
                        .equals(required.cardNoFlag) : true;
                needIdNo = TextUtils.isEmpty(idNo) ? required != null && BaseCardActivity.FLAG_ON
                        .equals(required.idNoFlag) : true;
                        
            } else {
                // The bank card also supplies the CVV and valid date to the request here.
                // onNextStep overwrites them only when the user has typed new values.
                BankCardInfo bankCard = bindRequest.getBankCardInfo();
                if (bankCard != null) {
                    bindRequest.setCvv(bankCard.cvv);
                    bindRequest.setValidDate(bankCard.validDate);
                    cardNo = bankCard.cardNumber;
                    idNo = bankCard.idNo;
                }
                needCardNo = required != null && BaseCardActivity.FLAG_ON
                        .equals(required.cardNoFlag);
                needIdNo = required != null && BaseCardActivity.FLAG_ON
                        .equals(required.idNoFlag);
            }
            // When either value is missing, hasBindInfo stays false and the card-number and ID
            // inputs are shown instead of putting the numbers on the request.
            if (needCardNo && needIdNo) {
                hasBindInfo = true;
                updateInfoViews();
                bindRequest.setCardNo(cardNo);
                bindRequest.setIdNo(idNo);
            } else {
                hasBindInfo = false;
                updateInfoViews();
                showCardNoInput();
                showIdNoInput();
            }
            // Bind type 3 replaces the action bar title with the find-password title.
            if (bindRequest.getBindType() == 3) {
                initActionBar("ebpay_title_find_pwd");
            }
        }
    }

    @Override
    protected boolean checkInputs() {
        // Every date check below applies only while dateLayout is visible, so a hidden date field
        // never blocks submission.
        String date = dateInput.getText().toString();
        if (dateLayout.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(date)) {
                getActivity();
                getActivity();
                EventReporter
                        .showToast(BindCreditCardDetailActivity.this,
                                ResourceUtil
                                        .getString(BindCreditCardDetailActivity.this,
                                                "ebpay_error_date"));
                dateInput.requestFocus();
                return false;
            }
        }

        // Five characters is the MM/YY shape that onInputChanged produces; for example "0725" is
        // shown as "07/25", while "07/2" fails here.
        if ((dateLayout.getVisibility() == View.VISIBLE)
                && date.length() != 5) {

            getActivity();
            getActivity();
            EventReporter
                    .showToast(BindCreditCardDetailActivity.this,
                            ResourceUtil
                                    .getString(BindCreditCardDetailActivity.this,
                                            "ebpay_format_date"));
            dateInput.requestFocus();
            return false;
        } else {
            try {
                if (dateLayout.getVisibility() == View.VISIBLE) {
                    if (!TextUtils.isEmpty(date)) {
                        // The month is the first two characters: "13/25" gives 13 and "00/25"
                        // gives 0, and both are rejected. Text such as "ab/25" throws, lands in
                        // the catch and passes this check.
                        int month = Integer.parseInt(date.substring(0, 2));
                        if (month <= 0 || month > 12) {
                            getActivity();
                            getActivity();
                            EventReporter
                                    .showToast(BindCreditCardDetailActivity.this,
                                            ResourceUtil
                                                    .getString(BindCreditCardDetailActivity.this,
                                                            "ebpay_format_date"));
                            dateInput.requestFocus();
                            return false;
                        }
                    }
                }
            } catch (Exception e) {
                // Catch the NullPointerException and
                // NumberFormateException here, no
                // need to handle.
            }
        }
        // The CVV is validated only while its layout is visible.
        if (cvvLayout.getVisibility() == View.VISIBLE
                && !InputValidator.isValidCvv(cvvInput.getText()
                        .toString())) {
            getActivity();
            getActivity();
            EventReporter.showToast(BindCreditCardDetailActivity.this,
                    ResourceUtil.getString(BindCreditCardDetailActivity.this,
                            "ebpay_error_cvv"));
            cvvInput.requestFocus();
            return false;
        }

        // The phone is checked only on the hasBindInfo path, because only that path puts the phone
        // on the request.
        if (hasBindInfo) {
            String phone = phoneInput.getRealText().toString();
            if (!InputValidator.isValidPhone(phone)) {
                getActivity();
                getActivity();
                EventReporter
                        .showToast(BindCreditCardDetailActivity.this,
                                ResourceUtil
                                        .getString(BindCreditCardDetailActivity.this,
                                                "ebpay_error_phone"));
                phoneInput.requestFocus();
                return false;
            }
        }

        return true;
    }

    @Override
    protected void cancelPendingTask() {
        // Nothing is removed if the SMS task was never created.
        if (smsTask != null) {
            TaskManager.getInstance().remove(smsTask);
        }
    }

    /**
     * Builds a new keyboard for the new configuration and attaches it to the CVV field. It is
     * shown again over that field when isVisible reports true.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getActivity();
        safeKeyboard = new CustomKeyboard(this,
                ResourceUtil
                        .getViewId(this, "keyboardview"));
        cvvInput.setKeyboard(safeKeyboard);
        cvvInput.configure(
                2, 3);
        if (safeKeyboard.isVisible()) {
            safeKeyboard.show(cvvInput);
        }
        cvvInput.refreshKeyboard();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The statistic key is set before the validity check, so an invalid request returns
        // without building the page but with the key already set.
        setStatisticKey("secondCreditNext1");
        if (!isRequestValid()) {
            return;
        }
        initCreditDetailView();
    }

    @Override
    public void onDestroy() {
        // Tagged tasks are cancelled before the base teardown runs.
        TaskManager.getInstance().cancel(taskTag);
        super.onDestroy();
    }

    @Override
    protected void onInputChanged() {
        // Submit is disabled first and enabled again only if every check below passes. A failed
        // check leaves any current error text in place.
        submitButton.setEnabled(false);
        String date = dateInput.getText().toString();
        // Example: typing "0725" strips slashes to "0725", and since its length is over 2 a slash
        // goes in at index 2, giving "07/25". The cursor moves to the end. "07" stays "07".
        if (!inputDate.toString().equals(date)) {
            inputDate.delete(0, inputDate.length());
            String d = date.replace("/", "");
            inputDate.append(d);
            if (inputDate.length() > 2) {
                inputDate.insert(2, "/");
            }
            dateInput.setText(inputDate);
            dateInput.setSelection(inputDate.length());
        }
        String cvv = cvvInput.getText().toString();
        String bindPhoneNo = phoneInput.getRealText().toString();

        getActivity();
        View view = getWindow().getCurrentFocus();
        if (view != null) {
            int id = view.getId();

            if (id == dateInput.getId() && dateInput.isEnabled()) {
            }
            if (id == cvvInput.getId() && cvvInput.isEnabled()) {
            }
            if (id == phoneInput.getId() && phoneInput.isEnabled()) {
            }
        }

        // Date and CVV count only while the card-info block and their own layout and field are
        // visible. The phone needs its layout, row and field visible, and the agreement needs its
        // layout and checkbox visible.
        boolean enabled = true;

        if (cardInfoLayout.getVisibility() == View.VISIBLE) {
            if (dateLayout.getVisibility() == View.VISIBLE
                    && dateInput.getVisibility() == View.VISIBLE
                    && TextUtils.isEmpty(date)) {
                enabled = false;
            }
            if (cvvLayout.getVisibility() == View.VISIBLE
                    && cvvInput.getVisibility() == View.VISIBLE
                    && TextUtils.isEmpty(cvv)) {
                enabled = false;
            }
        }
        if (phoneLayout.getVisibility() == View.VISIBLE
                && phoneRow.getVisibility() == View.VISIBLE
                && phoneInput.getVisibility() == View.VISIBLE
                && TextUtils.isEmpty(bindPhoneNo)) {
            enabled = false;
        }
        if (agreementLayout.getVisibility() == View.VISIBLE
                && agreementCheck.getVisibility() == View.VISIBLE
                && !agreementCheck.isChecked()) {
            enabled = false;
        }
        if (enabled) {
            setErrorText("");
            submitButton.setEnabled(true);
        }
    }

    @Override
    protected void onNextStep() {
        // Values are copied only when non-empty, so a CVV or date taken from the bank card in
        // initCreditDetailView survives empty fields. The date loses its slash, so "07/25" is
        // stored as "0725".
        if (!TextUtils.isEmpty(cvvInput.getText().toString())) {
            bindRequest.setCvv(cvvInput.getText().toString());
        }
        String validity = dateInput.getText().toString();
        if (!TextUtils.isEmpty(validity)) {
            String d = validity.replace("/", "");
            bindRequest.setValidDate(d);
        }
        
        // With known holder info, the phone and numbers go on the request and the SMS task (id 5,
        // tagged taskTag) runs behind dialog -2.
        if (hasBindInfo) {
            getActivity();
            EventReporter.showDialog(this, -2,
                    ResourceUtil
                            .getString(BindCreditCardDetailActivity.this,
                                    "ebpay_safe_handle"));
            // binding
            bindRequest.setPhone(phoneInput.getRealText()
                    .toString());
            bindRequest.setCardNo(cardNo);
            bindRequest.setIdNo(idNo);
            // The SMS task (factory id 5) is created once and reused. Later clicks only set the
            // callback again and execute it again.
            if (smsTask == null) {
                TaskFactory taskFactory = TaskFactory.getInstance();
                getActivity();
                smsTask = (SendSmsTask) taskFactory
                        .create(
                                BindCreditCardDetailActivity.this,
                                5,
                                taskTag);
            }
            smsTask.setResponseCallback(BindCreditCardDetailActivity.this);
            smsTask.execute();
            getActivity();
            // The SMS timing statistic starts here, next to the getSmsCode event.
            StatisticsHelper.onEventStart(BindCreditCardDetailActivity.this, "timeSms");
            getActivity();
            StatisticsHelper.onEvent(BindCreditCardDetailActivity.this, "getSmsCode", "");

        } else {
            // Without bind info, the user goes on to a page for entering the card details.
            startNextActivity(BindCardInfoActivity.class);
        }
    }
	
	/**
	 * Dismisses the progress dialog -2 shown in onNextStep. A no-network error opens dialog 11,
	 * and any other error shows errMsg as a toast. The failure statistic is logged in both cases.
	 */
	@Override
    public void onFailure(int taskId, int errCode, String errMsg) {
        super.onFailure(taskId, errCode, errMsg);
        EventReporter.dismissDialog(this, -2);
        if (errCode == BaseRequest.ERROR_NO_NETWORK) {
            EventReporter.showDialog(this, 11, "");
        } else {
            getActivity();
            EventReporter.showToast(this, errMsg);
        }
        getActivity();
        StatisticsHelper.onEvent(this, "verifySmsFail","");
    }

    /**
     * Casts the result to PayResult and copies its verification sign, deliver id, SMS length and
     * extra onto bindRequest before BindSmsActivity starts, so the request carries them when that
     * page opens.
     */
    @Override
    public void onSuccess(int taskId, Object result, String msg) {
        super.onSuccess(taskId, result, msg);
        EventReporter.dismissDialog(this, -2);
        PayResult answer = (PayResult) result;
        bindRequest.setVerifySign(answer.verifySign);
        bindRequest.setDeliverId(answer.deliverId);
        bindRequest.setSmsLength(answer.smsLength);
        bindRequest.setVerifyExtra(answer.verifyExtra);
        startNextActivity(BindSmsActivity.class);
        getActivity();
        StatisticsHelper.onEvent(this, "verifySmsSuccess","");
    }
}
