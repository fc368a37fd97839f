package com.obriro.pro.security;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.jetbrains.annotations.Nullable;

/**
 * Checks that a token received from the server is the signature of the token that was sent.
 */
public final class TokenVerifier {

    private TokenVerifier() {
    }

    /**
     * Returns true only when receivedToken equals {@link TokenSigner#signToken(String)} of sentToken.
     * Null arguments and any failure give false; this method throws nothing.
     */
    public static boolean verifyToken(@Nullable String receivedToken, @Nullable String sentToken) {
        // Null never reaches the signer, so it cannot throw from here.
        if (receivedToken == null || sentToken == null) {
            return false;
        }
        try {
            // The signature is recomputed from sentToken. receivedToken is only compared, so
            // malformed received text simply fails to match.
            String expected = TokenSigner.signToken(sentToken);
            // Both sides are compared as UTF-8 bytes because MessageDigest.isEqual takes byte
            // arrays.
            byte[] expectedBytes = expected.getBytes(StandardCharsets.UTF_8);
            byte[] actualBytes = receivedToken.getBytes(StandardCharsets.UTF_8);
            // MessageDigest.isEqual compares in time that does not depend on where the bytes differ.
            // The length check makes a mismatch explicit before the comparison.
            return expectedBytes.length == actualBytes.length && MessageDigest.isEqual(expectedBytes, actualBytes);
        } catch (Exception e) {
            return false;
        }
    }
}
