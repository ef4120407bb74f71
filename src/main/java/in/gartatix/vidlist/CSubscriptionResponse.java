/*
 * Holds one license record's settings: text, quotas, flags, a color, a timer speed and several
 * dates kept as longs. CSQLite.getAllSubscriptions fills one from each stored row, and
 * CSQLite.updateLicenses writes its values back out. The fields are plain storage with no checks,
 * so any value a setter receives is kept as given. toString gives a one-line summary of most
 * fields, with the expiry date shown both as its raw number and as a formatted day.
 */
package in.gartatix.vidlist;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CSubscriptionResponse {
    private String Package;
    private String Message;
    private int PackagePlayQuota;
    /**
     * The boxed Boolean fields start as null until set, unlike the int and long fields, which
     * start at 0.
     */
    private Boolean UnlimitedPlays;
    private int PerVideoPlayQuota;
    private Boolean ShowPopup;
    /**
     * Several fields are public as well as having accessors, so code can change them without going
     * through the setters.
     */
    public int PopupTextColor;
    private int BitwiseTag;
    private int SystemTimerSpeed;
    private Boolean ShowDaysLeft;
    private String PCCode;
    private String ClientID;
    private Boolean BindToPC;
    private String ViewerID;
    private long PackageExpiryDate;
    public long NextLogon;
    public String CompanyName;
    private String PlayerName;
    public String CopyrightNotice;
    public long SyncDate;
    private String PopupText;
    /**
     * Set directly by getAllSubscriptions from the row's ID column; updateLicenses does not write
     * it back, so the stored ID changes after a rewrite.
     */
    public int id;


    public String getPackage() {
        return Package;
    }

    public void setPackage(String packageStr) {
        this.Package = packageStr;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        this.Message = message;
    }

    public int getPackagePlayQuota() {
        return PackagePlayQuota;
    }

    public void setPackagePlayQuota(int packagePlayQuota) {
        this.PackagePlayQuota = packagePlayQuota;
    }

    public Boolean getUnlimitedPlays() {
        return UnlimitedPlays;
    }

    public void setUnlimitedPlays(Boolean unlimitedPlays) {
        this.UnlimitedPlays = unlimitedPlays;
    }

    public int getPerVideoPlayQuota() {
        return PerVideoPlayQuota;
    }

    public void setPerVideoPlayQuota(int perVideoPlayQuota) {
        this.PerVideoPlayQuota = perVideoPlayQuota;
    }

    public Boolean getShowPopup() {
        return ShowPopup;
    }

    public void setShowPopup(Boolean showPopup) {
        this.ShowPopup = showPopup;
    }

    public String getPopupText() {
        return PopupText;
    }

    public void setPopupText(String PopupText) {
        this.PopupText = PopupText;
    }


    int getPopupTextColor() {
        return PopupTextColor;
    }

    public void setPopupTextColor(int popupTextColor) {
        this.PopupTextColor = popupTextColor;
    }

    public void setBitwiseTag(int bitwiseTag)
    {
        this.BitwiseTag = bitwiseTag;
    }
    public int getBitwiseTag() {
        return this.BitwiseTag;
    }


    public int getSystemTimerSpeed() {
        return SystemTimerSpeed;
    }

    public void setSystemTimerSpeed(int systemTimerSpeed) {
        this.SystemTimerSpeed = systemTimerSpeed;
    }

    public Boolean getShowDaysLeft() {
        return ShowDaysLeft;
    }

    public void setShowDaysLeft(Boolean showDaysLeft) {
        this.ShowDaysLeft = showDaysLeft;
    }

    public String getPCCode() {
        return PCCode;
    }

    public void setPCCode(String PCCode) {
        this.PCCode = PCCode;
    }

    public String getClientID() {
        return ClientID;
    }

    public void setClientID(String clientID) {
        this.ClientID = clientID;
    }

    public Boolean getBindToPC() {
        return BindToPC;
    }

    public void setBindToPC(Boolean bindToPC) {
        this.BindToPC = bindToPC;
    }

    public String getViewerID() {
        return ViewerID;
    }

    public void setViewerID(String viewerID) {
        this.ViewerID = viewerID;
    }

    public long getPackageExpiryDate() {
        return PackageExpiryDate;
    }

    public void setPackageExpiryDate(long packageExpiryDate) {
        this.PackageExpiryDate = packageExpiryDate;
    }

    long getNextLogon() {
        return NextLogon;
    }

    public void setNextLogon(long nextLogon) {
        this.NextLogon = nextLogon;
    }

    String getCompanyName() {
        return CompanyName;
    }

    public void setCompanyName(String companyName) {
        this.CompanyName = companyName;
    }

    String getPlayerName() {
        return PlayerName;
    }

    public void setPlayerName(String playerName) {
        this.PlayerName = playerName;
    }

    String getCopyrightNotice() {
        return CopyrightNotice;
    }

    public void setCopyrightNotice(String copyrightNotice) {
        this.CopyrightNotice = copyrightNotice;
    }

    long getSyncDate() {
        return SyncDate;
    }

    public void setSyncDate(long syncDate) {
        this.SyncDate = syncDate;
    }

    @Override
    public String toString() {
        // A new formatter is made on each call, using the device's default time zone, so the shown
        // day can differ between zones for the same value.
        DateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        // PackageExpiryDate is treated as milliseconds since the epoch: 0 shows as
        // "0(01-Jan-1970)" in UTC. A null Boolean prints as false under %b, and UnlimitedPlays,
        // PerVideoPlayQuota and the later name, date and popup-text fields are left out.
        return String.format(Locale.ENGLISH, "Package = %s, Message = %s, PackagePlayQuota = %d, ShowPopup = %b, PopupTextColor = %d, SystemTimerSpeed = %d, ShowDaysLeft = %b, PCCode = %s, ClientID = %s, BindToPC = %b, ViewerID = %s, PackageExpiryDate = %d(%s), CopyrightNotice = %s", Package, Message, PackagePlayQuota, ShowPopup, PopupTextColor, SystemTimerSpeed, ShowDaysLeft, PCCode, ClientID, BindToPC, ViewerID, PackageExpiryDate, df.format(new Date(PackageExpiryDate)), CopyrightNotice);
    }
}
