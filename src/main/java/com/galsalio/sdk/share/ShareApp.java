package com.galsalio.sdk.share;

// SKELETON
public enum ShareApp {
    FACEBOOK_MESSENGER, GALSALIO, KAKAO, KIK, WHATSAPP;
}
