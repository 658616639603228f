/*
 * Tests that BannerConfig.parse reads a slot config, including its settings string of ad entries.
 * Also tests that selectEntry picks an entry by the weights for the default locale's language. The
 * locale is saved when the test object is built and restored after each test, because the
 * selection test changes it.
 */
package jp.tjkapp.adfurikunsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BannerConfigTest {
    private final Locale locale = Locale.getDefault();

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    private static BannerConfig parse(String json) {
        return BannerConfig.parse(RuntimeEnvironment.getApplication(), "s", json, false);
    }

    @Test
    public void parseReadsTheConfigAndItsEntries() {
        String settings = "[{\\\"type\\\":1,\\\"id\\\":\\\"a\\\",\\\"ad_type\\\":\\\"<b>x</b>\\\",\\\"skip_empty_check\\\":1,"
                + "\\\"weights\\\":{\\\"ja\\\":3,\\\"en\\\":1}},{\\\"type\\\":2,\\\"id\\\":\\\"b\\\",\\\"class_name\\\":\\\"API_YDN\\\",\\\"weights\\\":{\\\"ja\\\":5}}]";
        // The settings array is embedded as an escaped JSON string inside the config. The
        // "unknown" key is expected to be ignored, html_format is read back as the asserted HTML,
        // and the config already counts as expired right after parsing.
        BannerConfig c = parse("{\"cycle_time\":45,\"html_format\":\"PGI+W0FERl9USVRMRV08L2I+\",\"banner_kind\":9,"
                + "\"bg_color\":\"000000\",\"ta_off\":1,\"unknown\":2,\"settings\":\"" + settings + "\"}");
        assertEquals(45, c.cycleTime);
        assertEquals("<b>[ADF_TITLE]</b>", c.htmlFormat);
        assertEquals(1, BannerConfig.categoryOf(c.bannerKind));
        assertEquals("000000", c.bgColor);
        assertTrue(c.taOff);
        assertTrue(c.isExpired());
        assertEquals(2, c.adEntries.size());
        AdEntry a = (AdEntry) c.adEntries.get(0);
        assertEquals("<b>x</b>", a.adType);
        assertEquals(1, a.skipEmptyCheck);
        assertEquals(Integer.valueOf(3), a.weights.get("ja"));
        assertEquals("API_YDN", ((AdEntry) c.adEntries.get(1)).className);

        // Empty input, a non-numeric cycle_time and an entry with no fields each make parse return
        // null.
        assertNull(parse(""));
        assertNull(parse("{\"cycle_time\":\"soon\"}"));
        assertNull(parse("{\"settings\":\"[{}]\"}"));
    }

    @Test
    public void selectEntryDrawsByTheLanguageWeightsWithTheDefaultLanguageAsFallback() {
        BannerConfig c = parse("{\"settings\":\"[{\\\"type\\\":1,\\\"id\\\":\\\"ja\\\",\\\"weights\\\":{\\\"ja\\\":2}},"
                + "{\\\"type\\\":1,\\\"id\\\":\\\"en\\\",\\\"weights\\\":{\\\"en\\\":1,\\\"de\\\":0}}]\"}");
        Object ja = c.adEntries.get(0);
        Object en = c.adEntries.get(1);
        // Each entry has one positive weight, so the draw is fixed. Japanese takes the ja entry;
        // French has no weight and falls back to the en entry; German finds only weight 0 and gets
        // null. Twenty rounds would expose any randomness.
        for (int i = 0; i < 20; i++) {
            Locale.setDefault(Locale.JAPANESE);
            assertSame(ja, c.selectEntry(true));
            Locale.setDefault(Locale.FRENCH);
            assertSame(en, c.selectEntry(true));
            Locale.setDefault(Locale.GERMAN);
            assertNull(c.selectEntry(true));
        }
    }
}
