/*
 * Maps each user detail to its string key; connect() reads ID and TOKEN from the stored user
 * Bundle through value().
 */
package com.solvefen.lib.propeller;

enum PropellerSDKUserDetail
{
	ID("userID"),
	TOKEN("userToken"),
	ANALYTICS_ID("userAnalID"),
	TYPE("userType"),
	START_DATE("userStartDate"),
	COUNTRY("userCountry"),
	ANALYTICS_PROPERTIES("analyticsProperties"),
	NICKNAME("nickname"),
	AVATAR_URL("avatarURL"),
	;

	private String mValue = null;

	PropellerSDKUserDetail(String value)
	{
		mValue = value;
	}

	public String value()
	{
		return (mValue);
	}
}
