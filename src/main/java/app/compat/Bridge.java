package app.compat;

// The compatibility bridge that CompatFactory selects for the device's API level
public interface Bridge {}
