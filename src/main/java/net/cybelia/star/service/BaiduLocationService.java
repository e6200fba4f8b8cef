/*
 * Wraps a location client that is configured once in the constructor and has a single listener.
 * When the listener gets a network-based fix, it stops polling; if both province and city are
 * present, it saves them in Configuration and sends them as a "location" analytics event. Callers
 * call startLocation to begin requests and destory to stop the client and detach the listener.
 */
package net.cybelia.star.service;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.umeng.analytics.MobclickAgent;

import net.cybelia.star.config.Configuration;

public class BaiduLocationService{
    private LocationClient mLocationClient = null;
    private Context mContext;

    public BaiduLocationService(Context context){
        mContext = context;

        mLocationClient = new LocationClient(mContext);
        // The listener field's initialiser runs before the constructor body, so the field is
        // already set when it is registered here.
        mLocationClient.registerLocationListener(mBDLocationListener);

        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式
        option.setCoorType("bd09ll");//设置返回的定位结果坐标系
        // Requests repeat every 5000 ms until stop is called, which the listener does on the first
        // network-based fix.
        option.setScanSpan(5000);//设置发起定位请求的间隔
        option.setIsNeedAddress(true);//设置是否需要地址信息
        option.setNeedDeviceDirect(true);//设置是否需要设备方向结果
        mLocationClient.setLocOption(option);
    }

    /**
     * Each call builds a new instance with its own client and listener registration; nothing is
     * cached.
     */
    public static final BaiduLocationService getInstance(Context context){
        return new BaiduLocationService(context);
    }

    public void startLocation(){
        // Skips both start and the extra request while the client is already running.
        if(!isStarted()){
            start();
            requestLocation();
        }
    }

    public void destory(){
        if(isStarted()){
            stop();
        }

        mLocationClient.unRegisterLocationListener(mBDLocationListener);
    }

    private boolean isStarted(){
        return mLocationClient.isStarted();
    }

    private void start(){
        mLocationClient.start();
    }

    private void requestLocation(){
        mLocationClient.requestLocation();
    }

    private void stop(){
        mLocationClient.stop();
    }

    private BDAbstractLocationListener mBDLocationListener = new BDAbstractLocationListener(){

        @Override
        public void onReceiveLocation(BDLocation location){
            if(location == null)
                return;

            if(location.getLocType() == BDLocation.TypeNetWorkLocation){
                // Stopping comes before the empty checks, so even a fix lacking province or city
                // ends polling.
                stop();

                String province = location.getProvince();
                String city = location.getCity();
                if(TextUtils.isEmpty(province) || TextUtils.isEmpty(city)){
                    return;
                }
                String areaEnd = "";
                StringBuffer sb = new StringBuffer();
                sb.append(province);
                sb.append(city);
                // Equal names avoid a doubled event value: province "A" and city "A" give "A",
                // while "A" and "B" give "AB".
                if(province.equals(city)){
                    areaEnd = city;
                }else{
                    areaEnd = sb.toString();
                }
                Configuration.getInstance(mContext).setProvince(province);
                Configuration.getInstance(mContext).setCity(city);
                MobclickAgent.onEvent(mContext, "location", areaEnd);
            }
        }
    };
}
