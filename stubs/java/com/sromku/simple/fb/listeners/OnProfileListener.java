// Stand-in for sromku's simple-facebook 2.x (com.sromku.simple.fb.listeners.OnProfileListener).
package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.entities.Profile;

public interface OnProfileListener {

	void onComplete(Profile response);

	void onThinking();

	void onException(Throwable throwable);

	void onFail(String reason);
}
