package c.b;

/**
 * Test-only switch of the billing stand-in: makes BP.pay report succeed() (true) or stay unpaid.
 */
public class PaidBilling {
    public static void set(boolean paid) {
        BP.paid = paid;
    }
}
