/*
 * The four work modes that a license state can map the IDE to.
 */
package com.obriro.pro.api;

public enum WorkMode {
    TRIAL, COMMUNITY, PRO_PERSON, PRO_COMPANY
}
