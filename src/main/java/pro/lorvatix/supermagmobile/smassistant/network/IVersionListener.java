/*
 * Adds OnVersion, which SettingsHandler calls when the version check finishes.
 */
package pro.lorvatix.supermagmobile.smassistant.network;

public interface IVersionListener extends ISmListener {
    void OnVersion();
}
