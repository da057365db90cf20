/*
 * Stand-in for the IGAWorks SDK's ADBrixInterface, which no registry here serves: the cohorts.
 */
package com.igaworks.adbrix.interfaces;

public interface ADBrixInterface {
	enum CohortVariable { COHORT_1, COHORT_2, COHORT_3 }
}
