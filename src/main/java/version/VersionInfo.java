package version;

import android.os.Build;

// The device's API level, read once
public final class VersionInfo {
    public static final Integer sdkInt = Build.VERSION.SDK_INT;

    private VersionInfo() {}
}
