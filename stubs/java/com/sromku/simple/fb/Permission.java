// Stand-in for sromku's simple-facebook 2.x (com.sromku.simple.fb.Permission): the permission types.
package com.sromku.simple.fb;

public class Permission {

	public enum Type {
		READ, PUBLISH
	}
}
