package com.obriro.pro.security;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertPathValidator;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Set;

import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Cryptographic checks for key-check responses: timestamp freshness, signature verification and
 * validation of the signing certificate chain against a bundled root.
 */
public final class KeyCheckCrypto {
    /**
     * The same factory type parses both the bundled root and every chain entry.
     */
    private static final String CERTIFICATE_TYPE = "X.509";

    private KeyCheckCrypto() {
    }

    /**
     * True when the ISO-8601 date-time lies within maxSkew of now, before or after; unparsable
     * values give false.
     */
    public static boolean isDateTimeFresh(String dateTime, @NotNull Instant now, @NotNull Duration maxSkew) {
        try {
            // A value without a zone offset fails to parse. A null value throws here too. Both end
            // in false.
            Instant instant = OffsetDateTime.parse(dateTime.trim()).toInstant();
            // The bound is inclusive. With a one-hour skew, exactly one hour away passes and one
            // hour and one second fails.
            return Duration.between(now, instant).abs().compareTo(maxSkew) <= 0;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * The exact text the server signs: status, key and dateTime joined with "|".
     */
    @NotNull
    public static String buildSignedPayload(String status, String key, String dateTime) {
        return status + "|" + key + "|" + dateTime;
    }

    /**
     * SHA256withRSA for an RSA key, SHA256withECDSA for an EC key, over the payload's UTF-8 bytes.
     * Any failure gives false.
     */
    public static boolean verifySignature(String payload, String signatureBase64, PublicKey key) {
        try {
            // Every algorithm other than EC gets SHA256withRSA. A key that does not fit fails in
            // initVerify, and the catch turns that into false.
            Signature verifier = Signature.getInstance("EC".equals(key.getAlgorithm()) ? "SHA256withECDSA" : "SHA256withRSA");
            verifier.initVerify(key);
            verifier.update(payload.getBytes(StandardCharsets.UTF_8));
            // The trim keeps a trailing newline in the response from breaking decoding. Malformed
            // Base64 throws and gives false.
            return verifier.verify(Base64.getDecoder().decode(signatureBase64.trim()));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Validates the chain (leaf first, PEM or bare Base64 DER entries) with PKIX against the root
     * from the class-path resource as the only trust anchor, revocation checking off, and checks
     * the leaf's subject CN. Returns the leaf, or null on any failure.
     */
    @Nullable
    public static X509Certificate validateCertificateChain(List<String> chain, String trustedRootResource, String expectedLeafCn) {
        // try-with-resources closes the root stream on every path. A missing resource gives null
        // before any parsing.
        try (InputStream rootStream = KeyCheckCrypto.class.getResourceAsStream(trustedRootResource)) {
            if (rootStream == null) {
                return null;
            }
            CertificateFactory factory = CertificateFactory.getInstance(CERTIFICATE_TYPE);
            X509Certificate root = (X509Certificate) factory.generateCertificate(rootStream);
            List<X509Certificate> path = new ArrayList<>();
            for (String entry : chain) {
                // This drops the PEM armour lines and all whitespace, so PEM and bare Base64
                // entries both reduce to one Base64 DER string.
                String base64 = entry.replaceAll("-----(BEGIN|END) CERTIFICATE-----|\\s", "");
                X509Certificate certificate = (X509Certificate) factory.generateCertificate(
                        new ByteArrayInputStream(Base64.getDecoder().decode(base64)));
                // The root is the trust anchor, not a part of the path.
                if (!certificate.equals(root)) {
                    path.add(certificate);
                }
            }
            // The root is the only anchor, so a chain that ends at any other CA fails validation.
            PKIXParameters parameters = new PKIXParameters(Set.of(new TrustAnchor(root, null)));
            // No CRL or OCSP lookups are made, so validation needs no network, and a revoked
            // certificate still passes.
            parameters.setRevocationEnabled(false);
            // A failed validation throws, and the catch returns null. An empty path (no entries,
            // or only the root) ends in null at the latest at path.get(0).
            CertPathValidator.getInstance("PKIX").validate(factory.generateCertPath(path), parameters);
            // The first non-root entry is taken as the leaf, so entry order matters.
            X509Certificate leaf = path.get(0);
            // The attribute type matches without regard to case, but the CN value must match
            // exactly.
            for (Rdn rdn : new LdapName(leaf.getSubjectX500Principal().getName()).getRdns()) {
                if ("CN".equalsIgnoreCase(rdn.getType()) && expectedLeafCn.equals(rdn.getValue())) {
                    return leaf;
                }
            }
            // A valid chain whose leaf has no matching CN is still refused.
            return null;
        } catch (Exception e) {
            return null;
        }
    }
}
