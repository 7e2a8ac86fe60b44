/*
 * Abstract fragment type through which the creator screen configures any button bar. It uses three
 * setters and does not need to know the concrete class. The listener type is nested in
 * CreatorButtonFragment.
 */
package com.galsalio.sdk.ui.creator.defaultCreator;

import com.galsalio.sdk.models.job.IJobCreator;
import com.galsalio.sdk.ui.base.BaseFragment;
import com.galsalio.sdk.ui.creator.defaultCreator.adapters.ICreatorControllers;

/**
 * The creator's button bar as its screen sees it: the screen hands it the job, its controllers
 * and the listener for record taps.
 */
public abstract class AbstractCreatorButtonFragment extends BaseFragment {

    public abstract void setContollers(ICreatorControllers controllers);

    public abstract void setJob(IJobCreator job);

    public abstract void setListener(CreatorButtonFragment.IOnRecordClickListener listener);
}
