/*
 * Callback that receives one boolean result; AppControlManager registers its listeners with this
 * type.
 */
package app.blockpage;

public interface BooleanCallback {
    void onResult(boolean result);
}
