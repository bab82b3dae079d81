/*
 * Collects the BW_SETTINGS code strings for bandwidth-settings failures as public constants.
 * Callers can then refer to a condition by name instead of by its literal code.
 */
package com.me.devicemanagement.onpremise.server.wintre.api.v1.service.userconfiguration;

public class ErrorCodes {
	/**
	 * Every value here is distinct; keep any new code distinct as well so two conditions never
	 * share one string.
	 */
	public static final String ID_EXPIRED									= "BW_SETTINGS_1000";
	public static final String ERROR_WHILE_SAVING							= "BW_SETTINGS_1001";
	public static final String ERROR_WHILE_FETCHING_BANDWIDTH_CONFIGURATION	= "BW_SETTINGS_1002";
	public static final String VALIDATION_FAILED							= "BW_SETTINGS_1003";
	public static final String ERROR_WHILE_REINITIALIZING					= "BW_SETTINGS_1005";
	public static final String ERROR_WHILE_RELOADING_FAULT_BRIDGE			= "BW_SETTINGS_1006";
	public static final String INVALID_KEY									= "BW_SETTINGS_1007";
	/**
	 * These two codes separate a manual disable in the default configuration from one in the main
	 * configuration.
	 */
	public static final String DISABLED_MANUALLY_IN_DEFAULT_CONF			= "BW_SETTINGS_1008";
	public static final String DISABLED_MANUALLY_IN_MAIN_CONF				= "BW_SETTINGS_1009";
	public static final String INTERNAL_ERROR								= "BW_SETTINGS_1010";
	public static final String PREVIOUS_CONF_IN_PROGRESS					= "BW_SETTINGS_1011";
	public static final String REDUNDANT_API								= "BW_SETTINGS_1012";
	public static final String CANNOT_SAVE_UNMODIFIED_CONFIGURATION			= "BW_SETTINGS_1014";
	public static final String PREVIOUS_SAVE_API_NOT_YET_COMPLETED			= "BW_SETTINGS_1015";
	public static final String ERROR_WHILE_CREATING_DEBUG_LOG				= "BW_SETTINGS_1016";
	public static final String AUTO_DETECT_BANDWIDTH_NOT_ALLOWED			= "BW_SETTINGS_1017";
	public static final String ERROR_WHILE_CALCULATING_BANDWIDTH_CONNECTION	= "BW_SETTINGS_1018";
}
