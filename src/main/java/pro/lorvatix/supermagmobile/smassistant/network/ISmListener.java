/*
 * Base callbacks for background tasks: one stopped, or one failed with an SmError.
 */
package pro.lorvatix.supermagmobile.smassistant.network;

import pro.lorvatix.supermagmobile.smassistant.utils.SmError;

public interface ISmListener {
    void OnTaskStop();
    void OnError(SmError error);
}
