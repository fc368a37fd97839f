/*
 * Computes and checks an HMAC-SHA256 over the grace period fields (active flag, used flag, end
 * time and an optional device fingerprint hash), so a stored state whose fields were changed no
 * longer verifies. sign builds a versioned text payload and Base64-encodes the MAC. verify
 * recomputes that MAC and compares it with the stored one, accepting the all-default state only
 * when no MAC is stored.
 */
package com.obriro.pro.security;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Objects;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.jetbrains.annotations.Nullable;

/**
 * Integrity helper for the grace period state: signs and verifies it with an HMAC.
 */
public final class GracePeriodIntegrity {
    private static final String HMAC_ALGORITHM = "HmacSHA256";
    /**
     * Decoded once at class load; the same bytes both sign and verify, so changing them makes
     * every previously stored MAC fail verification.
     */
    private static final byte[] HMAC_KEY = Base64.getDecoder().decode("cHNpROkbDUJdXKEpYWfzsKAgoch8xM3yYINhYYNnFQ4wcq62DADybGOh");

    private GracePeriodIntegrity() {
    }

    @org.jetbrains.annotations.NotNull
    public static String sign(boolean active, boolean used, long endsAtMs, @Nullable String deviceFingerprintHash) {
        try {
            Mac mac = Mac.getInstance(HMAC_ALGORITHM);
            mac.init(new SecretKeySpec(HMAC_KEY, HMAC_ALGORITHM));
            byte[] raw = mac.doFinal(payload(active, used, endsAtMs, deviceFingerprintHash).getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(raw);
        } catch (Exception e) {
            throw new IllegalStateException("Failed to sign grace period state", e);
        }
    }

    public static boolean verify(boolean active, boolean used, long endsAtMs, @Nullable String deviceFingerprintHash, @Nullable String macBase64) {
        // Inactive, unused, with no end time counts as the default state and is valid only without
        // a MAC: (false, false, 0, any hash, "") returns true, while the same fields with any MAC
        // text return false.
        boolean unsignedEmptyState = !active && !used && endsAtMs <= 0L;
        if (unsignedEmptyState) {
            return macBase64 == null || macBase64.isBlank();
        }
        if (macBase64 == null || macBase64.isBlank()) {
            return false;
        }

        // Recomputes the expected Base64 MAC and compares the texts with MessageDigest.isEqual, so
        // a fingerprint hash or end time that differs by even one character fails.
        String expected = sign(active, used, endsAtMs, deviceFingerprintHash);
        byte[] expectedBytes = expected.getBytes(StandardCharsets.UTF_8);
        byte[] actualBytes = macBase64.getBytes(StandardCharsets.UTF_8);
        return expectedBytes.length == actualBytes.length && MessageDigest.isEqual(expectedBytes, actualBytes);
    }

    @org.jetbrains.annotations.NotNull
    private static String payload(boolean active, boolean used, long endsAtMs, @Nullable String deviceFingerprintHash) {
        // For active=true, used=false, endsAtMs=5000 and a null hash, the payload is
        // "v1|1|0|5000|"; a null hash and an empty hash produce the same payload and therefore the
        // same MAC.
        return "v1|"
                + (active ? "1" : "0") + "|"
                + (used ? "1" : "0") + "|"
                + endsAtMs + "|"
                + Objects.toString(deviceFingerprintHash, "");
    }
}
