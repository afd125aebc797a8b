/*
 * Reads the classpath resource once, at class initialisation, and exposes each entry as a static
 * field that the rest of the SDK reads directly.
 */
package com.milevo.mobill.api.core;

import com.milevo.mobill.api.exception.InAppRuntimeException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The settings, read from {@code inapp.properties}.
 */
public final class InAppConfiguration {

    /**
     * Must stay above the fields below, since static initialisers run in source order and they all
     * read SETTINGS.
     */
    private static final Properties SETTINGS = load();

    /**
     * A missing or non-numeric appId throws during class initialisation, so the first use of this
     * class fails.
     */
    public static long appId = Long.parseLong(SETTINGS.getProperty("appId"));

    public static InAppMarket inAppMarket = InAppMarket.valueOf(SETTINGS.getProperty("market"));

    /**
     * Not final, so the host can be replaced at runtime; the tests swap in their own server's
     * port.
     */
    public static String apiHost = SETTINGS.getProperty("apiHost");

    static boolean release = Boolean.parseBoolean(SETTINGS.getProperty("release"));

    static String userChannel = SETTINGS.getProperty("userChannel");

    public static String getAPIHost() {
        return apiHost;
    }

    private static Properties load() {
        final Properties settings = new Properties();
        try (InputStream in = InAppConfiguration.class.getResourceAsStream("/inapp.properties")) {
            settings.load(in);
        } catch (IOException e) {
            throw new InAppRuntimeException(e);
        }
        return settings;
    }
}
