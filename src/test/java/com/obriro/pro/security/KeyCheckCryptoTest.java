/*
 * Tests the three checks in KeyCheckCrypto, using a fixed NOW so that freshness results do not
 * depend on the clock. Signatures come from freshly generated RSA and EC key pairs, so no stored
 * key material is needed.
 */
package com.obriro.pro.security;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.time.Duration;
import java.time.Instant;
import java.util.Base64;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class KeyCheckCryptoTest {
    private static final Instant NOW = Instant.parse("2026-06-01T12:00:00Z");

    @Test
    void dateTimeMustLieWithinTheSkewOnBothSides() {
        Duration skew = Duration.ofHours(1);
        // 14:30+03:00 is 11:30Z, half an hour before NOW. Exactly one hour on either side still
        // passes because the comparison is <= 0, one second more fails, and unparsable text gives
        // false.
        assertTrue(KeyCheckCrypto.isDateTimeFresh("2026-06-01T14:30:00+03:00", NOW, skew));
        assertTrue(KeyCheckCrypto.isDateTimeFresh("2026-06-01T11:00:00Z", NOW, skew));
        assertFalse(KeyCheckCrypto.isDateTimeFresh("2026-06-01T13:00:01Z", NOW, skew));
        assertFalse(KeyCheckCrypto.isDateTimeFresh("2026-06-01T10:59:59Z", NOW, skew));
        assertFalse(KeyCheckCrypto.isDateTimeFresh("yesterday", NOW, skew));
    }

    @Test
    void signatureVerifiesOnlyForTheSignedPayload() throws Exception {
        String payload = KeyCheckCrypto.buildSignedPayload("SUBSCRIPTION", "KEY-1", "2026-06-01T12:00:00Z");
        assertEquals("SUBSCRIPTION|KEY-1|2026-06-01T12:00:00Z", payload);
        // For each algorithm, the signature must verify its own payload and be refused for a
        // payload with another status; a signature that is not Base64 reaches the catch and gives
        // false.
        for (String[] algorithm : new String[][]{{"RSA", "SHA256withRSA"}, {"EC", "SHA256withECDSA"}}) {
            KeyPair pair = KeyPairGenerator.getInstance(algorithm[0]).generateKeyPair();
            Signature signer = Signature.getInstance(algorithm[1]);
            signer.initSign(pair.getPrivate());
            signer.update(payload.getBytes(StandardCharsets.UTF_8));
            String signature = Base64.getEncoder().encodeToString(signer.sign());

            assertTrue(KeyCheckCrypto.verifySignature(payload, signature, pair.getPublic()), algorithm[0]);
            assertFalse(KeyCheckCrypto.verifySignature("TRIAL|KEY-1|2026-06-01T12:00:00Z", signature, pair.getPublic()));
            assertFalse(KeyCheckCrypto.verifySignature(payload, "not base64!", pair.getPublic()));
        }
    }

    @Test
    void chainWithoutTheTrustedRootIsRefused() {
        // "garbage" never yields a certificate, so an exception reaches the catch and the method
        // returns null.
        assertNull(KeyCheckCrypto.validateCertificateChain(List.of("garbage"), "/certificates/sbt_trusted_root_ca.crt", "SB-GGI.OBRIRO"));
    }
}
