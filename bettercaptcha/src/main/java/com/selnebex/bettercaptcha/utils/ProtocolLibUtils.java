package com.selnebex.bettercaptcha.utils;

public class ProtocolLibUtils {

	/**
	 * Which way ProtocolLib can send an action bar on this server, found by reflection on its
	 * classes: 2 the action bar packet (1.17+), 1 the title packet's action bar (1.11 to 1.16), 0
	 * the chat packet's action bar position (older), -1 none.
	 */
	public static int getProtocolActionBarMethod() {
		try {
			Class<?> serverPackets = Class.forName("com.comphenix.protocol.PacketType$Play$Server");
			// Checked newest first, so the first way found is used.
			if(hasField(serverPackets,"SET_ACTION_BAR_TEXT")) return 2;
			if(hasField(serverPackets,"TITLE") && hasField(Class.forName(
					"com.comphenix.protocol.wrappers.EnumWrappers$TitleAction"),"ACTIONBAR")) return 1;
			if(hasField(serverPackets,"CHAT")) return 0;
		} catch(Throwable e) {
			LocalUtils.logp("ProtocolLib classes could not be read: "+e);
		}
		return -1;
	}

	private static boolean hasField(Class<?> type, String name) {
		try {
			// getField sees public fields only.
			return type.getField(name) != null;
		} catch(NoSuchFieldException e) {
			return false;
		}
	}
}
