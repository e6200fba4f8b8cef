/*
 * A payment order stored as a backend row, and passed to the details screen as a Serializable
 * extra. The full constructor sets every field at once. The setters cover the fields updated
 * later: owner, order id, payment flag, channel and availability. The getters read the nullable
 * Boolean and Double columns as plain values with a default of false or 0, so a row with missing
 * columns still reads cleanly. translate rewrites only name and descript, in place.
 */
package net.cybelia.star.bmob;

import android.content.Context;

import cn.bmob.v3.BmobObject;

import net.cybelia.star.data.ITranslate;
import net.cybelia.star.util.TranslateUtils;

/**
 * A payment order (Bmob table OrderForm). isPay: the money was received; availability: the order
 * has been used, so its objectId no longer works as an activation code. vip is the package bought,
 * null for a reward.
 */
public class OrderForm extends BmobObject implements ITranslate {
    /**
     * Kept fixed so that orders sent between screens as extras deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * A pointer to the owner's row. When it is fetched without expansion, only its objectId may be
     * filled.
     */
    private User user;
    private String orderId;
    private BlockAdsVip vip;
    private String name;
    private String descript;
    private Boolean isPay;
    private String payType;
    private String channel;
    private Boolean availability;
    private Double money;

    public OrderForm() {
    }

    /**
     * The primitive arguments are boxed into the nullable fields, so an order built here has every
     * flag and the amount set.
     */
    public OrderForm(User user, String orderId, BlockAdsVip vip, String name, String descript, boolean isPay,
                     String payType, String channel, boolean availability, double money) {
        this.user = user;
        this.orderId = orderId;
        this.vip = vip;
        this.name = name;
        this.descript = descript;
        this.isPay = isPay;
        this.payType = payType;
        this.channel = channel;
        this.availability = availability;
        this.money = money;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public BlockAdsVip getVip() {
        return vip;
    }

    public String getName() {
        return name;
    }

    public String getDescript() {
        return descript;
    }

    /**
     * A null column reads as false, so an order with no payment flag counts as unpaid.
     */
    public boolean getIsPay() {
        return isPay != null && isPay;
    }

    public void setIsPay(boolean isPay) {
        this.isPay = isPay;
    }

    public String getPayType() {
        return payType;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    /**
     * A null column reads as false, the same as a used order.
     */
    public boolean getAvailability() {
        return availability != null && availability;
    }

    public void setAvailability(boolean availability) {
        this.availability = availability;
    }

    /**
     * A missing amount reads as 0.
     */
    public double getMoney() {
        return money != null ? money : 0;
    }

    @Override
    public void translate(Context context) {
        name = TranslateUtils.translate(context, name);
        descript = TranslateUtils.translate(context, descript);
    }
}
