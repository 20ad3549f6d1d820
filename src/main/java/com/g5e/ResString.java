/*
 * Holds fixed string resource ids as static ints, in three groups: notification texts, download
 * state texts, and button or prompt texts. The two notification fields initialized at their
 * declarations are compile-time constants. All other fields are assigned in the static block, so
 * they are read from this class at run time.
 */
package com.g5e;

//-----------------------------------------------------------------------------
public final class ResString
{
	public static final int state_idle;
	public static final int state_unknown;
	
	/**
	 * These two ids are copied into every class that uses them, so changing one requires
	 * recompiling those classes.
	 */
	public static final int notification_download_complete = 2131165210;
	public static final int notification_download_failed = 2131165211;
	public static final int notification_time_remaining;
	
	public static final int text_button_resume_cellular;
	public static final int text_button_wifi_settings;
	public static final int text_close;
	public static final int text_button_yes;
	public static final int text_button_no;
	public static final int text_button_cancel;
	public static final int state_failed;
	public static final int state_failed_unlicensed;
	public static final int state_failed_cancelled;
	public static final int state_failed_sdcard_full;
	public static final int state_failed_fetching_url;	
	public static final int state_paused_roaming;
	public static final int state_paused_sdcard_unavailable;
	public static final int state_paused_wifi_disabled;
	public static final int state_paused_wifi_unavailable;
	public static final int state_paused_by_request;
	public static final int state_paused_network_unavailable;
	public static final int state_paused_network_setup_failure;
	public static final int text_paused_cellular;
	public static final int state_completed;
	public static final int state_downloading;
	public static final int state_connecting;
	public static final int state_fetching_url;
	
	/**
	 * Each field declared without an initializer must be assigned exactly once here, or the class
	 * does not compile.
	 */
	static
	{
		notification_time_remaining = 2131165212;
		
		// The state ids run consecutively in the order assigned here, which differs from their
		// declaration order above; these assignments fix each value.
		state_unknown = 2131165213;
		state_idle = 2131165214;
		state_fetching_url = 2131165215;
		state_connecting = 2131165216;
		state_downloading = 2131165217;
		state_completed = 2131165218;
		state_paused_network_unavailable = 2131165219;
		state_paused_network_setup_failure = 2131165220;
		state_paused_by_request = 2131165221;
		state_paused_wifi_unavailable = 2131165222;
		state_paused_wifi_disabled = 2131165223;
		state_paused_roaming = 2131165224;
		state_paused_sdcard_unavailable = 2131165225;
		state_failed_unlicensed = 2131165226;
		state_failed_fetching_url = 2131165227;
		state_failed_sdcard_full = 2131165228;
		state_failed_cancelled = 2131165229;
		state_failed = 2131165230;
		
		// The text and button ids continue the same consecutive sequence after the state ids.
		text_paused_cellular = 2131165231;
		text_button_resume_cellular = 2131165232;
		text_button_wifi_settings = 2131165233;
		text_close = 2131165234;
		text_button_yes = 2131165235;
		text_button_no = 2131165236;
		text_button_cancel = 2131165237;
	}
};
