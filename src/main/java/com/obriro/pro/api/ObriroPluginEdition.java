/*
 * Defines an extension point through which a plugin declares the work modes it may run in. By
 * default, every mode except COMMUNITY is allowed.
 */
package com.obriro.pro.api;

import com.intellij.openapi.extensions.ExtensionPointName;

import java.util.EnumSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public interface ObriroPluginEdition {
    ExtensionPointName<ObriroPluginEdition> EP_NAME =
            ExtensionPointName.create("com.obriro.pro.pluginEdition");

    @NotNull
    default Set<WorkMode> getAllowedModes() {
        return EnumSet.of(WorkMode.TRIAL, WorkMode.PRO_PERSON, WorkMode.PRO_COMPANY);
    }
}
