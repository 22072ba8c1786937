package com.calvotor.gamelib;

/******************************************************************************
 * Information which we might need to know dependant on the type of build we are creating
 *****************************************************************************/
public class BuildInfo
{

	 public enum Build
	 {
		 Development,
		Distribution
	}
		// Defines the default build type will be overwritten in ActivityGame
	public static Build buildType = Build.Distribution;


	public static Build GetBuildType()
	{
		return buildType;
	}

	/**
	 * Only an exact, case-sensitive match on "Development" selects Development. Any other string
	 * gives Distribution, and a null type throws NullPointerException.
	 */
	public static void SetBuildType(String type)
	{
		if (type.compareTo(Build.Development.toString()) == 0)
		{
			buildType = Build.Development;
		}
		else
		{
			buildType = Build.Distribution;
		}
	}

}
