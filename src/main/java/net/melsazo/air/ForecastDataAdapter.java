/*
 * Holds one forecast row: a time, an overall text and a cause text, set by the constructor from
 * the parsed JSON fields and read by ForecastListAdapter's view holder, with setters to change
 * each value.
 */
package net.melsazo.air;

public class ForecastDataAdapter {
    private String strTime;
    private String strOverAll;
    private String strCause;

    public ForecastDataAdapter(String strTime, String strOverAll, String strCause) {
        this.strTime = strTime;
        this.strOverAll = strOverAll;
        this.strCause = strCause;
    }

    public String getTime() {
        return strTime;
    }

    public void setTime(String strTime) {
        this.strTime = strTime;
    }

    public String getOverAll() {
        return strOverAll;
    }

    public void setOverAll(String strOverAll) {
        this.strOverAll = strOverAll;
    }

    public String getCause() {
        return strCause;
    }

    public void setCause(String strCause) {
        this.strCause = strCause;
    }
}
