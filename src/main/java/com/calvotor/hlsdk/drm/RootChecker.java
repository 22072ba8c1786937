/*
 * Root check for a context; the shown method always returns false.
 */
package com.calvotor.hlsdk.drm;

import android.content.Context;

public class RootChecker
{
	public static boolean detectRoot(final Context context)
	{
		boolean isRooted = false;
		return isRooted;
	}
}
