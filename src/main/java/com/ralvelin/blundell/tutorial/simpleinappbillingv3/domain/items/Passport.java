/*
 * Holds the four store product IDs that Utils maps to 1, 3, 6 and 12 month codes.
 */
package com.ralvelin.blundell.tutorial.simpleinappbillingv3.domain.items;

public class Passport {
    
	public static String SKU="com.ralvelin.managapp";
	public static String SKU3="com.ralvelin.managapp3";
	public static String SKU6="com.ralvelin.managapp6";
	public static String SKU12="com.ralvelin.managapp12";
}
