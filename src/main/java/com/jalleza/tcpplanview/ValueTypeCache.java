package com.jalleza.tcpplanview;

/**
 * The editing rules of each value type that can be edited: its kind, prompt, the text shown over
 * the values offered, and what it accepts. For numbers the flag allows a sign and min..max bounds
 * the value; for text the flag asks for an IPv4 or IPv6 address.
 */
class ValueTypeCache {
	private static final int E_VK_INTEGER = 1;
	private static final int E_VK_DOUBLE = 2;
	private static final int E_VK_STRING = 3;

	private final int[] valueTypes;
	private final int[] kinds;
	private final String[] prompts;
	private final String[] chooseTexts;
	private final boolean[] flags;
	private final double[] mins;
	private final double[] maxs;
	private int numTypes = 0;

	ValueTypeCache(int capacity) {
		valueTypes = new int[capacity];
		kinds = new int[capacity];
		prompts = new String[capacity];
		chooseTexts = new String[capacity];
		flags = new boolean[capacity];
		mins = new double[capacity];
		maxs = new double[capacity];
	}

	private void addValueType(int valueType, int kind, String prompt, String chooseText, boolean flag, double min, double max) {
		valueTypes[numTypes] = valueType;
		kinds[numTypes] = kind;
		prompts[numTypes] = prompt;
		chooseTexts[numTypes] = chooseText;
		flags[numTypes] = flag;
		mins[numTypes] = min;
		maxs[numTypes] = max;
		numTypes++;
	}

	void addIntegerValueType(int valueType, String prompt, String chooseText, boolean signed, int min, int max) {
		addValueType(valueType, E_VK_INTEGER, prompt, chooseText, signed, min, max);
	}

	void addDoubleValueType(int valueType, String prompt, String chooseText, boolean signed, double min, double max) {
		addValueType(valueType, E_VK_DOUBLE, prompt, chooseText, signed, min, max);
	}

	void addStringValueType(int valueType, String prompt, String chooseText, boolean isAddress) {
		addValueType(valueType, E_VK_STRING, prompt, chooseText, isAddress, 0, 0);
	}

	// index of the value type's entry, -1 if it has none
	private int indexOf(int valueType) {
		for (int i = 0; i < numTypes; i++) {
			if (valueTypes[i] == valueType) return i;
		}
		return -1;
	}

	String getPrompt(int valueType) {
		int i = indexOf(valueType);
		return (i < 0 ? null : prompts[i]);
	}

	String getChooseText(int valueType) {
		int i = indexOf(valueType);
		return (i < 0 ? null : chooseTexts[i]);
	}

	/**
	 * False for a type without an entry, for a number that does not parse, has a sign its type
	 * does not allow or lies outside min..max, and for an address that is neither IPv4 nor IPv6.
	 */
	boolean isValidValue(int valueType, String value) {
		int i = indexOf(valueType);
		if (i < 0 || value == null) return false;
		if (kinds[i] == E_VK_STRING) {
			return (!flags[i] || StringUtils.isIPv4Address(value) || StringUtils.isIPv6Address(value));
		}
		if (!flags[i] && value.trim().startsWith("-")) return false;
		try {
			double number = (kinds[i] == E_VK_INTEGER ? Maths.s2i(value, true) : Maths.s2d(value, true));
			return (number >= mins[i] && number <= maxs[i]);
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
