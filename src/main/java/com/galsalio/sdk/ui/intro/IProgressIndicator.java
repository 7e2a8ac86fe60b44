package com.galsalio.sdk.ui.intro;

// SKELETON
public interface IProgressIndicator {

}
