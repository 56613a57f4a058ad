/*
 * Holds the RevMob extension's version string as a constant.
 */
package com.lormeren.mobile.revmob;

public class VersionInfo {

    public final static String VERSION = "1.0.10";

}
