/*
 * Holds fixed view and layout resource ids as static ints. Only notificationLayout is a
 * compile-time constant that javac copies into callers. The rest are assigned in the static block
 * and read from this class at run time.
 */
package com.g5e;

//-----------------------------------------------------------------------------
public final class ResId
{	
	public static final int notificationLayout = 2131230742;
	public static final int progress_text;
	public static final int title;
	public static final int appIcon;
	public static final int time_remaining;
	public static final int progress_bar_frame;
	public static final int progress_bar;
	public static final int description;
	static
	{
		progress_text = 2131230744;
		title = 2131230745;
		appIcon = 2131230743;		
		time_remaining = 2131230746;
		progress_bar_frame = 2131230747;
		progress_bar = 2131230748;
		description = 2131230749;
	}
};
