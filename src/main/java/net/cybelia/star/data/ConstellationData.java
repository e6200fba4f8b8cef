/*
 * A plain holder of one luck entry's fields as strings, with getters only; with no setters or
 * constructor, its fields can be filled only by parsing that writes fields directly. It is
 * Serializable so it can go into a Bundle, as PreviewLuckFragment does with putSerializable.
 */
package net.cybelia.star.data;

import java.io.Serializable;

/**
 * A constellation's luck, parsed from the json of the backend's Luck rows.
 */
public class ConstellationData implements Serializable {
    /**
     * Pinned so that Java serialization of a Bundle extra doesn't depend on a computed class hash;
     * change it only when the field layout changes incompatibly.
     */
    private static final long serialVersionUID = 1L;

    /** 日期 */
    private String date;
    /** 综合指数 */
    private String all;
    /** 爱情 */
    private String love;
    /** 工作 */
    private String work;
    /** 财运 */
    private String money;
    /** 健康 */
    private String health;
    /** 幸运色 */
    private String color;
    /** 幸运数字 */
    private String number;
    /** 速配星座 */
    private String friend;
    /** 概述 */
    private String summary;

    public String getDate() {
        return date;
    }

    public String getAll() {
        return all;
    }

    public String getLove() {
        return love;
    }

    public String getWork() {
        return work;
    }

    public String getMoney() {
        return money;
    }

    public String getHealth() {
        return health;
    }

    public String getColor() {
        return color;
    }

    public String getNumber() {
        return number;
    }

    public String getFriend() {
        return friend;
    }

    public String getSummary() {
        return summary;
    }
}
