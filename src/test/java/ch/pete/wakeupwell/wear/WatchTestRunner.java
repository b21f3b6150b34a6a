/*
 * Points Robolectric at the watch build's manifest and resources. It does this by loading the
 * build-system properties from watch_test_config.properties on the test class path instead of the
 * default file.
 */
package ch.pete.wakeupwell.wear;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * Runs a test with the watch program: the watch's manifest and resource APK, which the build
 * names in watch_test_config.properties (same keys as com/android/tools/test_config.properties).
 */
public class WatchTestRunner extends RobolectricTestRunner {

    public WatchTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected Properties getBuildSystemApiProperties() {
        Properties properties = new Properties();
        // A missing resource fails at once rather than leaving Robolectric with empty properties;
        // try-with-resources closes the stream.
        try (InputStream in = WatchTestRunner.class.getClassLoader().getResourceAsStream("watch_test_config.properties")) {
            if (in == null) {
                throw new IllegalStateException("watch_test_config.properties is not on the test class path");
            }
            properties.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return properties;
    }
}
