/*
 * Checked exception carrying only a message; adds no fields or behavior.
 */
package pro.lorvatix.supermagmobile.smassistant.utils;

public class SmTokenNotFoundException extends Exception {
    public SmTokenNotFoundException(String message) {
        super(message);
    }
}
