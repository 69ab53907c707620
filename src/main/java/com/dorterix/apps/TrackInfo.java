/*
 * Mutable holder of one track's metadata. Its text fields start empty, duration starts at -1 and
 * the item list starts empty. empty() returns such a default with a null parser.
 */
package com.dorterix.apps;

import java.util.ArrayList;
import java.util.List;

final class TrackInfo {
  final PlaylistParser parser;
  String title;
  String artist;
  String album;
  String year;
  String source;
  long duration;
  List items;

  private TrackInfo(final PlaylistParser parser) {
    this.parser = parser;
    title = "";
    artist = "";
    album = "";
    year = "";
    source = "";
    duration = -1;
    items = new ArrayList<>();
  }

  /**
   * The byte argument is ignored; only the parser is kept.
   */
  TrackInfo(final PlaylistParser parser, final byte marker) {
    this(parser);
  }

  /** A file whose metadata could not be read. */
  static TrackInfo empty() {
    return new TrackInfo(null, (byte) 0);
  }

  final String getArtist() {
    return artist;
  }

  final String getAlbum() {
    return album;
  }

  final String getYear() {
    return year;
  }
}
