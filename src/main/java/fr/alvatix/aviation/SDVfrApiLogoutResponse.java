/*
 * Reply to security/logout; it holds only the inherited code and message.
 */
package fr.alvatix.aviation;

class SDVfrApiLogoutResponse extends SDVfrApiError {
    public SDVfrApiLogoutResponse(String code, String message) {
        super(code, message);
    }
}
