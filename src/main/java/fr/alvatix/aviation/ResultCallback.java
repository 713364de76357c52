/*
 * Callback that receives a text result together with a boolean flag.
 */
package fr.alvatix.aviation;

public interface ResultCallback {
    void onResult(String text, boolean bln);
}
