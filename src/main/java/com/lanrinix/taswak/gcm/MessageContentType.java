/*
 * Kinds of push message content, converted to and from strings by GCMUtilities.
 */
package com.lanrinix.taswak.gcm;

public enum MessageContentType
{ 
    GENERIC_MESSAGE,
    PROMOTION,
    SERVICE,
    EVENT,
    NEWS,
    BILL;    
}
