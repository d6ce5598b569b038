/*
 * Enum-like type for the platforms a push token comes from. Eight instances each pair a code with
 * a label equal to its field name and register themselves in the constants array as the static
 * initializers run in order. convert searches that array in order and returns the first instance
 * whose code or label matches, or null when none does.
 */
package com.dralavo.common.ZCOMM;

/**
 * 插入token的平台
 */
public final class EPushTokenPlatform
{
	/**
	 * E_PUSH_PLAT_IOS
	 */
	public static final int _E_PUSH_PLAT_IOS = 1;
	/**
	 * E_PUSH_PLAT_BAIDU
	 */
	public static final int _E_PUSH_PLAT_BAIDU = 2;
	/**
	 * MI
	 */
	public static final int _E_PUSH_PLAT_MI = 3;
	/**
	 * UMENG
	 */
	public static final int _E_PUSH_PLAT_UMENG = 4;
	/**
	 * HW
	 */
	public static final int _E_PUSH_PLAT_HW = 5;
	/**
	 * google
	 */
	public static final int _E_PUSH_PLAT_GOOGLE = 6;
	/**
	 * oppo
	 */
	public static final int _E_PUSH_PLAT_OPPO = 7;

	/**
	 * vivo
	 */
	public static final int _E_PUSH_PLAT_VIVO = 8;

	// 必须先于下面的实例初始化
	private static EPushTokenPlatform[] constants = new EPushTokenPlatform[8];

	/**
	 * Each code is its slot plus one, so E_PUSH_PLAT_HW in slot 4 has code 5 and convert(5)
	 * returns it.
	 */
	public static final EPushTokenPlatform E_PUSH_PLAT_IOS = new EPushTokenPlatform(0, _E_PUSH_PLAT_IOS, "E_PUSH_PLAT_IOS");
	public static final EPushTokenPlatform E_PUSH_PLAT_BAIDU = new EPushTokenPlatform(1, _E_PUSH_PLAT_BAIDU, "E_PUSH_PLAT_BAIDU");
	public static final EPushTokenPlatform E_PUSH_PLAT_MI = new EPushTokenPlatform(2, _E_PUSH_PLAT_MI, "E_PUSH_PLAT_MI");
	public static final EPushTokenPlatform E_PUSH_PLAT_UMENG = new EPushTokenPlatform(3, _E_PUSH_PLAT_UMENG, "E_PUSH_PLAT_UMENG");
	public static final EPushTokenPlatform E_PUSH_PLAT_HW = new EPushTokenPlatform(4, _E_PUSH_PLAT_HW, "E_PUSH_PLAT_HW");
	public static final EPushTokenPlatform E_PUSH_PLAT_GOOGLE = new EPushTokenPlatform(5, _E_PUSH_PLAT_GOOGLE, "E_PUSH_PLAT_GOOGLE");
	public static final EPushTokenPlatform E_PUSH_PLAT_OPPO = new EPushTokenPlatform(6, _E_PUSH_PLAT_OPPO, "E_PUSH_PLAT_OPPO");
	public static final EPushTokenPlatform E_PUSH_PLAT_VIVO = new EPushTokenPlatform(7, _E_PUSH_PLAT_VIVO, "E_PUSH_PLAT_VIVO");

	@Override
	public String toString() {
		return this.label;
	}

	/**
	 * Private, so these eight objects are the only instances and can be compared with ==.
	 */
	private EPushTokenPlatform(int index, int value, String label) {
		this.label = label;
		this.value = value;
		constants[index] = this;
	}

	public static EPushTokenPlatform convert(int value) {
		for(int i=0; i<constants.length; i++) {
			if (constants[i].value() == value) {
				return constants[i];
			}
		}

		return null;
	}

	/**
	 * Compares with equals, so labels match case-sensitively and a null label returns null.
	 */
	public static EPushTokenPlatform convert(String label) {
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
