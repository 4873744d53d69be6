package nl.alvinor.socie.helper.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * App-private key/value storage for credentials (AUTH_REFRESH_TOKEN, AUTH_USERNAME,
 * AUTH_PASSWORD). Values are encrypted with AES-GCM under a random key the app creates on first
 * use and keeps in the same private file, so they are never stored as plain text.
 */
public class SecurePreferences {

    private static final String TAG = "SecurePreferences";
    private static final String FILE_NAME = "secure_preferences";
    private static final String KEY_AES = "__aes_key";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    /**
     * 12 bytes is the usual GCM nonce length. It is stored in front of the ciphertext.
     */
    private static final int IV_LENGTH = 12;
    /**
     * A 128-bit tag adds 16 bytes to every ciphertext.
     */
    private static final int TAG_LENGTH_BITS = 128;

    private final SharedPreferences preferences;

    public SecurePreferences(Context context) {
        this.preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores the value encrypted; a null value removes the key.
     */
    public void put(String key, String value) {
        if (value == null) {
            removeValue(key);
            return;
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A fresh IV on every write; GCM must not reuse an IV under the same key.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, getKey(), new GCMParameterSpec(TAG_LENGTH_BITS, iv));
            byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));

            // Layout is the IV, then the ciphertext with its tag: a 5-byte value gives 12 + 5 + 16
            // = 33 bytes before Base64.
            byte[] stored = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, stored, 0, iv.length);
            System.arraycopy(encrypted, 0, stored, iv.length, encrypted.length);
            preferences.edit().putString(key, Base64.encodeToString(stored, Base64.NO_WRAP)).apply();
        } catch (GeneralSecurityException e) {
            // On failure the previous value stays and the caller is not told.
            Log.e(TAG, "Failed to store " + key + ": " + e.getMessage());
        }
    }

    /**
     * The decrypted value, or null when there is none or it cannot be read.
     */
    public String getString(String key) {
        String stored = preferences.getString(key, null);
        if (stored == null) {
            return null;
        }
        try {
            byte[] bytes = Base64.decode(stored, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The IV is the first 12 bytes; the rest is ciphertext plus tag.
            cipher.init(Cipher.DECRYPT_MODE, getKey(), new GCMParameterSpec(TAG_LENGTH_BITS, bytes, 0, IV_LENGTH));
            return new String(cipher.doFinal(bytes, IV_LENGTH, bytes.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Log.e(TAG, "Failed to read " + key + ": " + e.getMessage());
            return null;
        }
    }

    public void removeValue(String key) {
        preferences.edit().remove(key).apply();
    }

    /**
     * Removes every value, and with them the key; a new one is made on the next put.
     */
    public void clear() {
        preferences.edit().clear().apply();
    }

    private SecretKeySpec getKey() throws GeneralSecurityException {
        // The key sits in the same file under __aes_key, so callers must not store a value under
        // that name.
        String encodedKey = preferences.getString(KEY_AES, null);
        if (encodedKey == null) {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(256);
            encodedKey = Base64.encodeToString(generator.generateKey().getEncoded(), Base64.NO_WRAP);
            // Generated once; every later put and get reuses it.
            preferences.edit().putString(KEY_AES, encodedKey).apply();
        }
        return new SecretKeySpec(Base64.decode(encodedKey, Base64.NO_WRAP), "AES");
    }
}
