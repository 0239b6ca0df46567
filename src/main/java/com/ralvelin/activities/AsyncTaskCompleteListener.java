/*
 * Callback for a finished background task, given its service code and response text.
 */
package com.ralvelin.activities;

public interface AsyncTaskCompleteListener {

	void onTaskCompleted(int service_code, String response);
}
