/*
 * Holds the C2D_MESSAGE permission name as a constant.
 */
package com.lanrinix.taswak;

public final class Manifest
{
	public static final class permission
	{
		public static final String C2D_MESSAGE="com.lanrinix.taswak.permission.C2D_MESSAGE";
	}
}
