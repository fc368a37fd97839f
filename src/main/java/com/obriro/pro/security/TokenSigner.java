package com.obriro.pro.security;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.jetbrains.annotations.NotNull;

/**
 * Signs request tokens with an HMAC so that a response can be tied to the request that carried the token.
 */
public final class TokenSigner {
    private static final String HMAC_ALGORITHM = "HmacSHA256";
    /**
     * This key is decoded once at class load and shared by signing and verifying. Changing it
     * makes every token signed earlier fail to verify.
     */
    private static final byte[] HMAC_KEY = Base64.getDecoder().decode("UNjbFBus2vjI2QHRexmTiHH809KCkrn4I/GbJFBw7b3=");

    private TokenSigner() {
    }

    /**
     * Returns the Base64 (standard alphabet) HMAC-SHA256 of the token's UTF-8 bytes.
     */
    @NotNull
    public static String signToken(@NotNull String token) throws NoSuchAlgorithmException, InvalidKeyException {
        // A new Mac is made per call, so concurrent calls share no state.
        Mac mac = Mac.getInstance(HMAC_ALGORITHM);
        mac.init(new SecretKeySpec(HMAC_KEY, HMAC_ALGORITHM));
        byte[] raw = mac.doFinal(token.getBytes(StandardCharsets.UTF_8));
        // The 32 raw bytes become 44 Base64 characters, the last one '='.
        return Base64.getEncoder().encodeToString(raw);
    }
}
