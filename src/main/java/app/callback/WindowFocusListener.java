/*
 * Callback reporting whether a window has gained or lost focus.
 */
package app.callback;

public interface WindowFocusListener {
	void onWindowFocusChanged(boolean hasWindowFocus);
}
