/*
 * Holds one layout resource id, assigned in a static block so callers don't inline it.
 */
package com.g5e;

//-----------------------------------------------------------------------------
public final class ResLayout
{
	public static final int status_bar_ongoing_event_progress_bar;
	static
	{
		status_bar_ongoing_event_progress_bar = 2130903042;
	}
};
