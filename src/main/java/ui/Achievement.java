/*
 * Plain holder for one achievement's title, description, unlock date, unlocked flag and feint
 * value.
 */
package ui;

public final class Achievement {
	public String title;
	public String description;
	public String unlockDate;
	public int feint;
	public boolean unlocked;
}
