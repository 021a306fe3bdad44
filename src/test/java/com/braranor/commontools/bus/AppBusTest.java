/*
 * Checks the application event bus. A post made from a worker thread must wait for the main looper
 * and then reach subscribers on the main thread, while a post made on the main thread is delivered
 * at once. Receiver records every event it gets and the thread that delivered it, and each test
 * unregisters it so that later posts don't reach it.
 */
package com.braranor.commontools.bus;

import android.app.Application;
import android.os.Looper;

import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppBusTest {

    public static class Receiver {
        final List<BusEvent> events = new ArrayList<>();
        final List<Thread> threads = new ArrayList<>();

        @Subscribe
        public void onEvent(BusEvent event) {
            events.add(event);
            // Recording the thread lets the test prove that delivery happened on the main looper's
            // thread.
            threads.add(Thread.currentThread());
        }
    }

    @Test
    public void eventPostedFromWorkerIsDeliveredOnMainThread() throws Exception {
        Receiver receiver = new Receiver();
        AppBus.getInstance().register(receiver);
        try {
            final BusEvent event = new BusEvent(1796, "payload");
            Thread worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    AppBus.getInstance().post(event);
                }
            });
            worker.start();
            // Joining guarantees the post call has returned before the check, so an empty list
            // means delivery is queued rather than merely late.
            worker.join();
            assertTrue(receiver.events.isEmpty());

            // Idling the main looper runs the queued delivery, after which exactly one event must
            // have arrived.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, receiver.events.size());
            assertSame(event, receiver.events.get(0));
            // 1796 equals 0x704, so this checks that the code read back is the one passed to the
            // constructor.
            assertEquals(0x704, receiver.events.get(0).getCode());
            assertEquals("payload", receiver.events.get(0).getData());
            assertSame(Looper.getMainLooper().getThread(), receiver.threads.get(0));
        } finally {
            AppBus.getInstance().unregister(receiver);
        }
    }

    @Test
    public void postOnMainThreadDeliversAtOnceAndOnlyToRegistered() {
        Receiver receiver = new Receiver();
        AppBus.getInstance().register(receiver);
        AppBus.getInstance().post(new BusEvent(0x402));
        assertEquals(1, receiver.events.size());
        AppBus.getInstance().unregister(receiver);
        // After unregister, a second post is not delivered and the count stays at one.
        AppBus.getInstance().post(new BusEvent(0x402));
        assertEquals(1, receiver.events.size());
    }
}
