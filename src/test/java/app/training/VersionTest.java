/*
 * Checks that Version.isAtLeast orders by major, then minor, then patch. So 2.2.0 passes against
 * 2.1.3 despite its lower patch, and 2.0.9 fails despite its higher one.
 */
package app.training;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VersionTest {
    @Test
    public void comparesMajorThenMinorThenPatch() {
        Version required = new Version(2, 1, 3);
        assertTrue(new Version(2, 1, 3).isAtLeast(required));
        assertTrue(new Version(2, 1, 4).isAtLeast(required));
        assertTrue(new Version(2, 2, 0).isAtLeast(required));
        assertTrue(new Version(3, 0, 0).isAtLeast(required));
        assertFalse(new Version(2, 1, 2).isAtLeast(required));
        assertFalse(new Version(2, 0, 9).isAtLeast(required));
        assertFalse(new Version(1, 9, 9).isAtLeast(required));
    }
}
