/*
 * Stand-in for the Baidu location SDK's result (not served).
 */
package com.baidu.location;

public class BDLocation {
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeNetWorkException = 63;

    private int locType;
    private String province;
    private String city;

    /**
     * Package-private here, while the real BDLocation has a public constructor.
     */
    BDLocation(int locType, String province, String city) {
        this.locType = locType;
        this.province = province;
        this.city = city;
    }

    public int getLocType() {
        return locType;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }
}
