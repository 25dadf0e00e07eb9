/*
 * Registers the order, price, pay, card-check and SMS paths on a PayServer it starts, and builds
 * SignInRoutes, BindCardRoutes and PasswordRoutes on the same server. The package-visible
 * password, paid, cards and smsCodes are shared with the card and password routes, which read and
 * change them. A test calls start(), seeds state through the setters and addCard, then points the
 * SDK at getBaseUrl(), reading the SMS codes it issued back with getSmsCode.
 */
package payserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import pay.flow.PayManager;

/**
 * The wallet SDK's requests on the stand-in pay server. It keeps the payer's pay password,
 * balance and bound cards, and the SMS codes it sends, and answers each request in the fields the
 * SDK reads ({"ret": code, "msg": text, "content": {...}}). Every payment answers unpaid
 * (ERROR_UNPAID) unless a test sets it paid with setPaid(true).
 */
public class WalletPayServer {

    /**
     * The "ret" of a wrong pay password, here and in PasswordRoutes' check and signed change.
     */
    public static final int ERROR_WRONG_PASSWORD = 100015;

    /**
     * The "ret" of a missing or wrong SMS code, here and in BindCardRoutes.
     */
    public static final int ERROR_WRONG_SMS_CODE = 100016;

    /**
     * The "ret" while paid is false, for payments here and for binds with a payment in
     * BindCardRoutes.
     */
    public static final int ERROR_UNPAID = 100020;

    /** The number the SMS codes come from. */
    public static final String SMS_SENDER = "10690000";

    private final PayServer server;

    private final SignInRoutes signIn;

    /**
     * The pay password in plain text; null means none is set, so createOrder reports hasPassword
     * false and passwordMatches is always false.
     */
    volatile String password;

    /**
     * Cents as a decimal string, parsed by BigDecimal in price; a value that isn't a number makes
     * the order and calc requests throw.
     */
    private volatile String balance = "0";

    volatile boolean paid;

    /**
     * A null offerText means no offer: the order gets orderNo "0", selfPay false and no discount
     * fields.
     */
    private volatile String offerText;

    /**
     * Replaces the request's total_amount in price when not null.
     */
    private volatile String offerAmount;

    /**
     * Each card is a JSON object with the fields createOrder sends in bankCards; copy-on-write, so
     * createOrder's JSONArray copy iterates a snapshot while BindCardRoutes removes and adds
     * cards.
     */
    final List<JSONObject> cards = new CopyOnWriteArrayList<JSONObject>();

    /**
     * Card number to the last code sent for it; a new send replaces the old one, a successful bind
     * removes it, and any card payment carrying sms_code removes it even when the code was wrong.
     */
    final Map<String, String> smsCodes = new ConcurrentHashMap<String, String>();

    /** The card binds; a test adds the banks whose cards may be bound there. */
    public final BindCardRoutes bindCards;

    private WalletPayServer(PayServer server) {
        this.server = server;
        // SignInRoutes registers /login and /reg itself; createOrder asks it whether a token is
        // accepted.
        signIn = new SignInRoutes(server);
        server.handle("/pay/order/create", this::createOrder);
        server.handle("/pay/order/calc", this::calculate);
        server.handle("/pay/balance", request -> pay(request, false));
        server.handle("/pay/card", request -> pay(request, true));
        server.handle("/pay/card/check", this::checkCard);
        server.handle("/pay/sms/send", this::sendSms);
        // The card and password routes register their own paths and keep this object to reach the
        // shared fields.
        bindCards = new BindCardRoutes(this, server);
        new PasswordRoutes(this, server);
    }

    /** Starts the server on this machine with the wallet's requests. */
    public static WalletPayServer start() throws IOException {
        return new WalletPayServer(PayServer.start());
    }

    public String getBaseUrl() {
        return server.getBaseUrl();
    }

    public void stop() {
        server.stop();
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /** The wallet balance in cents. */
    public void setBalance(String cents) {
        this.balance = cents;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    /** An offer on the order: the order page shows it before the pay sheet, and the order costs offerCents. */
    public void setOffer(String text, String offerCents) {
        this.offerText = text;
        this.offerAmount = offerCents;
    }

    /** Binds a card; needsSms: each payment with it asks for an SMS code. */
    public void addCard(String bankName, String cardNumber, String mobile, boolean needsSms) throws JSONException {
        // safeHandle carries needsSms; cardType is fixed at 0 for cards added this way.
        cards.add(new JSONObject().put("bankName", bankName).put("cardNumber", cardNumber).put("cardType", 0)
                .put("mobile", mobile).put("enabled", true).put("safeHandle", needsSms));
    }

    /** The last SMS code sent for a card, as its phone got it. */
    public String getSmsCode(String cardNumber) {
        return smsCodes.get(cardNumber);
    }

    private PayServer.Response createOrder(PayServer.Request request) throws IOException {
        Map<String, String> p = request.params;
        // A missing tokenValue passes, since SignInRoutes.accepts takes null, so only a token it
        // never issued is refused.
        if (!signIn.accepts(p.get("tokenValue"))) {
            return answer(SignInRoutes.ERROR_SIGN_IN_EXPIRED, "The sign-in has expired.", new JSONObject());
        }
        try {
            // "orderNo" holds "1" or "0" for whether an offer is set, and phoneBound turns true
            // once any card is bound.
            JSONObject holder = new JSONObject()
                    .put("orderNo", offerText != null ? "1" : "0")
                    .put("success", true)
                    .put("spName", p.get("sp_no"))
                    .put("orderInfo", new JSONObject().put("goodsName", p.get("goods_name")))
                    .put("calcResult", new JSONObject().put("success", true).put("data", price(p.get("total_amount"), false)))
                    .put("payData", new JSONObject().put("selfPay", offerText != null)
                            .put("payParams", new JSONObject().put("params", new JSONObject())))
                    .put("userData", new JSONObject().put("userId", "payer"))
                    .put("balanceInfo", new JSONObject().put("hasPassword", password != null).put("balance", balance)
                            .put("listener", new JSONObject().put("enabled", true)))
                    .put("bankCards", new JSONArray(cards))
                    .put("accountBound", true)
                    .put("securityInfo", true)
                    .put("phoneBound", !cards.isEmpty());
            return answer(0, "", holder);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private PayServer.Response calculate(PayServer.Request request) throws IOException {
        try {
            return answer(0, "", price(request.params.get("total_amount"), "1".equals(request.params.get("use_balance"))));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** The order's price, with the offer (as a chosen channel) and the part the balance pays. */
    private JSONObject price(String totalAmount, boolean useBalance) throws JSONException {
        // Example: total_amount "1000", offerAmount "800", balance "500" and use_balance "1" give
        // amount 800, deductAmount 500 and remainingAmount 300; without use_balance the deduction
        // is 0 and 800 remains.
        BigDecimal total = new BigDecimal(offerAmount != null ? offerAmount : totalAmount);
        // min caps the deduction at the total: a balance of 1200 on a total of 800 deducts 800 and
        // leaves 0.
        BigDecimal deduct = useBalance ? total.min(new BigDecimal(balance)) : BigDecimal.ZERO;
        JSONObject price = new JSONObject().put("amount", total.toString()).put("deductAmount", deduct.toString())
                .put("remainingAmount", total.subtract(deduct).toString()).put("easypayLimit", "0");
        if (offerText != null) {
            // originalAmount keeps the request's total_amount, and the offer appears as one
            // selected channel with id "offer".
            price.put("originalAmount", totalAmount).put("discountId", "offer").put("discountText", offerText)
                    .put("channels", new JSONArray().put(new JSONObject().put("id", "offer").put("selected", true)));
        }
        return price;
    }

    private PayServer.Response checkCard(PayServer.Request request) throws IOException {
        if (!passwordMatches(request.params)) {
            return answer(ERROR_WRONG_PASSWORD, "The pay password is wrong.", new JSONObject());
        }
        return answer(0, "", new JSONObject());
    }

    private PayServer.Response sendSms(PayServer.Request request) throws IOException {
        // %06d pads to six digits, so 4217 becomes "004217", matching the smsLength of "6" in the
        // answer.
        String code = String.format("%06d", new SecureRandom().nextInt(1000000));
        smsCodes.put(request.params.get("card_no"), code);
        try {
            // verifySign is "1" only for a bind (bind_type present) while no password is set;
            // otherwise org.json's put with null leaves the key out.
            return answer(0, "", new JSONObject().put("token", "sms-" + code.hashCode()).put("deliverId", SMS_SENDER)
                    .put("smsStyle", "0").put("smsLength", "6")
                    .put("verifySign", password == null && request.params.containsKey("bind_type") ? "1" : null));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /**
     * Checks run in order: pay password, then the SMS code for a card payment, then paid; the
     * first failure answers.
     */
    private PayServer.Response pay(PayServer.Request request, boolean byCard) throws IOException {
        Map<String, String> p = request.params;
        if (!passwordMatches(p)) {
            return answer(ERROR_WRONG_PASSWORD, "The pay password is wrong.", new JSONObject());
        }
        // A card payment without sms_code skips this check; with one, remove takes the stored code
        // whether or not it matches, so after a wrong try a new code must be sent.
        if (byCard && p.containsKey("sms_code") && !p.get("sms_code").equals(smsCodes.remove(p.get("card_no")))) {
            return answer(ERROR_WRONG_SMS_CODE, "The SMS code is wrong.", new JSONObject());
        }
        // The password and SMS code have passed by now, so an unpaid answer has still used up the
        // SMS code.
        if (!paid) {
            return answer(ERROR_UNPAID, "The order is not paid.", new JSONObject());
        }
        try {
            return answer(0, "", new JSONObject().put("orderId", p.get("order_no")).put("payeeName", p.get("sp_no")));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /**
     * The request's pwd must equal PayManager.encryptPwdWithSalt of the stored password with the
     * request's seed; no password set or no pwd gives false.
     */
    boolean passwordMatches(Map<String, String> p) {
        return password != null && p.get("pwd") != null
                && p.get("pwd").equals(PayManager.encryptPwdWithSalt(password, p.get("seed")));
    }

    /**
     * Always HTTP 200: success or failure is in "ret", 0 for success, and a JSONException becomes
     * an IOException as in the other answer builders here.
     */
    static PayServer.Response answer(int ret, String msg, JSONObject content) throws IOException {
        try {
            return new PayServer.Response(200, "application/json",
                    new JSONObject().put("ret", ret).put("msg", msg).put("content", content).toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
