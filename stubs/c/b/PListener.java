/*
 * Stand-in for Bmob Pay's payment callback (c.b.PListener): orderId gives the order's number
 * first, then one of succeed, fail(code, reason) or unknow.
 */
package c.b;

public interface PListener {
    void succeed();

    void fail(int code, String reason);

    void orderId(String orderId);

    void unknow();
}
