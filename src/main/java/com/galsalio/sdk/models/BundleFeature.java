/*
 * Names one promoted bundle of the shop JSON by its bundle id.
 */
package com.galsalio.sdk.models;

/** A featured (promoted) bundle of the shop JSON; ContentJSONParser hands it to its bundle. */
public class BundleFeature {

    public int bundleId;

    public int getBundleId() {
        return bundleId;
    }
}
