/*
 * Plain holder of one configuration entry's id, name and value, as strings.
 */
package ui;

public final class SettingItem {
	public String configId;
	public String configName;
	public String configValue;
}
