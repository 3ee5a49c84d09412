package com.hs.cfg.center.sdk;

import com.hs.cfg.center.CfgCenter;
import com.hs.cfg.center.constant.CfgPartition;
import com.hs.cfg.center.stub.CfgCenterStub;
import com.hs.cfg.center.util.AddressConvertor;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import static org.junit.Assert.*;

/**
 * The jobs through AppCfgCenter, against the stand-in center on the port that pom.xml sets for
 * the SDK (CFG_CENTER_PARTITION=Integration). Each test uses its own service, as the SDK's cache
 * lives for the whole run.
 */
public class AppCfgCenterTest {
    /**
     * Throws NumberFormatException when CFG_CENTER_PORT is unset, so the tests need the
     * environment that pom.xml sets.
     */
    private static final int PORT = Integer.parseInt(System.getenv("CFG_CENTER_PORT"));
    private final Properties data = new Properties();
    private Path dataFile;
    private CfgCenterStub center;

    @Before
    public void startCenter() throws Exception {
        // Written empty at once, so the center has a readable file before any test adds data.
        dataFile = Files.createTempFile("cfg-center", ".properties");
        save();
        center = new CfgCenterStub(PORT, dataFile);
    }

    @After
    public void stopCenter() throws Exception {
        // Stopping the center first frees the port for the next test's center.
        center.stop();
        Files.delete(dataFile);
    }

    private void save() throws Exception {
        try (Writer writer = Files.newBufferedWriter(dataFile, StandardCharsets.UTF_8)) {
            data.store(writer, null);
        }
    }

    @Test
    public void textReadUsesThePartitionFromTheEnvironment() throws Exception {
        data.setProperty("text/integration/name", "int");
        data.setProperty("text/production/name", "prod");
        data.setProperty("text/dev/name", "dev");
        save();
        // No partition is passed here, so it comes from CFG_CENTER_PARTITION=Integration, giving
        // int rather than prod or dev.
        assertEquals("int", AppCfgCenter.getKey("text", "name", "default"));
        assertEquals("default", AppCfgCenter.getKey("text", "missing", "default"));
        assertEquals("dev", CfgCenter.getInstance().getKey("text", CfgPartition.CFG_PARTITION_DEVELOPMENT, "name", "default"));
    }

    @Test
    public void typedReadsParseTheValueOrGiveTheDefault() throws Exception {
        data.setProperty("typed/integration/number", "42");
        data.setProperty("typed/integration/real", "1.5");
        data.setProperty("typed/integration/flag", "TRUE");
        data.setProperty("typed/integration/word", "many");
        save();
        // The default's type picks the parse: the stored 42 comes back as Long, Integer or Short
        // to match 7L, 7 or (short) 7.
        assertEquals(Long.valueOf(42), AppCfgCenter.getKey("typed", "number", 7L));
        assertEquals(Integer.valueOf(42), AppCfgCenter.getKey("typed", "number", 7));
        assertEquals(Short.valueOf((short) 42), AppCfgCenter.getKey("typed", "number", (short) 7));
        assertEquals(1.5, AppCfgCenter.getKey("typed", "real", 0.0), 0);
        assertEquals(1.5f, AppCfgCenter.getKey("typed", "real", 0.0f), 0);
        // TRUE in upper case still reads as true.
        assertTrue(AppCfgCenter.getKey("typed", "flag", false));
        // A key absent from the center gives the default untouched.
        assertEquals(Integer.valueOf(7), AppCfgCenter.getKey("typed", "missing", 7));
        try {
            // A value that is present but not a number throws instead of falling back to the
            // default.
            AppCfgCenter.getKey("typed", "word", 7L);
            fail("a value that is not a number must throw");
        } catch (NumberFormatException expected) {
        }
    }

    @Test
    public void cacheRefreshesAndFallsBackToTheLastGoodValue() throws Exception {
        data.setProperty("cache/integration/key", "first");
        save();
        assertEquals("first", AppCfgCenter.getKey("cache", "key", "default"));
        data.setProperty("cache/integration/key", "second");
        save();
        // Still first: the cached value is served and the file change is not seen yet.
        assertEquals("first", AppCfgCenter.getKey("cache", "key", "default"));
        // Waiting 3100 ms lets the cache refresh, after which second is read.
        Thread.sleep(3100);
        assertEquals("second", AppCfgCenter.getKey("cache", "key", "default"));

        // With the center down the refresh fails, and the last good value second is kept.
        center.stop();
        Thread.sleep(3100);
        assertEquals("second", AppCfgCenter.getKey("cache", "key", "default"));

        // The key is removed before the center comes back, so after a refresh the cached value
        // gives way to the default.
        data.remove("cache/integration/key");
        save();
        center = new CfgCenterStub(PORT, dataFile);
        Thread.sleep(3100);
        assertEquals("default", AppCfgCenter.getKey("cache", "key", "default"));
    }

    @Test
    public void registeredServiceListsThisHost() throws Exception {
        // The expected host is the first local IPv4 address.
        String host = AddressConvertor.getLocalIPList().get(0);
        AppCfgCenter.registerService("registered");
        List<String> hosts = Collections.emptyList();
        // Polls for up to about five seconds (50 × 100 ms) for the registration to show.
        for (int i = 0; i < 50 && hosts.isEmpty(); i++) {
            Thread.sleep(100);
            hosts = AppCfgCenter.getServiceHosts("registered");
        }
        assertEquals(Collections.singletonList(host), hosts);

        center.stop();
        // With the center stopped, registration reports failure as false rather than throwing.
        assertFalse(CfgCenter.getInstance().registerService("registered"));
    }

    @Test
    public void hostListIsEmptyForAnUnknownServiceOrWithoutTheCenter() throws Exception {
        assertEquals(Collections.emptyList(), AppCfgCenter.getServiceHosts("unknown"));
        // Registering straight through CfgCenter returns true, and the host list is non-empty at
        // once, with no polling.
        assertTrue(CfgCenter.getInstance().registerService("listed"));
        assertFalse(AppCfgCenter.getServiceHosts("listed").isEmpty());
        center.stop();
        // With the center down the lookup gives an empty list, not the hosts seen before.
        assertEquals(Collections.emptyList(), AppCfgCenter.getServiceHosts("listed"));
    }
}
