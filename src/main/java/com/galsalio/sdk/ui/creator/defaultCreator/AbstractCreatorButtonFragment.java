package com.galsalio.sdk.ui.creator.defaultCreator;

import com.galsalio.sdk.errors.ErrorMessage;
import com.galsalio.sdk.models.job.IJobCreator;
import com.galsalio.sdk.ui.base.BaseFragment;
import com.galsalio.sdk.ui.creator.defaultCreator.adapters.ICreatorControllers;

// SKELETON
public abstract class AbstractCreatorButtonFragment extends com.galsalio.sdk.ui.base.BaseFragment {
    public AbstractCreatorButtonFragment() {
    }
    public void setContollers(ICreatorControllers p0) {
    }
    public void setJob(IJobCreator p0) {
    }
    public void setListener(CreatorButtonFragment.IOnRecordClickListener p0) {
    }
    public void showErrorDialog(ErrorMessage p0) {
    }
}
