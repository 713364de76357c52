/*
 * Reply to trace/save; it carries only the code and message inherited from SDVfrApiError.
 */
package fr.alvatix.aviation;

class SDVfrApiAddTraceResponse extends SDVfrApiError {
    public SDVfrApiAddTraceResponse(String code, String message) {
        super(code, message);
    }
}
