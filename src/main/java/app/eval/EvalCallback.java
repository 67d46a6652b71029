/*
 * Callback type with one no-argument, void method, onFinished.
 */
package app.eval;

public interface EvalCallback {
    void onFinished();
}
