/*
 * Enum-like type for third-party platforms: three instances with codes 1 to 3 sit in slots 0 to 2
 * of the constants array, and convert finds one by code or label or returns null. For example,
 * convert(0) returns null.
 */
package com.dralavo.common.ZCOMM;

/**
 * 第三方平台
 */
public final class EPlatform
{
	public static final int _E_PF_QQ = 1;
	public static final int _E_PF_WeChat = 2;
	public static final int _E_PF_WEIBO = 3;

	// 必须先于下面的实例初始化
	private static EPlatform[] constants = new EPlatform[3];

	public static final EPlatform E_PF_QQ = new EPlatform(0, _E_PF_QQ, "E_PF_QQ");
	public static final EPlatform E_PF_WeChat = new EPlatform(1, _E_PF_WeChat, "E_PF_WeChat");
	public static final EPlatform E_PF_WEIBO = new EPlatform(2, _E_PF_WEIBO, "E_PF_WEIBO");
	@Override
	public String toString() {
		return this.label;
	}

	private EPlatform(int index, int value, String label) {
		this.label = label;
		this.value = value;
		constants[index] = this;
	}

	public static EPlatform convert(int value) {
		for(int i=0; i<constants.length; i++) {
			if (constants[i].value() == value) {
				return constants[i];
			}
		}

		return null;
	}

	/**
	 * equals is case-sensitive, so convert("E_PF_WECHAT") returns null while "E_PF_WeChat"
	 * matches.
	 */
	public static EPlatform convert(String label) {
		for(int i=0; i<constants.length; i++) {
			if (constants[i].toString().equals(label)) {
				return constants[i];
			}
		}

		return null;
	}

	public int value() {
		return this.value;
	}

	private String label = new String();
	private int	value;
}
