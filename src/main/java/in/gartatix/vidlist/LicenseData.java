/*
 * Plain license record with public and package-private mutable fields and no behavior. EMAILLENGTH
 * and MISCDATALENGTH are package-level length constants, and FREEPACKAGEID is a fixed public
 * package id.
 */
package in.gartatix.vidlist;

import java.util.Date;

public class LicenseData {
    static final int EMAILLENGTH = 50;
    static final int MISCDATALENGTH = 100;
    public static final String FREEPACKAGEID = "ABCDE";
    public String ClientID;
    public Date Expiry;
    public String EMail;
    public String PackageID;
    Date LastPlayed;
    int PlayCount;
    boolean AllowFullscreen;
    boolean TryDemolishAllOpenWindows;
    boolean PreventDualMonitor;
    boolean PreventVM;
    public String XKey;
    boolean IsNew;

    public String PCIdentifier;
    public boolean IsPackageCodeLicenseValid;
    public boolean IsSystemTimerFast;
    public boolean ShowPopup;
    public String PopupTextColor;
    public boolean ShowDaysLeft;
    public int PlayQuota;
    public boolean IsEvergreen;
}
