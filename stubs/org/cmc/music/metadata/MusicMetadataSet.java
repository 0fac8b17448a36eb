// Stand-in for the MyID3 library (org.cmc.music), which no registry serves: see README.
package org.cmc.music.metadata;

/**
 * What MyID3.read found in a file: its tags in one simplified form.
 */
public class MusicMetadataSet {
	private final MusicMetadata simplified;

	public MusicMetadataSet(String title, String artist, String album, String genre, String year, Number track) {
		simplified = new MusicMetadata();
		simplified.setSongTitle(title);
		simplified.setArtist(artist);
		simplified.setAlbum(album);
		simplified.setGenre(genre);
		simplified.setYear(year);
		simplified.setTrackNumber(track);
	}

	public MusicMetadata getSimplified() {
		return simplified;
	}
}
