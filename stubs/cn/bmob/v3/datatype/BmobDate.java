/*
 * Stand-in for the Bmob SDK's date column value. It keeps the date as Bmob's "yyyy-MM-dd HH:mm:ss"
 * text (local time); the store writes it as {"__type":"Date","iso":"yyyy-MM-dd HH:mm:ss"}.
 */
package cn.bmob.v3.datatype;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BmobDate implements Serializable {
    private static final long serialVersionUID = 1L;

    private String iso;

    public BmobDate(Date date) {
        iso = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
    }

    public String getDate() {
        return iso;
    }
}
