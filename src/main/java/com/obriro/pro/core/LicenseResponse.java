/*
 * Holds a license server reply and its payload. A reply is valid only when statusOk is true and
 * the status code is exactly 200.
 */
package com.obriro.pro.core;

class LicenseResponse {
    private Payload payload;
    private boolean statusOk;
    private String details;
    private int statusCode;

    public boolean isValid() {
        return statusOk && statusCode == 200;
    }

    String resolveExpired() {
        // Returns the trimmed expiry string. It returns null when the payload is missing or the
        // expiry is null or blank, which makes callers fall back to the default interval.
        if (payload == null || payload.expired == null || payload.expired.isBlank()) {
            return null;
        }
        return payload.expired.trim();
    }

    public boolean isStatusOk() { return statusOk; }
    public String getDetails() { return details; }
    public Payload getPayload() { return payload; }
    public int getStatusCode() { return statusCode; }

    class Payload {
        private String clientId;
        private String token;
        private String expired;

        public String getClientId() { return clientId; }
        public String getToken() { return token; }
        public String getExpired() { return expired; }
    }
}
