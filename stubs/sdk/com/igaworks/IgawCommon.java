/*
 * Stand-in for the IGAWorks SDK's IgawCommon, which no registry here serves: it logs each call and
 * keeps whether the app was started and whether a session is open, so a run can read it back.
 */
package com.igaworks;

import android.content.Context;
import android.util.Log;

public final class IgawCommon {
	public static boolean applicationStarted;
	public static boolean sessionOpen;

	public static void startApplication(Context context) {
		Log.i("IgawCommon", "startApplication " + context.getPackageName());
		applicationStarted = true;
	}

	public static void startSession(Context context) {
		Log.i("IgawCommon", "startSession");
		sessionOpen = true;
	}

	public static void endSession() {
		Log.i("IgawCommon", "endSession");
		sessionOpen = false;
	}
}
