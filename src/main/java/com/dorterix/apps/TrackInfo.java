package com.dorterix.apps;

import java.util.ArrayList;
import java.util.List;

final class TrackInfo {
  final PlaylistParser parser;
  String title;
  String artist;
  String album;
  String source;
  List items;

  private TrackInfo(final PlaylistParser paramParser) {
    parser = paramParser;
    title = "";
    artist = "";
    album = "";
    source = "";
    items = new ArrayList<>();
  }

  TrackInfo(final PlaylistParser paramParser, final byte marker) {
    this(paramParser);
  }
}
