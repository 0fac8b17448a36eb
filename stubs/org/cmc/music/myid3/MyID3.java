// Stand-in for the MyID3 library (org.cmc.music), which no registry serves: see README.
// It reads and writes the file's real ID3 tags through mp3agic.
package org.cmc.music.myid3;

import com.mpatric.mp3agic.ID3v1;
import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.ID3v24Tag;
import com.mpatric.mp3agic.Mp3File;

import org.cmc.music.common.ID3WriteException;
import org.cmc.music.metadata.MusicMetadata;
import org.cmc.music.metadata.MusicMetadataSet;

import java.io.File;
import java.io.IOException;

public class MyID3 {

	// The ID3v2 tag when there is one, else the ID3v1 tag; a file with neither gives empty tags.
	public MusicMetadataSet read(File file) throws IOException {
		Mp3File mp3 = open(file);
		ID3v1 tag = mp3.hasId3v2Tag() ? mp3.getId3v2Tag() : mp3.getId3v1Tag();
		if (tag == null) return new MusicMetadataSet(null, null, null, null, null, null);
		return new MusicMetadataSet(tag.getTitle(), tag.getArtist(), tag.getAlbum(),
				tag.getGenreDescription(), tag.getYear(), track(tag.getTrack()));
	}

	// Writes title, artist, album and track into the file's ID3v2 tag (made if missing),
	// keeping its other frames and the audio.
	public void update(File file, MusicMetadataSet set, MusicMetadata metadata) throws IOException, ID3WriteException {
		Mp3File mp3 = open(file);
		ID3v2 tag = mp3.hasId3v2Tag() ? mp3.getId3v2Tag() : new ID3v24Tag();
		tag.setTitle(metadata.getSongTitle());
		tag.setArtist(metadata.getArtist());
		tag.setAlbum(metadata.getAlbum());
		tag.setTrack(metadata.getTrackNumber() == null ? null : metadata.getTrackNumber().toString());
		mp3.setId3v2Tag(tag);
		File written = new File(file.getPath() + ".id3");
		try {
			mp3.save(written.getPath());
		} catch (Exception e) {
			written.delete();
			throw new ID3WriteException("cannot write the tags of " + file, e);
		}
		if (!file.delete() || !written.renameTo(file)) throw new IOException("cannot replace " + file);
	}

	private static Mp3File open(File file) throws IOException {
		try {
			return new Mp3File(file.getPath());
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("not an mp3 file: " + file, e);
		}
	}

	// "3" and "3/12" both give 3.
	private static Number track(String track) {
		if (track == null) return null;
		try {
			return Integer.valueOf(track.split("/")[0].trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
