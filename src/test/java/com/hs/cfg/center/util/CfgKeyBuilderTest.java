/*
 * Builds a key from a service holding a dot and a key name holding / and :, then splits it back:
 * order-service.v2:integration:db/url_main:primary gives the three parts unchanged, since only the
 * first two colons split.
 */
package com.hs.cfg.center.util;

import com.hs.cfg.center.constant.CfgKeyName;
import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;

public class CfgKeyBuilderTest {
    @Test
    public void cacheKeySplitsBackIntoItsThreeParts() {
        Map<String, String> parts = CfgKeyBuilder.analysisCfgKey(
            CfgKeyBuilder.buildCfgKey("order-service.v2", "integration", "db/url_main:primary"));
        assertEquals("order-service.v2", parts.get(CfgKeyName.CFG_KEY_NAME_SERVICE.getName()));
        assertEquals("integration", parts.get(CfgKeyName.CFG_KEY_NAME_PARTITION.getName()));
        assertEquals("db/url_main:primary", parts.get(CfgKeyName.CFG_KEY_NAME_KEY.getName()));
    }
}
