/*
 * Receives the outcome of a web login: a data Bundle or an error message.
 */
package com.calvotor.sdk.agent.listener;

import android.os.Bundle;

public interface SGWebLoginListener
{
	void onLoginComplete(Bundle fbData);

	void onLoginError(String errorMsg);
}
