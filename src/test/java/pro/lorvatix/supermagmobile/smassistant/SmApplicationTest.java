/*
 * Checks two rules of the application object: how version strings compare, and when an offered
 * install package is kept. Versions compare part by part as numbers and give exactly -1, 0 or 1.
 * The install offer is kept only while its version is newer than the running build. Under
 * Robolectric the application object is the app's own class.
 */
package pro.lorvatix.supermagmobile.smassistant;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmApplicationTest {

    @Test
    public void testVersionCompareIsNumericByPart() {
        assertEquals(0, SmApplication.versionCompare("1.0.1607.179", "1.0.1607.179"));
        // Each part compares as a number, so 179 is below 1000. As text, "179" would sort after
        // "1000".
        assertEquals(-1, SmApplication.versionCompare("1.0.1607.179", "1.0.1607.1000"));
        assertEquals(1, SmApplication.versionCompare("1.0.1608.1", "1.0.1607.179"));
        // All four parts of the shorter string match, and the longer one has one more part, so the
        // shorter is lower.
        assertEquals(-1, SmApplication.versionCompare("1.2.3", "1.2.3.4"));
        // The second part decides (3 against 2) before the length is looked at, so "1.3" is higher
        // than the longer "1.2.9".
        assertEquals(1, SmApplication.versionCompare("1.3", "1.2.9"));
    }

    @Test
    public void testSetInstallFileKeepsOnlyNewerPackage() {
        SmApplication app = (SmApplication) RuntimeEnvironment.getApplication();
        // 180 in the last part is above the build's 179, so the offer is kept with both name and
        // version.
        app.setInstallFile("smassistant-1.0.1607.180.apk", "1.0.1607.180");
        assertEquals("smassistant-1.0.1607.180.apk", app.getInstallFileName());
        assertEquals("1.0.1607.180", app.getInstallFileVersion());
        // this build is 1.0.1607.179: the same or an older version clears the offer
        app.setInstallFile("smassistant-1.0.1607.179.apk", "1.0.1607.179");
        assertEquals("", app.getInstallFileName());
        assertEquals("", app.getInstallFileVersion());
        app.setInstallFile("smassistant-1.0.1607.180.apk", "1.0.1607.180");
        // A newer offer is replaced by an older one and then cleared, because 999 is below 1607 in
        // the third part.
        app.setInstallFile("smassistant-1.0.999.1.apk", "1.0.999.1");
        assertEquals("", app.getInstallFileName());
        // An empty file name clears the offer even with a newer version.
        app.setInstallFile("", "1.0.1607.180");
        assertEquals("", app.getInstallFileVersion());
    }
}
