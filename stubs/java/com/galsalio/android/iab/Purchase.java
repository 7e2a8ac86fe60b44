package com.galsalio.android.iab;

/**
 * Stand-in for the purchase record of the in-app billing library (com.galsalio.android.iab), which
 * no registry serves. The billing stand-in answers unpaid, so no purchase record is ever made; the
 * app only passes this type on.
 */
public class Purchase {
}
