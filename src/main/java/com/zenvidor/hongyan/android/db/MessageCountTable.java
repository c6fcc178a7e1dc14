/*
 * Gives the provider its table name, user_message_count, taken from DatabaseHelper.
 */
package com.zenvidor.hongyan.android.db;

public interface MessageCountTable {
	
	public static String tableName = DatabaseHelper.userMessageCountTable;

}
