/*
 * Sends GCM-style broadcasts to the app's receivers under Robolectric and checks what
 * LocalyticsPushReceiver makes of them. A registration intent hands its id to Localytics. A
 * receive intent becomes a notification posted under the ca number from its ll JSON, or under 1
 * when ll cannot be read. A plain push opens Localytics' PushTrackingActivity with ll passed on. A
 * push carrying t opens GalsalioSplashActivity with t, bId and sId passed on. send broadcasts,
 * idles the main looper so the receiver has run, then reads the notification by that id.
 */
package com.galsalio.zboard.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.galsalio.zboard.R;
import com.localytics.android.Localytics;
import com.localytics.android.PushTrackingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class LocalyticsPushReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Intent push(String ll) {
        // The action is the GCM receive one. ll holds the campaign JSON, and message is the
        // notification text.
        return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("ll", ll).putExtra("message", "New stories!");
    }

    private Notification send(Intent intent, int id) {
        app.sendOrderedBroadcast(intent, null);
        // Robolectric delivers broadcasts through the main looper, so idling it runs the receiver
        // before the notification is read.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(id);
    }

    private Intent contentIntent(Notification n) {
        // The saved intent is the one that the notification's PendingIntent starts when tapped.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void registrationIdGoesToLocalytics() {
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-1"));
        // As with a push, the receiver runs only once the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("reg-1", Localytics.getPushRegistrationId());
    }

    @Test
    public void pushBecomesNotificationThatOpensTrackingOrSplash() {
        // A ca of 42 must make 42 the notification id; a lookup under any other id would fail.
        Notification n = send(push("{\"ca\":42}"), 42);
        assertEquals("New stories!", shadowOf(n).getContentText());
        // The title is always the app name; only the text comes from the push.
        assertEquals(app.getString(R.string.app_name), shadowOf(n).getContentTitle());
        Intent tap = contentIntent(n);
        assertEquals(PushTrackingActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("{\"ca\":42}", tap.getStringExtra("ll"));

        // With t set, a tap goes to the splash instead, and t, bId and sId arrive there as string
        // extras.
        Notification clone = send(push("{\"ca\":43}").putExtra("t", "clone").putExtra("bId", "2").putExtra("sId", "7"), 43);
        tap = contentIntent(clone);
        assertEquals(GalsalioSplashActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("clone", tap.getStringExtra("t"));
        assertEquals("2", tap.getStringExtra("bId"));
        assertEquals("7", tap.getStringExtra("sId"));

        tap = contentIntent(send(push("{\"ca\":44}").putExtra("t", "profile"), 44));
        assertEquals(GalsalioSplashActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("profile", tap.getStringExtra("t"));
        // each campaign's notification keeps its own target
        assertEquals("clone", contentIntent(clone).getStringExtra("t"));
    }

    @Test
    public void requestCodeIsOneWithoutLlOrWithBadJson() throws Exception {
        // a push whose ll cannot be read is still shown, under id 1
        assertEquals("New stories!", shadowOf(send(push("not json"), 1)).getContentText());

        // getRequestCode is reached by reflection with setAccessible; it takes the push's extras
        // Bundle.
        Method getRequestCode = LocalyticsPushReceiver.class.getDeclaredMethod("getRequestCode", Bundle.class);
        getRequestCode.setAccessible(true);
        assertEquals(1, getRequestCode.invoke(new LocalyticsPushReceiver(), new Bundle()));
        // The null is cast to Bundle so that invoke receives one null argument, not a null
        // argument array. An empty Bundle and a null one both give 1.
        assertEquals(1, getRequestCode.invoke(new LocalyticsPushReceiver(), (Bundle) null));
    }
}
