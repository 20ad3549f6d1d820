/*
 * Holds one drawable resource id, assigned in a static block so callers don't inline it.
 */
package com.g5e;

public final class ResDrawable
{
	public static final int logo;
	static
	{
		logo = 2130837534;
	}
}
