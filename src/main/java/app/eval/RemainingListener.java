/*
 * Callback type; SpeechEvaluator passes it pendingItems.size() after an item leaves its queue.
 */
package app.eval;

public interface RemainingListener {
    void onRemainingChanged(int remaining);
}
