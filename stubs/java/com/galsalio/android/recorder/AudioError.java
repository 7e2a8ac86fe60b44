package com.galsalio.android.recorder;

// SKELETON
public class AudioError {

}
