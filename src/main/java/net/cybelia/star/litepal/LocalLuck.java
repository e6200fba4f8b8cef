/*
 * Keeps a copy of a backend Luck row, its key and JSON text, in the device database through
 * LitePal; LitePal uses the empty constructor when it loads rows.
 */
package net.cybelia.star.litepal;

import net.cybelia.star.bmob.Luck;

import org.litepal.crud.DataSupport;

/**
 * A Luck row kept on the device.
 */
public class LocalLuck extends DataSupport {
    private String key;
    private String json;

    public LocalLuck() {
    }

    public LocalLuck(Luck luck) {
        this.key = luck.getKey();
        this.json = luck.getJson();
    }

    public String getKey() {
        return key;
    }

    public String getJson() {
        return json;
    }
}
