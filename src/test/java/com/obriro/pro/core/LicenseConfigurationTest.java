/*
 * Tests how LicenseConfiguration reads its seconds properties and how LicenseCheckInterval picks
 * the delay before the next check. The AfterEach clears both properties so a value set in one test
 * cannot change the defaults that another expects.
 */
package com.obriro.pro.core;

import java.time.Instant;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class LicenseConfigurationTest {
    @AfterEach
    void clearProperties() {
        System.clearProperty(LicenseConfiguration.CHECK_INTERVAL_SECONDS_PROPERTY);
        System.clearProperty(LicenseConfiguration.GRACE_PERIOD_SECONDS_PROPERTY);
    }

    @Test
    void unusableSecondsFallBackToTheDefault() {
        assertEquals(LicenseConfiguration.GRACE_PERIOD_DURATION, LicenseConfiguration.resolveGracePeriodDurationMs());
        // Blank, non-numeric, zero, negative and Long.MAX_VALUE seconds all fall back to the
        // default; the last would overflow when multiplied by 1000. Each value is passed as the
        // failure message.
        for (String value : new String[]{" ", "ten", "0", "-5", "9223372036854775807"}) {
            System.setProperty(LicenseConfiguration.GRACE_PERIOD_SECONDS_PROPERTY, value);
            assertEquals(LicenseConfiguration.GRACE_PERIOD_DURATION, LicenseConfiguration.resolveGracePeriodDurationMs(), value);
        }
        // Surrounding spaces are accepted: " 600 " gives 600 × 1000 = 600000 ms.
        System.setProperty(LicenseConfiguration.CHECK_INTERVAL_SECONDS_PROPERTY, " 600 ");
        assertEquals(600_000L, LicenseConfiguration.resolveCheckIntervalMs());
    }

    @Test
    void nextCheckFollowsTheExpiryWithinTheInterval() {
        // A past expiry gives 0, unparsable text gives the default interval, and an expiry two
        // hours ahead gives about 7,200,000 ms, with 100 s of slack for elapsed time.
        assertEquals(0L, LicenseCheckInterval.resolveIntervalMs("2000-01-01T00:00:00Z"));
        assertEquals(LicenseConfiguration.CHECK_INTERVAL, LicenseCheckInterval.resolveIntervalMs("tomorrow"));
        long inTwoHours = LicenseCheckInterval.resolveIntervalMs(Instant.now().plusSeconds(7200).toString());
        assertTrue(inTwoHours > 7_100_000L && inTwoHours <= 7_200_000L);

        // With the interval set to 600 s, the two-hour expiry is capped at 600000 ms, and a null
        // expiry also yields the configured interval.
        System.setProperty(LicenseConfiguration.CHECK_INTERVAL_SECONDS_PROPERTY, "600");
        assertEquals(600_000L, LicenseCheckInterval.resolveIntervalMs(Instant.now().plusSeconds(7200).toString()));
        assertEquals(600_000L, LicenseCheckInterval.resolveIntervalMs(null));
    }
}
