package com.galsalio.android.iab;

// SKELETON
public class Purchase {

}
