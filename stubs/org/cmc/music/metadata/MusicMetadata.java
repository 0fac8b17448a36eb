// Stand-in for the MyID3 library (org.cmc.music), which no registry serves: see README.
package org.cmc.music.metadata;

/**
 * The tags of one song that the app reads and edits.
 */
public class MusicMetadata {
	private String songTitle;
	private String artist;
	private String album;
	private String genre;
	private String year;
	private Number trackNumber;

	public String getSongTitle() {
		return songTitle;
	}

	public void setSongTitle(String songTitle) {
		this.songTitle = songTitle;
	}

	public String getArtist() {
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public String getAlbum() {
		return album;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public String getGenre() {
		return genre;
	}

	void setGenre(String genre) {
		this.genre = genre;
	}

	public String getYear() {
		return year;
	}

	void setYear(String year) {
		this.year = year;
	}

	public Number getTrackNumber() {
		return trackNumber;
	}

	public void setTrackNumber(Number trackNumber) {
		this.trackNumber = trackNumber;
	}
}
