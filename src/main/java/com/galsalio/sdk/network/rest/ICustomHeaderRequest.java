package com.galsalio.sdk.network.rest;

import java.util.Map;

// SKELETON
public interface ICustomHeaderRequest {
    void setHeaders(Map<String,String> p0);
}
