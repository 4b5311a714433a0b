package com.torvenix.sdk;

/**
 * Told whether the player accepted the privacy agreement.
 */
public interface BMPrivacyAgreementCallbackListener {
    /**
     * This is false on decline, and the dialog can then be shown again; after true, later calls
     * answer at once.
     */
    void privacyAgreement(boolean agree);
}
