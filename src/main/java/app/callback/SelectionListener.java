/*
 * Callback that receives an IMediaService when it is selected or deselected.
 */
package app.callback;

import player.aidl.IMediaService;

public interface SelectionListener {
	void onSelected(IMediaService service);
	void onDeselected(IMediaService service);
}
