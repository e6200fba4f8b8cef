// Stand-in for LitePal (org.litepal.LitePalApplication): keeps the application context for the ORM.
package org.litepal;

import android.app.Application;
import android.content.Context;

public class LitePalApplication extends Application {

    private static Context sContext;

    public LitePalApplication() {
        sContext = this;
    }

    public static Context getContext() {
        if (sContext == null) {
            throw new IllegalStateException("The application must extend LitePalApplication");
        }
        return sContext;
    }
}
