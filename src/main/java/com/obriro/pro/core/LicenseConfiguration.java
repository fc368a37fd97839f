/*
 * Holds the license client's constants and resolves the values that JVM system properties can
 * override: the server base URL, the check interval and the grace period. Second-based properties
 * are used only when they parse as positive longs that do not overflow when converted to
 * milliseconds. Otherwise the built-in default applies.
 */
package com.obriro.pro.core;

import java.time.Duration;

public final class LicenseConfiguration {
    public static final String PRODUCT_NAME = "SB-GGI";
    public static final String API_SUFFIX = "/v1/check";
    public static final String KEY_API_SUFFIX = "/api/client/check";
    public static final String KEY_CERTIFICATES_API_SUFFIX = "/api/v1/certificates";
    public static final String KEY_EXPECTED_LEAF_CN = "SB-GGI.OBRIRO";
    public static final String KEY_TRUSTED_ROOT_RESOURCE = "/certificates/sbt_trusted_root_ca.crt";
    public static final Duration KEY_SIGNATURE_DATE_TIME_SKEW = Duration.ofHours(1);
    public static final String KEY_MODE_SERVER_BASE_URL_PROPERTY = "obriro.pro.server";
    public static final String CHECK_INTERVAL_SECONDS_PROPERTY = "obriro.pro.check.interval.seconds";
    public static final String GRACE_PERIOD_SECONDS_PROPERTY = "obriro.pro.grace.period.seconds";
    public static final String KEY_MODE_SERVER_BASE_URL = "https://license-server.example";
    /**
     * Built-in defaults, in milliseconds: one hour between checks and 24 hours of grace.
     */
    public static final long CHECK_INTERVAL = 60L * 60 * 1000;
    public static final long GRACE_PERIOD_DURATION = 24L * 60 * 60 * 1000;
    public static final int HTTP_CONNECT_TIMEOUT = 10;
    public static final int HTTP_READ_TIMEOUT = 10;
    public static final int HTTP_WRITE_TIMEOUT = 10;
    public static final int TOKEN_LENGTH = 10;
    public static final int HWID_LENGTH = 10;

    private LicenseConfiguration() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    public static String resolveKeyModeServerBaseUrl() {
        // A blank or absent property falls back to the default URL. A single trailing slash is
        // then dropped, so the appended suffixes, which begin with a slash, do not create a double
        // slash.
        String url = System.getProperty(KEY_MODE_SERVER_BASE_URL_PROPERTY);
        if (url == null || url.isBlank()) {
            url = KEY_MODE_SERVER_BASE_URL;
        }
        if (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    public static String resolveKeyCheckEndpoint() {
        return resolveKeyModeServerBaseUrl() + KEY_API_SUFFIX;
    }

    public static String resolveKeyCertificatesEndpoint() {
        return resolveKeyModeServerBaseUrl() + KEY_CERTIFICATES_API_SUFFIX;
    }

    public static long resolveCheckIntervalMs() {
        return resolvePositiveSecondsProperty(CHECK_INTERVAL_SECONDS_PROPERTY, CHECK_INTERVAL);
    }

    /**
     * Caps an already computed interval by the property value when that value is valid. Unlike
     * resolveCheckIntervalMs, the one-hour default is not applied here, so without the property
     * the input passes through unchanged.
     */
    public static long limitCheckIntervalMs(long checkIntervalMs) {
        Long configuredIntervalMs = parsePositiveSecondsProperty(CHECK_INTERVAL_SECONDS_PROPERTY);
        return configuredIntervalMs == null
                ? checkIntervalMs
                : Math.min(checkIntervalMs, configuredIntervalMs);
    }

    public static long resolveGracePeriodDurationMs() {
        return resolvePositiveSecondsProperty(GRACE_PERIOD_SECONDS_PROPERTY, GRACE_PERIOD_DURATION);
    }

    private static long resolvePositiveSecondsProperty(String propertyName, long defaultValueMs) {
        Long valueMs = parsePositiveSecondsProperty(propertyName);
        return valueMs == null ? defaultValueMs : valueMs;
    }

    /**
     * Returns the property in milliseconds, or null. Example: "90" gives 90000. "0", "-5", "abc",
     * and any value whose product with 1000 overflows all give null.
     */
    private static Long parsePositiveSecondsProperty(String propertyName) {
        String value = System.getProperty(propertyName);
        if (value == null || value.isBlank()) {
            return null;
        }
        try {
            long seconds = Long.parseLong(value.trim());
            return seconds > 0 ? Math.multiplyExact(seconds, 1000L) : null;
        } catch (NumberFormatException | ArithmeticException ignored) {
            return null;
        }
    }
}
