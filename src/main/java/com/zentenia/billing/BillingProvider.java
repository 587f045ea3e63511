/*
 * Declares an accessor that supplies a billing manager to callers.
 */
package com.zentenia.billing;

public interface BillingProvider {
    BillingManager getBillingManager();
}
