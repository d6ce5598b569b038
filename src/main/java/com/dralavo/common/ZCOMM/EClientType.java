/*
 * Enum-like type for client kinds: three instances pair a code with a label, and each registers
 * itself in the constants array when built. convert looks one up by code or by label and returns
 * null when nothing matches. Here slot and code coincide, so convert(1) returns E_CLIENT_IOS and
 * convert(3) returns null.
 */
package com.dralavo.common.ZCOMM;

/**
 * 客户端类型
 */
public final class EClientType
{
	/**
	 * 安卓
	 */
	public static final int _E_CLIENT_ADR = 0;
	/**
	 * 苹果
	 */
	public static final int _E_CLIENT_IOS = 1;
	/**
	 * 小程序
	 */
	public static final int _E_CLIENT_XCX = 2;

	// 必须先于下面的实例初始化
	private static EClientType[] constants = new EClientType[3];

	public static final EClientType E_CLIENT_ADR = new EClientType(0, _E_CLIENT_ADR, "E_CLIENT_ADR");
	public static final EClientType E_CLIENT_IOS = new EClientType(1, _E_CLIENT_IOS, "E_CLIENT_IOS");
	public static final EClientType E_CLIENT_XCX = new EClientType(2, _E_CLIENT_XCX, "E_CLIENT_XCX");

	@Override
	public String toString() {
		return this.label;
	}

	private EClientType(int index, int value, String label) {
		this.label = label;
		this.value = value;
		constants[index] = this;
	}

	public static EClientType convert(int value) {
		for(int i=0; i<constants.length; i++) {
			if (constants[i].value() == value) {
				return constants[i];
			}
		}

		return null;
	}

	/**
	 * Exact, case-sensitive match through equals; a null label matches nothing.
	 */
	public static EClientType convert(String label) {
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
