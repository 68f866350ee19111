/*
 * Loads a contact's photo as a Bitmap through the Android contacts provider, for use wherever a
 * SmartImage is expected. The image key is built from the contact id, and isFromCache always
 * reports false.
 */
package com.lordenor.view.image;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.IOException;
import java.io.InputStream;

/**
 * SmartImage task for loading a contact photo
 */
public class ContactImage implements SmartImage {

	private long contactId;

	public ContactImage(long contactId) {
		this.contactId = contactId;
	}

	public Bitmap getBitmap(Context context) {
		ContentResolver cr = context.getContentResolver();
		Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);

		// Returns null when the contact has no photo, so getBitmap yields null without trying to
		// decode anything.
		InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(cr, contactUri);
		if (input == null) {
			return null;
		}
		try {
			return BitmapFactory.decodeStream(input);
		} finally {
			try {
				// The stream is closed in finally whether or not decoding throws; a failed close
				// is ignored so it cannot replace the decoded result.
				input.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}

	public String getImageKey() {
		// For example, contact id 42 gives "ContactImage_42".
		return "ContactImage_"+contactId;
	}

	public boolean isFromCache() {
		return false;
	}
    
}
