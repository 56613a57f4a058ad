// Stand-in for JUnit 3's junit.framework.Assert, which MediumRectAd calls from main code (old
// Android runtimes carried it): only the check it calls.
package junit.framework;

public class Assert {
    public static void assertNotNull(String message, Object object) {
        if (object == null) {
            throw new AssertionError(message);
        }
    }
}
