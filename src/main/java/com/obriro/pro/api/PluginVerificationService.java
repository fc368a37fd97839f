/*
 * Application-level service that gives callers three things: token signing, a fixed environment
 * label and the current work mode. The work mode is fetched from LicenseService on every call, and
 * nothing is cached here.
 */
package com.obriro.pro.api;

import com.obriro.pro.core.LicenseService;
import com.obriro.pro.security.TokenSigner;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.diagnostic.Logger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Service(Service.Level.APP)
public final class PluginVerificationService {

  private static final Logger LOG =
      Logger.getInstance(PluginVerificationService.class);

  /**
   * Returns the signed token. If TokenSigner throws any exception, the error is logged and null is
   * returned instead.
   */
  public @Nullable String check(@NotNull String token) {
    try {
      return TokenSigner.signToken(token);
    } catch (Exception e) {
      LOG.error("Failed to sign token", e);
      return null;
    }
  }

  public String getEnvironment() {
    return "ext";
  }

  public @NotNull WorkMode getWorkMode() {
    LicenseService licenseService =
        ApplicationManager.getApplication()
            .getService(LicenseService.class);

    return licenseService.getWorkMode();
  }

  /**
   * Looked up from the application service container on each call.
   */
  public static PluginVerificationService getInstance() {
    return ApplicationManager.getApplication()
        .getService(PluginVerificationService.class);
  }
}
