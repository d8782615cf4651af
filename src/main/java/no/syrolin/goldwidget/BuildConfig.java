package no.syrolin.goldwidget;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "no.syrolin.goldwidget";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 203;
    public static final String VERSION_NAME = "2.0.3";
}
