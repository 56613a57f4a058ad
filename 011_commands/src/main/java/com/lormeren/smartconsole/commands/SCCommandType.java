/*
 * Translates command types to and from the numeric codes 1001 to 1006, with NO_COMMAND standing
 * for -1 and for any unknown code. rawValue and valueOf(int) invert each other for every constant.
 */
package com.lormeren.smartconsole.commands;

public enum SCCommandType {

    NO_COMMAND,
    BANNER_ACTION,
    CONSOLE_LOG,
    BANNER_REFRESH_TIME_REMAINING,
    REQUEST_END_GAME,
    APPLICATION_VERSION,
    SMART_ADS_NEW_CONFIGURATION;

    /**
     * NO_COMMAND yields -1, which valueOf maps back to NO_COMMAND through its default case, so the
     * round trip holds.
     */
    public short rawValue() {
        switch (this) {
            case BANNER_ACTION:
                return (short) 1001;

            case CONSOLE_LOG:
                return (short) 1002;

            case BANNER_REFRESH_TIME_REMAINING:
                return (short) 1003;

            case REQUEST_END_GAME:
                return (short) 1004;

            case APPLICATION_VERSION:
                return (short) 1005;

            case SMART_ADS_NEW_CONFIGURATION:
                return (short) 1006;

            case NO_COMMAND:
            default:
                return (short) -1;
        }
    }

    /**
     * Overloads the enum's built-in valueOf(String), which still looks up constants by name. For
     * example, 1003 gives BANNER_REFRESH_TIME_REMAINING, while 0 or 1007 gives NO_COMMAND instead
     * of throwing.
     */
    public static SCCommandType valueOf(int rawCommandType) {

        switch (rawCommandType) {
            case 1001:
                return SCCommandType.BANNER_ACTION;

            case 1002:
                return CONSOLE_LOG;

            case 1003:
                return BANNER_REFRESH_TIME_REMAINING;

            case 1004:
                return REQUEST_END_GAME;

            case 1005:
                return APPLICATION_VERSION;

            case 1006:
                return SMART_ADS_NEW_CONFIGURATION;


            default:
                return NO_COMMAND;
        }
    }

}
