package com.valretix;

import static org.junit.Assert.assertTrue;

import com.valretix.core.ClientProperties;
import com.valretix.stubs.StubAdServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: the client's settings, the ad server stand-in and waiting on the main Looper.
 */
public class TestSupport {

    private static StubAdServer sServer;

    public static void setUpClient() {
        ClientProperties.sApplicationContext = RuntimeEnvironment.getApplication();
        ClientProperties.sAppKey = "app_key_1";
    }

    public static String config() throws Exception {
        // The path is relative to the test's working directory.
        return new String(Files.readAllBytes(Paths.get("stubs/config.json")), "UTF-8");
    }

    // Points the client at a stand-in that answers /config with the body
    public static StubAdServer serve(String config) throws Exception {
        if (sServer != null) {
            sServer.stop();
        }
        sServer = new StubAdServer(config);
        ClientProperties.sServerUrl = sServer.getUrl();
        return sServer;
    }

    // Points the client at a server that is down
    public static void serveNothing() throws Exception {
        // Stopping it leaves sServerUrl on a closed port, so requests fail with CONFIG_ERROR.
        serve("").stop();
    }

    // Runs what background requests post to the main Looper until the condition holds
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // This waits at most 250 rounds of 20 ms, about 5 seconds; posted callbacks run only when
        // the Looper is idled.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
