package com.dorterix.apps;

final class PlaylistTask {
}
