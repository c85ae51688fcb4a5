package cn.jalranix.sdk.pojo;

/**
 * These field names match the server keys exactly, which is presumably why the getters keep the
 * uppercase names.
 */
public class SysCfg {
    private String CAT_NO_MORE_HINT;
    private String IS_LAUNSTAT_ON;
    private String IS_OWN_STAT_ON;
    private String JS_PATCH;
    private String LOGIN_TYPE;
    private String SPECIAL_NO_MORE_HINT;
    private String SPECIAL_TOP_HINT;

    /**
     * serverTime and two title fields have no getters here.
     */
    private long serverTime;
    private String APHINT_WNL_TITLE;
    private String TTG_TITLE;
    private long timeForNewItems;

    public String getCAT_NO_MORE_HINT() {
        return CAT_NO_MORE_HINT;
    }

    public String getIS_LAUNSTAT_ON() {
        return IS_LAUNSTAT_ON;
    }

    public String getIS_OWN_STAT_ON() { return IS_OWN_STAT_ON; }

    public String getJS_PATCH() {
        return JS_PATCH;
    }

    public String getLOGIN_TYPE() {
        return LOGIN_TYPE;
    }

    public String getSPECIAL_NO_MORE_HINT() {
        return SPECIAL_NO_MORE_HINT;
    }

    public String getSPECIAL_TOP_HINT() {
        return SPECIAL_TOP_HINT;
    }

    public long getTimeForNewItems() {
        return timeForNewItems;
    }
}
