/*
 * Settings callbacks from SettingsHandler: saved errors, and download progress text such as "40%".
 */
package pro.lorvatix.supermagmobile.smassistant.network;

import pro.lorvatix.supermagmobile.smassistant.utils.SmError;

public interface ISettingsListener extends IVersionListener {
    void OnSettingsError(SmError error);
    void OnInstallFileNextPortion(String sNextPortion);
}
