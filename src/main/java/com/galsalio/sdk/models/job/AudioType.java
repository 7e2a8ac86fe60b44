/*
 * Names how a job's audio was made; recording is the only kind.
 */
package com.galsalio.sdk.models.job;

/** How the audio of a job was made; sent as the job's "type". */
public enum AudioType {
    RECORD;
}
