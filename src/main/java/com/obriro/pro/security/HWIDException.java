/*
 * Checked exception that only carries a message and an underlying cause.
 */
package com.obriro.pro.security;

public class HWIDException extends Exception {
    public HWIDException(String message, Throwable cause) {
        super(message, cause);
    }
}
