package com.obriro.pro.core;

import com.obriro.pro.TestApplication;
import com.obriro.pro.api.WorkMode;
import com.obriro.pro.security.TokenSigner;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.application.impl.ApplicationImpl;

import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class LicenseServiceTest {
    private final MockWebServer server = new MockWebServer();
    private ApplicationImpl application;
    private LicenseService service;

    @BeforeEach
    void setUp() throws Exception {
        // Port 0 lets the system choose a free port; server.url returns the matching address.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        application = TestApplication.start();
        service = application.getService(LicenseService.class);
    }

    @AfterEach
    void tearDown() throws Exception {
        System.clearProperty(LicenseConfiguration.KEY_MODE_SERVER_BASE_URL_PROPERTY);
        server.shutdown();
    }

    @Test
    void startupWithNothingConfiguredSettlesOnCommunity() throws Exception {
        // With no URL or key configured, the startup activity completes the check future with true
        // and settles on COMMUNITY.
        new LicensePluginInitializer().runActivity(() -> "project");

        assertTrue(service.getLicenseCheckFuture().get(5, TimeUnit.SECONDS));
        assertEquals(WorkMode.COMMUNITY, service.getWorkMode());
        assertTrue(service.isWorkModeSettled());
    }

    @Test
    void serverUrlCheckRefusedKeepsTheServerDetails() throws Exception {
        // A 403 must fail the check but keep the server's details text as the error message.
        server.enqueue(new MockResponse().setResponseCode(403)
                .setBody("{\"statusOk\":false,\"statusCode\":403,\"details\":\"No licence for this client\"}"));
        service.setServerUrl(server.url("/").toString());

        assertFalse(service.performLicenseCheck());
        assertEquals("No licence for this client", service.getLastLicenseErrorMessage());
        assertEquals(WorkMode.COMMUNITY, service.getWorkMode());

        // The recorded request shows the query: a 10-character alphanumeric token, a 10-digit
        // uppercase hex clientId, the OS user name and the product code.
        HttpUrl request = server.takeRequest().getRequestUrl();
        assertEquals("/v1/check", request.encodedPath());
        assertTrue(request.queryParameter("token").matches("[A-Za-z0-9]{10}"));
        assertTrue(request.queryParameter("clientId").matches("[0-9A-F]{10}"));
        assertEquals(System.getProperty("user.name"), request.queryParameter("userName"));
        assertEquals("SB-GGI", request.queryParameter("product"));
    }

    @Test
    void serverUrlAnswersThatMustFail() throws Exception {
        service.setServerUrl(server.url("/").toString());
        // Three answers that must each fail: a body that is not JSON, a token signed for another
        // value, and a success without payload. Each check in the loop consumes one of them.
        server.enqueue(new MockResponse().setBody("not json {"));
        server.enqueue(new MockResponse().setBody("{\"statusOk\":true,\"statusCode\":200,\"payload\":{\"token\":\""
                + TokenSigner.signToken("another") + "\"}}"));
        server.enqueue(new MockResponse().setBody("{\"statusOk\":true,\"statusCode\":200}"));

        for (int i = 0; i < 3; i++) {
            assertFalse(service.performLicenseCheck());
            assertEquals(WorkMode.COMMUNITY, service.getWorkMode());
        }
    }

    @Test
    void keyCheckRefusedWhenCertificatesAreMissing() throws Exception {
        // Key mode takes its base URL from a system property rather than setServerUrl; a 404 with
        // an empty certificate chain must fail with the generic verification message.
        System.setProperty(LicenseConfiguration.KEY_MODE_SERVER_BASE_URL_PROPERTY, server.url("/").toString());
        server.enqueue(new MockResponse().setResponseCode(404).setBody("{\"status\":\"NOT_FOUND\",\"certificateChain\":[]}"));
        service.setActivationMode(LicenseService.ActivationMode.KEY);
        service.setLicenseKey(" KEY-1 ");

        assertFalse(service.performLicenseCheck());
        assertEquals("License verification failed.", service.getLastLicenseErrorMessage());
        RecordedRequest request = server.takeRequest();
        assertEquals("/api/v1/certificates", request.getPath());

        // An empty key is refused before any request is made, so the server's count stays at one.
        service.setLicenseKey("");
        assertFalse(service.performLicenseCheck());
        assertEquals("Лицензионный ключ не указан.", service.getLastLicenseErrorMessage());
        assertEquals(1, server.getRequestCount());
    }

    @Test
    void gracePeriodIsGrantedOnceInTheActivationMode() throws Exception {
        // Without a server URL there is no grace offer; an unreachable port-1 URL is enough to
        // make one.
        assertFalse(service.isGracePeriodOffered());
        service.setServerUrl("http://127.0.0.1:1");
        assertTrue(service.isGracePeriodOffered());

        // In server mode the grace period grants PRO_COMPANY and completes the check future.
        service.activateGracePeriod();
        assertEquals(WorkMode.PRO_COMPANY, service.getWorkMode());
        assertTrue(service.getLicenseCheckFuture().isDone());
        assertTrue(service.isGracePeriodUsed());
        assertTrue(service.isGracePeriodOffered());
        // A second activation after a short sleep must leave the saved state unchanged, so the
        // grace end time is not renewed.
        String persisted = savedState();
        Thread.sleep(5);
        service.activateGracePeriod();
        assertEquals(persisted, savedState());

        // A LicenseService constructed directly in key mode gets PRO_PERSON from the grace period.
        LicenseService keyService = new LicenseService();
        keyService.setActivationMode(LicenseService.ActivationMode.KEY);
        keyService.setLicenseKey("KEY-1");
        keyService.activateGracePeriod();
        assertEquals(WorkMode.PRO_PERSON, keyService.getWorkMode());
    }

    @Test
    void communityEndsChecksAndGraceOffers() throws Exception {
        service.setServerUrl("http://127.0.0.1:1");
        // Switching to community completes the check future, withdraws the grace offer, turns off
        // automatic checks and blocks a later grace activation.
        service.switchToCommunity();

        assertEquals(WorkMode.COMMUNITY, service.getWorkMode());
        assertTrue(service.getLicenseCheckFuture().get(1, TimeUnit.SECONDS));
        assertFalse(service.isGracePeriodOffered());
        assertTrue(service.shouldSkipAutomaticLicenseCheck());
        service.activateGracePeriod();
        assertEquals(WorkMode.COMMUNITY, service.getWorkMode());
    }

    @Test
    void persistedGraceStateIsValidatedOnLoad() throws Exception {
        // The query and trailing slash are dropped: .../base/?client=1 is stored as .../base.
        service.setServerUrl("http://127.0.0.1:1/base/?client=1");
        assertEquals("http://127.0.0.1:1/base", service.getServerUrl());
        service.activateGracePeriod();
        String intact = savedState();

        LicenseService restored = load(intact);
        assertEquals(WorkMode.PRO_COMPANY, restored.getWorkMode());
        assertEquals("http://127.0.0.1:1/base", restored.getServerUrl());

        // endsAt and mac are read from the saved XML by regex. Each tampered copy changes one
        // thing: the first four MAC characters, the end time moved two grace durations later, or
        // the flags and end time reset to look unused. Every copy must load as COMMUNITY with the
        // grace period inactive but still marked used.
        String endsAt = intact.replaceAll("(?s).*gracePeriodEndsAtMs=\"(\\d+)\".*", "$1");
        String mac = intact.replaceAll("(?s).*gracePeriodMac=\"([^\"]+)\".*", "$1");
        String[] tampered = {
                intact.replace(mac, "AAAA" + mac.substring(4)),
                intact.replace(endsAt, String.valueOf(Long.parseLong(endsAt) + 2 * LicenseConfiguration.GRACE_PERIOD_DURATION)),
                intact.replace("isGracePeriodActive=\"true\"", "isGracePeriodActive=\"false\"")
                        .replace("isGracePeriodUsed=\"true\"", "isGracePeriodUsed=\"false\"")
                        .replace(endsAt, "0"),
        };
        for (String state : tampered) {
            LicenseService loaded = load(state);
            assertEquals(WorkMode.COMMUNITY, loaded.getWorkMode());
            assertFalse(loaded.isGracePeriodActive());
            assertTrue(loaded.isGracePeriodUsed());
        }
    }

    @Test
    void restartIsPromptedOnlyWhenTheActivationDialogLeavesCommunity() {
        // A restart is asked for only when going from COMMUNITY to a pro mode with the flag true;
        // other pairs or a false flag give false.
        assertTrue(LicenseService.shouldPromptRestartAfterLeavingCommunity(WorkMode.COMMUNITY, WorkMode.PRO_PERSON, true));
        assertFalse(LicenseService.shouldPromptRestartAfterLeavingCommunity(WorkMode.COMMUNITY, WorkMode.PRO_PERSON, false));
        assertFalse(LicenseService.shouldPromptRestartAfterLeavingCommunity(WorkMode.PRO_PERSON, WorkMode.PRO_COMPANY, true));
        assertFalse(LicenseService.shouldPromptRestartAfterLeavingCommunity(WorkMode.PRO_COMPANY, WorkMode.COMMUNITY, true));
    }

    private String savedState() throws Exception {
        application.saveAll();
        return Files.readString(storage());
    }

    private LicenseService load(String state) throws Exception {
        Files.writeString(storage(), state);
        return TestApplication.restart().getService(LicenseService.class);
    }

    private static Path storage() {
        return PathManager.getConfigDir().resolve("options/license.xml");
    }
}
