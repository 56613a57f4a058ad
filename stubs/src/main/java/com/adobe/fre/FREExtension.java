// Stand-in for the Adobe AIR runtime's com.adobe.fre.FREExtension: the entry class of a native
// extension, which the host creates by name, initializes, asks for a context and disposes.
package com.adobe.fre;

public interface FREExtension {

    void initialize();

    FREContext createContext(String contextType);

    void dispose();
}
