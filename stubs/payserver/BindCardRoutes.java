package payserver;

import com.baidu.android.pay.SafePay;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The card binds on the stand-in pay server: it tells a card's bank and kind from the banks a
 * test adds (by the card number's first digits) and asks for the agreement of a credit card,
 * keeps the holder's details of the first bind, checks the SMS codes it sent
 * (WalletPayServer.getSmsCode) and binds the cards into the wallet's card list, with the pay
 * password the payer set on the way (sent encrypted); a bind for a payment then pays, unpaid
 * unless the test set it paid.
 */
public class BindCardRoutes {

    private final WalletPayServer wallet;

    /** Card number prefix: {bank name, "1" for a credit card}. */
    private final Map<String, String[]> banks = new ConcurrentHashMap<String, String[]>();

    private volatile String holderIdNo;

    private volatile boolean withoutFlags;

    BindCardRoutes(WalletPayServer wallet, PayServer server) {
        this.wallet = wallet;
        server.handle("/card/info", this::cardInfo);
        server.handle("/card/verify", request -> bind(request, false, false));
        server.handle("/card/bind", request -> bind(request, true, false));
        server.handle("/card/bind/pay", request -> bind(request, true, true));
        server.handle("/card/complete", request -> bind(request, false, false));
    }

    /** Cards whose number starts with prefix are of this bank. */
    public void addBank(String prefix, String bankName, boolean credit) {
        banks.put(prefix, new String[] { bankName, credit ? "1" : "0" });
    }

    /** The card answers leave out what the server knows of the holder (detail.required). */
    public void answerWithoutFlags() {
        withoutFlags = true;
    }

    private String[] bankOf(String cardNo) {
        for (Map.Entry<String, String[]> bank : banks.entrySet()) {
            if (cardNo != null && cardNo.startsWith(bank.getKey())) {
                return bank.getValue();
            }
        }
        return null;
    }

    private PayServer.Response cardInfo(PayServer.Request request) throws IOException {
        String[] bank = bankOf(request.params.get("card_no"));
        if (bank == null) {
            return WalletPayServer.answer(100030, "This card is not supported.", new JSONObject());
        }
        String known = holderIdNo != null ? "1" : "0";
        try {
            return WalletPayServer.answer(0, "", new JSONObject()
                    .put("balance", new JSONObject().put("type", Integer.parseInt(bank[1])).put("frozen", bank[0]))
                    .put("detail", new JSONObject().put("title", bank[0])
                            .put("required", withoutFlags ? null : new JSONObject().put("cardNoFlag", known).put("idNoFlag", known)
                                    .put("extraFlag", bank[1]))));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /**
     * Checks the SMS code of the card; bind adds the card to the wallet (the code is then used),
     * pay then pays the order when the bind is for one (bind types 0, 2 and 6).
     */
    private PayServer.Response bind(PayServer.Request request, boolean bind, boolean pay) throws IOException {
        Map<String, String> p = request.params;
        String cardNo = p.get("card_no");
        String code = wallet.smsCodes.get(cardNo);
        if (code == null || !code.equals(p.get("sms_code"))) {
            return WalletPayServer.answer(WalletPayServer.ERROR_WRONG_SMS_CODE, "The SMS code is wrong.", new JSONObject());
        }
        if (!bind) {
            return WalletPayServer.answer(0, "", new JSONObject());
        }
        wallet.smsCodes.remove(cardNo);
        if (p.containsKey("new_pwd")) {
            wallet.setPassword(SafePay.getInstance().localDecrypt(p.get("new_pwd")));
        }
        if (holderIdNo == null) {
            holderIdNo = p.get("id_no");
        }
        try {
            wallet.cards.removeIf(card -> cardNo.equals(card.optString("cardNumber")));
            wallet.cards.add(new JSONObject().put("bankName", p.get("bank_name")).put("cardNumber", cardNo)
                    .put("cardType", Integer.parseInt(p.get("card_type"))).put("mobile", p.get("mobile"))
                    .put("enabled", true).put("safeHandle", false));
            if (!pay || "1".equals(p.get("bind_type"))) {
                return WalletPayServer.answer(0, "", new JSONObject());
            }
            if (!wallet.paid) {
                return WalletPayServer.answer(WalletPayServer.ERROR_UNPAID, "The order is not paid.", new JSONObject());
            }
            return WalletPayServer.answer(0, "", new JSONObject().put("orderId", p.get("order_no")).put("payeeName", p.get("sp_no")));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
