/*
 * One entry of a discover list: an id, texts, icon and flag drawable ids, a type/value pair and
 * optional extras, all fixed at construction, plus a mutable isNew flag. DiscoverFragment shows
 * the flag icon only while isNew is true and redraws when told that the flags changed.
 */
package net.cybelia.star.data;

import android.os.Bundle;

/**
 * One item of a discover list.
 */
public class DiscoverData {
    private int id;
    private String name;
    private String desc;
    private int icon;
    private int flagIcon;
    private String type;
    private String value;
    private Bundle extras;
    /**
     * Starts false because the constructor doesn't set it; only setNew changes it.
     */
    private boolean isNew;

    public DiscoverData(int id, String name, String desc, int icon, int flagIcon, String type, String value, Bundle extras) {
        this.id = id;
        this.name = name;
        this.desc = desc;
        this.icon = icon;
        this.flagIcon = flagIcon;
        this.type = type;
        this.value = value;
        this.extras = extras;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public int getIcon() {
        return icon;
    }

    public int getFlagIcon() {
        return flagIcon;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public Bundle getExtras() {
        return extras;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }
}
