/*
 * Gathers constants used across the mail code: logger and bean-file names, folder IDs, GUIDs,
 * English names and roles, header names, default part content, size and folder filter bit flags,
 * numeric error codes, message patterns named after those errors, and connection settings. The
 * primitive and String constants are compile-time constants, so their values are copied into
 * calling classes when those compile, and a change here takes effect only once those callers are
 * recompiled. HEADER_MINIMUM and TRAILER are not compile-time constants and are read at run time.
 */
package com.elnetia;

public class CMailDefine 
{
	/*
	 * Logger Name
	 */
	public static final String LOGGER_NAME = "mink.email";
	
	/*
	 * Default values
	 */
	public static final String  DEFAULT_INBOX_LISTENER_BEAN_FILE = "mink/minkwatcher/mailwatcher/process/CInboxWatcherTask.xml";
	public static final long 		DEFAULT_INBOX_LISTENER_ID = 0;
	
	/*
	 * Devices
	 */
	public static final boolean IS_DEVICE = true;
	
	/*
	 * Separators
	 */
	public static final String SEPARATOR_FIRST 					= "/";
	public static final String SEPARATOR_SECOND 				= "-MINK-";
	public static final String SEPARATOR_ACCOUNTID 			= "-";
	public static final String IL_PREFIX  							= "IL-";
	
	
	/* 
	 * Types
	 */
	public static final String TYPE_EMAIL  									= "application/vnd.omads-email+xml";
	public static final String TYPE_FOLDER 							= "application/vnd.omads-folder+xml";
	
	/*
	 * Counter IDs
	 */
	public static final String ID_COUNTER_SENT 						= "email.sentid";
	public static final String ID_COUNTER_FOLDER 					= "email.folderid";
	public static final String ID_COUNTER_INBOX 						= "email.cacheid";
	public static final String ID_COUNTER_MAILSERVER 			= "email.mailserverid";
	
	/*
	 * Size
	 */
	public static final int 	MAX_INBOX_EMAIL_NUMBER 		= 100;
	public static final int 	MAX_SENT_EMAIL_NUMBER 			= 20;
	
	/*
	 * Polling Intervall
	 */
	public static final int POLLING_INTERVALL 							= 10;
	
	/*
	 * Protocols
	 */
	public static final String PROTOCOL_IMAP 							= "imap";
	public static final String PROTOCOL_POP3 							= "pop3";
	
	/*
	 * Protocol Ports
	 */
	public static final int PROTOCOL_IMAP_PORT  					= 143;
	/**
	 * Standard unencrypted ports for IMAP (143) and POP3 (110).
	 */
	public static final int PROTOCOL_POP3_PORT  					= 110;
	
	/*
	 * Well known folders IDs
	 */
	public static final String FOLDER_ROOT_ID 					= "ROOT";
	public static final String FOLDER_INBOX_ID 					= "I";
	public static final String FOLDER_OUTBOX_ID 					= "O";
	public static final String FOLDER_SENT_ID  						= "S";
	public static final String FOLDER_DRAFTS_ID 					= "D";
	public static final String FOLDER_TRASH_ID 					= "T";
	
	/*
	 * Well known folders GUIDs
	 */
	public static final String FOLDER_ROOT_GUID 				= "ROOT";
	/**
	 * Each GUID is FOLDER_ROOT_GUID, SEPARATOR_FIRST and the matching folder ID written out by
	 * hand, for example "ROOT" + "/" + "I" gives "ROOT/I"; changing the separator or an ID does
	 * not update these literals.
	 */
	public static final String FOLDER_INBOX_GUID				= "ROOT/I";
	public static final String FOLDER_OUTBOX_GUID 			= "ROOT/O";
	public static final String FOLDER_SENT_GUID 					= "ROOT/S";
	public static final String FOLDER_DRAFTS_GUID 			= "ROOT/D";
	public static final String FOLDER_TRASH_GUID 				= "ROOT/T";
	
	/*
	 * Well known folders English names 
	 */
	public static final String FOLDER_ROOT_ENG 					= "";
	public static final String FOLDER_INBOX_ENG 					= "Inbox";
	public static final String FOLDER_OUTBOX_ENG 					= "Outbox";
	/**
	 * Sent and trash each have two English names, an _EXC variant and a plain one, so a name
	 * lookup that checks only one of them will miss folders that use the other.
	 */
	public static final String FOLDER_SENT_ENG_EXC 				= "Sent Items";
	public static final String FOLDER_SENT_ENG 						= "Sent";
	public static final String FOLDER_DRAFTS_ENG 					= "Drafts";
	public static final String FOLDER_TRASH_ENG_EXC 			= "Deleted Items";
	public static final String FOLDER_TRASH_ENG 					= "Trash";
	
	/*
	 * Well known folders roles
	 */
	public static final String FOLDER_INBOX_ROLE 				= "inbox";
	public static final String FOLDER_OUTBOX_ROLE 				= "outbox";
	public static final String FOLDER_SENT_ROLE 					= "sent";
	public static final String FOLDER_DRAFTS_ROLE 				= "drafts";
	/**
	 * The trash role is "deleted", unlike the English name "Trash".
	 */
	public static final String FOLDER_TRASH_ROLE 				= "deleted";
	
	/*
	 * Nokia Folders
	 */
	public static final String NOKIA_INBOX_ENG 						= "Remote Inbox";
	public static final String NOKIA_OUTBOX_ENG 					= "Remote Outbox";
	public static final String NOKIA_SENT_ENG 						= "Remote Sent";
	public static final String NOKIA_DRAFTS_ENG 					= "Remote Drafts";
	
	/*
	 * Filter types
	 */
	public static final String FILTER_TYPE_INC  				= "inclusive";
	public static final String FILTER_TYPE_EXC 					= "exclusive";
	
	/*
	 * Filter fields
	 */
	public static final String FILTER_TIME_FIELD 				= "modified";
	public static final String FILTER_ID_FIELD 					= "LUID";
	
	/*
	 * Size filter prefix label
	 */
	public static final String FILTER_SIZE_LABEL_HEADER 	= "emailitem";
	/**
	 * The three labels line up with the H, B and A letters in the FILTER_SIZE flag names below.
	 */
	public static final String FILTER_SIZE_LABEL_BODY 	= "texttype";
	public static final String FILTER_SIZE_LABEL_ATTACH 	= "attachtype";
	
	/*
	 * Filter settings flags
	 */
	public static final int FILTER_SIZE_H 									= 1;
	/**
	 * Size flags are bit sets: 1 is bit 0, 5 is 1|4, 15 is 1|2|4|8, 21 is 1|4|16 and 63 sets all
	 * six low bits, so a bitwise AND with 1 is non-zero for each of the five.
	 */
	public static final int FILTER_SIZE_H_B 								= 5;
	public static final int FILTER_SIZE_H_B_PERC 						= 15;
	public static final int FILTER_SIZE_H_B_A 							= 21;
	public static final int FILTER_SIZE_H_B_A_PERC 					= 63;
	/**
	 * Folder flags grow by one bit each: starting from 1, adding 2, 4, 8 and 16 gives 3, 7, 15 and
	 * 31, so FILTER_FOLDER_IOSD & 16 is 0 while FILTER_FOLDER_IOSDT & 16 is 16.
	 */
	public static final int FILTER_FOLDER_I 							= 1;
	public static final int FILTER_FOLDER_IO 							= 3;
	public static final int FILTER_FOLDER_IOS 							= 7;
	public static final int FILTER_FOLDER_IOSD 							= 15;
	public static final int FILTER_FOLDER_IOSDT 							= 31;
	
	/*
	 * Headers
	 */
	public static final String HEADER_MESSAGE_ID						= "Message-ID";
	public static final String HEADER_RECEIVED						= "Received";
	public static final String HEADER_DATE							= "Date";
	public static final String HEADER_FROM								= "From";
	public static final String HEADER_TO								= "To";
	public static final String HEADER_REPLY_TO						= "Reply-To";
	public static final String HEADER_CC								= "Cc";
	public static final String HEADER_BCC								= "Bcc";
	public static final String HEADER_SUBJECT						= "Subject";
	public static final String HEADER_MIME							= "MIME-Version";
	public static final String HEADER_CONTENT_TYPE				= "Content-Type";
	public static final String HEADER_CHARSET 						= "charset";
	/**
	 * Paired with HEADER_VALUE_SYNCMESSAGE below, which holds the value "true" as a string, not a
	 * boolean.
	 */
	public static final String HEADER_SYNCMESSAGE					= "X-Mink";
	public static final String HEADER_PRIORITY						= "X-Priority";
	public static final String HEADER_CONTENT_TRANSFERTENC		= "Content-Transfer-Encoding";
	public static final String HEADER_VALUE_SYNCMESSAGE		= "true";
	/**
	 * Twelve header names built from the constants above, so changing one of those values changes
	 * this list as well; HEADER_CONTENT_TYPE, HEADER_CHARSET and HEADER_CONTENT_TRANSFERTENC are
	 * not among them.
	 */
	public static final String[] HEADER_MINIMUM
	= {HEADER_MESSAGE_ID, 	HEADER_DATE, HEADER_RECEIVED, HEADER_FROM, HEADER_TO, HEADER_SUBJECT, 
		HEADER_MIME, 				HEADER_SYNCMESSAGE, 				HEADER_REPLY_TO, HEADER_CC, HEADER_BCC, HEADER_PRIORITY};
	
	/*
	 * Transfertencoding Algos
	 */
	public static final String ENCODE_QUOTED_PRINTABLE				= "quoted-printable";
	public static final String ENCODE_BASE64								= "base64";
	
	/*
	 * CEmailMessage Content
	 */
	public static final String CONTENT_BODY									= "";
	/**
	 * The two literals are joined at compile time into a single constant string.
	 */
	public static final String CONTENT_BODY_ALERT					= "Unsupported encoding for message body."
																								+"The system can not download the content of this email.";
	/**
	 * Together with CONTENT_BODY and CONTENT_TRANSFERTENC, these are the values the no-argument
	 * CInternalPart constructor puts into every new part.
	 */
	public static final String CONTENT_CONTENTTYPE					= "text/plain; charset=UTF-8";
	public static final String CONTENT_CONTENTTYPE_HTML		= "text/html; charset=UTF-8";
	public static final String CONTENT_TRANSFERTENC				= "8bit";
	public static final String CONTENT_CONTENTTYPE_RFC822	= "MESSAGE/RFC822";
	public static final String CONTENT_CONTENTTYPE_WINMAIL	= "application/ms-tnef";
	
	/*
	 * UTF8 encoding Flag
	 */
	public static final String PWD_ENCODE_UTF8						= "UTF8";
	
	/*
	 * Encrypt algorithm
	 */
	public static final String PWD_ALGORITHM							= "DESede";
	
	/*
	 * Server Types
	 */	
	public static final String SERVER_TYPE_EXCHANGE				= "Exchange";
	public static final String SERVER_TYPE_COURIER					= "Courier";
	public static final String SERVER_TYPE_GMAIL						= "GMail";
	public static final String SERVER_TYPE_AOL							= "AOL";
	public static final String SERVER_TYPE_HOTMAIL					= "Hotmail";
	public static final String SERVER_TYPE_OTHER						= "Other";
	/**
	 * Null, not a string, so it is no compile-time constant; concatenating it into a String gives
	 * the text "null".
	 */
	public static final String TRAILER												= null;
	
	/**
	 * ----------------------------------------------------------
	 * Error codes
	 * ----------------------------------------------------------
	 */
	public static final int ERR_OK										= 0;
	/**
	 * Codes 0 to 10 run without gaps, with ERR_OK as 0; ERR_FILTERING_EMAIL below is a message
	 * string, not a code.
	 */
	public static final int ERR_INVALID_PROTOCOL				= 1;
	public static final int ERR_INVALID_CREDENTIALS			= 2;
	public static final int ERR_CONNECTION_FAILED				= 3;
	public static final int ERR_INVALID_INPUT					= 4;
	public static final int ERR_INVALID_DOMAIN				= 5;
	public static final int ERR_GENERIC_MAILSERVER                  		= 6;
	public static final int ERR_SSL		                        				= 7;
	public static final int ERR_STORE_TIMEOUT                  			= 8;
	public static final int ERR_POP_NOT_ENABLED                  		= 9;
	public static final int ERR_UKNOWN_HOST                   			= 10;
	public static final String ERR_FILTERING_EMAIL = "Error Getting/Filtering CEmail";
	/**
	 * Negative, so it falls outside the 0 to 10 range above and cannot equal any of those codes.
	 */
	public static final int ERR_SERVER_DELETION  							= -20;
	
	public static final int MAX_MAIL_NUMBER_OFFSET 					= 2; //Maximal number of sent Mail allowing slight below or above
	
	/*
	 * Pipe messages Packet size
	 */
	public static final int PACKET_SIZE  									= 256;
	
	/*
	 * Message Terminator
	 */
	public static final byte MESSAGE_TERMINATOR						= 0;
	
	/*
	 * Forwarded flag for IMAP servers
	 */ 
	public static final String IS_FORWARDED_FLAG                                                            = "Forwarded";
	
	/*
	 * Error Mapping
	 */
	public static final String ERR_REGEXP_LOGIN_FAILED   	= ".*(invalid|username|password|((login|LOGIN).*failed)).*";
	/**
	 * Each pattern has .* on both sides, so String.matches succeeds when the fragment appears
	 * anywhere in a one-line text; without DOTALL, a text holding a line break matches none of
	 * them.
	 */
	public static final String ERR_REGEXP_SSL_ERROR                  	= ".*(ssl|SSL).*";
	/**
	 * Only lowercase is accepted here, so "Time Out" fails while "connection timed out" matches.
	 */
	public static final String ERR_REGEXP_TIME_OUT                  	= ".*time.*out.*";
	public static final String ERR_REGEXP_POP_NOT_ENABLED      = ".*enable.*(POP|pop).*access.*";
	/**
	 * Overlaps the login pattern: any text containing "invalid" matches both, so the order in
	 * which the patterns are tried decides which code results.
	 */
	public static final String ERR_REGEXP_DOMAIN_INVALID      = ".*(domain|invalid).*";
	
	/*
	 * JavaMail Store TimeOutValue 
	 */
	
	public static final String DEFAULT_TIMEOUT_STORE													= "300000";
	/**
	 * JavaMail reads its timeout properties in milliseconds, so 300000 is five minutes and 15000
	 * is fifteen seconds; they are strings because property values are text.
	 */
	public static final String DEFAULT_TIMEOUT_CONNECTION									= "15000";
	
	/*
	 * SSLSocketFactories
	 */
	public static final String SSL_SOCKET_FACTORY_STANDARD 						= "javax.net.ssl.SSLSocketFactory";  
	/**
	 * Class names are given as strings, so a misspelt name fails only when the class is loaded by
	 * name at run time, not at compile time.
	 */
	public static final String SSL_SOCKET_FACTORY_MINK								= "com.mink.pelteto.email.ssl.CMinkSSLSocketFactory";  
	
	/***************************************
	 * EMAIL taga /attributes 
	 ***************************************/
	public static final String TOKEN_SEQUENCE                     = "email.token";		
}
