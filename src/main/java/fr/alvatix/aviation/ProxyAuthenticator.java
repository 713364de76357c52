/*
 * Answers every authentication request put to it with the same fixed user name and password,
 * without checking the requesting host or type.
 */
package fr.alvatix.aviation;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

public final class ProxyAuthenticator extends Authenticator {
    @Override
    public final PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication("proxy-user", "PASSWORD_PLACEHOLDER".toCharArray());
    }
}
