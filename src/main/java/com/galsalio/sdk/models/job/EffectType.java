/*
 * Lists the voice effects a job can apply: no effect, or a pitch shift.
 */
package com.galsalio.sdk.models.job;

/** Voice effect of a job. */
public enum EffectType {
    NONE, PITCH_SHIFT;
}
