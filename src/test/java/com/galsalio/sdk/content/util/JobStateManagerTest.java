/*
 * Walks JobStateManager's flag-driven steps for a job that has either a user background or a shop
 * stage. stateFor builds a JobCreator with 2500 ms of audio and one of the two backgrounds, then
 * passes it to setJobData. The tests set the public flags directly and read curStep, nextStep,
 * getPercentDone and the finished checks after each change. The last test round-trips the flags
 * through serialize and the String constructor.
 */
package com.galsalio.sdk.content.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galsalio.sdk.content.util.JobStateManager.JobStep;
import com.galsalio.sdk.models.BGStage;
import com.galsalio.sdk.models.UserBackground;
import com.galsalio.sdk.models.job.AudioData;
import com.galsalio.sdk.models.job.JobCreator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JobStateManagerTest {

    /**
     * The background type decides whether a background upload step exists at all.
     */
    private static JobStateManager stateFor(boolean userBackground) {
        JobCreator job = new JobCreator();
        job.setAudio(new AudioData("/rec.wav", null, 2500));
        if (userBackground) {
            job.setBackground(new UserBackground("/bg.jpg", false));
        } else {
            BGStage stage = new BGStage();
            stage.stageId = 5;
            stage.stageImage = "http://h/s.png";
            job.setBackground(stage);
        }
        JobStateManager state = new JobStateManager();
        state.setJobData(job);
        return state;
    }

    @Test
    public void stepsRunInOrderAndPercentCountsThem() {
        JobStateManager s = stateFor(true);
        assertEquals(JobStep.none, s.curStep());
        // Nothing is set yet, so the current step is none and the next one is create.
        assertEquals(JobStep.create, s.nextStep());

        s.create = true;
        assertEquals(JobStep.create, s.curStep());
        // Once create is asked for but onCreated has not arrived, nextStep is none, so nothing new
        // starts while waiting.
        assertEquals(JobStep.none, s.nextStep());

        s.onCreated = true;
        assertEquals(JobStep.bg, s.nextStep());
        s.uploadBg = true;
        assertEquals(JobStep.bg, s.curStep());
        s.bgUploaded = true;
        assertEquals(JobStep.audio, s.nextStep());
        // A user background gives five counted steps; with create and bg done that is 2 / 5 = 0.4.
        assertEquals(0.4f, s.getPercentDone(), 1e-6);

        s.uploadAudio = true;
        s.audioUploaded = true;
        assertEquals(JobStep.process, s.nextStep());
        s.process = true;
        assertEquals(JobStep.process, s.curStep());

        s.onPreview = true;
        s.onFinished = true;
        assertEquals(1f, s.getPercentDone(), 1e-6);
        assertFalse(s.isFinished());
        // Preview and finish alone do not make the job finished, because HD verification is still
        // pending.
        assertTrue(s.isWaitingForHD());
        s.onHDVerified = true;
        assertTrue(s.isFinishedSuccessfully());
        assertEquals(JobStep.none, s.nextStep());
        assertEquals(JobStep.done, s.getStepToDisplay());
    }

    @Test
    public void stageBackgroundSkipsTheUploadAndErrorsShowNoProgress() {
        JobStateManager s = stateFor(false);
        s.create = true;
        s.onCreated = true;
        assertEquals(JobStep.audio, s.nextStep());
        // A stage background has no bg step, leaving four counted steps; with create done that is
        // 1 / 4 = 0.25.
        assertEquals(0.25f, s.getPercentDone(), 1e-6);

        s.onError = true;
        // An error drops the progress to 0 and counts as finished.
        assertEquals(0f, s.getPercentDone(), 0);
        assertTrue(s.isFinished());
        assertEquals(JobStep.error, s.getStepToDisplay());
    }

    @Test
    public void flagsSurviveSerializeButNotTheJob() {
        JobStateManager s = stateFor(true);
        s.create = true;
        s.bgUploaded = true;
        s.onError = true;
        s.requestFinish = true;
        s.jobId = "job1";
        // Each stored flag takes one character, with 1 for set; requestFinish and jobId are not
        // written.
        assertEquals("1001000000001", s.serialize());

        JobStateManager read = new JobStateManager(s.serialize());
        assertEquals(s.serialize(), read.serialize());
        // The restored copy lacks requestFinish, jobId and the job data, so a caller must set
        // these again.
        assertFalse(read.requestFinish);
        assertEquals(null, read.jobId);
        assertEquals(null, read.getJobData());

        // A two-character input with a non-digit leaves create and onCreated set and the later
        // flags cleared, without throwing.
        read.deserialize("1x");
        assertTrue(read.create && read.onCreated);
        assertFalse(read.bgUploaded || read.onError);
    }
}
