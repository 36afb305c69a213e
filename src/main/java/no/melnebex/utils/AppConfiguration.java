package no.melnebex.utils;

/**
 * Build-wide switches of the app. They are plain static fields so one build can turn a feature on
 * or off in one place.
 */
public class AppConfiguration
{
    /** The company's id, sent as "uid" with every report and check. */
    public static String UID = "hseq";
    /** Reports and checks go to the server; without a connection they are refused. */
    public static boolean SEND_TO_DB = true;
    public static boolean CHECK_ENABLED = true;
    /** Site and builder are picked from the stored check editor instead of typed. */
    public static boolean CHECK_CONNECTED_DROPDOWN = false;
    public static boolean AUTOMAIL_ENABLED = false;
}
