package net.cybelia.star.app;

import cn.bmob.v3.Bmob;

import net.cybelia.star.util.SettingsUtils;

import org.litepal.LitePalApplication;

/**
 * Starts the settings store, LitePal and the Bmob backend before any screen opens.
 */
public class StarApplication extends LitePalApplication {
    public static final String BMOB_APP_ID = "YOUR_BMOB_APP_ID";

    @Override
    public void onCreate() {
        super.onCreate();
        SettingsUtils.init(this);
        Bmob.initialize(this, BMOB_APP_ID);
    }
}
