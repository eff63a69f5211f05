/*
 * Holds conversation state shared across the process in static fields: string keys, the
 * conversation list with its adapter, a selected position, pending message text and two flags;
 * cleanStatics releases the list and adapter.
 */
package com.jalrorix.messages;

import com.jalrorix.adapters.ConversationsAdapter;
import com.jalrorix.interfaces.Conversation;

import java.util.ArrayList;

public class StaticConversationsVariables {
	public final static String PARTICPANT_NUMBER = "com.socialmatic.message.PARTICPANT_NUMBER";
	public final static String OTHER_PARTICIPANT = "com.socialmatic.message.OTHER_PARTICIPANT";
	public static String mConversationID;
	public static ArrayList<Conversation> conversationsArr;
	public final static String CONVERSATIONS_UPDATES = "CONVERSATIONS_UPDATES";
	public static ConversationsAdapter adapter_messages;
	/**
	 * Starts at -1, which is outside any list index.
	 */
	public static int conversationPosition = -1;
	public static String messageToSend = "";
	public static boolean update = false;
	public static boolean hasViewedListAlLeastOneTime = false;
	public final static String CONVERSATIONS_ID_KEY = "CONVERSATIONS_ID_KEY";

	
	public StaticConversationsVariables() {

	}

	/**
	 * Resets only the list and adapter; the position, text and flags keep their values.
	 */
	public static void cleanStatics() {
		adapter_messages = null;
		conversationsArr = null;
		
	}

}
