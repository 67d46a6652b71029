/*
 * Callback contract for start, progress position, stop and index-change events.
 */
package app.callback;

public interface CounterListener {
	void onStart();
	void onProgress(int position);
	void onStop();
	void onIndexChanged(int index);
}
