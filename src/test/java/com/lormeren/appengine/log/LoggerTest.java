/*
 * Checks that Logger prints a message unformatted when it has no arguments, so 100% stays literal.
 * Where a pattern has more placeholders than arguments, it prints the pattern with the arguments
 * in brackets. With a null message it prints the exception's text, and none of these calls throw.
 */
package com.lormeren.appengine.log;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    @Test
    public void formatsOnlyWithArgumentsAndNeverThrows() {
        Logger logger = Logger.getLogger("AppEngine", null);
        logger.debug("100% loaded");
        logger.warn("%s bought %s", "sku");
        logger.error(new IllegalStateException("boom"), null);

        String printed = ShadowLog.getLogsForTag("AppEngine").toString();
        assertTrue(printed, printed.contains("100% loaded"));
        assertTrue(printed, printed.contains("%s bought %s [sku]"));
        assertTrue(printed, printed.contains("boom"));
    }
}
