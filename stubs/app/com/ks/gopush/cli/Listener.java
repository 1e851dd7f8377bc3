/*
 * Stand-in for the gopush push client's com.ks.gopush.cli.Listener, which no registry serves
 * here: the callbacks GoPushCli (this folder) makes.
 */
package com.ks.gopush.cli;

import java.util.ArrayList;

public interface Listener {

	void onOpen();

	void onOnlineMessage(PushMessage message);

	void onOfflineMessage(ArrayList<PushMessage> messages);

	void onError(Throwable e, String message);

	void onClose();
}
