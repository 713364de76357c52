/*
 * Keeps one session record in the app-private file "zlog": username, device id, access token and
 * expiry. The record is encrypted with AES-CBC and authenticated with HMAC-SHA256, using keys
 * derived by PBKDF2 and salted with the install id. The constructor loads the file at once, and
 * getInstance shares one instance. save writes the four fields as newline-separated text. load
 * needs exactly four fields to mark the store loaded, and clear wipes memory and deletes the file.
 * save and readDecrypted must agree on the iv:mac:ciphertext layout and on the MAC input.
 */
package fr.alvatix.aviation;

import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public final class EncryptedStore {
    public static EncryptedStore instance;
    public final File storeFile = new File(App.context.getFilesDir(), "zlog");
    /**
     * True only after the file was decrypted, verified and split into exactly four fields.
     */
    public Boolean loaded;
    /**
     * Stored as decimal text in the last field and parsed back with Long.parseLong.
     */
    public long expiry = 0;
    public String username, deviceId, accessToken;
    public EncryptedStore() {
        loaded = false;
        load();
    }
    /**
     * The instance is created on the first call and reused afterwards.
     */
    public static EncryptedStore getInstance() {
        if (instance == null) {
            synchronized (EncryptedStore.class) {
                instance = new EncryptedStore();
            }
        }
        return instance;
    }

    /**
     * The salt is the Base64-decoded install id, so the same device derives the same keys on every
     * call. The request is 10000 iterations and 128+256 = 384 bits, which is 48 bytes. Bytes 0 to
     * 15 become the AES-128 key and bytes 16 to 47 the HMAC key. Changing any of these parameters
     * makes existing files fail the MAC check.
     */
    public static SecretKeys deriveKeys() throws NoSuchAlgorithmException, InvalidKeySpecException {
        String deviceId = FileUtils.getInstallId(App.context);
        byte[] salt = Base64.decode(deviceId, Base64.NO_WRAP);
        String rootKey = "YOUR_ROOT_KEY_HERE";
        PBEKeySpec keySpec = new PBEKeySpec(rootKey.toCharArray(), salt, 10000, 16 * 8 + 32 * 8);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        byte[] keyBytes = keyFactory.generateSecret(keySpec).getEncoded();

        byte[] encKeyBytes = new byte[16];
        System.arraycopy(keyBytes, 0, encKeyBytes, 0, encKeyBytes.length);
        SecretKeySpec encKey = new SecretKeySpec(encKeyBytes, "AES");

        byte[] hmacKeyBytes = new byte[32];
        System.arraycopy(keyBytes, 16, hmacKeyBytes, 0, hmacKeyBytes.length);
        SecretKeySpec hmacKey = new SecretKeySpec(hmacKeyBytes, "HmacSHA256");
        SecretKeys result = new SecretKeys();
        result.confidentialityKey = encKey;
        result.integrityKey = hmacKey;
        return result;
    }
    /**
     * With no token loaded, the string concatenation yields "Bearer null".
     */
    public String authorizationHeader() {
        return "Bearer " + accessToken;
    }
    public String readDecrypted() throws IOException, GeneralSecurityException {
        RandomAccessFile storeFile1 = new RandomAccessFile(storeFile, "r");
        byte[] storeData;
        try {
            storeData = new byte[(int)storeFile1.length()];
            storeFile1.readFully(storeData);
        } finally {
            storeFile1.close();
        }
        String logZ = new String(storeData);

        // Base64 output never contains ':', so a well-formed file splits into exactly iv, mac and
        // ciphertext.
        String[] parts = logZ.split(":");
        if (parts.length != 3) {
            throw new IllegalArgumentException("Cannot parse iv:ciphertext:mac");
        }
        byte[] iv = Base64.decode(parts[0], Base64.NO_WRAP);
        byte[] mac = Base64.decode(parts[1], Base64.NO_WRAP);
        byte[] ciphertext = Base64.decode(parts[2], Base64.NO_WRAP);
        SecretKeys keys = deriveKeys();

        // The MAC covers iv followed by ciphertext. This must match save byte for byte, and it is
        // checked before any decryption is attempted.
        byte[] dataToMac = new byte[iv.length + ciphertext.length];
        System.arraycopy(iv, 0, dataToMac, 0, iv.length);
        System.arraycopy(ciphertext, 0, dataToMac, iv.length, ciphertext.length);
        Mac m = Mac.getInstance("HmacSHA256");
        m.init(keys.integrityKey);
        byte[] computedMac = m.doFinal(dataToMac);

        // constant-time comparison of the MACs
        boolean macOk = true;
        if (computedMac.length != mac.length) {
            macOk = false;
        } else {
            int result = 0;
            // Differences are OR-ed into one accumulator, so the loop never exits early on the
            // first mismatch.
            for (int i = 0; i < computedMac.length; ++i){
                result |= computedMac[i] ^ mac[i];
            }
            if (result != 0) {
                macOk = false;
            }
        }
        if (!macOk) {
            throw new GeneralSecurityException("MAC stored in civ does not match computed MAC.");
        }
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, keys.confidentialityKey, new IvParameterSpec(iv));
        // PKCS5 padding is removed here; a wrong key or corrupted data raises a padding exception.
        byte[] plaintext = c.doFinal(ciphertext);
        String result = new String(plaintext, "UTF-8");
        return result;
    }
    public void load() {
        try {
            loaded = false;
            if (storeFile.exists()) {
                // The limit of -1 keeps trailing empty fields, so "\n\n\n0" still yields four
                // parts. Fields saved as null therefore come back as empty strings. Any exception
                // is printed and leaves loaded false. If expiry fails to parse, the three strings
                // are already assigned.
                String[] creds = readDecrypted().split("\n", -1);
                if (creds.length == 4) {
                    username = creds[0];
                    deviceId = creds[1];
                    accessToken = creds[2];
                    expiry = Long.parseLong(creds[3]);
                    loaded = true;
                }
            }
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * expiry keeps its current value; only the strings and the flag are reset.
     */
    public void clear() {
        username = null;
        deviceId = null;
        accessToken = null;
        loaded = false;

        if (storeFile.exists()) {
            storeFile.delete();
        }
    }
    public void save() throws IOException, InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Nulls are written as empty strings so the record always has four lines, e.g. "a", null,
        // "t", 0 gives "a\n\nt\n0".
        String eu = this.username;
        if (eu == null) {
            eu = "";
        }
        String ei = this.deviceId;
        if (ei == null) {
            ei = "";
        }
        String at = this.accessToken;
        if (at == null) {
            at = "";
        }
        String e = eu + "\n" + ei + "\n" + at + "\n" + this.expiry;
        SecretKeys keys = deriveKeys();
        byte[] plaintext = e.getBytes("UTF-8");
        // A fresh random 16-byte IV is used on every save, so saving the same record twice gives
        // different files.
        SecureRandom r = new SecureRandom();
        byte[] ivBytes = new byte[16];
        r.nextBytes(ivBytes);
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, keys.confidentialityKey, new IvParameterSpec(ivBytes));
        byte[] iv = c.getIV();
        byte[] ciphertext = c.doFinal(plaintext);

        byte[] dataToMac = new byte[iv.length + ciphertext.length];
        System.arraycopy(iv, 0, dataToMac, 0, iv.length);
        System.arraycopy(ciphertext, 0, dataToMac, iv.length, ciphertext.length);
        Mac m = Mac.getInstance("HmacSHA256");
        m.init(keys.integrityKey);
        byte[] mac = m.doFinal(dataToMac);

        byte[] ciphertext_dup = new byte[ciphertext.length];
        System.arraycopy(ciphertext, 0, ciphertext_dup, 0, ciphertext.length);
        byte[] iv_dup = new byte[iv.length];
        System.arraycopy(iv, 0, iv_dup, 0, iv.length);
        byte[] mac_dup = new byte[mac.length];
        System.arraycopy(mac, 0, mac_dup, 0, mac.length);

        // stored as iv:mac:ciphertext, each part Base64 encoded
        FileOutputStream output = new FileOutputStream(storeFile);
        try {
            // The whole file is replaced with the ASCII Base64 text.
            output.write(String.format(Base64.encodeToString(iv_dup, Base64.NO_WRAP) + ":" + Base64.encodeToString(mac_dup, Base64.NO_WRAP) + ":" + Base64.encodeToString(ciphertext_dup, Base64.NO_WRAP)).getBytes());
        } finally {
            output.close();
        }
    }
}
