/*
 * Encrypts and decrypts short strings with a password-based cipher; encrypt returns Base64 text
 * and decrypt returns plain text. Both derive the key from the password and use the device's
 * ANDROID_ID as salt with 20 iterations, so a value decrypts only with the same password and the
 * same ANDROID_ID. Any exception, a null password included, is written to the application's trace
 * file and turned into an empty string.
 */
package pro.lorvatix.supermagmobile.smassistant.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import pro.lorvatix.supermagmobile.smassistant.SmApplication;

public class SmCryptoCoder {
    private static final String mAlgorithm = "PBEWithMD5AndDES";
    private static final String mCharsetName = "UTF-8";

    public static String encrypt(SmApplication smApplication, String textToEncrypt, String password) {
        try {
            // A null text is encrypted as zero bytes rather than failing.
            byte[] pwdBytes = textToEncrypt != null ? textToEncrypt.getBytes(mCharsetName) : new byte[]{};

            SecretKey key = SecretKeyFactory.getInstance(mAlgorithm).generateSecret(new PBEKeySpec(password.toCharArray()));
            Cipher pbeCipher = Cipher.getInstance(mAlgorithm);

            // в качестве соли используем deviceId
            Context ctx = smApplication.getBaseContext();
            ContentResolver cr = ctx.getContentResolver();
            String deviceId = Settings.Secure.getString(cr, Settings.Secure.ANDROID_ID);
            byte[] salt = deviceId.getBytes(mCharsetName);

            final int iterationCount = 20;
            pbeCipher.init(Cipher.ENCRYPT_MODE, key, new PBEParameterSpec(salt, iterationCount));
            // NO_WRAP keeps the Base64 output on one line; decrypt's DEFAULT decoding accepts it.
            return new String(Base64.encode(pbeCipher.doFinal(pwdBytes), Base64.NO_WRAP), mCharsetName);
        } catch (Exception ex) {
            smApplication.getTraceFile().append(ex.getMessage());
            return "";
        }
    }

    public static String decrypt(SmApplication smApplication, String textToDecrypt, String password) {
        try {
            // A null input is decrypted as zero bytes, which the cipher may reject, ending in the
            // empty result below.
            byte[] pwdBytes = textToDecrypt != null ? Base64.decode(textToDecrypt, Base64.DEFAULT) : new byte[]{};
            SecretKey key = SecretKeyFactory.getInstance(mAlgorithm).generateSecret(new PBEKeySpec(password.toCharArray()));
            Cipher pbeCipher = Cipher.getInstance(mAlgorithm);

            // в качестве соли используем deviceId
            Context ctx = smApplication.getBaseContext();
            ContentResolver cr = ctx.getContentResolver();
            String deviceId = Settings.Secure.getString(cr, Settings.Secure.ANDROID_ID);
            byte[] salt = deviceId.getBytes(mCharsetName);

            final int iterationCount = 20;
            pbeCipher.init(Cipher.DECRYPT_MODE, key, new PBEParameterSpec(salt, iterationCount));
            return new String(pbeCipher.doFinal(pwdBytes), mCharsetName);
        } catch (Exception ex) {
            smApplication.getTraceFile().append(ex.getMessage());
            // The empty string also comes back when an encrypted empty text is decrypted, so the
            // result alone does not tell failure from empty input.
            return "";
        }
    }
}
