/*
 * Decides whether the plugin runs in a paid or free work mode by checking a license, and stores
 * that choice and a grace-period state in IDE settings. A license is checked either against a
 * configured server URL or by a license key, whose signed answer is verified with a
 * certificate-derived public key. A check runs on a pooled thread and goes through
 * performLicenseCheck. Success sets the work mode, resets grace state, completes the shared future
 * and schedules the next check. Failure either continues an unexpired grace period or shows the
 * activation dialog on the UI thread. The dialog's result leads to activation, grace or community
 * mode. Grace fields are signed with a MAC tied to a device fingerprint and are re-verified on
 * every load.
 */
package com.obriro.pro.core;

import com.obriro.pro.api.WorkMode;
import com.obriro.pro.security.GracePeriodIntegrity;
import com.obriro.pro.security.HWIDException;
import com.obriro.pro.security.KeyCheckCrypto;
import com.obriro.pro.security.TokenVerifier;
import com.obriro.pro.ui.ServerInputDialog;
import com.obriro.pro.ui.UiLocale;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationType;
import com.intellij.notification.Notifications;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.util.Alarm;
import com.intellij.util.xmlb.XmlSerializerUtil;
import com.intellij.util.xmlb.annotations.Attribute;
import com.intellij.util.xmlb.annotations.Transient;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.time.Instant;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.ConnectionPool;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;

@Service
@State(name = "LicenseService", storages = @Storage("license.xml"))
public final class LicenseService implements PersistentStateComponent<LicenseService> {
    private static final Logger LOG = Logger.getInstance(LicenseService.class);
    /**
     * Fixed user-facing texts for any technical failure on the key path; the precise reason goes
     * only to the log as a KeyErrorCode, and the language is picked by UiLocale at the moment the
     * message is set.
     */
    private static final String KEY_CHECK_ERROR_RU = "Ошибка при проверке лицензии.";
    private static final String KEY_CHECK_ERROR_EN = "License verification failed.";

    /**
     * Built once in the constructor with 10-second timeouts, no idle connections and no automatic
     * retries, so each check opens a fresh connection and fails fast.
     */
    private final OkHttpClient client;
    private final Gson gson = new Gson();
    /**
     * Public key of the validated leaf certificate, cached after a successful chain fetch; null
     * means the chain must be fetched before a key response can be verified. Held atomically
     * because checks run on pooled threads while dialogs run on the UI thread.
     */
    private final AtomicReference<PublicKey> keyCheckLeafPublicKey = new AtomicReference<>();
    /**
     * Source for the per-request token of the URL path.
     */
    private final Random random = new SecureRandom();
    /**
     * Runs scheduled checks on the Swing thread; scheduleNextCheck cancels pending requests before
     * adding one, so at most one scheduled check is queued.
     */
    private final Alarm alarm = new Alarm(Alarm.ThreadToUse.SWING_THREAD);
    /**
     * Future that startup code waits on; it is completed with true once the plugin may proceed in
     * some mode. startLicenseCheck swaps in a fresh future, so code that fetched the old one keeps
     * waiting on that old instance.
     */
    private final AtomicReference<CompletableFuture<Boolean>> licenseCheckFuture =
            new AtomicReference<>(new CompletableFuture<>());
    /**
     * Claimed through compareAndSet in isActivationDialogDisplayed so that only one activation
     * dialog is shown at a time; releaseActivationDialog clears it.
     */
    private final AtomicBoolean activationDialogVisible = new AtomicBoolean(false);
    /**
     * True only while showActivationDialog has the dialog on screen; mode changes made in that
     * window may trigger a restart prompt.
     */
    private final AtomicBoolean activationUiInProgress = new AtomicBoolean(false);
    /**
     * Stored without query string and without one trailing slash, as normalized by setServerUrl.
     */
    private String serverUrl = "";
    @Attribute
    private String licenseKey = "";
    @Attribute
    private String activationMode = ActivationMode.SERVER_URL.name();
    @Attribute
    private boolean isGracePeriodActive = false;
    @Attribute
    private boolean isGracePeriodUsed = false;
    @Attribute
    private long gracePeriodEndsAtMs = 0;
    @Attribute
    private String gracePeriodMac = "";
    @Attribute
    private boolean communityPreferred = false;
    /**
     * Name of the last mode passed to setWorkMode; it is only compared with COMMUNITY to decide
     * whether to skip automatic checks.
     */
    private String workModeName;
    /**
     * Results of the last successful check; together with the grace fields these drive
     * getWorkMode.
     */
    private boolean licenseVerified = false;
    private boolean licenseTrial = false;
    /**
     * Written on pooled threads and read by UI code, hence volatile. It is cleared at the start of
     * each check and stays null after a success.
     */
    private volatile String lastLicenseErrorMessage;
    /**
     * Delay until the next scheduled check: the URL path derives it from the server's expiry
     * value, while the key path resets it to the configured default.
     */
    private volatile long nextCheckIntervalMs = LicenseConfiguration.resolveCheckIntervalMs();

    public LicenseService() {
        client = createHttpClient();
    }

    @Override
    public LicenseService getState() {
        return this;
    }

    @Override
    public void loadState(final @NotNull LicenseService state) {
        // The loaded values are copied into this instance first; the grace validation must run
        // afterwards so that a stale or edited grace state is rejected before getWorkMode ever
        // sees it.
        XmlSerializerUtil.copyBean(state, this);
        validatePersistedGracePeriod();
    }

    public CompletableFuture<Boolean> getLicenseCheckFuture() {
        // Returns whichever future is current now; callers that keep the reference are not updated
        // if a later check replaces it.
        return licenseCheckFuture.get();
    }

    public void setServerUrl(final String serverUrl) {
        // A null or empty value clears the URL, which makes the URL path count as not configured.
        if (serverUrl == null || serverUrl.isEmpty()) {
            this.serverUrl = "";
            return;
        }
        int questionMarkIndex = serverUrl.indexOf('?');
        String baseUrl = questionMarkIndex >= 0 ? serverUrl.substring(0, questionMarkIndex) : serverUrl;
        if (baseUrl.endsWith("/")) {
            baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
        }
        this.serverUrl = baseUrl;
    }

    public void setLicenseKey(final String licenseKey) {
        // Null becomes empty and surrounding spaces are trimmed, so a key of only spaces counts as
        // not configured.
        this.licenseKey = licenseKey == null ? "" : licenseKey.trim();
    }

    public void setActivationMode(final ActivationMode mode) {
        // Null falls back to the server-URL mode.
        this.activationMode = mode == null ? ActivationMode.SERVER_URL.name() : mode.name();
    }

    //тут выбираем мод
    @Transient
    @NotNull
    public WorkMode getWorkMode() {
        // Priority is grace, then a verified license, then COMMUNITY. An unexpired grace period
        // gives PRO_PERSON in key mode and PRO_COMPANY in URL mode even when nothing was verified.
        // The getter is marked @Transient so the settings serializer skips it.
        if (isGracePeriodInEffect()) {
            return isKeyActivationMode() ? WorkMode.PRO_PERSON : WorkMode.PRO_COMPANY;
        }
        // Verification only counts while a key or URL is still configured, so clearing the key
        // drops the mode to COMMUNITY even if licenseVerified is still true.
        if (isLicenseConfigured() && licenseVerified) {
            if (isKeyActivationMode()) {
                return licenseTrial ? WorkMode.TRIAL : WorkMode.PRO_PERSON;
            }
            return WorkMode.PRO_COMPANY;
        }
        return WorkMode.COMMUNITY;
    }

    private void setWorkMode(final @NotNull WorkMode mode) {
        // Read before any field changes, so the restart check below compares the old mode with the
        // new one.
        WorkMode previousMode = getWorkMode();
        workModeName = mode.name();
        // All three flags follow from the mode; choosing COMMUNITY also persists
        // communityPreferred, which later makes shouldSkipAutomaticLicenseCheck true.
        licenseVerified = mode != WorkMode.COMMUNITY;
        licenseTrial = mode == WorkMode.TRIAL;
        communityPreferred = mode == WorkMode.COMMUNITY;
        // A restart is prompted only when leaving COMMUNITY while the activation dialog is open.
        if (shouldPromptRestartAfterLeavingCommunity(previousMode, mode, activationUiInProgress.get())) {
            PluginEditionEnforcer.promptRestartAfterProActivation();
        }
    }

    static boolean shouldPromptRestartAfterLeavingCommunity(
            final @NotNull WorkMode previousMode,
            final @NotNull WorkMode newMode,
            final boolean activationUiInProgress
    ) {
        // Pure rule kept static for direct use. For example COMMUNITY to PRO_PERSON with the
        // dialog open gives true, the same change with no dialog gives false, and PRO_COMPANY to
        // PRO_PERSON gives false.
        return activationUiInProgress
                && previousMode == WorkMode.COMMUNITY
                && newMode != WorkMode.COMMUNITY;
    }

    boolean isLicenseVerified() {
        return licenseVerified;
    }

    boolean isCommunityPreferred() {
        return communityPreferred;
    }

    boolean shouldSkipAutomaticLicenseCheck() {
        // Automatic checks are skipped when the user chose community or when the last mode set was
        // COMMUNITY.
        return communityPreferred || WorkMode.COMMUNITY.name().equals(workModeName);
    }

    boolean isWorkModeSettled() {
        // False only when a license is configured but neither verified, nor in grace, nor
        // overridden by a community choice; in that case a check is still owed.
        return !isLicenseConfigured() || licenseVerified || isGracePeriodInEffect() || communityPreferred;
    }

    public boolean performLicenseCheck() {
        // Cleared first so an error from an earlier run is not shown after this one.
        lastLicenseErrorMessage = null;
        if (isKeyActivationMode()) {
            return performKeyLicenseCheck();
        }
        // The URL path cannot run without a server URL and reports failure without any network
        // call.
        if (getServerUrl().isEmpty()) {
            LOG.warn("performLicenseCheck called without configured server URL");
            return false;
        }
        //генерируем токен
        String token = generateToken();
        String hwid;
        try {
            // A failure to build the device id aborts the check before any request is made.
            hwid = getHWID();
        } catch (HWIDException e) {
            LOG.warn("HWIDException", e);
            return false;
        }
        // HttpUrl.parse yields null for a URL it cannot read, and requireNonNull in the builder
        // turns that into a NullPointerException.
        Request request = buildLicenseCheckRequest(token, hwid);
        try {
            LOG.info("Отправка запроса проверки лицензии: " + request.url());
            // try-with-resources closes the response after the handler has consumed the body.
            try (Response response = client.newCall(request).execute()) {
                LOG.info("Получен ответ от сервера: код=" + response.code() + ", успешно=" + response.isSuccessful());
                boolean result = handleLicenseCheckResponse(response, token);
                LOG.info("Результат проверки лицензии: " + result);
                return result;
            }
        } catch (SocketTimeoutException e) {
            LOG.warn("Таймаут при проверке лицензии по запросу " + request.url() + ". Возможно, сервер не отвечает или отвечает слишком медленно.");
            return false;
        } catch (IOException e) {
            LOG.warn("Ошибка при проверке лицензии по запросу " + request.url() + ": " + e.getClass().getSimpleName() + " - " + e.getMessage(), e);
            return false;
        } catch (Exception e) {
            LOG.error("Непредвиденная ошибка при проверке лицензии по запросу " + request.url(), e);
            return false;
        }
    }

    private boolean performKeyLicenseCheck() {
        // A blank key fails at once with a message and no network call.
        if (licenseKey == null || licenseKey.isBlank()) {
            LOG.warn("performKeyLicenseCheck called without license key");
            lastLicenseErrorMessage = "Лицензионный ключ не указан.";
            return false;
        }
        // Fetches and caches the certificate chain only if no leaf key is cached yet.
        if (failedToEnsureKeyCheckCertificates(false)) {
            return false;
        }
        String endpoint = LicenseConfiguration.resolveKeyCheckEndpoint();
        Request request = buildKeyLicenseCheckRequest(endpoint);
        try (Response response = client.newCall(request).execute()) {
            boolean result = handleKeyLicenseCheckResponse(response, false);
            // A first failure that left no user message may come from a stale cached certificate.
            // A first rejection only logs, so in that case the chain is refetched by force and the
            // request is sent once more. A failure that did set a message, such as a disallowed
            // status, is returned as it is.
            if (result || lastLicenseErrorMessage != null) {
                return result;
            }
            if (failedToEnsureKeyCheckCertificates(true)) {
                return false;
            }
            // The retry goes through handleKeyLicenseCheckResponse with isRetry true, so a second
            // rejection now sets the generic message.
            try (Response retryResponse = client.newCall(buildKeyLicenseCheckRequest(endpoint)).execute()) {
                return handleKeyLicenseCheckResponse(retryResponse, true);
            }
        } catch (SocketTimeoutException e) {
            setKeyTechnicalError(KeyErrorCode.CHECK_TIMEOUT, request.url().toString(), e);
            return false;
        } catch (IOException e) {
            setKeyTechnicalError(KeyErrorCode.CHECK_NETWORK_ERROR, request.url().toString(), e);
            return false;
        } catch (Exception e) {
            setKeyTechnicalError(KeyErrorCode.CHECK_UNEXPECTED_ERROR, request.url().toString(), e);
            return false;
        }
    }

    private boolean failedToEnsureKeyCheckCertificates(boolean forceRefresh) {
        // Returns true on failure, always after setting an error message; a cached key is reused
        // unless a refresh is forced.
        if (!forceRefresh && keyCheckLeafPublicKey.get() != null) {
            return false;
        }
        String endpoint = LicenseConfiguration.resolveKeyCertificatesEndpoint();
        Request request = new Request.Builder().url(endpoint).get().build();
        try (Response response = client.newCall(request).execute()) {
            // A non-2xx status or a missing body counts as a fetch failure.
            if (!response.isSuccessful() || response.body() == null) {
                setKeyTechnicalError(KeyErrorCode.CERT_FETCH_HTTP_ERROR, "httpStatus=" + response.code(), null);
                return true;
            }
            String body = response.body().string();
            CertificateChainResponse chainResponse = gson.fromJson(body, CertificateChainResponse.class);
            // The answer must report status "OK", compared case-insensitively, and carry at least
            // one certificate.
            if (chainResponse == null || !"OK".equalsIgnoreCase(chainResponse.status) || chainResponse.certificateChain == null || chainResponse.certificateChain.isEmpty()) {
                setKeyTechnicalError(KeyErrorCode.CERT_RESPONSE_INVALID, "status=" + (chainResponse == null ? "null" : chainResponse.status), null);
                return true;
            }
            // Validates the chain against a trust root bundled as a resource and the given
            // expected name; a null leaf means the chain was rejected.
            X509Certificate leaf = KeyCheckCrypto.validateCertificateChain(
                    chainResponse.certificateChain,
                    "/certificates/sbt_trusted_root_ca.crt",
                    "SB-GGI.OBRIRO"
            );
            if (leaf == null) {
                // The cached key is dropped on a rejected chain, so a later key response fails
                // with CHECK_PUBLIC_KEY_MISSING instead of using an older key.
                keyCheckLeafPublicKey.set(null);
                setKeyTechnicalError(KeyErrorCode.CERT_CHAIN_INVALID, null, null);
                return true;
            }
            keyCheckLeafPublicKey.set(leaf.getPublicKey());
            return false;
        } catch (Exception e) {
            setKeyTechnicalError(KeyErrorCode.CERT_FETCH_ERROR, endpoint, e);
            return true;
        }
    }

    private String generateToken() {
        // 10 characters drawn from 62 letters and digits.
        String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        StringBuilder token = new StringBuilder(10);
        for (int i = 0; i < 10; i++) {
            token.append(chars.charAt(random.nextInt(chars.length())));
        }
        return token.toString();
    }

    private String getHWID() throws HWIDException {
        // Concatenates OS name, architecture and host name, hashes them with SHA-256 and renders
        // the 32 bytes as 64 upper-case hex digits. Only the first 10 digits are used as the id.
        try {
            String os = System.getProperty("os.name");
            String cpu = System.getProperty("os.arch");
            String hostname = InetAddress.getLocalHost().getHostName();
            String combined = os + cpu + hostname;
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] hash = md.digest(combined.getBytes());
            StringBuilder hwid = new StringBuilder();
            for (byte b : hash) {
                hwid.append(String.format("%02X", b));
            }
            // Возвращаем первые 10 символов хеша в качестве идентификатора
            return hwid.substring(0, 10);
        } catch (UnknownHostException | NoSuchAlgorithmException e) {
            LOG.error("Не удалось получить HWID устройства", e);
            throw new HWIDException("Не удалось получить уникальный идентификатор устройства", e);
        }
    }

    /**
     * Zero idle sockets kept and a 1-nanosecond keep-alive, so connections are never reused
     * between checks.
     */
    private ConnectionPool createNoConnectionPool() {
        // Пул без простаивающих соединений: 0 idle-сокетов, время жизни 1 нс
        return new ConnectionPool(0, 1L, TimeUnit.NANOSECONDS);
    }

    private OkHttpClient createHttpClient() {
        // Each phase is capped at 10 seconds and OkHttp does not retry a failed connection, so a
        // silent server ends in SocketTimeoutException, which the callers handle.
        return new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .connectionPool(createNoConnectionPool())
                .retryOnConnectionFailure(false)
                .build();
    }

    private Request buildLicenseCheckRequest(String token, String hwid) {
        String fullUrl = getServerUrl() + "/v1/check";
        HttpUrl.Builder urlBuilder = Objects.requireNonNull(HttpUrl.parse(fullUrl)).newBuilder();
        urlBuilder.addQueryParameter("token", token);
        urlBuilder.addQueryParameter("clientId", hwid);
        // A missing user.name system property is sent as "unknown".
        urlBuilder.addQueryParameter("userName", Objects.toString(System.getProperty("user.name"), "unknown"));
        urlBuilder.addQueryParameter("product", "SB-GGI");
        HttpUrl finalUrl = urlBuilder.build();
        return new Request.Builder().url(finalUrl).build();
    }

    private Request buildKeyLicenseCheckRequest(String endpoint) {
        // Map.of rejects null values. The key is non-blank here, because performKeyLicenseCheck
        // checks it first, and both device helpers return non-null strings.
        String requestBody = gson.toJson(Map.of(
                "key", licenseKey,
                "name", buildDeviceName(),
                "hash", buildDeviceFingerprintHash()
        ));
        RequestBody body = RequestBody.create(requestBody, MediaType.parse("application/json; charset=utf-8"));
        return new Request.Builder().url(endpoint).post(body).build();
    }

    private boolean handleLicenseCheckResponse(Response response, String token) throws IOException {
        // The body can be read only once, so it is stored here, and both logging and parsing use
        // this copy.
        String responseBody = response.body() != null ? response.body().string() : "";
        // The log keeps at most 200 characters of the body, plus "..." when it was cut.
        LOG.info("Тело ответа от сервера (первые 200 символов): " + (responseBody.length() > 200 ? responseBody.substring(0, 200) + "..." : responseBody));
        try {
            // Gson returns null for an empty body, which is handled as its own failure below.
            LicenseResponse licenseResponse = gson.fromJson(responseBody, LicenseResponse.class);
            if (licenseResponse == null) {
                LOG.warn("Пустой JSON-ответ от сервера лицензирования. Тело ответа: " + responseBody);
                return false;
            }
            LOG.info("Парсинг JSON успешен. statusOk=" + licenseResponse.isStatusOk() + ", statusCode=" + licenseResponse.getStatusCode());
            // The body is parsed before the HTTP status is checked, so error responses can still
            // supply a details text for the user.
            if (!response.isSuccessful() || !licenseResponse.isValid()) {
                this.lastLicenseErrorMessage = licenseResponse.getDetails();
                LOG.warn(
                        "Проверка лицензии неуспешна: httpStatus=" + response.code() +
                                ", statusOk=" + licenseResponse.isStatusOk() +
                                ", statusCode=" + licenseResponse.getStatusCode() +
                                ", details=" + licenseResponse.getDetails()
                );
                return false;
            }
            // A valid answer without payload.token is rejected, because there is nothing to
            // compare with the sent token.
            if (licenseResponse.getPayload() == null || licenseResponse.getPayload().getToken() == null) {
                LOG.warn("Ответ сервера лицензирования не содержит раздел payload/token. Payload: " +
                        (licenseResponse.getPayload() != null ? "не null" : "null"));
                return false;
            }
            LOG.info("Проверка токена");
            // The server's token must match the token generated for this request.
            boolean isTokenValid = TokenVerifier.verifyToken(licenseResponse.getPayload().getToken(), token);
            if (!isTokenValid) {
                LOG.warn("Ответ сервера лицензирования содержит недействительный токен. Получен токен: " + token);
                return false;
            }
            LOG.info("Токен валиден");
            // The next interval follows the server's expiry value, and only then is the mode
            // switched to PRO_COMPANY.
            applyNextCheckInterval(licenseResponse.resolveExpired());
            setWorkMode(WorkMode.PRO_COMPANY);
            LOG.info("Финальная проверка валидности лицензии: true");
            return true;
        } catch (JsonSyntaxException e) {
            LOG.warn("Невалидный JSON-ответ от сервера лицензирования. Тело ответа: " + responseBody, e);
            return false;
        }
    }

    private boolean handleKeyLicenseCheckResponse(Response response, boolean isRetry) throws IOException {
        // Checks run in this order: HTTP status, parse, cached key, required fields, key match,
        // freshness, signature, then status value. Each rejection goes through
        // rejectKeyCheckResponse and returns false.
        if (!response.isSuccessful()) {
            return rejectKeyCheckResponse(
                    KeyErrorCode.CHECK_HTTP_ERROR,
                    "httpStatus=" + response.code(),
                    isRetry,
                    null
            );
        }
        String responseBody = response.body() != null ? response.body().string() : "";
        try {
            KeyCheckResponse keyCheckResponse = gson.fromJson(responseBody, KeyCheckResponse.class);
            // An answer without a status field is rejected even if other fields are present.
            if (keyCheckResponse == null || keyCheckResponse.status == null) {
                return rejectKeyCheckResponse(
                        KeyErrorCode.CHECK_RESPONSE_INVALID,
                        null,
                        isRetry,
                        null
                );
            }
            // The key is null when no certificate chain has been validated yet, or after a
            // rejected chain.
            PublicKey leafKey = keyCheckLeafPublicKey.get();
            if (leafKey == null) {
                return rejectKeyCheckResponse(
                        KeyErrorCode.CHECK_PUBLIC_KEY_MISSING,
                        null,
                        isRetry,
                        null
                );
            }
            if (keyCheckResponse.key == null || keyCheckResponse.dateTime == null || keyCheckResponse.signature == null) {
                return rejectKeyCheckResponse(
                        KeyErrorCode.CHECK_SIGNATURE_FIELDS_MISSING,
                        null,
                        isRetry,
                        null
                );
            }
            // The answer must name exactly the configured key, so an answer issued for another key
            // is refused.
            if (!Objects.equals(licenseKey, keyCheckResponse.key)) {
                return rejectKeyCheckResponse(
                        KeyErrorCode.CHECK_KEY_MISMATCH,
                        null,
                        isRetry,
                        null
                );
            }
            // The dateTime must lie within the configured skew of the current time.
            if (!KeyCheckCrypto.isDateTimeFresh(
                    keyCheckResponse.dateTime,
                    Instant.now(),
                    LicenseConfiguration.KEY_SIGNATURE_DATE_TIME_SKEW
            )) {
                return rejectKeyCheckResponse(
                        KeyErrorCode.CHECK_DATETIME_INVALID,
                        "dateTime=" + keyCheckResponse.dateTime,
                        isRetry,
                        null
                );
            }
            // The signed text is rebuilt from status, key and dateTime, so altering any of the
            // three makes the signature check fail.
            String payload = KeyCheckCrypto.buildSignedPayload(
                    keyCheckResponse.status,
                    keyCheckResponse.key,
                    keyCheckResponse.dateTime
            );
            if (!KeyCheckCrypto.verifySignature(payload, keyCheckResponse.signature, leafKey)) {
                return rejectKeyCheckResponse(
                        KeyErrorCode.CHECK_SIGNATURE_INVALID,
                        null,
                        isRetry,
                        null
                );
            }
            // Only TRIAL and SUBSCRIPTION, in any letter case, are accepted. Any other status
            // becomes a user message, and because a message is set, performKeyLicenseCheck does
            // not retry.
            boolean isTrial = "TRIAL".equalsIgnoreCase(keyCheckResponse.status);
            boolean allowed = isTrial || "SUBSCRIPTION".equalsIgnoreCase(keyCheckResponse.status);
            if (!allowed) {
                lastLicenseErrorMessage = mapStatusToMessage(keyCheckResponse.status);
                return false;
            }
            // Key answers carry no expiry, so the default interval is restored.
            nextCheckIntervalMs = LicenseConfiguration.resolveCheckIntervalMs();
            setWorkMode(isTrial ? WorkMode.TRIAL : WorkMode.PRO_PERSON);
            return true;
        } catch (JsonSyntaxException e) {
            return rejectKeyCheckResponse(KeyErrorCode.CHECK_JSON_INVALID, null, isRetry, e);
        }
    }

    private void setKeyTechnicalError(KeyErrorCode code, String details, Throwable cause) {
        // Unlike rejectKeyCheckResponse, this always sets the user message, regardless of retry.
        logKeyTechnicalError(code, details, false, cause);
        lastLicenseErrorMessage = getKeyTechnicalErrorMessage();
    }

    private boolean rejectKeyCheckResponse(KeyErrorCode code, String details, boolean isRetry, Throwable cause) {
        logKeyTechnicalError(code, details, isRetry, cause);
        // On a first attempt the message stays null; that is the signal performKeyLicenseCheck
        // uses to refresh the certificate and retry.
        if (isRetry) {
            lastLicenseErrorMessage = getKeyTechnicalErrorMessage();
        }
        return false;
    }

    private void logKeyTechnicalError(KeyErrorCode code, String details, boolean isRetry, Throwable cause) {
        // For example CHECK_HTTP_ERROR on a first attempt with status 503 logs "KEY_LICENSE_ERROR
        // code=CHECK_HTTP_ERROR, retry=false, details=httpStatus=503"; blank details are left out.
        String message = "KEY_LICENSE_ERROR code=" + code + ", retry=" + isRetry
                + (details == null || details.isBlank() ? "" : ", details=" + details);
        if (cause == null) {
            LOG.warn(message);
        } else {
            LOG.warn(message, cause);
        }
    }

    private String getKeyTechnicalErrorMessage() {
        return UiLocale.isRussian() ? KEY_CHECK_ERROR_RU : KEY_CHECK_ERROR_EN;
    }

    private String mapStatusToMessage(String status) {
        // A null or blank status gets one fixed message before any locale lookup.
        if (status == null || status.isBlank()) {
            return "Сервер лицензий вернул некорректный ответ.";
        }
        return UiLocale.isRussian() ? mapStatusToRussianMessage(status) : mapStatusToEnglishMessage(status);
    }

    private String mapStatusToRussianMessage(String status) {
        // Matching is done on the upper-cased status with Locale.ROOT, so "blocked" and "BLOCKED"
        // both match; unknown statuses are echoed in the default text.
        return switch (status.toUpperCase(Locale.ROOT)) {
            case "TRIAL_FINISHED" -> "Срок лицензии истёк";
            case "SUBSCRIPTION_FINISHED" -> "Подписка PRO неактивна";
            case "TOO_MUCH" -> "Достигнут лимит по количеству устройств";
            case "BLOCKED" -> "Клиент заблокирован";
            case "NOT_FOUND" -> "Ключ не найден";
            default -> "Лицензия не подтверждена. Статус: " + status;
        };
    }

    private String mapStatusToEnglishMessage(String status) {
        // The English counterpart of the table above, with the same cases and the same default
        // that echoes the status.
        return switch (status.toUpperCase(Locale.ROOT)) {
            case "TRIAL_FINISHED" -> "License expired";
            case "SUBSCRIPTION_FINISHED" -> "PRO subscription is not active";
            case "TOO_MUCH" -> "Device limit reached";
            case "BLOCKED" -> "Client is blocked";
            case "NOT_FOUND" -> "Key not found";
            default -> "License is not confirmed. Status: " + status;
        };
    }

    private boolean isKeyActivationMode() {
        // A null mode is treated as an empty string and so is not KEY.
        return ActivationMode.KEY.name().equalsIgnoreCase(Objects.toString(activationMode, ""));
    }

    boolean isLicenseConfigured() {
        // In key mode a non-blank key is required; otherwise a non-empty server URL is.
        if (isKeyActivationMode()) {
            return licenseKey != null && !licenseKey.isBlank();
        }
        return getServerUrl() != null && !getServerUrl().isEmpty();
    }

    private void completeSuccessfulActivation(CompletableFuture<Boolean> licenseFuture) {
        // All grace state is cleared, so a later failure can offer and start a fresh grace period.
        // The future is completed only if still pending; then the next check is scheduled and the
        // edition is enforced.
        isGracePeriodUsed = false;
        resetGracePeriod();
        if (!licenseFuture.isDone()) {
            licenseFuture.complete(true);
        }
        scheduleNextCheck();
        PluginEditionEnforcer.enforce();
    }

    private String buildDeviceName() {
        // Gives "host (os)" in lower case, for example "mybox (linux)", and "unknown-device (os)"
        // when the host name is unavailable.
        String host = sanitizePart(getHostNameSafe());
        String os = sanitizePart(System.getProperty("os.name"));
        if ("unknown".equals(host)) {
            return "unknown-device (" + os + ")";
        }
        return host + " (" + os + ")";
    }

    private String buildDeviceFingerprintHash() {
        String login = sanitizePart(System.getProperty("user.name"));
        String os = sanitizePart(System.getProperty("os.name"));
        String osVersion = sanitizePart(System.getProperty("os.version"));
        String arch = sanitizePart(System.getProperty("os.arch"));
        String host = sanitizePart(getHostNameSafe());
        long totalRam = getTotalPhysicalMemory();
        long totalDisk = getSystemDiskTotalBytes();

        // The fields form a versioned raw string, which is hashed. A value that cannot be read
        // appears as "unknown", and RAM or disk as -1. Any change in these values changes the hash
        // and so invalidates a stored grace MAC.
        String raw = "v1|login=" + login
                + "|host=" + host
                + "|os=" + os
                + "|osVersion=" + osVersion
                + "|arch=" + arch
                + "|totalRam=" + totalRam
                + "|systemDisk=" + totalDisk;
        return sha256Hex(raw);
    }

    private String getHostNameSafe() {
        // A host-name lookup failure is logged and replaced with "unknown", so fingerprinting
        // never throws for this reason.
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            LOG.warn("Не удалось получить hostname для device fingerprint", e);
            return "unknown";
        }
    }

    private long getTotalPhysicalMemory() {
        try {
            OperatingSystemMXBean osBean = ManagementFactory.getOperatingSystemMXBean();
            // The total memory size is available only through the com.sun.management extension;
            // without it the fingerprint uses -1.
            if (!(osBean instanceof com.sun.management.OperatingSystemMXBean extendedBean)) {
                return -1;
            }
            return extendedBean.getTotalMemorySize();
        } catch (Exception e) {
            LOG.warn("Не удалось получить объем физической памяти", e);
            return -1;
        }
    }

    private long getSystemDiskTotalBytes() {
        try {
            File[] roots = File.listRoots();
            if (roots == null || roots.length == 0) {
                return -1;
            }
            // Only the first root that File.listRoots returns is measured.
            return roots[0].getTotalSpace();
        } catch (Exception e) {
            LOG.warn("Не удалось получить размер системного диска", e);
            return -1;
        }
    }

    private String sanitizePart(String value) {
        // Null or blank values become "unknown", and all others are trimmed and lower-cased, so
        // the fingerprint does not depend on case or padding.
        if (value == null) {
            return "unknown";
        }
        String trimmed = value.trim().toLowerCase(Locale.ROOT);
        return trimmed.isEmpty() ? "unknown" : trimmed;
    }

    private String sha256Hex(String value) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // UTF-8 bytes are hashed into 64 lower-case hex digits; if SHA-256 is unavailable, the
            // method returns an empty string.
            byte[] hash = digest.digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder result = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                result.append(String.format("%02x", b));
            }
            return result.toString();
        } catch (NoSuchAlgorithmException e) {
            LOG.error("Не удалось вычислить SHA-256 fingerprint", e);
            return "";
        }
    }

    private void startLicenseCheck() {
        // A fresh future is published before the work starts, so any waiter that reads it during
        // the check sees the new one. The check itself runs on a pooled thread, off the Swing
        // thread that the alarm uses.
        CompletableFuture<Boolean> newFuture = new CompletableFuture<>();
        licenseCheckFuture.set(newFuture);
        ApplicationManager.getApplication().executeOnPooledThread(() -> {
            if (performLicenseCheck()) {
                resetGracePeriod();
                newFuture.complete(true);
                scheduleNextCheck();
                PluginEditionEnforcer.enforce();
            } else {
                handleLicenseFailure();
            }
        });
    }

    private void handleLicenseFailure() {
        // The current future is read here, on the calling thread, and captured for the dialog
        // lambda below.
        CompletableFuture<Boolean> licenseFuture = getLicenseCheckFuture();
        if (isGracePeriodInEffect()) {
            continueWithGracePeriod(licenseFuture);
            return;
        }
        // This call claims the dialog flag; if another dialog already holds it, the method returns
        // and leaves the future as it is.
        if (isActivationDialogDisplayed()) {
            return;
        }
        // The dialog runs on the UI thread, and the flag is released in finally whatever the
        // result.
        ApplicationManager.getApplication().invokeLater(() -> {
            try {
                ActivationDialogResult result = showActivationDialog(getServerUrl());
                if (result == ActivationDialogResult.GRACE_PERIOD_ACTIVATED) {
                    continueWithGracePeriod(licenseFuture);
                    return;
                }
                // Both CANCELLED and COMMUNITY fall into the else branch and switch to community.
                if (result == ActivationDialogResult.ACTIVATED) {
                    completeSuccessfulActivation(licenseFuture);
                } else {
                    switchToCommunity();
                }
            } finally {
                releaseActivationDialog();
            }
        });
    }

    public void openActivationDialog() {
        // Unlike the failure path, a cancelled dialog here changes nothing.
        if (isActivationDialogDisplayed()) {
            return;
        }
        try {
            ActivationDialogResult result = showActivationDialog(getServerUrl());
            if (result == ActivationDialogResult.ACTIVATED) {
                completeSuccessfulActivation(getLicenseCheckFuture());
            } else if (result == ActivationDialogResult.GRACE_PERIOD_ACTIVATED) {
                continueWithGracePeriod(getLicenseCheckFuture());
            } else if (result == ActivationDialogResult.COMMUNITY) {
                switchToCommunity();
            }
        } finally {
            releaseActivationDialog();
        }
    }

    public void switchToCommunity() {
        // Grace is stopped but stays marked as used, and the fields are re-signed so the next load
        // still validates them.
        setWorkMode(WorkMode.COMMUNITY);
        isGracePeriodActive = false;
        gracePeriodEndsAtMs = 0;
        resignGracePeriodState();
        // отменяем запланированные проверки
        alarm.cancelAllRequests();
        CompletableFuture<Boolean> licenseFuture = getLicenseCheckFuture();
        if (!licenseFuture.isDone()) {
            licenseFuture.complete(true);
        }
        PluginEditionEnforcer.enforce();
    }

    void scheduleNextCheck(long intervalMs) {
        // Nothing is scheduled while community mode is chosen, and nothing is queued once the
        // alarm has been disposed.
        if (shouldSkipAutomaticLicenseCheck()) {
            return;
        }
        if (!alarm.isDisposed()) {
            alarm.cancelAllRequests();
            alarm.addRequest(() -> {
                // The grace flag is read when the alarm fires. An active grace period is expired
                // and handled as a failure; otherwise a fresh network check starts.
                if (isGracePeriodActive) {
                    expireGracePeriod();
                    handleLicenseFailure();
                } else {
                    startLicenseCheck();
                }
            }, intervalMs);
        }
    }

    void scheduleNextCheck() {
        // Uses the interval set by the last successful check, or the configured default.
        scheduleNextCheck(nextCheckIntervalMs);
    }

    private void applyNextCheckInterval(String expired) {
        // The server's expiry value is turned into a delay by LicenseCheckInterval.
        nextCheckIntervalMs = LicenseCheckInterval.resolveIntervalMs(expired);
    }

    void checkLicense() {
        CompletableFuture<Boolean> licenseFuture = getLicenseCheckFuture();
        // Order matters. An unexpired grace period wins first; then a grace period that is flagged
        // but past its end is expired, which shows a popup.
        if (isGracePeriodInEffect()) {
            continueWithGracePeriod(licenseFuture);
            return;
        }
        if (isGracePeriodActive) {
            expireGracePeriod();
        }
        // With nothing configured, or with community chosen, startup is released without any
        // network call.
        if (!isLicenseConfigured()) {
            licenseFuture.complete(true);
            return;
        }
        if (shouldSkipAutomaticLicenseCheck()) {
            licenseFuture.complete(true);
            return;
        }
        // getNow(false) returns false for a pending future, so only a future already completed
        // with true skips straight to scheduling.
        if (licenseFuture.isDone() && licenseFuture.getNow(false)) {
            scheduleNextCheck();
            return;
        }
        // The check and any dialog that follows are started off the calling thread.
        ApplicationManager.getApplication().executeOnPooledThread(this::checkAndPromptUntilValid);
    }

    private void checkAndPromptUntilValid() {
        CompletableFuture<Boolean> licenseFuture = getLicenseCheckFuture();
        // Grace is checked before the request and again after a failure, since activateGracePeriod
        // may have run in between.
        if (isGracePeriodInEffect()) {
            continueWithGracePeriod(licenseFuture);
            return;
        }
        if (performLicenseCheck()) {
            resetGracePeriod();
            licenseFuture.complete(true);
            scheduleNextCheck();
            PluginEditionEnforcer.enforce();
        } else if (isGracePeriodInEffect()) {
            continueWithGracePeriod(licenseFuture);
        } else {
            handleLicenseFailure();
        }
    }

    private ActivationDialogResult showActivationDialog(String currentUrl) {
        // Set for the life of the dialog, so mode changes made while it is open can trigger the
        // restart prompt.
        activationUiInProgress.set(true);
        try {
            ServerInputDialog dialog = new ServerInputDialog(
                    currentUrl, getLicenseKey(), isKeyActivationMode()
            );
            dialog.show();
            int exitCode = dialog.getExitCode();
            // OK means activated. The two custom exit codes map to grace and community, and every
            // other code counts as cancelled.
            if (exitCode == DialogWrapper.OK_EXIT_CODE) {
                return ActivationDialogResult.ACTIVATED;
            }
            if (exitCode == ServerInputDialog.GRACE_PERIOD_EXIT_CODE) {
                return ActivationDialogResult.GRACE_PERIOD_ACTIVATED;
            }
            if (exitCode == ServerInputDialog.COMMUNITY_EXIT_CODE) {
                return ActivationDialogResult.COMMUNITY;
            }
            return ActivationDialogResult.CANCELLED;
        } finally {
            activationUiInProgress.set(false);
        }
    }

    private boolean isActivationDialogDisplayed() {
        // Returns false only to the caller that won the flag, and that caller must later call
        // releaseActivationDialog.
        return !activationDialogVisible.compareAndSet(false, true);
    }

    private void releaseActivationDialog() {
        activationDialogVisible.set(false);
    }

    public boolean isGracePeriodOffered() {
        // Grace is never offered once community is chosen; otherwise it is offered if it was
        // already used or a license is configured.
        if (communityPreferred) {
            return false;
        }
        return isGracePeriodUsed || isLicenseConfigured();
    }

    public void activateGracePeriod() {
        // Grace can start only once until a successful check resets it, and only when a key or URL
        // is configured.
        if (communityPreferred || isGracePeriodUsed || !isLicenseConfigured()) {
            return;
        }
        WorkMode previousMode = getWorkMode();
        isGracePeriodActive = true;
        isGracePeriodUsed = true;
        // The end is now plus the configured duration D, the same bound
        // validatePersistedGracePeriod uses on load.
        gracePeriodEndsAtMs = System.currentTimeMillis() + LicenseConfiguration.resolveGracePeriodDurationMs();
        resignGracePeriodState();
        // Releases startup waiters; completing an already completed future has no effect.
        getLicenseCheckFuture().complete(true);
        showGracePeriodActivatedNotification();
        // Compares the mode before and after, so a restart is prompted only when leaving COMMUNITY
        // from inside the dialog.
        if (shouldPromptRestartAfterLeavingCommunity(previousMode, getWorkMode(), activationUiInProgress.get())) {
            PluginEditionEnforcer.promptRestartAfterProActivation();
        }
    }

    private void resetGracePeriod() {
        // Clears every grace field, including the used flag; an empty MAC is exactly what
        // resignGracePeriodState produces for this state.
        isGracePeriodActive = false;
        isGracePeriodUsed = false;
        gracePeriodEndsAtMs = 0;
        gracePeriodMac = "";
    }

    boolean isGracePeriodInEffect() {
        // The active flag alone is not enough: once the end time has passed, the grace period no
        // longer counts, even before expireGracePeriod clears the flag.
        return isGracePeriodActive && remainingGracePeriodMs() > 0;
    }

    private long remainingGracePeriodMs() {
        // Clamped at zero. For example an end time of 1000 at a current time of 1500 gives 0, not
        // -500.
        return Math.max(0, gracePeriodEndsAtMs - System.currentTimeMillis());
    }

    /**
     * A positive end time, or existing grace flags, marks grace as both active and used. The
     * fields are then re-signed so the next load accepts them; 0 with no flags leaves everything
     * clear.
     */
    void setGracePeriodEndsAtMs(long gracePeriodEndsAtMs) {
        this.gracePeriodEndsAtMs = gracePeriodEndsAtMs;
        if (isGracePeriodActive || isGracePeriodUsed || gracePeriodEndsAtMs > 0) {
            isGracePeriodActive = true;
            isGracePeriodUsed = true;
        }
        resignGracePeriodState();
    }

    private void expireGracePeriod() {
        // The used flag is kept, so the expired grace cannot be started again.
        isGracePeriodActive = false;
        gracePeriodEndsAtMs = 0;
        resignGracePeriodState();
        showGracePeriodExpiredPopup();
    }

    private void validatePersistedGracePeriod() {
        // On load, three things count as tampering. One is a MAC present without any grace fields.
        // Another is an end time beyond now plus D; with D of 24 hours, a stored end 30 hours
        // ahead is rejected. The last is a MAC that fails against the current device fingerprint.
        boolean hasState = isGracePeriodActive || isGracePeriodUsed || gracePeriodEndsAtMs > 0;
        if (!hasState) {
            if (gracePeriodMac != null && !gracePeriodMac.isBlank()) {
                LOG.warn("Grace period fields cleared but MAC present, treating as tamper");
                invalidateTamperedGracePeriod();
            } else {
                gracePeriodMac = "";
            }
            return;
        }
        long maxAllowedEndsAt = System.currentTimeMillis() + LicenseConfiguration.resolveGracePeriodDurationMs();
        if (gracePeriodEndsAtMs > maxAllowedEndsAt) {
            LOG.warn("Grace period endsAt exceeds allowed duration, clearing active grace");
            invalidateTamperedGracePeriod();
            return;
        }
        if (!GracePeriodIntegrity.verify(
                isGracePeriodActive,
                isGracePeriodUsed,
                gracePeriodEndsAtMs,
                buildDeviceFingerprintHash(),
                gracePeriodMac)) {
            LOG.warn("Grace period integrity check failed, clearing active grace");
            invalidateTamperedGracePeriod();
        }
    }

    private void invalidateTamperedGracePeriod() {
        // Tampered state ends grace and marks it used, so it cannot be restarted, and is re-signed
        // so the next load accepts the cleared state.
        isGracePeriodActive = false;
        gracePeriodEndsAtMs = 0;
        isGracePeriodUsed = true;
        resignGracePeriodState();
    }

    private void resignGracePeriodState() {
        // No state means an empty MAC. Otherwise the MAC covers all three fields and the
        // fingerprint, so moving the settings to another machine makes the next load reject them.
        if (!isGracePeriodActive && !isGracePeriodUsed && gracePeriodEndsAtMs <= 0) {
            gracePeriodMac = "";
            return;
        }
        gracePeriodMac = GracePeriodIntegrity.sign(
                isGracePeriodActive,
                isGracePeriodUsed,
                gracePeriodEndsAtMs,
                buildDeviceFingerprintHash()
        );
    }

    private void showGracePeriodActivatedNotification() {
        // Informs the user that grace has started, in the UI language.
        notifyLicense(
                NotificationType.INFORMATION,
                UiLocale.isRussian()
                        ? "Период активации продлён"
                        : "Activation period extended",
                UiLocale.isRussian()
                        ? "Срок действия Pro-режима продлён на 24 часа"
                        : "Pro mode access has been extended for 24 hours"
        );
    }

    private void showGracePeriodExpiredPopup() {
        // Warns the user that grace has ended, in the UI language.
        notifyLicense(
                NotificationType.WARNING,
                UiLocale.isRussian() ? "Активация Pro-режима" : "Pro mode activation",
                UiLocale.isRussian()
                        ? "Срок действия активации истёк. Активируйте Pro-режим, чтобы продолжить работу с плагинами."
                        : "Your activation period is ending. Activate Pro mode to continue using Pro plugins."
        );
    }

    private void notifyLicense(
            final @NotNull NotificationType type,
            final @NotNull String title,
            final @NotNull String content
    ) {
        Application app = ApplicationManager.getApplication();
        // Skipped with no application or in unit-test mode. The balloon is posted through
        // invokeLater so it can be called from pooled threads.
        if (app == null || app.isUnitTestMode()) {
            return;
        }
        app.invokeLater(() -> Notifications.Bus.notify(
                new Notification("GIGA IDE License", title, content, type)
        ));
    }

    private void continueWithGracePeriod(CompletableFuture<Boolean> licenseFuture) {
        // Releases waiters if still pending and schedules the next alarm for the moment grace
        // ends, when the alarm will expire it.
        if (!licenseFuture.isDone()) {
            licenseFuture.complete(true);
        }
        scheduleNextCheck(remainingGracePeriodMs());
        PluginEditionEnforcer.enforce();
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getLicenseKey() {
        return licenseKey;
    }

    public String getActivationMode() {
        return activationMode;
    }

    public boolean isGracePeriodActive() {
        return isGracePeriodActive;
    }

    public boolean isGracePeriodUsed() {
        return isGracePeriodUsed;
    }

    public String getLastLicenseErrorMessage() {
        // Null after a successful check, or when a failure left no message.
        return lastLicenseErrorMessage;
    }

    /**
     * Persisted as the constant's name in the activationMode attribute.
     */
    public enum ActivationMode {
        SERVER_URL,
        KEY
    }

    /**
     * Used only in log lines; users see the generic message instead.
     */
    private enum KeyErrorCode {
        CERT_FETCH_HTTP_ERROR,
        CERT_RESPONSE_INVALID,
        CERT_CHAIN_INVALID,
        CERT_FETCH_ERROR,
        CHECK_HTTP_ERROR,
        CHECK_TIMEOUT,
        CHECK_NETWORK_ERROR,
        CHECK_UNEXPECTED_ERROR,
        CHECK_RESPONSE_INVALID,
        CHECK_PUBLIC_KEY_MISSING,
        CHECK_SIGNATURE_FIELDS_MISSING,
        CHECK_KEY_MISMATCH,
        CHECK_DATETIME_INVALID,
        CHECK_SIGNATURE_INVALID,
        CHECK_JSON_INVALID
    }

    /**
     * Outcome of the activation dialog, taken from its exit code by showActivationDialog.
     */
    private enum ActivationDialogResult {
        ACTIVATED,
        GRACE_PERIOD_ACTIVATED,
        COMMUNITY,
        CANCELLED
    }

    /**
     * Gson fills these fields by name; a field missing from the JSON stays null, and
     * handleKeyLicenseCheckResponse checks for that.
     */
    private static class KeyCheckResponse {
        private String status = null;
        private String key = null;
        private String dateTime = null;
        private String signature = null;
    }

    /**
     * Gson target for the certificate endpoint; the chain strings go to KeyCheckCrypto as they
     * are.
     */
    private static class CertificateChainResponse {
        private String status = null;
        private List<String> certificateChain = null;
    }
}
