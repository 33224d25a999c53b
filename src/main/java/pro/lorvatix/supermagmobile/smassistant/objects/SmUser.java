/*
 * Holds a user's login, password and full name, fixed at construction, plus a token that starts
 * empty and is replaced through setToken; toString returns the full name.
 */
package pro.lorvatix.supermagmobile.smassistant.objects;

public class SmUser {
    private final String mLogin;
    private final String mPassword;
    private final String mFullName;
    private String mToken;

    public SmUser(String login, String password, String fullname) {
        mLogin = login;
        mPassword = password;
        mFullName = fullname;

        mToken = "";
    }
    public String toString() { return mFullName; }

    public String getLogin() { return mLogin; }
    public String getPassword() { return mPassword; }
    public String getFullName() { return mFullName; }
    public String getToken() { return mToken; }
    public void setToken(String token) { mToken = token; }
}
