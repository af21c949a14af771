package app.compat;

import android.os.Build;
import legacy.LegacyBridge;
import version.VersionInfo;

// Base class holding the bridge instance
// Selects ModernBridge below API 34, LegacyBridge from API 34 on or when the SDK level is unknown
public abstract class CompatFactory {

    /**
     * Assigned once at class load and shared by all callers.
     */
    public static final Bridge bridge;

    static {
        Integer sdkInt = VersionInfo.sdkInt;
        // Checking null first prevents a NullPointerException when unboxing sdkInt for the
        // comparison.
        boolean belowApi34 = (sdkInt != null && sdkInt < Build.VERSION_CODES.UPSIDE_DOWN_CAKE);

        bridge = belowApi34 ? new ModernBridge() : new LegacyBridge();
    }

    public CompatFactory() {}

    public CompatFactory(int i) {}
}
