/*
 * Gives one shared access point to the configured app id, release flag and user channel, plus the
 * user session whose id registerUserId sets and the verify params read.
 */
package com.milevo.mobill.api.core;

import java.util.Locale;

/**
 * The settings and the user session.
 */
public class InAppConfigurationManager {

    private final UserSession userSession = new UserSession();

    /**
     * The holder class is initialised on the first call, so the instance is created once and
     * lazily.
     */
    public static InAppConfigurationManager getInstance() {
        return InAppConfigurationManagerHolder.instance;
    }

    public long getAppId() {
        return InAppConfiguration.appId;
    }

    public boolean isRelease() {
        return InAppConfiguration.release;
    }

    /**
     * Read on each call, so a later change of the default locale shows up.
     */
    public String getLocale() {
        return Locale.getDefault().toString();
    }

    public UserSession getUserSession() {
        return userSession;
    }

    public static final class UserSession {

        private String userId;

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getUserChannel() {
            return InAppConfiguration.userChannel;
        }
    }

    private static final class InAppConfigurationManagerHolder {

        public static final InAppConfigurationManager instance = new InAppConfigurationManager();
    }
}
