package com.galsalio.sdk.core;

// SKELETON
public class EnvData {

}
