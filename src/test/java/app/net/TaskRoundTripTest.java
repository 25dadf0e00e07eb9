/*
 * Robolectric tests that run a CalcPaymentTask against a local PayServer and check what reaches a
 * PluginCallback, plus one test of how JsonUtil.fromJson binds different field kinds. setUp points
 * WalletContext at the server and puts a parsed order into PayContext before each test, and
 * tearDown stops the server. runCalcTask polls while idling the main looper so that posted
 * callbacks can run.
 */
package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.pay.base.core.WalletContext;
import com.wallet.base.framework.beans.PayContext;
import com.wallet.paysdk.beans.CalcPaymentTask;
import com.wallet.paysdk.beans.TaskFactory;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.pay.model.CalcPaymentResponse;
import app.pay.model.PayRequest;
import pay.util.JsonUtil;
import payserver.PayServer;

@RunWith(RobolectricTestRunner.class)
public class TaskRoundTripTest {

    private PayServer server;
    /**
     * Slots the callback fills: 0 holds the task id, 1 the success result and 2 the error code. A
     * non-null answer[0] means some callback has run.
     */
    private final Object[] answer = new Object[3];

    private final PluginCallback callback = new PluginCallback() {
        @Override
        public void onSuccess(int taskId, Object result, String msg) {
            answer[0] = taskId;
            answer[1] = result;
        }

        @Override
        public void onFailure(int taskId, int errorCode, String msg) {
            answer[0] = taskId;
            answer[2] = errorCode;
        }
    };

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = PayServer.start();
        // Must come before runCalcTask, so requests reach this server's base URL.
        WalletContext.getInstance(app).setBaseUrl(server.getBaseUrl());
        PayRequest order = new PayRequest();
        order.parseOrder("SP_NO=1001&ORDER_NO=A42&TOTAL_AMOUNT=1250&GOODS_NAME=pills");
        // The order's A42 and 1250 are what the success test later finds in the server request and
        // the echoed amount.
        PayContext.getInstance().put(order.getRequestKey(), order);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void runCalcTask() throws InterruptedException {
        // 16 is the task id that the callback must report back; both HTTP tests assert it.
        CalcPaymentTask task = (CalcPaymentTask) TaskFactory.getInstance().create(RuntimeEnvironment.getApplication(), 16, "test");
        task.setResponseCallback(callback);
        task.calculate(null, false, false);
        task.execute();
        // Waits up to 100 × 50 ms = 5 s and returns early once answer[0] is set. It does not fail
        // on timeout; the assertions that follow catch a missing answer.
        for (int i = 0; i < 100 && answer[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void answerReachesTheSuccessCallback() throws Exception {
        // The stub echoes the request's total_amount as amount, so seeing 1250 proves the order's
        // TOTAL_AMOUNT was sent as total_amount.
        server.handle("/pay/order/calc", request -> new PayServer.Response(200, "application/json",
                "{\"ret\":0,\"msg\":\"\",\"content\":{\"amount\":\"" + request.params.get("total_amount") + "\",\"deductAmount\":\"250\"}}"));
        runCalcTask();
        // The first request the server recorded must carry the order number from setUp.
        assertEquals("A42", server.getRequests().get(0).params.get("order_no"));
        assertEquals(16, answer[0]);
        CalcPaymentResponse response = (CalcPaymentResponse) answer[1];
        assertEquals("1250", response.amount);
        assertEquals("250", response.deductAmount);
    }

    @Test
    public void errorStatusReachesTheFailureCallback() throws Exception {
        // A 503 with a plain-text body: the HTTP status itself must arrive as the error code, and
        // no success result is set.
        server.handle("/pay/order/calc", request -> new PayServer.Response(503, "text/plain", "busy"));
        runCalcTask();
        assertEquals(16, answer[0]);
        assertEquals(503, answer[2]);
        assertNull(answer[1]);
    }

    /** An answer's content with a float, a boxed Long, a date, an int array, a float array and a short array. */
    public static class Totals {
        /**
         * Package-private fields with no setters, so the assertion passes only if fromJson sets
         * the fields directly.
         */
        float rate;
        Long total;
        Date time;
        int[] counts;
        float[] rates;
        short[] codes;
    }

    @Test
    public void contentFieldsOfEachKindAreBound() throws Exception {
        // The JSON mixes number forms: 5 must become a boxed Long, the integer 2 a float (printed
        // 2.0), and the date comes as a yyyy-MM-dd HH:mm:ss string.
        Totals totals = (Totals) JsonUtil.fromJson(
                "{\"rate\":1.5,\"total\":5,\"time\":\"2024-05-06 07:08:09\",\"counts\":[1,2],\"rates\":[0.5,2],\"codes\":[7]}", Totals.class);
        // Parsed in the default time zone, so the dates are equal only if fromJson reads the
        // string with the same pattern and zone.
        Date time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-05-06 07:08:09");

        // One string compares all six fields at once; Arrays.toString prints the float array as
        // [0.5, 2.0].
        assertEquals("1.5 5 " + time + " [1, 2] [0.5, 2.0] [7]", totals.rate + " " + totals.total + " " + totals.time + " "
                + Arrays.toString(totals.counts) + " " + Arrays.toString(totals.rates) + " " + Arrays.toString(totals.codes));
    }
}
