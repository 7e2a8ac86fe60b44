/*
 * Immutable record of one environment's name, socket url and production flag, built by EnvReader
 * from the settings file; toString gives name(url) for logs.
 */
package com.galsalio.sdk.core;

/**
 * One backend environment from the app's environment settings file.
 */
public class EnvData {

    public final String name;
    public final String socketUrl;
    public final boolean production;

    public EnvData(String name, String socketUrl, boolean production) {
        this.name = name;
        this.socketUrl = socketUrl;
        this.production = production;
    }

    @Override
    public String toString() {
        return name + "(" + socketUrl + ")";
    }
}
