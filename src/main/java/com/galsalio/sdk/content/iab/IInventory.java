package com.galsalio.sdk.content.iab;

// SKELETON
public interface IInventory {

}
