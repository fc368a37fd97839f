package com.obriro.pro.core;

import com.obriro.pro.api.ObriroPluginEdition;
import com.obriro.pro.api.WorkMode;

import java.util.EnumSet;
import java.util.Set;

/** The edition that the test plugin.xml declares: every mode but TRIAL. */
public final class TestModelEdition implements ObriroPluginEdition {
    @Override
    public Set<WorkMode> getAllowedModes() {
        // This set must match what collectEpModes is expected to return. TRIAL is left out.
        return EnumSet.of(WorkMode.COMMUNITY, WorkMode.PRO_PERSON, WorkMode.PRO_COMPANY);
    }
}
