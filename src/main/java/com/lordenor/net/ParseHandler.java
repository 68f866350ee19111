/*
 * Declares a single callback that turns a raw response string into an object.
 */
package com.lordenor.net;

public  interface ParseHandler {
	Object handle(String responseString);
}
