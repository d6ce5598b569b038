package com.dralavo.common.ZCOMM;

/**
 * commui.getStorageToken 的应答：对象名、访问令牌、访问域名、存储桶和缓存策略
 */
public final class StorageTokenRsp
{
	public String sFilename = "";
	public String sAccessToken = "";
	public String sDomain = "";
	public String sBucketName = "";
	public String sCacheControl = "";
}
