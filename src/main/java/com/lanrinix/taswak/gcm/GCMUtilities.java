/*
 * Converts between push content-type strings and MessageContentType values. The two methods are
 * inverses for the six known names.
 */
package com.lanrinix.taswak.gcm;

public class GCMUtilities {
	
	
	public static MessageContentType StringToMessageContentType(String contentType) 
    {
        // Any unrecognised string maps to GENERIC_MESSAGE, so "coupon" comes back as "text" after
        // a round trip. A null argument throws NullPointerException.
        return contentType.equals("text") 			? MessageContentType.GENERIC_MESSAGE	:
        	   contentType.equals("promotion") 		? MessageContentType.PROMOTION			:
        	   contentType.equals("service") 		? MessageContentType.SERVICE			:
        	   contentType.equals("event") 			? MessageContentType.EVENT				:
        	   contentType.equals("news")			? MessageContentType.NEWS				:
        	   contentType.equals("bill")           ? MessageContentType.BILL				:
        	   MessageContentType.GENERIC_MESSAGE;
    }

	public static String MessageContentTypeToString(MessageContentType messageContentType) 
    {
        // Both the starting value and the default branch give "text", the same name that
        // GENERIC_MESSAGE maps to. A null argument throws NullPointerException at the switch.
        String messageContentTypeString = "text";
        switch (messageContentType)
        {
            case GENERIC_MESSAGE:
            	messageContentTypeString = "text";
                break;
            case PROMOTION:
            	messageContentTypeString = "promotion";
                break;
            case SERVICE:
            	messageContentTypeString = "service";
                break;
            case EVENT:
            	messageContentTypeString = "event";
                break;
            case NEWS:
            	messageContentTypeString = "news";
                break;
            case BILL:
            	messageContentTypeString = "bill";
                break;                
            default:
            	messageContentTypeString = "text";
                break;
        }

        return messageContentTypeString;
    }
}
