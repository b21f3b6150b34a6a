/*
 * Static helpers the Robolectric tests share to keep each test independent and to wait for
 * asynchronous work. The data layer store is a folder named by a system property: clearDataLayer
 * wipes it, and withUnusableDataLayer points it below a plain file for the length of a body.
 * Waiting is done by polling: idle drains the main looper, and waitFor, await and settleWork
 * repeat it with short sleeps so background threads can post their results. resetWorkManager
 * belongs after a test, because WorkManager keeps its instance in statics that would outlive the
 * test's application.
 */
package ch.pete.wakeupwell;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkQuery;
import androidx.work.impl.WorkManagerImpl;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.wearable.DataLayerHost;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.function.ThrowingRunnable;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: the data layer store, WorkManager's statics, waiting on the main looper, calls off
 * it and the services started.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** Empties the data layer store (system property wakeupwell.datalayer.dir). */
    public static void clearDataLayer() {
        // The property is read on each call, so a folder set by withUnusableDataLayer is the one
        // cleared; it must be set, since new File(null) throws NullPointerException.
        delete(new File(System.getProperty(DataLayerHost.DIR_PROPERTY)));
    }

    private static void delete(File file) {
        // listFiles returns null for a plain file or a missing path, which ends the recursion.
        // Children go first because File.delete does not remove a folder that still has contents.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // The result is ignored, so anything that cannot be removed stays without an error.
        file.delete();
    }

    /**
     * Runs the body with the data layer store set below a plain file, where no store can be made, then
     * sets it back.
     */
    public static void withUnusableDataLayer(ThrowingRunnable body) throws Throwable {
        String dir = System.getProperty(DataLayerHost.DIR_PROPERTY);
        // The temp path is a real file, so no folder below it, such as its "store", can ever be
        // created.
        File notAFolder = File.createTempFile("datalayer", ".file");
        notAFolder.deleteOnExit();
        System.setProperty(DataLayerHost.DIR_PROPERTY, new File(notAFolder, "store").getPath());
        try {
            body.run();
        } finally {
            // setProperty rejects a null value, so a property that was unset before is restored by
            // clearing it.
            if (dir == null) {
                System.clearProperty(DataLayerHost.DIR_PROPERTY);
            } else {
                System.setProperty(DataLayerHost.DIR_PROPERTY, dir);
            }
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Room refuses the main thread (the test's). */
    public static <T> T offMain(Callable<T> callable) {
        // subscribeOn moves the callable to an io thread, while blockingGet holds the test thread
        // until it returns its value or rethrows its error.
        return Single.fromCallable(callable).subscribeOn(Schedulers.io()).blockingGet();
    }

    /** The next start of this service, the starts of other services before it skipped (null if none). */
    public static Intent nextStartedService(Class<?> service) {
        Intent intent;
        do {
            // Each call removes one intent from the shadow's queue, so the skipped starts of other
            // services are consumed and are gone for later calls.
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (intent != null && !service.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    /** Runs the main looper until no work is queued or running any more. */
    public static void settleWork() throws Exception {
        WorkManager workManager = WorkManager.getInstance(RuntimeEnvironment.getApplication());
        // Only these states count as unfinished; succeeded, failed and cancelled work is ignored.
        WorkQuery unfinished = WorkQuery.Builder.fromStates(Arrays.asList(
                WorkInfo.State.ENQUEUED, WorkInfo.State.RUNNING, WorkInfo.State.BLOCKED)).build();
        // The loop ends after three checks in a row find nothing unfinished, so work enqueued
        // right after other work finishes is still waited for. i caps it at 500 rounds of about 20
        // ms, about 10 s, and reaching the cap returns without failing.
        for (int quiet = 0, i = 0; quiet < 3 && i < 500; i++) {
            idle();
            // Any unfinished work resets the count to 0; get blocks until the query's future has
            // its list.
            quiet = workManager.getWorkInfos(unfinished).get().isEmpty() ? quiet + 1 : 0;
            // The sleep gives WorkManager's background threads time to run before the next check.
            Thread.sleep(20);
        }
    }

    /**
     * Lets the work that is still queued or running finish (it would run on in the next test), then
     * forgets the instance WorkManager keeps in statics, so the next test's app makes a fresh one.
     */
    public static void resetWorkManager() throws Exception {
        // Settling first lets queued work finish against this test's app instead of the next
        // test's.
        settleWork();
        // Clears the delegate and then, by reflection, the private static sDefaultInstance, so
        // getInstance has no old instance left to return.
        WorkManagerImpl.setDelegate(null);
        Field field = WorkManagerImpl.class.getDeclaredField("sDefaultInstance");
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Runs the main looper until the condition holds (at most 10 s). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The condition is checked before each round; 500 rounds with 20 ms sleeps give the 10 s
        // limit.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            idle();
            Thread.sleep(20);
        }
        // A last idle and check decide the outcome, so a condition that became true during the
        // final sleep still passes.
        idle();
        assertTrue("timed out", condition.call());
    }

    public static <T> T await(Task<T> task) throws Exception {
        // Polls until the task completes; getResult then returns its value, or throws if the task
        // failed.
        waitFor(task::isComplete);
        return task.getResult();
    }

    /**
     * The other program's node in the store, for a test that runs one program: the data layer names
     * a node after its Application class, so this context is the node "wearableapp" (the watch).
     */
    public static final class WearableApp extends ContextWrapper {
        public WearableApp(Context base) {
            super(base);
        }

        @Override
        public Context getApplicationContext() {
            return this;
        }
    }

    /** The node "mobileapp" (the phone), for a test that runs the watch. */
    public static final class MobileApp extends ContextWrapper {
        public MobileApp(Context base) {
            super(base);
        }

        @Override
        public Context getApplicationContext() {
            return this;
        }
    }
}
