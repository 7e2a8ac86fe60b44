/*
 * Round-trips NetworkEvent through an Android Parcel: the event is written, the parcel is rewound,
 * and CREATOR reads it back. One test fills every field. The other leaves the nullable error and
 * options unset, to show they come back null.
 */
package com.galsalio.sdk.network.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkEventTest {

    /**
     * The rewind to position 0 is needed because reading starts where writing stopped. The parcel
     * is recycled once the copy has been read.
     */
    private static NetworkEvent throughParcel(NetworkEvent event) {
        Parcel parcel = Parcel.obtain();
        event.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        NetworkEvent read = NetworkEvent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return read;
    }

    @Test
    public void everyFieldSurvivesTheParcel() throws Exception {
        NetworkEvent event = new NetworkEvent(NetworkEvent.EventType.ON_JOB_LINK_FINAL);
        event.jobId = "j1";
        event.videoUrl = "v";
        event.linkUrl = "l";
        event.thumbUrl = "t";
        event.shopVersion = 7;
        event.shopData = "{}";
        event.error = new NetworkError("E1", true, null);
        // The options are a JSONObject, so they must survive as text that parses back with the key
        // "a" equal to 1.
        event.options = new JSONObject().put("a", 1);
        event.videoPublished = true;

        NetworkEvent read = throughParcel(event);

        assertEquals(NetworkEvent.EventType.ON_JOB_LINK_FINAL, read.type);
        assertEquals("j1", read.jobId);
        assertEquals("v", read.videoUrl);
        assertEquals("l", read.linkUrl);
        assertEquals("t", read.thumbUrl);
        assertEquals(7, read.shopVersion);
        assertEquals("{}", read.shopData);
        assertEquals("E1", read.error.code);
        assertTrue(read.error.fromServer);
        assertEquals(1, read.options.getInt("a"));
        assertTrue(read.videoPublished);
    }

    @Test
    public void noErrorAndNoOptionsStayNull() {
        // A bare ON_ERROR event carries no error and no options, and both read back as null.
        NetworkEvent read = throughParcel(new NetworkEvent(NetworkEvent.EventType.ON_ERROR));
        assertNull(read.error);
        assertNull(read.options);
    }
}
