// Stand-in for the MyID3 library (org.cmc.music), which no registry serves: see README.
package org.cmc.music.common;

/**
 * A tag could not be written into the file.
 */
public class ID3WriteException extends Exception {

	public ID3WriteException(String message, Throwable cause) {
		super(message, cause);
	}
}
