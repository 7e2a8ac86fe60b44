/*
 * Gives the button fragment access to the host screen's audio recording controller and creator
 * navigation without depending on the host class.
 */
package com.galsalio.sdk.ui.creator.defaultCreator.adapters;

import com.galsalio.sdk.controller.AudioController;
import com.galsalio.sdk.controller.CreatorNavController;

/**
 * What the creator screen that hosts the button fragment shares with it: the audio controller
 * that records and the screen navigation.
 */
public interface ICreatorControllers {
    AudioController getAudioController();
    CreatorNavController getCreatorNav();
}
