/*
 * Feeds a list view from a Playlist, with one row per track, reusing recycled rows when the list
 * passes one. setPlaylist swaps the source and redraws the list. The service connections use it
 * when the screen adopts the service's playlist object, so the playing mark follows the service's
 * current track.
 */
package com.dorterix.apps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/** A screen's list: one row per track in the screen's row layout, with its title, description and a mark on the current track. */
final class PlaylistAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final int rowLayout;
	private Playlist playlist;

	PlaylistAdapter(Context context, Playlist playlist, int rowLayout) {
		inflater = LayoutInflater.from(context);
		this.playlist = playlist;
		this.rowLayout = rowLayout;
	}

	final void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
		notifyDataSetChanged();
	}

	@Override
	public final int getCount() {
		// With no playlist the list is empty, so getView is never asked for a row.
		return playlist != null ? playlist.size() : 0;
	}

	@Override
	public final AudioItem getItem(int position) {
		return playlist != null ? playlist.getTrack(position) : null;
	}

	@Override
	public final long getItemId(int position) {
		// Ids are just positions; the adapter keeps no id of its own per track.
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// Inflating with attachToRoot false lets the list add the row itself while the parent's
		// layout params still apply.
		View row = convertView != null ? convertView : inflater.inflate(rowLayout, parent, false);
		AudioItem item = getItem(position);
		((TextView) row.findViewById(R.id.row_title)).setText(item.getTitle());
		((TextView) row.findViewById(R.id.row_description)).setText(item.getDescription());
		// INVISIBLE rather than GONE keeps the mark's space, so every row lays out the same
		// whether or not it is current.
		row.findViewById(R.id.row_playing).setVisibility(playlist.isCurrentTrack(position) ? View.VISIBLE : View.INVISIBLE);
		return row;
	}
}
