/*
 * Receives an int index, a long timestamp and an enabled flag.
 */
package app.callback;

public interface ValueListener {
	void setIndex(int value);
	void setTimestamp(long value);
	void setEnabled(boolean flag);
}
