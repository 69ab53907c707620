package com.dorterix.apps;

import android.os.Parcel;
import android.os.Parcelable;

/** One track of a playlist: an asset file, a remote file, a live stream or a remote playlist. */
public final class AudioItem implements Parcelable {

	/**
	 * One shared instance, returned by every call to empty().
	 */
	private static final AudioItem EMPTY = new AudioItem("", "", "", TrackType.ASSET);

	private final String title;
	private final String address;
	private final String description;
	private final TrackType trackType;
	String album = "";
	String artist = "";
	String year = "";
	String genre = "";

	AudioItem(String title, String address, String description, TrackType trackType) {
		// Null becomes "", so getters never return null and matches() can call equals.
		this.title = title != null ? title : "";
		this.address = address != null ? address : "";
		this.description = description != null ? description : "";
		// Must not be null, because writeToParcel calls name() on it.
		this.trackType = trackType;
	}

	static AudioItem empty() {
		return EMPTY;
	}

	/** Both are tracks at the same address, of the same type. */
	static boolean matches(AudioItem a, AudioItem b) {
		// Null on either side gives false. Title and description are not compared.
		return a != null && b != null && a.trackType == b.trackType && a.address.equals(b.address);
	}

	final String getTitle() {
		return title;
	}

	/** The asset file name (in the playlist's audio folder), or the URL of a remote track. */
	final String getAddress() {
		return address;
	}

	final String getDescription() {
		return description;
	}

	final TrackType getTrackType() {
		return trackType;
	}

	final String getAlbum() {
		return album;
	}

	final String getArtist() {
		return artist;
	}

	final String getYear() {
		return year;
	}

	final String getGenre() {
		return genre;
	}

	final boolean isAsset() {
		return trackType == TrackType.ASSET;
	}

	final boolean isRemote() {
		// Every non-asset type counts as remote, including live streams and remote playlists.
		return trackType != TrackType.ASSET;
	}

	/** A remote file can be downloaded to the cache; a live stream can't. */
	final boolean isCacheable() {
		return trackType == TrackType.REMOTE_FILE;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The write order must match the read order in createFromParcel.
		out.writeString(title);
		out.writeString(address);
		out.writeString(description);
		// Restored with valueOf, so the name must still exist in TrackType.
		out.writeString(trackType.name());
		out.writeString(album);
		out.writeString(artist);
		out.writeString(year);
		out.writeString(genre);
	}

	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
		@Override
		public AudioItem createFromParcel(Parcel in) {
			// Java evaluates arguments left to right, so these reads follow the write order.
			AudioItem item = new AudioItem(in.readString(), in.readString(), in.readString(),
					TrackType.valueOf(in.readString()));
			item.album = in.readString();
			item.artist = in.readString();
			item.year = in.readString();
			item.genre = in.readString();
			return item;
		}

		@Override
		public AudioItem[] newArray(int size) {
			return new AudioItem[size];
		}
	};
}
