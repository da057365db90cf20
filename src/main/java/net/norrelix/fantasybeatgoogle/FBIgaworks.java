/*
 * Wraps IGAWorks analytics calls behind instance methods, logging some of them through the main
 * activity.
 */
package net.norrelix.fantasybeatgoogle;

import android.os.Bundle;

import com.igaworks.IgawCommon;
import com.igaworks.adbrix.IgawAdbrix;
import com.igaworks.adbrix.interfaces.ADBrixInterface;

public class FBIgaworks {
	/**
	 * Registers the application with the SDK using the static main activity, which must already be
	 * set; the bundle is not read.
	 */
	public FBIgaworks(Bundle bundle) {
		UnityPlayerNativeActivity.mMainActivity.DebugLog("Igaworks Client Create.");
		
		IgawCommon.startApplication(UnityPlayerNativeActivity.mMainActivity);
	}

	/**
	 * Each Resume opens an SDK session that the matching Pause closes through endSession.
	 */
	public void Resume() {
		UnityPlayerNativeActivity.mMainActivity.DebugLog("Igaworks Client StartSession.");
		
		IgawCommon.startSession(UnityPlayerNativeActivity.mMainActivity);
	}

	public void Pause() {
		UnityPlayerNativeActivity.mMainActivity.DebugLog("Igaworks Client EndSession.");
		
		IgawCommon.endSession();
	}
	  
	public void IGAWorksFirstTimeExperience(String experience_name) {
		IgawAdbrix.firstTimeExperience(experience_name);
	}
	
	public void IGAWorksInAppActivity(String inapp_activity_name) {
		IgawAdbrix.retention(inapp_activity_name);
	}
	
	/**
	 * The single string is passed to IgawAdbrix.buy unchanged.
	 */
	public void IGAWorksInAppPurchasing(String currencyCode_list_amount) {
		IgawAdbrix.buy(currencyCode_list_amount);
	}
	
	/**
	 * Each cohort method sets one of three custom cohort slots to the given value.
	 */
	public void IGAWorksCustomCohor1(String v) {
		IgawAdbrix.setCustomCohort(ADBrixInterface.CohortVariable.COHORT_1, v);
	}
	
	public void IGAWorksCustomCohor2(String v) {
		IgawAdbrix.setCustomCohort(ADBrixInterface.CohortVariable.COHORT_2, v);
	}
	
	public void IGAWorksCustomCohor3(String v) {
		IgawAdbrix.setCustomCohort(ADBrixInterface.CohortVariable.COHORT_3, v);
	}
}
