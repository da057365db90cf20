/*
 * Stand-in for the IGAWorks SDK's IgawAdbrix, which no registry here serves: it logs each event and
 * keeps it with its value in events ("kind:value"), so a run can read it back.
 */
package com.igaworks.adbrix;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import com.igaworks.adbrix.interfaces.ADBrixInterface;

public final class IgawAdbrix {
	public static final List<String> events = new ArrayList<String>();

	public static void firstTimeExperience(String name) {
		record("firstTimeExperience", name);
	}

	public static void retention(String activityName) {
		record("retention", activityName);
	}

	public static void buy(String purchase) {
		record("buy", purchase);
	}

	public static void setCustomCohort(ADBrixInterface.CohortVariable cohort, String value) {
		record(cohort.name(), value);
	}

	private static void record(String kind, String value) {
		Log.i("IgawAdbrix", kind + ":" + value);
		events.add(kind + ":" + value);
	}
}
