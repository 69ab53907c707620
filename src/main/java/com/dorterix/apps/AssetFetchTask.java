/*
 * Reads title, artist, album, year, duration and genre from an asset's descriptor on a worker
 * thread, then passes the TrackInfo to the listener on the main thread. Read failures yield
 * TrackInfo.empty(), and cancelling the task drops the listener so no result is delivered.
 */
package com.dorterix.apps;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

/**
 * Extracts the metadata of an asset file in the background and passes the result to the
 * listener.
 */
public final class AssetFetchTask extends AsyncTask<AssetFileDescriptor, Void, TrackInfo>
    implements MetadataTask {

  private TrackInfoListener listener;

  public AssetFetchTask(final TrackInfoListener listener) {
    this.listener = listener;
  }

  /**
   * Only params[0] is read, so at least one argument must be passed. A null first descriptor
   * returns the empty TrackInfo.
   */
  private static TrackInfo extractMetadata(final AssetFileDescriptor... params) {
    final MediaMetadataRetriever retriever = new MediaMetadataRetriever();

    if (params[0] != null) {
      try {
        final AssetFileDescriptor afd = params[0];
        // The offset and length limit reading to this asset's byte range within the descriptor.
        retriever.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());

        // When the artist key has no value (null), the album-artist key is used instead.
        return new TrackMetadataBuilder()
            .title(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
            .artist(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null ? retriever
                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) : retriever
                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
            .album(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
            .year(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
            .duration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
            .genre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
            .build();

      } catch (final IllegalArgumentException e) {
        e.printStackTrace();
      } catch (final RuntimeException e) {
        e.printStackTrace();
      } finally {
        try {
          // Release runs after the returned value is built and also after a caught exception, so
          // the retriever is freed on both paths.
          retriever.release();
        } catch (final IOException e) {
          e.printStackTrace();
        }
      }
    }
    return TrackInfo.empty();
  }

  @Override
  protected final TrackInfo doInBackground(final AssetFileDescriptor... params) {
    return extractMetadata(params);
  }

  @Override
  protected final void onCancelled() {
    listener = null;
  }

  @Override
  protected final void onPostExecute(final TrackInfo info) {
    // A result arriving after cancel, or after the listener was cleared, is dropped.
    if (!isCancelled() && listener != null) {
      listener.onTrackInfo(info);
    }
  }
}
