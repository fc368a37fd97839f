/*
 * Tests PluginVerificationService against the security and core classes: check must return the
 * signature that TokenVerifier accepts for the same token, and getWorkMode must follow the
 * application's LicenseService. Each test starts a fresh application through TestApplication.
 */
package com.obriro.pro.api;

import com.obriro.pro.TestApplication;
import com.obriro.pro.core.LicenseService;
import com.obriro.pro.security.TokenVerifier;
import com.intellij.openapi.application.impl.ApplicationImpl;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PluginVerificationServiceTest {
    @Test
    void checkSignsTheTokenForItsOwnTokenOnly() throws Exception {
        TestApplication.start();
        PluginVerificationService verification = PluginVerificationService.getInstance();

        // The same token gives the same result and a different token gives a different one; the
        // signature verifies only for its own token, and a null received token is refused.
        String signed = verification.check("token-1");
        assertEquals(signed, verification.check("token-1"));
        assertNotEquals(signed, verification.check("token-2"));
        assertTrue(TokenVerifier.verifyToken(signed, "token-1"));
        assertFalse(TokenVerifier.verifyToken(signed, "token-2"));
        assertFalse(TokenVerifier.verifyToken(null, "token-1"));
    }

    @Test
    void workModeFollowsTheLicenseService() throws Exception {
        ApplicationImpl application = TestApplication.start();
        LicenseService licenseService = application.getService(LicenseService.class);
        licenseService.setLicenseKey("KEY-1");
        licenseService.setActivationMode(LicenseService.ActivationMode.KEY);

        assertEquals(WorkMode.COMMUNITY, PluginVerificationService.getInstance().getWorkMode());
        // A key alone leaves COMMUNITY; only after the grace period is activated does key mode
        // report PRO_PERSON.
        licenseService.activateGracePeriod();
        assertEquals(WorkMode.PRO_PERSON, PluginVerificationService.getInstance().getWorkMode());
    }
}
