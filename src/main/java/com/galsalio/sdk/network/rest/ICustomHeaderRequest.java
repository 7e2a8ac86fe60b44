/*
 * Lets the caller set a request's headers after construction.
 */
package com.galsalio.sdk.network.rest;

import java.util.Map;

/**
 * A request whose HTTP headers the caller sets.
 */
public interface ICustomHeaderRequest {
    void setHeaders(Map<String, String> headers);
}
