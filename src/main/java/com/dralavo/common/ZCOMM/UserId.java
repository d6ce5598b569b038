package com.dralavo.common.ZCOMM;

/**
 * 用户标识：WUP 请求里的 tId
 */
public final class UserId
{
	public int iAppId = 0;
	public long lUid = 0;
	public String sVersion = "";
	public String sGuid = "";
	public String sCountry = "";
}
