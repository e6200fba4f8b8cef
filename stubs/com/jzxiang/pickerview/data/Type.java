// Stand-in for com.jzxiang.pickerview.data.Type (date picker library, not on Maven Central).
package com.jzxiang.pickerview.data;

public enum Type {
    YEAR_MONTH_DAY, MONTH_DAY
}
