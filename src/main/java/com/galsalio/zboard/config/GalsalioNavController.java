/*
 * Supplies the SDK's navigation hooks: the intent for the animation picker and handling of menu
 * items. The picker intent brings an existing picker to the front instead of stacking a new one,
 * and gets the material transition option when supported. Only the home item is handled, by
 * finishing with a transition.
 */
package com.galsalio.zboard.config;

import android.app.Activity;
import android.content.Intent;

import com.galsalio.sdk.controller.INavController;
import com.galsalio.sdk.ui.keyboard.AnimationPickerActivity;
import com.galsalio.sdk.utils.MaterialAnimations;

public class GalsalioNavController implements INavController {

	@Override
	public Intent getAnimationPicker(Activity activity) {
		Intent intent = new Intent(activity, AnimationPickerActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

		addMaterialTransitionFlag(intent);

		return intent;
	}

	@Override
	public void handleMenuItem(Activity activity, int itemId) {
		switch (itemId) {
			case android.R.id.home:
				MaterialAnimations.finishActivityWithTransition(activity);

				break;
		}
	}

	public void addMaterialTransitionFlag(Intent intent) {
		// A null intent, or a device without animation support, leaves the intent untouched.
		if (MaterialAnimations.isAnimationSupported() && intent != null)
		{
			MaterialAnimations.addBundleOptsFlag(intent);
		}
	}
}
