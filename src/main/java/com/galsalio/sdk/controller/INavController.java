package com.galsalio.sdk.controller;

import android.app.Activity;
import android.content.Intent;

/**
 * Supplies SDK navigation: the animation picker intent and menu item handling.
 */
public interface INavController {

	Intent getAnimationPicker(Activity activity);

	/**
	 * Handle nav menu clicks within galsalio sdk
	 */
	void handleMenuItem(Activity activity, int id);

}
