package com.dralavo.common.ZCOMM;

/**
 * commui.getStorageToken 的请求
 */
public final class StorageTokenReq
{
	public UserId tId = null;
}
