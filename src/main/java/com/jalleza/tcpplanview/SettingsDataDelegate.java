package com.jalleza.tcpplanview;

/**
 * Values shown and switched by the settings list (SettingsAdapter).
 */
interface SettingsDataDelegate {
	public boolean getBooleanValue(int valueType);
	public void setBooleanValue(int valueType, boolean value);
	public String getStringValue(int valueType);
	// names the value type that the editor screen opened next will edit
	public void setValueId(int id);
}
