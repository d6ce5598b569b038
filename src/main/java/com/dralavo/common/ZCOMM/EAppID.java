/*
 * Enum-like type for app ids: each instance pairs an int code from the _E_APP_* constants with a
 * label equal to its field name. It stores itself in the constants array at the slot passed to the
 * constructor. Static initializers run top to bottom, so that array must exist before the
 * instances are built or the constructor throws a NullPointerException. convert returns the
 * instance for a code or label, or null.
 */
package com.dralavo.common.ZCOMM;

/**
 * 各个APP的id
 */
public final class EAppID
{
	public static final int _E_APP_ZB = 1;
	public static final int _E_APP_VZM = 2;
	public static final int _E_APP_BD = 3;
	public static final int _E_APP_JS = 4;
	public static final int _E_APP_SB = 5;
	public static final int _E_APP_CAT = 6;
	public static final int _E_APP_MY = 7;
	public static final int _E_APP_AGED_HZ = 8;
	/**
	 * Codes jump from 8 to 12 and then to 16, so for example convert(10) returns null.
	 */
	public static final int _E_APP_VFLY = 12;
	public static final int _E_APP_BIU = 16;
	public static final int _E_APP_NW = 17;
	public static final int _E_APP_MK = 18;

	// 必须先于下面的实例初始化
	private static EAppID[] constants = new EAppID[12];
	
	/**
	 * The first argument is the array slot, not the code: E_APP_VFLY sits in slot 8 with code 12,
	 * and each slot from 0 to 11 is used once.
	 */
	public static final EAppID E_APP_ZB = new EAppID(0, _E_APP_ZB, "E_APP_ZB");
	public static final EAppID E_APP_VZM = new EAppID(1, _E_APP_VZM, "E_APP_VZM");
	public static final EAppID E_APP_BD = new EAppID(2, _E_APP_BD, "E_APP_BD");
	public static final EAppID E_APP_JS = new EAppID(3, _E_APP_JS, "E_APP_JS");
	public static final EAppID E_APP_SB = new EAppID(4, _E_APP_SB, "E_APP_SB");
	public static final EAppID E_APP_CAT = new EAppID(5, _E_APP_CAT, "E_APP_CAT");
	public static final EAppID E_APP_MY = new EAppID(6, _E_APP_MY, "E_APP_MY");
	public static final EAppID E_APP_AGED_HZ = new EAppID(7, _E_APP_AGED_HZ, "E_APP_AGED_HZ");
	public static final EAppID E_APP_VFLY = new EAppID(8, _E_APP_VFLY, "E_APP_VFLY");
	public static final EAppID E_APP_BIU = new EAppID(9, _E_APP_BIU, "E_APP_BIU");
	public static final EAppID E_APP_NW = new EAppID(10, _E_APP_NW, "E_APP_NW");
	public static final EAppID E_APP_MK = new EAppID(11, _E_APP_MK, "E_APP_MK");

	@Override
	public String toString() {
		return this.label;
	}
	
	private EAppID(int index, int value, String label) {
		this.label = label;
		this.value = value;
		constants[index] = this;
	}
	
	public static EAppID convert(int value) {
		for(int i=0; i<constants.length; i++) {
			if (constants[i].value() == value) {
				return constants[i];
			}
		}
		
		return null;
	}
	
	public static EAppID convert(String label) {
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
