package library;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import library.utils.AppConstants;

@RunWith(RobolectricTestRunner.class)
public class ResourcesLoadTest {

    @Test
    public void constantsAreReadFromTheAppResourcesThroughUserApp() {
        assertEquals("rider_prefs", AppConstants.prefName);
    }
}
