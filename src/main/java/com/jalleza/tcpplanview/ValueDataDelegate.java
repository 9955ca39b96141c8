package com.jalleza.tcpplanview;

/**
 * The value being edited by ValueScreen, and the values offered for it (ValueListAdapter).
 */
interface ValueDataDelegate {
	public int getValueId();
	public String getStringValue(int valueType);
	public void setStringValue(int valueType, String value);
	public int getNumberOfValues(int valueType);
	public String getValueAtIndex(int valueType, int index);
	public boolean valueAtIndexCanBeDeleted(int valueType);
	public boolean deleteValueAtIndex(int valueType, int index);
	public ValueTypeCache getValueTypeCache();
}
