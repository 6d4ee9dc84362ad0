// Stand-in for sromku's simple-facebook 2.x (com.sromku.simple.fb.listeners.OnLogoutListener).
package com.sromku.simple.fb.listeners;

public interface OnLogoutListener {

	void onLogout();

	void onThinking();

	void onException(Throwable throwable);

	void onFail(String reason);
}
