// Stand-in for the Adobe AIR runtime's com.adobe.fre.FREFunction: a native function that the host
// calls by the name its context's function map gives it.
package com.adobe.fre;

public interface FREFunction {

    FREObject call(FREContext context, FREObject[] args);
}
