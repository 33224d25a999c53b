/*
 * Keeps the app's server address, user and location settings in memory and mirrors them to the
 * private "LocalPrefs" shared preferences. The constructor loads them, and each setter writes them
 * back with apply(). The selected locations are stored as a comma-separated id string.
 * updateLocations resolves that string through the static location reference and passes the result
 * to setLocations, which sorts the list, rebuilds the id set and clears every report cache. Report
 * access goes through a static SubscribedReports, so its caches are shared by all instances.
 */
package pro.lorvatix.supermagmobile.smassistant.objects;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

import pro.lorvatix.supermagmobile.smassistant.R;
import pro.lorvatix.supermagmobile.smassistant.SmApplication;
import pro.lorvatix.supermagmobile.smassistant.utils.SmCryptoCoder;

public class SmSettings {
    private final String ADDRESS_HTTP_PREFIX;
    private final String ADDRESS_HTTPS_PREFIX;
    private final static String KEY_HTTPAddress_Prefix = "key_httpaddress_prefix";
    private final static String KEY_HTTPAddress_IP = "key_httpaddress_ip";
    private final static String KEY_HTTPAddress_Port = "key_httpaddress_port";
    private final static String KEY_UserLogin = "key_user_login";
    private final static String KEY_UserFullName = "key_user_fullname";
    private final static String KEY_UserPassword = "key_user_password";
    private final static String KEY_UserNotAskInFuture = "key_user_notaskinfuture";
    private final static String KEY_LocationID = "key_location_id";

    private String mHttpAddressPrefix;
    private String mHttpAddressIP;
    private String mHttpAddressPort;
    private SmUser mUser;
    private boolean mNotAskInFuture;
    private String mServerVersion;
    private final SharedPreferences mPrefs;
    private final ArrayList<SmLocation> mLocList;
    private final SmApplication mApplication;

    /**
     * Ids of the selected locations, rebuilt in place by setLocations. IsSelectedLoc looks ids up
     * here, and setLocations compares this set with its previous contents to detect a change.
     */
    HashSet<Integer> mLocIdsSet;

    /**
     * Static, so one location reference and one set of report caches serve every SmSettings
     * instance.
     */
    private static final SmLocationRef mLocRef =  new SmLocationRef();
    private static final SubscribedReports mReports = new SubscribedReports();

    public SmSettings(SmApplication application) {
        mServerVersion = "";

        mLocIdsSet = new HashSet<>();

        mApplication = application;

        mLocList = new ArrayList<>();

        mPrefs = mApplication.getApplicationContext().getSharedPreferences("LocalPrefs", Context.MODE_PRIVATE);

        ADDRESS_HTTP_PREFIX = mApplication.getApplicationContext().getString(R.string.address_http_prefix);
        ADDRESS_HTTPS_PREFIX = mApplication.getApplicationContext().getString(R.string.address_https_prefix);

        // An empty stored IP means no server was saved yet: the prefix falls back to the plain
        // HTTP one, and the stored prefix and port are not read.
        mHttpAddressIP = mPrefs.getString(KEY_HTTPAddress_IP, "").trim();
        if(mHttpAddressIP.isEmpty()) {
            mHttpAddressPrefix = ADDRESS_HTTP_PREFIX;
            mHttpAddressIP = "";
            mHttpAddressPort = "";
        }
        else {
            mHttpAddressPrefix = mPrefs.getString(KEY_HTTPAddress_Prefix, "").trim();
            mHttpAddressPort = mPrefs.getString(KEY_HTTPAddress_Port, "").trim();
        }

        String login = mPrefs.getString(KEY_UserLogin, "").trim();
        if(!login.isEmpty()) {
            String encPass = "";
            // The stored password is read only when the not-ask flag is set; otherwise an empty
            // string is passed to decrypt.
            mNotAskInFuture = mPrefs.getBoolean(KEY_UserNotAskInFuture, false);
            if(mNotAskInFuture)
                encPass = mPrefs.getString(KEY_UserPassword, "").trim();
            String fullName = mPrefs.getString(KEY_UserFullName, "").trim();

            String password =  SmCryptoCoder.decrypt(mApplication, encPass, login );

            // With no saved login mUser stays null, which IsEmptyUser reports as an empty user.
            mUser = new SmUser(login, password, fullName);
        }
        else
            mNotAskInFuture = false;
    }

    public String getFullHttpAddress() {
        if(mHttpAddressPort == null || mHttpAddressPort.isEmpty())
            return mHttpAddressPrefix + mHttpAddressIP;
        else
            return mHttpAddressPrefix + mHttpAddressIP + ":" + mHttpAddressPort;
    }

    public String getHttpAddressPrefix() { return mHttpAddressPrefix; }

    public String getHttpAddressIp() { return mHttpAddressIP; }

    public String getHttpAddressPort() { return mHttpAddressPort; }

    /**
     * Stores the three parts exactly as given, without trimming or checking; the constructor trims
     * them on the next load.
     */
    public void setHttpAddress(String httpAddressPrefix, String httpAddressIP, String httpAddressPort) {
        mHttpAddressPrefix = httpAddressPrefix;
        mHttpAddressIP = httpAddressIP;
        mHttpAddressPort = httpAddressPort;

        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString(KEY_HTTPAddress_Prefix, httpAddressPrefix);
        editor.putString(KEY_HTTPAddress_IP, httpAddressIP);
        editor.putString(KEY_HTTPAddress_Port, httpAddressPort);
        editor.apply();
    }

    /**
     * Accepts only an address that, after trimming, starts with one of the two resource prefixes
     * and has at least one more character after it, so a bare prefix returns false.
     */
    public Boolean isCorrectHttpAddress(String address) {
        if(address == null || address.isEmpty())
            return false;
        else {
            address = address.trim();
            if (address.startsWith(ADDRESS_HTTP_PREFIX))
                return (address.length() > ADDRESS_HTTP_PREFIX.length());
            else if (address.startsWith(ADDRESS_HTTPS_PREFIX))
                return (address.length() > ADDRESS_HTTPS_PREFIX.length());
            else
                return false;
        }
    }
    public Boolean isCorrectHttpAddress() {
        return isCorrectHttpAddress(getFullHttpAddress());
    }

    public String getServerVersion() { return mServerVersion; }
    public void setServerVersion(String serverVersion) { mServerVersion = serverVersion; }

    public SmUser getUser() { return mUser; }

    public Boolean IsEmptyUser() {
        if(mUser == null)
            return true;

        return mUser.getFullName().isEmpty() || mUser.getLogin().isEmpty() || mUser.getPassword().isEmpty();
    }

    /**
     * The password is persisted, encrypted with the login, only if the not-ask flag is already
     * set, so setNotAskInFuture(true) must come first for it to be saved. The token is kept only
     * in memory.
     */
    public void setUser(String login, String password, String fullName, String token) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString(KEY_UserLogin, login);
        editor.putString(KEY_UserFullName, fullName);
        if(mNotAskInFuture) {
            String encPass =  SmCryptoCoder.encrypt(mApplication, password, login);
            editor.putString(KEY_UserPassword, encPass);
        }
        editor.apply();

        mUser = new SmUser(login, password, fullName);
        mUser.setToken(token);
    }

    public boolean isNotAskInFuture()  {
        return mNotAskInFuture;
    }

    /**
     * Turning the flag off also deletes any stored password.
     */
    public void setNotAskInFuture(boolean notAskInFuture)  {
        mNotAskInFuture = notAskInFuture;

        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putBoolean(KEY_UserNotAskInFuture, mNotAskInFuture);
        if (!mNotAskInFuture)
            editor.remove(KEY_UserPassword);
        editor.apply();
    }

    /**
     * Returns the live list; setLocations clears and refills this same object.
     */
    public ArrayList<SmLocation> getLocations() { return mLocList; }

    /**
     * Returns true when the set of ids differs from the previous one, regardless of order. For
     * example, a previous set {3, 7} and new locations "B"(3) and "A"(7) sort to A, B, store "7,3"
     * and return false. Report caches are cleared on every call, changed or not.
     */
    public boolean setLocations(ArrayList<SmLocation> locations) {
        mLocList.clear();
        mLocList.addAll(locations);
        if(!IsEmptyLocations())
            Collections.sort(mLocList, (o1, o2) -> o1.getName().compareTo(o2.getName()));

        HashSet<Integer> oldLocIdsSet = new HashSet<>(mLocIdsSet);

        mLocIdsSet.clear();

        clearReports();

        String locIDsString = "";
        if(!IsEmptyLocations()) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < mLocList.size(); i++) {
                if (i > 0)
                    sb.append(",");
                Integer locId = mLocList.get(i).getID();
                sb.append(locId);
                mLocIdsSet.add(locId);
            }
            locIDsString = sb.toString();
        }

        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString(KEY_LocationID, locIDsString);
        editor.apply();

        // Если hashSet не изменился, значит в нем остались те же объекты
        // Если изменился, значит появились новые объекты, либо удалились старые
        return !oldLocIdsSet.equals(mLocIdsSet);
    }

    public boolean IsEmptyLocations() { return (mLocList == null || mLocList.isEmpty()); }

    public boolean IsSelectedLoc(Integer locId) {
        if(mLocIdsSet == null)
            return false;

        return mLocIdsSet.contains(locId);
    }
    /**
     * Lists names one per line in the sorted order, or a fixed Russian label when nothing is
     * selected.
     */
    public String getLocationsDisplay() {
        if(IsEmptyLocations())
            return "не выбрано";

        StringBuilder sb = new StringBuilder();

        for(int i = 0; i < mLocList.size(); i++) {
            if(i > 0)
                sb.append("\n");

            sb.append(mLocList.get(i).getName());
        }

        return sb.toString();
    }

    public SmLocationRef getLocationRef() {
        return mLocRef;
    }

    /**
     * Rebuilds the selection from the stored id string. Ids the location reference cannot find are
     * dropped, and because setLocations writes the string back, they also disappear from the
     * preferences.
     */
    public synchronized void updateLocations() {
        ArrayList<SmLocation> locList = new ArrayList<>();

        String idLoc = "";

        // A read failure is logged to the trace file and leaves idLoc empty, giving an empty
        // selection.
        try {
            idLoc = mPrefs.getString(KEY_LocationID, "").trim();
        }
        catch(Exception e) {
            mApplication.getTraceFile().appendError(e);
        }

        if(!idLoc.isEmpty()) {
            String[] locIds = idLoc.split(",");
            for(int i = 0; i < locIds.length; i++) {
                int locId = Integer.parseInt(locIds[i]);
                SmLocation location = mLocRef.find(locId);
                if(location != null)
                    locList.add(location);
            }
        }

        setLocations(locList);
    }

    /**
     * Empties the data of all five shared caches; listeners registered on them stay in place.
     */
    public void clearReports() { mReports.clear(); }
    public ConcurrentHashMap<SubscribedReports.ReportType, SmLocationReports> getReports() { return mReports.getReports(); }
    public SmLocationReports getLocTodayReports() { return mReports.getLocTodayReports(); }
    public SmLocationReports getLocYesterdayReports() { return mReports.getLocYesterdayReports(); }
    public SmLocationReports getLocWeekAgoReports() { return mReports.getLocWeekAgoReports(); }
    public SmLocationReports getLocIncomesExpectedReports() { return mReports.getLocIncomesExpectedReports(); }
    public SmLocationReports getLocIncomesAcceptedReports() { return mReports.getLocIncomesAcceptedReports(); }
}
