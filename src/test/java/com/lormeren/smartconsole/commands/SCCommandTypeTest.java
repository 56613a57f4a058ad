/*
 * Checks that every SCCommandType maps to its raw code and back, and that an unknown code yields
 * NO_COMMAND.
 */
package com.lormeren.smartconsole.commands;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SCCommandTypeTest {

    @Test
    public void everyCommandMapsToItsCodeAndBack() {
        for (SCCommandType type : SCCommandType.values()) {
            // The round trip also proves the codes are distinct, because two constants sharing a
            // code could not both map back to themselves.
            assertEquals(type, SCCommandType.valueOf(type.rawValue()));
        }
        assertEquals(1001, SCCommandType.BANNER_ACTION.rawValue());
        assertEquals(1006, SCCommandType.SMART_ADS_NEW_CONFIGURATION.rawValue());
    }

    @Test
    public void unknownCodeIsNoCommand() {
        // 1007, a code no constant uses, falls back to NO_COMMAND, whose own code is -1.
        assertEquals(SCCommandType.NO_COMMAND, SCCommandType.valueOf(1007));
        assertEquals(-1, SCCommandType.NO_COMMAND.rawValue());
    }
}
