package net.cybelia.star.bmob;

import android.content.Context;

import cn.bmob.v3.BmobObject;

import net.cybelia.star.data.ITranslate;
import net.cybelia.star.util.TranslateUtils;

/**
 * A VIP package of the store (Bmob table BlockAdsVip): no ads for length units of time
 * (second, minute, hour, day, month or year) at money yuan. Only visible packages are sold, sorted
 * by order.
 */
public class BlockAdsVip extends BmobObject implements ITranslate {
    private static final long serialVersionUID = 1L;

    private Integer order;
    private Boolean visibility;
    private String name;
    private String brief;
    private Double money;
    private Integer length;
    private String unit;

    public String getName() {
        return name;
    }

    public String getBrief() {
        return brief;
    }

    public double getMoney() {
        return money != null ? money : 0;
    }

    public int getLength() {
        return length != null ? length : 0;
    }

    public String getUnit() {
        return unit;
    }

    @Override
    public void translate(Context context) {
        name = TranslateUtils.translate(context, name);
        brief = TranslateUtils.translate(context, brief);
    }
}
