/*
 * Holds one list row, made of a region name, its reading as text and the level label derived from
 * it; MainActivity builds one per split entry, and MainListAdapter reads it in onBind.
 */
package net.melsazo.air;

public class MainDataAdapter {

    private String strName;
    /**
     * Kept as text, but onBind parses it with Integer.parseInt, so it must hold an integer.
     */
    private String strPM;
    private String strLevel;

    public MainDataAdapter(String strName, String strPM, String strLevel) {
        this.strName = strName;
        this.strPM = strPM;
        this.strLevel = strLevel;
    }

    public String getName() {
        return strName;
    }

    public void setName(String strName) {
        this.strName = strName;
    }

    public String getPM() {
        return strPM;
    }

    public void setPM(String strPM) {
        this.strPM = strPM;
    }

    public String getLevel() {
        return strLevel;
    }

    public void setLevel(String strLevel) {
        this.strLevel = strLevel;
    }
}
