package app.compat;

// Bridge used below API 34
public class ModernBridge implements Bridge {}
