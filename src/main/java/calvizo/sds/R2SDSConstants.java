/*
 * Preference names, the manifest meta-data key and the fallback report server URL shared by the
 * SDS classes.
 */
package calvizo.sds;

public class R2SDSConstants {

    protected R2SDSConstants () {}

    public  static final String PREFS_NAME_SDS = "sds";
    public  static final String META_SDS_SERVER_URL_KEY = "R2_SDS_SERVER_URL";
    public  static final String PREF_KEY_SDS_TERMINATION_TIME = "sds_termination_time";
    public  static final String DEFAULT_SERVER_URL = "http://dev.crash-report.example/sds-api";


}
