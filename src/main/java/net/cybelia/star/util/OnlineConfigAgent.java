package net.cybelia.star.util;

import java.util.List;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The online config params: a JSON object of key to value text held in the backend's OnlineConfig
 * table, stored on the device after each fetch.
 */
public class OnlineConfigAgent {
    private static final String KEY_ONLINE_CONFIG_PARAMS = "key_online_config_params";
    private static OnlineConfigAgent mInstance;

    public static class OnlineConfig extends BmobObject {
        private String params;

        public String getParams() {
            return params;
        }
    }

    public static OnlineConfigAgent getInstance() {
        if (mInstance == null) {
            mInstance = new OnlineConfigAgent();
        }
        return mInstance;
    }

    public void updateOnlineConfig() {
        BmobQuery<OnlineConfig> query = new BmobQuery<>();
        query.order("-updatedAt");
        query.setLimit(1);
        query.findObjects(new FindListener<OnlineConfig>() {
            @Override
            public void done(List<OnlineConfig> list, BmobException e) {
                if (e == null && list != null && list.size() > 0) {
                    SettingsUtils.putString(KEY_ONLINE_CONFIG_PARAMS, list.get(0).getParams());
                }
            }
        });
    }

    /**
     * The params as text, or null before the first fetch.
     */
    public String getConfigParams() {
        return SettingsUtils.getString(KEY_ONLINE_CONFIG_PARAMS);
    }

    /**
     * One param's value, or defValue when it is not known.
     */
    public String getConfigParams(String key, String defValue) {
        String params = getConfigParams();
        if (params != null) {
            try {
                return new JSONObject(params).optString(key, defValue);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return defValue;
    }
}
