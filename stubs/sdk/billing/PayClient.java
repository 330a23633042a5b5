// Stand-in for the payment provider's SDK (WeChat Pay, Alipay): it takes an order and answers
// through a callback. It answers unpaid; only test code may set paid to true.
package billing;

public class PayClient {

    public static final String WECHAT = "wechat";
    public static final String ALIPAY = "alipay";

    /**
     * The answer every order gets. False (unpaid); only test code sets it.
     */
    public static boolean paid = false;

    /**
     * The sum of the last order handed over, as the provider would see it.
     */
    public static int lastAmount;

    public interface PayCallback {
        void onResult(boolean paid);
    }

    /**
     * @param channel WECHAT or ALIPAY
     * @param order   what is paid for
     * @param amount  the sum in yuan
     */
    public static void pay(String channel, String order, int amount, PayCallback callback) {
        lastAmount = amount;
        callback.onResult(paid);
    }
}
