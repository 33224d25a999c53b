/*
 * Login callback: LoginHandler calls OnLogin once a login succeeds.
 */
package pro.lorvatix.supermagmobile.smassistant.network;

public interface ILoginListener extends ISmListener {
    void OnLogin();
}
