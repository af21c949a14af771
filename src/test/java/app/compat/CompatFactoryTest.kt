package app.compat

import legacy.LegacyBridge
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CompatFactoryTest {
    @Test
    fun bridgeIsLegacyFromApi34On() {
        assertTrue(CompatFactory.bridge is LegacyBridge)
    }
}
