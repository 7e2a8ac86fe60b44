package com.galsalio.sdk.ui.creator.defaultCreator.adapters;

import com.galsalio.sdk.controller.AudioController;
import com.galsalio.sdk.controller.CreatorNavController;

// SKELETON
public interface ICreatorControllers {
    AudioController getAudioController();
    CreatorNavController getCreatorNav();
}
