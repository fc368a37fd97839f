/*
 * Computes the delay until the next license check from the license expiry timestamp.
 */
package com.obriro.pro.core;

import java.time.DateTimeException;
import java.time.Instant;

final class LicenseCheckInterval {
    private LicenseCheckInterval() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    static long resolveIntervalMs(String expired) {
        if (expired == null || expired.isBlank()) {
            return LicenseConfiguration.resolveCheckIntervalMs();
        }
        try {
            // The interval is the time left until expiry, clamped at zero, then capped by the
            // interval property if one is set. A missing or unparseable timestamp falls back to
            // the configured or default interval. Example: expiry in three hours with the property
            // set to 3600 gives 3600000 ms.
            long millisUntilExpiration = Instant.parse(expired.trim()).toEpochMilli() - System.currentTimeMillis();
            long intervalMs = Math.max(millisUntilExpiration, 0L);
            return LicenseConfiguration.limitCheckIntervalMs(intervalMs);
        } catch (DateTimeException e) {
            return LicenseConfiguration.resolveCheckIntervalMs();
        }
    }
}
