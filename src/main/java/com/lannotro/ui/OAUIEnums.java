/*
 * Groups UI enums; OADialogButton values tell a listener which dialog button was chosen.
 */
package com.lannotro.ui;

public class OAUIEnums {
	public enum OADialogButton {
		Yes, No, Retry, Back, HeaderButtonBack, HeaderButtonMore
	}
}
