package fr.alvatix.aviation;

import javax.crypto.SecretKey;

/**
 * The two keys of EncryptedStore's AES-CBC + HMAC-SHA256 scheme: the AES key that encrypts
 * (confidentiality) and the HMAC key that signs iv + ciphertext (integrity).
 */
public final class SecretKeys {
    public SecretKey confidentialityKey;
    public SecretKey integrityKey;
}
