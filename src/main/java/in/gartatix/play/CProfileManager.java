/*
 * Keeps the app's per-device settings in one private SharedPreferences file: stored strings, play
 * counts, the playback speed, saved URIs, a device-trust value and derived 4-digit codes. Keys for
 * the login, link lock, last run, install time and package data start with
 * MainActivity.getCustomerPrefix(), so each customer prefix has its own values. The remaining keys
 * are shared by all prefixes. Writes go through apply(), which updates the in-memory values at
 * once and saves to disk in the background.
 */
package in.gartatix.play;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

class CProfileManager {

    private final String LOGINID = "kp";
    private final String INSTALLDATETIME = "idt"; //For 4 digit key
    private final String LASTRUNON = "lro";
    private final String PACKAGEACTIVE = "pkgact"; //Whether the package is enabled
    private final String PACKAGEPLAYS = "pkp";
    private final String LINKLOCK = "lok";
    private final String BASE64 = "smpp";
    private final String BASE64A = "smppa";
    private final String BASE64B = "smppb";
    private final String BASE64C = "smppc";
    private final String BASE64D = "smppd";
    private final String PLAYSPEED = "speed";
    private final String FORBIDDEN = "fbn";
    private final String SET_KEY = "key";
    private final String DEV_TRUSTED ="dts";

    private static final String PREFNAME = "andvid";

    private Context m_ctxt;
    private SharedPreferences m_sp;
    CProfileManager (Context ctxt)
    {
        m_ctxt = ctxt;
        m_sp = m_ctxt.getSharedPreferences(PREFNAME,Context.MODE_PRIVATE);
    }

    String getBase64()
    {
        // Each string getter returns an empty string when its key has never been written.
        return  m_sp.getString(BASE64,"");
    }
    void setBase64(String b)
    {
        m_sp.edit().putString(BASE64,b).apply();
    }

    String getBase64A()
    {
        return  m_sp.getString(BASE64A,"");
    }
    void setBase64A(String b)
    {
        m_sp.edit().putString(BASE64A,b).apply();
    }

    String getBase64B()
    {
        return  m_sp.getString(BASE64B,"");
    }
    void setBase64B(String b)
    {
        m_sp.edit().putString(BASE64B,b).apply();
    }

    String getBase64C()
    {
        return  m_sp.getString(BASE64C,"");
    }
    void setBase64C(String b)
    {
        m_sp.edit().putString(BASE64C,b).apply();
    }

    String getBase64D()
    {
        return  m_sp.getString(BASE64D,""); }
        void setBase64D(String b)
    {
        m_sp.edit().putString(BASE64D,b).apply();
    }


    String getLinkLock()
    {
        return  m_sp.getString(MainActivity.getCustomerPrefix() + LINKLOCK,"");
    }
    void setLinkLock(String b)
    {
        m_sp.edit().putString(MainActivity.getCustomerPrefix() + LINKLOCK,b).apply();
    }

    String getLoginID()
    {
        return  m_sp.getString(MainActivity.getCustomerPrefix() + LOGINID,"");
    }
    void setLoginID(String id)
    {
        m_sp.edit().putString(MainActivity.getCustomerPrefix() + LOGINID,id).apply();
    }

    String getForbidden()
    {
        return  m_sp.getString(FORBIDDEN,"");
    }
    void setForbidden(String list)
    {
        m_sp.edit().putString(FORBIDDEN,list).apply();
    }

    int getPlaybackSpeed()
    {
        return m_sp.getInt(PLAYSPEED,6); // Default speed setting when none is stored
    }

    void setPlaybackSpeed(int speed)
    {
         m_sp.edit().putInt(PLAYSPEED,speed).apply();
    }

    long getLastRun ()
    {
        return m_sp.getLong(MainActivity.getCustomerPrefix() + LASTRUNON, 0);
    }

    void setLastRun (long tim)
    {
        m_sp.edit().putLong(MainActivity.getCustomerPrefix() + LASTRUNON, tim).apply();
    }

    /**
     * Derives a 4-digit code from the device's ANDROID_ID, so the same device always yields the
     * same code.
     */
    String get4DigitPCCode() {
        String android_id = Settings.Secure.getString(m_ctxt.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // Ids shorter than three characters get a fixed code instead of a derived one.
        if (android_id.length() < 3)
        {
            return "7531";
        }

        if (android_id.length() < 4)
        {
            // A three-character id is padded so that charAt(3) exists; 'x' is 120, giving 120 % 9
            // = 3 as the last digit.
            android_id = android_id + "x";
        }

        // Each digit is a character code mod 9, so it lies in 0..8; for an id starting "a1f3": 97
        // % 9 = 7, 49 % 9 = 4, 102 % 9 = 3 and 51 % 9 = 6 give "7436".
        int x1 = android_id.charAt(0) % 9;
        int x2 = android_id.charAt(1) % 9;
        int x3 = android_id.charAt(2) % 9;
        int x4 = android_id.charAt(3) % 9;

        return String.format(Locale.ENGLISH,"%d%d%d%d",x1,x2,x3,x4);
    }

    String get4DigitXKey(String loginID) {
        // One install-time entry per prefix and login ID, so different logins get independent
        // keys.
        long instllDT = m_sp.getLong(MainActivity.getCustomerPrefix() + INSTALLDATETIME + "_" + loginID,0);
        // A stored 0 counts the same as no entry, so a cleared key is treated as a fresh install.
        if (0 == instllDT) // New installation
        {
            // The value is saved on first use, so later calls for the same login return the same
            // key.
            instllDT = System.currentTimeMillis() + 99999;
            m_sp.edit().putLong(MainActivity.getCustomerPrefix() +INSTALLDATETIME + "_" + loginID,instllDT).apply();
        }

        // The last four digits plus 1000 fall in 1000..10999; a value ending in 0420 gives "1420",
        // and one ending in 9500 gives "10500", which is cut to "1050".
        String mm = String.valueOf((instllDT % 10000) + 1000);

        mm =  (mm.length() > 4)?mm.substring(0,4):mm;
        return mm;
    }

    void clear4DigitXKey(String loginID) {
        // The key is reset by writing 0 rather than by removing it; the next get4DigitXKey then
        // stores a new time and returns a different key.
        m_sp.edit().putLong(MainActivity.getCustomerPrefix() +INSTALLDATETIME + "_" + loginID,0).apply();
    }

    boolean getPackageActive(String package_hash)
    {
        return m_sp.getBoolean(MainActivity.getCustomerPrefix() +PACKAGEACTIVE + "_" + package_hash,false);
    }

    void setPackageActive(String package_hash,boolean status)
    {
        m_sp.edit().putBoolean(MainActivity.getCustomerPrefix() +PACKAGEACTIVE + "_" + package_hash,status).apply();
    }

    int getPackagePlays(String package_hash)
    {
        return m_sp.getInt(MainActivity.getCustomerPrefix() +PACKAGEPLAYS + "_" + package_hash,0);
    }

    void resetPackagePlays(String package_hash)
    {
        m_sp.edit().putInt(MainActivity.getCustomerPrefix()+PACKAGEPLAYS + "_" + package_hash, 0).apply();
    }

    void incrementPackagePlays (String package_hash)
    {
        // Read-modify-write of the stored count; a package with no entry starts from 0, so its
        // first increment stores 1.
        int plays = getPackagePlays(package_hash) + 1;
        m_sp.edit().putInt(MainActivity.getCustomerPrefix()+PACKAGEPLAYS + "_" + package_hash,plays).apply();
    }


    Set<Uri> getAllUri() {

        // A null default tells "never saved" apart from a saved set, and both cases return an
        // empty result.
        Set<String> storedUris = m_sp.getStringSet(SET_KEY,null);
        Set<Uri> result = new HashSet<>();
        if (null == storedUris)
            return result;
        Log.d("_Main", "excep = " + storedUris.size());


        for (String entry: storedUris){
            Uri  uri = null;
            // Entries whose parse throws or yields null are dropped rather than failing the whole
            // load.
            try {  uri = Uri.parse(entry); }catch (Exception e){}

            if (null != uri)
                result.add(uri);
        }

        return result;
    }

    void saveUri(Uri uri) {
        Set<String> storedUris = m_sp.getStringSet(SET_KEY,new HashSet<String>());
        if (null == storedUris)
            return;

        // The new entry is added to a copy, so the set returned by the preferences is left
        // unmodified before the write.
        Set<String> all = new HashSet<>(storedUris);

        if (null != uri) {
            all.add(uri.toString());
            m_sp.edit().putStringSet(SET_KEY, all).apply();
        }
    }

    int getDevTrusted() {
        return m_sp.getInt(DEV_TRUSTED, -1); //-1 implies we have not done this check

    }

    void setDevTrusted(int devType) {

        m_sp.edit().putInt(DEV_TRUSTED, devType).apply();
    }
}
