package legacy;

import app.compat.Bridge;

// Bridge used from API 34 on, and when the API level is unknown
public class LegacyBridge implements Bridge {}
