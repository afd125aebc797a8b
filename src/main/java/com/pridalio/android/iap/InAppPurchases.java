/*
 * Gives static access to the in-app purchase SDK: a fixed version string, one shared purchase
 * object, and the app ID and release flag from the configuration singleton.
 */
package com.pridalio.android.iap;

import com.milevo.mobill.api.core.InAppConfigurationManager;

/**
 * Toast 인앱결제 SDK에 대한 접근을 제공하는 static getter 클래스.
 *
 */
public class InAppPurchases {
    public static final String SDK_VERSION = "1.3.5.2";

    /**
     * Created once when the class loads, so every caller shares this instance.
     */
    public static final InAppPurchase InAppPurchase = new InAppPurchaseImpl();

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    public static long getAppId() {
        return InAppConfigurationManager.getInstance().getAppId();
    }

    public static boolean isRelease() {
        return InAppConfigurationManager.getInstance().isRelease();
    }

}
