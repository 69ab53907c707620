/*
 * Runs a list-based audio player screen. It builds or loads a playlist from resource arrays, shows
 * it in a list, and sends playback commands to a bound AudioService as start-service intents that
 * carry an action string and a track index. onStart binds AudioService and AudioCacheService and
 * registers receivers for player, ringtone, playlist-manager and cache broadcasts; onStop unbinds
 * both services and unregisters those four receivers. Shuffle and repeat choices are stored in the
 * shared preferences file named for AudioActivity and copied to both the local playlist and the
 * service's playlist. Expandable playlists are loaded, expanded and saved through the
 * PlaylistManager service, with an action-bar spinner shown while that work runs.
 */
package com.dorterix.apps;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Audio69954 extends SherlockListActivity implements View.OnClickListener {
   /**
    * Static, so one value is shared by every instance of the activity.
    */
   private static boolean suppressDialogs = true;
   /**
    * Static theme helper shared by all instances; onCreate asks it whether the action bar should
    * show home-as-up for the "classic" style.
    */
   private static ThemeHelper themeFactory = new ThemeHelper();
   /**
    * Non-null exactly while registered: onStart registers it only when null, and onStop
    * unregisters it and sets it back to null.
    */
   private Audio69954$PlaylistManagerReceiver playlistManagerReceiver;
   /**
    * Background task that onStop cancels, with interruption allowed, before clearing the
    * reference.
    */
   private CacheRefreshTask pendingTask;
   /**
    * Inflated once in onCreateDialog for dialog 2 and refilled in onPrepareDialog;
    * onSaveInstanceState reads its scroll view to record the scroll offset.
    */
   private View trackInfoView;
   /**
    * Vertical scroll offset of the track-info dialog, saved under "TrackInfoScrollY" and restored
    * in onCreate.
    */
   int trackInfoScrollY;
   /**
    * The trackInfo strings are the metadata shown in dialog 2; each is saved to and restored from
    * the instance bundle, and an empty or null value hides that section of the dialog.
    */
   String trackInfoTitle;
   String trackInfoAlbum;
   String trackInfoArtist;
   String trackInfoYear;
   String trackInfoShoutcast;
   String trackInfoDescription;
   /**
    * Track whose information is being fetched: the context menu sets it, dialog 3 reads it, and it
    * is saved under "GettingTrackInfo" so a fetch can restart after recreation.
    */
   AudioItem trackInfoItem;
   /**
    * The metadata loader started by onPrepareDialog for dialog 3; onDestroy cancels it with
    * interruption allowed.
    */
   MetadataTask pendingLoadTask;
   /**
    * True when the track arrays allow the playlist to be expanded through PlaylistManager; it
    * controls loading in onCreate, re-expansion in onRestart and saving in onStop.
    */
   private boolean playlistExpandable;
   /**
    * True only after a fresh start (no saved state); updateListAdapter uses it once to start
    * playback and then clears it.
    */
   boolean needsInitialSelection;
   /**
    * Set true in onRetainNonConfigurationInstance and reset to false in onPause.
    */
   private boolean retainingConfig;
   /**
    * Saved ListView state, kept from onRestoreInstanceState until onResume applies it.
    */
   private Parcelable listState;
   /**
    * Refresh action item, or null when the menu has not been built yet or has no refresh action.
    */
   private MenuItem refreshMenuItem;
   /**
    * Records a spinner request made before the refresh item existed; onCreateOptionsMenu shows the
    * spinner once the item is found.
    */
   private boolean progressPending;
   /**
    * Decides whether onCreateOptionsMenu keeps or removes the refresh item; it is set when the
    * playlist is expandable.
    */
   private boolean needRefreshAction;
   boolean showingTrackInfo;
   /**
    * Added to adapter positions to turn them into playlist indices, in click handling and in both
    * context-menu methods.
    */
   private int listOffset;
   Playlist playlist;
   ItemFetchTask itemFetchTask;
   SeekBar seekBar;
   TextView timeCurrent;
   private TextView timeTotal;
   private TextView trackTitleView;
   private ImageView backgroundImage;
   private ImageButton playButton;
   private ImageButton pauseButton;
   String statusText;
   /**
    * Set through the service connection; it is null until the connection is made and again after
    * onDestroy, so each use checks it first.
    */
   AudioService audioService;
   private Audio69954$AudioServiceReceiver audioServiceReceiver;
   boolean serviceReady;
   AudioCacheService audioCacheService;
   private Audio69954$SetRingtoneReceiver setRingtoneReceiver;
   private Audio69954$AudioCacheServiceReceiver audioCacheServiceReceiver;
   int themeId;
   private PlayerType playerType;
   private Toast toast;
   /**
    * serviceBound means the connection has been made; bindRequested means bindService was called
    * but the connection is not made yet. Either flag stops a second bind, and onStop unbinds when
    * either is set.
    */
   boolean serviceBound;
   private boolean bindRequested;
   private boolean ringtoneEnabled;
   private boolean notificationEnabled;
   private boolean alarmEnabled;
   private boolean shareEnabled;
   private boolean shareActionEnabled;
   boolean suppressProgress;
   /**
    * Created in the constructor, so it posts to the thread that built the activity;
    * onPrepareDialog uses it to defer fallback work.
    */
   private final Handler handler;
   /**
    * Display rotation read in onCreate; -1 means it has not been read.
    */
   private int displayRotation;
   private ServiceConnection serviceConnection;
   private ServiceConnection cacheServiceConnection;
   /**
    * Timer built around BlinkRunnableV3; the static startProgressTicker and stopProgressTicker
    * helpers start and stop it.
    */
   ProgressTimer progressTicker;
   /**
    * Posted on the seek bar with a one-second delay by updateSeekBar, only while the service
    * reports that it is playing.
    */
   Runnable progressUpdater;

   /**
    * themeId -1 means the theme is not resolved yet; onCreate replaces it with
    * ThemeUtils.getThemeIndex. Each instance gets its own service connections and ticker runnables
    * bound to itself.
    */
   public Audio69954() {
      this.themeId = -1;
      this.playerType = PlayerType.STREAM;
      this.toast = null;
      this.serviceBound = false;
      this.bindRequested = false;
      this.ringtoneEnabled = true;
      this.notificationEnabled = true;
      this.alarmEnabled = true;
      this.shareEnabled = true;
      this.shareActionEnabled = true;
      this.suppressProgress = false;
      this.handler = new Handler();
      this.displayRotation = -1;
      this.serviceConnection = new PlayerServiceConnectionV3(this);
      this.cacheServiceConnection = new CacheServiceConnectionV3(this);
      this.progressTicker = new ProgressTimer(new BlinkRunnableV3(this));
      this.progressUpdater = new ProgressUpdateRunnableV3(this);
   }

   /**
    * Builds the text for sharing a track. With a title, known fields follow in parentheses: title
    * "Song", artist "A", no album, year "1999" gives "Song (A, 1999)". Without a title the address
    * is used instead. The result is always wrapped in the listening_to format string, even when
    * the text is empty.
    */
   private String buildNowPlayingText(AudioItem item) {
      String text;
      if(item != null) {
         text = item.getTitle();
         if(text != null && text.length() > 0) {
            String artist = item.getArtist();
            String album = item.getAlbum();
            String year = item.getYear();
            boolean hasArtist = artist != null && artist.length() > 0;
            boolean hasAlbum = album != null && album.length() > 0;
            boolean hasYear = year != null && year.length() > 0;
            // Parentheses are added only when at least one of artist, album or year is non-empty,
            // so a bare title stays as it is.
            if(hasArtist || hasAlbum || hasYear) {
               String details = text + " (";
               if(hasArtist) {
                  details = details + artist;
                  if(hasAlbum) {
                     details = details + ", " + album;
                  }

                  if(hasYear) {
                     details = details + ", " + year;
                  }
               } else if(hasAlbum) {
                  details = details + album;
                  if(hasYear) {
                     details = details + ", " + year;
                  }
               } else if(hasYear) {
                  details = details + year;
               }

               text = details + ")";
            }

            // For a remote item the address is appended after a space, so the shared text contains
            // the stream or file location.
            if(item.isRemote()) {
               if(text.length() > 0) {
                  text = text + " ";
               }

               text = text + item.getAddress();
            }
         } else {
            String fileName = item.getAddress();
            if(fileName != null && fileName.length() > 0) {
               text = item.getAddress();
            } else {
               text = "";
            }
         }
      } else {
         text = "";
      }

      return this.getString(R.string.listening_to, new Object[]{text});
   }

   /**
    * Sends a track to SetRingtoneService as the ringtone, notification or alarm sound. Checks run
    * in order: external storage mounted, a playlist present, an item at the position, not a live
    * stream, and telephony support when the type is ringtone. Failures are reported with a toast.
    * Success or failure of the service work comes back later through the SetRingtoneReceiver
    * broadcasts registered in onStart.
    */
   private void setAsSound(int position, int type) {
      // "mounted" is the value of Environment.MEDIA_MOUNTED; any other storage state ends with the
      // no-storage toast.
      if("mounted".equals(Environment.getExternalStorageState())) {
         if(this.playlist != null) {
            AudioItem item;
            // hasTrack guards the index, so an out-of-range position yields a null item and the
            // could-not-get-item toast.
            if(this.playlist.hasTrack(position)) {
               item = this.playlist.getTrack(position);
            } else {
               item = null;
            }

            if(item != null) {
               if(item.getTrackType().isLiveStream()) {
                  // getTypeName accepts only the three RingtoneManager type constants and throws
                  // for any other value, so type must be one of them here and in the no-storage
                  // branch.
                  Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, new Object[]{this.getTypeName(type)}), Toast.LENGTH_LONG).show();
               } else if(!this.isPhoneSupported() && type == RingtoneManager.TYPE_RINGTONE) {
                  Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
               } else {
                  // The service receives the item, the playlist's audio folder and the sound type
                  // as extras; the folder is passed so the service can locate the track's file.
                  Intent intent = new Intent(this, SetRingtoneService.class);
                  intent.putExtra("com.dorterix.apps.SetRingtoneService.AUDIO_ITEM", item);
                  intent.putExtra("com.dorterix.apps.SetRingtoneService.AUDIO_FOLDER", this.playlist.getAudioFolder());
                  intent.putExtra("com.dorterix.apps.SetRingtoneService.RINGTONE_TYPE", type);
                  this.startService(intent);
               }
            } else {
               Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
         } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
         }
      } else {
         Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, new Object[]{this.getTypeName(type)}), Toast.LENGTH_LONG).show();
      }

   }

   /**
    * Asks the PlaylistManager service to load the saved JSON playlist, passing a maximum age in
    * milliseconds. The result arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, which
    * the receiver registered in onStart listens for.
    */
   private void requestPlaylistLoad(long maxAgeMillis) {
      Intent intent = new Intent("com.dorterix.apps.Audio69954.PlaylistManager.action.LOAD", null, this, Audio69954_PlaylistManager.class);
      intent.putExtra("com.dorterix.apps.PlaylistManager.extra.FILENAME", "Audio69954_playlist.json");
      intent.putExtra("com.dorterix.apps.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
      this.startService(intent);
   }

   /**
    * Binds the current playlist to the list, restores the scroll position saved by savePosition
    * and, on the first start, may begin playback. The adapter is created only once; later calls
    * only swap its playlist, so list state survives reloads.
    */
   void updateListAdapter(ListView listView) {
      if(listView != null) {
         PlaylistAdapter listAdapter;
         if(this.getListAdapter() == null) {
            listAdapter = new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_audio69954);
            this.setListAdapter(listAdapter);
         } else {
            listAdapter = (PlaylistAdapter)this.getListAdapter();
            if(listAdapter != null) {
               listAdapter.setPlaylist(this.playlist);
            }
         }

         // Reads from the activity-private preferences written by savePosition. Missing keys give
         // row 0 at offset 0, which is the top of the list.
         SharedPreferences preferences = this.getPreferences(MODE_PRIVATE);
         if(preferences != null) {
            int listIndex = preferences.getInt("listIndex", 0);
            int listTop = preferences.getInt("listTop", 0);
            this.getListView().setSelectionFromTop(listIndex, listTop);
         }

         // The first-start check needs a connected service. If audioService is still null the flag
         // stays true, and a later call after the connection can run it.
         if(this.needsInitialSelection && this.playlist != null && this.audioService != null) {
            boolean sameList = this.playlist.isSameAs(this.audioService.getPlaylist());
            // The condition reads isStopped() || (isPaused() && !sameList): playback starts at
            // track 0 when nothing is playing or when a different list is paused, but a paused
            // copy of this same list is left paused.
            if(this.audioService.isStopped() || this.audioService.isPaused() && !sameList) {
               this.playTrack(0);
            }

            this.needsInitialSelection = false;
         }
      }

   }

   /**
    * Only SHUFFLE shows the "on" icon; SEQUENTIAL and any other mode show "off".
    */
   private void updateShuffleIndicator(PlaylistMode mode) {
      ImageView indicator = (ImageView)this.findViewById(R.id.indicator_shuffle);
      if(indicator != null) {
         switch(mode) {
         case SEQUENTIAL:
            indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
            break;
         case SHUFFLE:
            indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
            break;
         default:
            indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
         }
      }

   }

   /**
    * Applies a shuffle mode to the local playlist and to the service's playlist, updates the
    * indicator, stores the mode and shows an optional toast. The mode is stored under
    * "PLAYLIST_MODE", which getShuffleMode reads back.
    */
   private void setShuffleMode(PlaylistMode mode, String message) {
      Playlist servicePlaylist = null;
      if(this.playlist != null) {
         this.playlist.setPlaylistMode(mode);
         if(mode == PlaylistMode.SHUFFLE) {
            this.playlist.shuffle();
         }
      }

      if(this.audioService != null) {
         servicePlaylist = this.audioService.getPlaylist();
      }

      if(servicePlaylist != null) {
         servicePlaylist.setPlaylistMode(mode);
         // The service's list is reshuffled only when there is no local list or its order differs
         // from the local one. When both already share one order, a second shuffle would make them
         // diverge.
         if(mode == PlaylistMode.SHUFFLE && (this.playlist == null || !servicePlaylist.hasSameOrderAs(this.playlist))) {
            servicePlaylist.shuffle();
         }
      }

      this.updateShuffleIndicator(mode);
      SharedPreferences preferences = this.getSharedPreferences("com.dorterix.apps.AudioActivity", MODE_PRIVATE);
      if(preferences != null) {
         SharedPreferences.Editor editor = preferences.edit();
         if(editor != null) {
            editor.putString("PLAYLIST_MODE", mode.name());
            // commit writes synchronously, so a getShuffleMode call right after this sees the new
            // value.
            editor.commit();
         }
      }

      if(message != null && message.length() > 0) {
         this.showToast(message);
      }

   }

   private void updateRepeatIndicator(RepeatMode mode) {
      ImageView indicator = (ImageView)this.findViewById(R.id.indicator_repeat);
      if(indicator != null) {
         switch(mode) {
         case OFF:
            indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
            break;
         case ONE_TRACK:
            indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
            break;
         case ALL_TRACKS:
            indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
            break;
         default:
            indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
         }
      }

   }

   /**
    * Repeat counterpart of setShuffleMode: sets the mode on the service and on the local playlist,
    * updates the icon, stores the mode under "REPEAT_MODE" and shows an optional toast.
    */
   private void setRepeatMode(RepeatMode mode, String message) {
      if(this.audioService != null) {
         this.audioService.setRepeatMode(mode);
      }

      if(this.playlist != null) {
         this.playlist.setRepeatMode(mode);
      }

      this.updateRepeatIndicator(mode);
      SharedPreferences preferences = this.getSharedPreferences("com.dorterix.apps.AudioActivity", MODE_PRIVATE);
      if(preferences != null) {
         SharedPreferences.Editor editor = preferences.edit();
         if(editor != null) {
            editor.putString("REPEAT_MODE", mode.name());
            editor.commit();
         }
      }

      if(message != null && message.length() > 0) {
         this.showToast(message);
      }

   }

   /**
    * Reuses one Toast instance, so rapid mode changes replace the shown text instead of queueing
    * separate toasts. Null or empty messages are ignored.
    */
   private void showToast(String message) {
      if(message != null && message.length() > 0) {
         if(this.toast == null) {
            this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
         }

         if(this.toast != null) {
            this.toast.setText(message);
            this.toast.show();
         }
      }

   }

   /**
    * Pause is shown only when the service is playing and its playlist is this activity's playlist.
    * In every other case the play button is shown, so playing another list still offers play here.
    */
   void updatePlayPauseButtons(boolean playing) {
      boolean showPause;
      if(playing && this.isPlayingPlaylist()) {
         showPause = true;
      } else {
         showPause = false;
      }

      // View references are looked up lazily and cached; onStop clears some caches so they are
      // looked up again after a restart.
      if(this.playButton == null) {
         this.playButton = (ImageButton)this.findViewById(R.id.play);
      }

      if(this.playButton != null) {
         if(showPause) {
            this.playButton.setVisibility(View.GONE);
         } else {
            this.playButton.setVisibility(View.VISIBLE);
         }
      }

      if(this.pauseButton == null) {
         this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
      }

      if(this.pauseButton != null) {
         if(showPause) {
            this.pauseButton.setVisibility(View.VISIBLE);
         } else {
            this.pauseButton.setVisibility(View.GONE);
         }
      }

   }

   /**
    * True only when the cache service is bound and a cache file already exists at the path it
    * reports for this name; a null or empty name gives false.
    */
   static boolean isTrackProtected(Audio69954 audio, String fileName) {
      return audio.audioCacheService != null && fileName != null && fileName.length() > 0 && new File(audio.audioCacheService.getCacheFilePath(fileName)).exists();
   }

   /**
    * Starts playback of the track at a playlist index. It marks the track current, hands the
    * playlist to the service with auto-resume off, and sends the play action with the index.
    * Clearing trackTitleView makes updateSeekBar fetch the now-playing title again.
    */
   void playTrack(int index) {
      if(this.playlist != null) {
         this.playlist.setCurrentTrack(index);
      }

      // The item comes from the list adapter, so the adapter must already be set, as
      // updateListAdapter does.
      AudioItem item = (AudioItem)this.getListAdapter().getItem(index);
      if(item != null && this.audioService != null) {
         this.audioService.setPlaylist(this.playlist);
         this.audioService.syncPlaylist();
         this.audioService.setAutoResume(false);
         Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
         intent.putExtra("com.dorterix.apps.extra.TRACK_INDEX", index);
         this.startService(intent);
         this.trackTitleView = null;
         // When the service is not bound yet, binding with the same play intent connects it and
         // the seek bar is updated later. When it is already bound, the seek bar is refreshed
         // right away.
         if(!this.serviceBound) {
            this.bindRequested = true;
            this.bindService(intent, this.serviceConnection, BIND_AUTO_CREATE);
         } else {
            this.updateSeekBar();
         }
      }

   }

   // Hands the given playlist to the service; when it matches the service's list, the service's current track stays selected.
   static void syncServicePlaylist(Audio69954 audio, Playlist newPlaylist) {
      // Nothing happens without a service or a new playlist. When the service has no playlist, the
      // new one is handed over directly with no index or state copied.
      if(audio.audioService != null && newPlaylist != null) {
         Playlist current = audio.audioService.getPlaylist();
         if(current != null) {
            Playlist.checkState();
            // If the service's list is not identical to this activity's current playlist, the new
            // list must be the same list as the service's one; otherwise the method returns and
            // the service keeps its own list.
            if(!current.isIdenticalTo(audio.playlist)) {
               if(!current.isSameAs(newPlaylist)) {
                  return;
               }

               // The service's current index is kept only if the track at that index matches the
               // item the service is actually playing. If not, the playing item is searched for in
               // the new list, first as an item and then by address. Example: the service index is
               // 3, the playing item sits at 5 in the new list, so 5 is selected.
               int index = current.getCurrentTrackIndex();
               if(index == -1 || !AudioItem.matches(current.getTrack(index), audio.audioService.getCurrentItem())) {
                  AudioItem item = audio.audioService.getCurrentItem();
                  if(item != null) {
                     index = newPlaylist.indexOf(item);
                     if(index == -1) {
                        index = newPlaylist.indexOfAddress(item.getAddress());
                     }
                  } else {
                     index = -1;
                  }
               }

               // hasTrack rejects -1 and out-of-range values, so an unmatched item leaves the new
               // list's selection unchanged.
               if(newPlaylist.hasTrack(index)) {
                  newPlaylist.setCurrentTrack(index);
               }
            }

            // Copies the service's player state so the list shows whether the track is playing or
            // paused.
            newPlaylist.setPlayerState(audio.audioService.getPlayerState());
         }

         audio.audioService.setPlaylist(newPlaylist);
         audio.audioService.syncPlaylist();
      }
   }

   /**
    * Total-time label, looked up lazily and set only if the view exists.
    */
   private void setTotalTime(String time) {
      if(this.timeTotal == null) {
         this.timeTotal = (TextView)this.findViewById(R.id.time_total);
      }

      if(this.timeTotal != null) {
         this.timeTotal.setText(time);
      }

   }

   /**
    * Maps RingtoneManager.TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM to their display labels.
    * Any other value, including 3, falls through to the IllegalArgumentException.
    */
   private String getTypeName(int type) {
      String name;
      switch(type) {
      case RingtoneManager.TYPE_RINGTONE:
         name = this.getString(R.string.ringtone);
         break;
      case RingtoneManager.TYPE_NOTIFICATION:
         name = this.getString(R.string.notification_sound);
         break;
      case 3:
      default:
         throw new IllegalArgumentException("Invalid type: " + type);
      case RingtoneManager.TYPE_ALARM:
         name = this.getString(R.string.alarm_sound);
      }

      return name;
   }

   void setCurrentTime(String time) {
      if(this.timeCurrent == null) {
         this.timeCurrent = (TextView)this.findViewById(R.id.time_current);
      }

      if(this.timeCurrent != null) {
         this.timeCurrent.setText(time);
      }

   }

   /**
    * Stores the text in statusText as well as the view, so onSaveInstanceState can keep it and
    * onCreate can show it again after recreation.
    */
   final void setTrackTitle(String title) {
      this.statusText = title;
      if(this.trackTitleView == null) {
         this.trackTitleView = (TextView)this.findViewById(R.id.track_title);
      }

      if(this.trackTitleView != null) {
         this.trackTitleView.setText(title);
      }

   }

   /**
    * Asks PlaylistManager to expand the playlist from the four track resource arrays and save it
    * afterwards, then shows the refresh spinner. The new, still empty playlist carries the current
    * shuffle and repeat modes and is handed over through a static setter before the intent is
    * sent, so the service finds it when it runs.
    */
   final void expandPlaylist() {
      Intent intent = new Intent("com.dorterix.apps.Audio69954.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Audio69954_PlaylistManager.class);
      Playlist newPlaylist = (new PlaylistBuilder(this)).setPath("Audio69954/playlist_492118_408968_69954").setBuildMode(PlaylistBuildMode.AUTOMATIC).setPlaylistMode(this.getShuffleMode()).setRepeatMode(this.getRepeatMode()).setOwnerName(this.getClass().getName()).build();
      if(newPlaylist != null) {
         Audio69954_PlaylistManager.setCurrentPlaylist(newPlaylist);
         intent.putExtra("com.dorterix.apps.PlaylistManager.extra.FILES_RES_ID", R.array.Audio69954_track_files);
         intent.putExtra("com.dorterix.apps.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio69954_track_titles);
         intent.putExtra("com.dorterix.apps.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio69954_track_descriptions);
         intent.putExtra("com.dorterix.apps.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio69954_track_types);
         intent.putExtra("com.dorterix.apps.PlaylistManager.extra.FILENAME", "Audio69954_playlist.json");
         intent.putExtra("com.dorterix.apps.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
         this.startService(intent);
         this.showRefreshProgress();
      } else {
         Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
         this.updateListAdapter(this.getListView());
      }

   }

   /**
    * Reads the stored repeat mode, with OFF's name as the default. Enum.valueOf throws
    * IllegalArgumentException for a name that is not a constant. With preferences present the
    * result is never null, so the fallbacks to the playlist, the service or OFF apply only when no
    * preferences object is returned.
    */
   final RepeatMode getRepeatMode() {
      RepeatMode mode = null;
      SharedPreferences preferences = this.getSharedPreferences("com.dorterix.apps.AudioActivity", MODE_PRIVATE);
      if(preferences != null) {
         mode = RepeatMode.valueOf(preferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
      }

      if(mode == null) {
         if(this.playlist != null) {
            mode = this.playlist.getRepeatMode();
         } else if(this.audioService != null) {
            mode = this.audioService.getRepeatMode();
         } else {
            mode = RepeatMode.OFF;
         }
      }

      return mode;
   }

   /**
    * Same lookup as getRepeatMode for the shuffle mode, defaulting to SEQUENTIAL.
    */
   final PlaylistMode getShuffleMode() {
      PlaylistMode mode = null;
      SharedPreferences preferences = this.getSharedPreferences("com.dorterix.apps.AudioActivity", MODE_PRIVATE);
      if(preferences != null) {
         mode = PlaylistMode.valueOf(preferences.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
      }

      if(mode == null) {
         if(this.playlist != null) {
            mode = this.playlist.getPlaylistMode();
         } else if(this.audioService != null) {
            mode = this.audioService.getPlaylistMode();
         } else {
            mode = PlaylistMode.SEQUENTIAL;
         }
      }

      return mode;
   }

   /**
    * Records the list scroll position as the first visible row plus the pixel top of its view.
    * Example: row 7 first, partly scrolled off by 20 px, stores listIndex 7 and listTop -20, which
    * updateListAdapter replays through setSelectionFromTop. An empty list stores top 0.
    */
   private void savePosition() {
      int firstVisible = this.getListView().getFirstVisiblePosition();
      View firstChild = this.getListView().getChildAt(0);
      int top = 0;
      if(firstChild != null) {
         top = firstChild.getTop();
      }

      SharedPreferences preferences = this.getPreferences(MODE_PRIVATE);
      if(preferences != null) {
         SharedPreferences.Editor editor = preferences.edit();
         if(editor != null) {
            editor.putInt("listIndex", firstVisible);
            editor.putInt("listTop", top);
            // The player state name and current track index are stored too, but only when a
            // playlist exists.
            if(this.playlist != null) {
               editor.putString("playerState", this.playlist.getPlayerState().name());
               editor.putInt("currentTrack", this.playlist.getCurrentTrackIndex());
            }

            editor.commit();
         }
      }

   }

   /**
    * "Playing this playlist" means the service is connected and its playlist counts as the same
    * list as ours by isSameAs. Neither play state nor object identity is checked.
    */
   final boolean isPlayingPlaylist() {
      boolean result;
      if(this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist())) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   /**
    * Acts only when both the ticker and the current-time label exist; after stopping, the label is
    * set back to VISIBLE.
    */
   static void stopProgressTicker(Audio69954 audio) {
      if(audio.progressTicker != null && audio.timeCurrent != null) {
         audio.progressTicker.stop();
         audio.timeCurrent.setVisibility(View.VISIBLE);
      }
   }

   /**
    * Only PHONE_TYPE_NONE counts as unsupported; a null TelephonyManager is treated as supported.
    */
   private boolean isPhoneSupported() {
      TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService("phone");
      boolean supported;
      if(telephonyManager != null && telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
         supported = false;
      } else {
         supported = true;
      }

      return supported;
   }

   /**
    * Builds the share text in order of preference. First the service's now-playing text, unless it
    * equals the no_track string, plus a remote item's address. Otherwise the local playlist's
    * current track. Otherwise "listening to" followed by the app title.
    */
   private Intent createShareIntent() {
      String text = "";
      if(this.audioService != null && this.audioService.hasTrack()) {
         String trackName = this.audioService.getNowPlayingText();
         if(trackName != null && trackName.length() > 0 && !trackName.equals(this.getString(R.string.no_track))) {
            text = this.getString(R.string.listening_to, new Object[]{trackName});
         }

         AudioItem item = this.audioService.getCurrentItem();
         if(item != null && item.isRemote()) {
            if(text.length() > 0) {
               text = text + " ";
            }

            text = text + item.getAddress();
         }
      } else if(this.playlist != null && this.playlist.getCurrentTrackIndex() != -1) {
         text = this.buildNowPlayingText(this.playlist.getCurrentTrack());
      }

      if(text.length() == 0) {
         text = this.getString(R.string.listening_to, new Object[]{ThemeUtils.getAppTitle(this, this.themeId)});
      }

      Intent intent = new Intent("android.intent.action.SEND");
      intent.setType("text/plain");
      intent.putExtra("android.intent.extra.TEXT", text);
      return intent;
   }

   /**
    * Before the options menu exists there is no item to show the spinner on, so the request is
    * stored in progressPending. onCreateOptionsMenu calls this again once refreshMenuItem is set.
    */
   private void showRefreshProgress() {
      if(this.refreshMenuItem != null) {
         this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
         this.progressPending = false;
      } else {
         this.progressPending = true;
      }

   }

   /**
    * Puts the seek bar at 0 and the time label at "0:00", looking up the seek bar first if it is
    * not cached.
    */
   static void resetProgress(Audio69954 audio) {
      if(audio.seekBar == null) {
         audio.seekBar = (SeekBar)audio.findViewById(R.id.seekbar);
      }

      if(audio.seekBar != null) {
         audio.seekBar.setProgress(0);
      }

      audio.setCurrentTime("0:00");
   }

   /**
    * Removes the spinner and also drops any deferred request, so a later menu build does not show
    * it again.
    */
   final void hideRefreshProgress() {
      if(this.refreshMenuItem != null) {
         this.refreshMenuItem.setActionView(null);
      }

      this.progressPending = false;
   }

   /**
    * Refreshes the seek bar, times, title and play/pause buttons from the service. The seek bar is
    * looked up on every call because onStop clears it. The bar is enabled only while the service
    * holds this playlist; otherwise it is disabled and the other views are left unchanged.
    */
   final void updateSeekBar() {
      this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
      if(this.seekBar != null) {
         if(this.audioService != null && this.isPlayingPlaylist()) {
            this.seekBar.setEnabled(true);
            if(this.audioService.hasTrack()) {
               // Max and progress share the units of getDuration and getPosition, and
               // TimeFormatter turns those values into the "m:ss"-style labels.
               this.seekBar.setMax(this.audioService.getDuration());
               if(this.trackTitleView == null) {
                  this.setTrackTitle(this.audioService.getNowPlayingText());
               }

               int position = this.audioService.getPosition();
               // A position of -1 is treated as unknown and shown as 0 and "0:00"; a duration of
               // -1 is handled the same way.
               if(position != -1) {
                  this.seekBar.setProgress(position);
                  this.setCurrentTime(TimeFormatter.format(position));
               } else {
                  this.seekBar.setProgress(0);
                  this.setCurrentTime("0:00");
               }

               int duration = this.audioService.getDuration();
               if(duration != -1) {
                  this.setTotalTime(TimeFormatter.format(duration));
               } else {
                  this.setTotalTime("0:00");
               }

               // The progress updater is scheduled only while playing, so paused or stopped
               // playback schedules no more updates from here.
               if(this.audioService.isPlaying()) {
                  this.seekBar.postDelayed(this.progressUpdater, 1000L);
               }
            } else {
               this.seekBar.setProgress(0);
            }

            // A new listener is attached on every refresh.
            this.seekBar.setOnSeekBarChangeListener(new SeekListener(this));
            this.updatePlayPauseButtons(this.audioService.isPlaying());
         } else {
            this.seekBar.setEnabled(false);
         }
      }

   }

   /**
    * The playlist is handed over through the static setter before the SAVE intent is sent, because
    * the service reads it from there rather than from the intent.
    */
   final void savePlaylist() {
      Intent intent = new Intent("com.dorterix.apps.Audio69954.PlaylistManager.action.SAVE", null, this, Audio69954_PlaylistManager.class);
      intent.putExtra("com.dorterix.apps.PlaylistManager.extra.FILENAME", "Audio69954_playlist.json");
      Audio69954_PlaylistManager.setCurrentPlaylist(this.playlist);
      this.startService(intent);
   }

   static void startProgressTicker(Audio69954 audio) {
      if(audio.progressTicker != null) {
         audio.progressTicker.start();
      }
   }

   /**
    * Static helper that takes the activity as argument; it resets both mode icons from the stored
    * preferences.
    */
   static void updateModeIndicators(Audio69954 audio) {
      audio.updateShuffleIndicator(audio.getShuffleMode());
      audio.updateRepeatIndicator(audio.getRepeatMode());
   }

   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
   }

   /**
    * The lifecycle helper is notified before the default back handling finishes the activity.
    */
   public void onBackPressed() {
      ActivityLifecycleHelper.onBackPressed(this);
      super.onBackPressed();
   }

   /**
    * Handles the transport buttons and the two mode boxes. Play, pause and stop go to the service
    * through intents. Previous and next go to the service when it plays this list; otherwise they
    * only move the local selection and redraw the rows.
    */
   public void onClick(View view) {
      if(view != null) {
         int id = view.getId();
         if(id == R.id.play) {
            if(this.audioService != null) {
               // The playlist is pushed to the service before play, so the track index in the
               // intent refers to this list. With no playlist, index 0 is sent.
               this.audioService.setPlaylist(this.playlist);
               this.audioService.syncPlaylist();
               Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
               int trackIndex;
               if(this.playlist != null) {
                  trackIndex = this.playlist.getCurrentTrackIndex();
               } else {
                  trackIndex = 0;
               }

               intent.putExtra("com.dorterix.apps.extra.TRACK_INDEX", trackIndex);
               intent.putExtra("com.dorterix.apps.extra.PLAYER_TYPE", 0);
               this.startService(intent);
            }
         } else if(id == R.id.pause) {
            if(this.audioService != null) {
               this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
            }
         } else if(id == R.id.stop) {
            if(this.audioService != null) {
               this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
            }
         } else if(id == R.id.prev) {
            if(this.isPlayingPlaylist()) {
               this.startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
            } else if(this.playlist != null) {
               this.playlist.movePrevious();
               BaseAdapter listAdapter = (BaseAdapter)this.getListAdapter();
               if(listAdapter != null) {
                  listAdapter.notifyDataSetChanged();
               }
            } else {
               Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
         } else if(id == R.id.next) {
            if(this.isPlayingPlaylist()) {
               this.startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
            } else if(this.playlist != null) {
               this.playlist.moveNext(AdvanceReason.MANUAL);
               BaseAdapter listAdapter = (BaseAdapter)this.getListAdapter();
               if(listAdapter != null) {
                  listAdapter.notifyDataSetChanged();
               }
            } else {
               Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
         } else if(id == R.id.indicator_shuffle_box) {
            // Shuffle toggles: SEQUENTIAL becomes SHUFFLE, and any other mode becomes SEQUENTIAL.
            if(this.getShuffleMode() == PlaylistMode.SEQUENTIAL) {
               this.setShuffleMode(PlaylistMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
            } else {
               this.setShuffleMode(PlaylistMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
            }
         } else if(id == R.id.indicator_repeat_box) {
            // Repeat cycles OFF → ONE_TRACK → ALL_TRACKS → OFF, with a toast naming the new mode.
            RepeatMode mode = this.getRepeatMode();
            switch(mode) {
            case OFF:
               this.setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
               break;
            case ONE_TRACK:
               this.setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
               break;
            case ALL_TRACKS:
               this.setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
               break;
            default:
               break;
            }
         }
      }

   }

   /**
    * Handles context-menu picks. The menu item id holds the adapter position set in
    * onCreateContextMenu and is shifted by listOffset into a playlist index; the group id selects
    * the action. onCreateContextMenu adds groups 1 to 4 and 6; the other groups use the same
    * position mapping.
    */
   public boolean onContextItemSelected(android.view.MenuItem menuItem) {
      boolean handled = true;
      int itemId = menuItem.getItemId();
      // An id of -1 is not a row pick, so the framework handles it.
      if(itemId == -1) {
         handled = super.onContextItemSelected(menuItem);
      } else {
         int position = this.listOffset + itemId;
         switch(menuItem.getGroupId()) {
         case 1:
            if(this.ringtoneEnabled) {
               this.setAsSound(position, RingtoneManager.TYPE_RINGTONE);
            }
            break;
         case 2:
            if(this.notificationEnabled) {
               this.setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
            }
            break;
         case 3:
            if(this.alarmEnabled) {
               this.setAsSound(position, RingtoneManager.TYPE_ALARM);
            }
            break;
         case 4:
            // Share builds an ACTION_SEND text/plain intent for the chosen track with
            // buildNowPlayingText. A missing playlist or item gives a toast and no intent.
            if(this.shareEnabled) {
               Intent shareIntent;
               if(this.playlist != null) {
                  AudioItem item = this.playlist.getTrack(position);
                  if(item != null) {
                     String text = this.buildNowPlayingText(item);
                     if(text.length() == 0) {
                        text = this.getString(R.string.listening_to, new Object[]{ThemeUtils.getAppTitle(this, this.themeId)});
                     }

                     shareIntent = new Intent("android.intent.action.SEND");
                     shareIntent.setType("text/plain");
                     shareIntent.putExtra("android.intent.extra.TEXT", text);
                  } else {
                     Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                     shareIntent = null;
                  }
               } else {
                  Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                  shareIntent = null;
               }

               if(shareIntent != null) {
                  this.startActivity(shareIntent);
               }
            }
            break;
         case 5:
         case 7:
         case 8:
         case 9:
         case 10:
         default:
            return super.onContextItemSelected(menuItem);
         case 6:
            // Track info keeps the item and opens progress dialog 3; onPrepareDialog then starts
            // the metadata loader for that item.
            if(this.playlist != null) {
               AudioItem item = this.playlist.getTrack(position);
               if(item != null) {
                  item.getTrackType().isLiveStream();
                  this.trackInfoItem = item;
                  this.showDialog(3);
               }
            }
            break;
         case 11:
            if(this.playlist != null) {
               AudioItem item = this.playlist.getTrack(position);
               // Downloads apply only to remote tracks that are not live streams. When the cache
               // service is bound it is called directly; otherwise a DOWNLOAD intent carries the
               // address and the autoplay flag. Group 11 asks for autoplay and group 12 does not.
               if(item != null && item.isRemote() && !item.getTrackType().isLiveStream()) {
                  if(this.audioCacheService != null) {
                     this.audioCacheService.download(item.getAddress(), false, true);
                  } else {
                     Intent intent = new Intent("com.dorterix.apps.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                     intent.putExtra("com.dorterix.apps.extra.FROM_URI", item.getAddress());
                     intent.putExtra("com.dorterix.apps.extra.AUTOPLAY", true);
                     this.startService(intent);
                  }
               }
            }
            break;
         case 12:
            if(this.playlist != null) {
               AudioItem item = this.playlist.getTrack(position);
               if(item != null && item.isRemote() && !item.getTrackType().isLiveStream()) {
                  if(this.audioCacheService != null) {
                     this.audioCacheService.download(item.getAddress(), false, false);
                  } else {
                     Intent intent = new Intent("com.dorterix.apps.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                     intent.putExtra("com.dorterix.apps.extra.FROM_URI", item.getAddress());
                     intent.putExtra("com.dorterix.apps.extra.AUTOPLAY", false);
                     this.startService(intent);
                  }
               }
            }
            break;
         case 13:
            // Cancel needs the bound cache service; there is no intent fallback here, so nothing
            // happens while it is unbound.
            if(this.playlist != null && this.audioCacheService != null) {
               AudioItem item = this.playlist.getTrack(position);
               if(item != null) {
                  this.audioCacheService.cancelDownload(item.getAddress());
               }
            }
            break;
         case 14:
            this.playTrack(position);
            break;
         case 15:
            this.playTrack(position);
            break;
         case 16:
            // Pause and stop act only when the row is the current track of the list the service is
            // playing, and they turn auto-resume off first.
            if(this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentTrack(position)) {
               this.audioService.syncPlaylist();
               this.audioService.setAutoResume(false);
               this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
            }
            break;
         case 17:
            if(this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentTrack(position)) {
               this.audioService.syncPlaylist();
               this.audioService.setAutoResume(false);
               this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
            }
            break;
         case 18:
            // Restart sets the stored resume position for the track key to 0, and seeks to 0 if
            // the row is the playing track. Rows are redrawn only if something changed.
            if(this.audioService != null && this.playlist != null) {
               boolean changed;
               if(this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentTrack(position)) {
                  this.audioService.syncPlaylist();
                  this.audioService.setAutoResume(false);
                  this.audioService.seekTo(0);
                  if(this.audioCacheService != null) {
                     this.audioCacheService.setResumePosition(this.playlist.getTrackKey(position), 0);
                  }

                  changed = true;
               } else if(this.audioCacheService != null) {
                  this.audioCacheService.setResumePosition(this.playlist.getTrackKey(position), 0);
                  changed = true;
               } else {
                  changed = false;
               }

               if(changed) {
                  BaseAdapter listAdapter = (BaseAdapter)this.getListAdapter();
                  if(listAdapter != null) {
                     listAdapter.notifyDataSetChanged();
                  }
               }
            }
            break;
         case 19:
            // Deletes the cached copy: a direct call when the cache service is bound, otherwise a
            // DELETE intent with the address.
            if(this.playlist != null) {
               AudioItem item = this.playlist.getTrack(position);
               if(item != null) {
                  if(this.audioCacheService != null) {
                     this.audioCacheService.delete(item.getAddress());
                  } else {
                     Intent intent = new Intent("com.dorterix.apps.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                     intent.putExtra("com.dorterix.apps.extra.FROM_URI", item.getAddress());
                     this.startService(intent);
                  }
               }
            }
         }
      }

      return handled;
   }

   /**
    * Builds the screen, restores saved state and starts or requests the playlist. Steps: inflate
    * the controls, wire the click listeners, apply the theme, restore dialog and status fields,
    * then either ask PlaylistManager to load or build the playlist directly from resources.
    * Binding and receiver registration wait until onStart.
    */
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.audio_list);
      ViewStub stub = (ViewStub)this.findViewById(R.id.music_controls);
      if(stub != null) {
         stub.setLayoutResource(R.layout.music_controls);
         // NO_ID leaves the inflated root with the id from its own layout instead of replacing it.
         stub.setInflatedId(View.NO_ID);
         View controls = stub.inflate();
         if(controls == null) {
            stub.setVisibility(View.GONE);
         } else {
            TextView titleView = (TextView)controls.findViewById(R.id.track_title);
            if(titleView != null) {
               // ColorParser throws IllegalArgumentException for an unparsable string; it is
               // caught and ignored, so the title keeps its layout color.
               try {
                  titleView.setTextColor(ColorParser.parseColor("#bebebe"));
               } catch (IllegalArgumentException e) {
                  ;
               }
            }
         }
      }

      if(this.playButton == null) {
         this.playButton = (ImageButton)this.findViewById(R.id.play);
      }

      if(this.playButton != null) {
         this.playButton.setOnClickListener(this);
      }

      if(this.pauseButton == null) {
         this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
      }

      if(this.pauseButton != null) {
         this.pauseButton.setOnClickListener(this);
      }

      ImageButton prevButton = (ImageButton)this.findViewById(R.id.prev);
      if(prevButton != null) {
         prevButton.setOnClickListener(this);
      }

      ImageButton nextButton = (ImageButton)this.findViewById(R.id.next);
      if(nextButton != null) {
         nextButton.setOnClickListener(this);
      }

      View shuffleBox = this.findViewById(R.id.indicator_shuffle_box);
      if(shuffleBox != null) {
         shuffleBox.setOnClickListener(this);
      }

      View repeatBox = this.findViewById(R.id.indicator_repeat_box);
      if(repeatBox != null) {
         repeatBox.setOnClickListener(this);
      }

      // themeId keeps a value already set and resolves it only while it is still the -1 default.
      if(this.themeId == -1) {
         this.themeId = ThemeUtils.getThemeIndex(this);
      }

      ActionBar actionBar = this.getSupportActionBar();
      if(actionBar != null) {
         ThemeUtils.applyActionBarStyle(actionBar, false, themeFactory.shouldUseHomeAsUp(this, "classic"));
         ThemeUtils.applyTheme(this, actionBar, this.themeId);
      }

      ListView listView = this.getListView();
      // Long presses on list rows open the menu built in onCreateContextMenu.
      this.registerForContextMenu(listView);
      this.backgroundImage = (ImageView)this.findViewById(R.id.background_image);
      if(this.backgroundImage != null) {
         ImageLoader.loadImage(this.backgroundImage, this.getResources(), R.drawable.audio69954_background_image);
      }

      View frosting = this.findViewById(R.id.background_frosting);
      if(frosting != null) {
         frosting.setBackgroundColor(2134061875);
      }

      boolean restoringTrackInfo;
      // restoringTrackInfo is true when a metadata fetch was pending (trackInfoItem saved) or the
      // info dialog was open. Either case makes the playlist load below ask for maximum age 0
      // instead of 24 hours.
      if(savedInstanceState != null) {
         this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
         this.trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
         if(this.trackInfoItem != null) {
            restoringTrackInfo = true;
         } else {
            restoringTrackInfo = this.showingTrackInfo;
         }

         this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
         this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
         this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
         this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
         this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
         this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
         this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
         this.statusText = savedInstanceState.getString("StatusText");
         // A saved title is put back on the controls right away.
         if(this.statusText != null) {
            this.setTrackTitle(this.statusText);
         }

         this.progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
         this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
         this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
      } else {
         restoringTrackInfo = false;
      }

      boolean firstStart;
      if(savedInstanceState == null) {
         firstStart = true;
      } else {
         firstStart = false;
      }

      // needsInitialSelection is true only when there is no saved state, so recreation does not
      // start playback again.
      this.needsInitialSelection = firstStart;
      // When PlaylistManager is idle, an expandable playlist is requested from it, with 86400000
      // ms (24 hours) as the normal maximum age. A non-expandable one is built directly from the
      // four resource arrays and bound to the list at once.
      if(!Audio69954_PlaylistManager.isLoadingOrExpanding(this)) {
         this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio69954_track_types, R.array.Audio69954_track_files);
         if(this.playlistExpandable) {
            this.needRefreshAction = true;
            long maxAge;
            if(this.showingTrackInfo) {
               maxAge = 0L;
            } else if(restoringTrackInfo) {
               maxAge = 0L;
            } else {
               maxAge = 86400000L;
            }

            this.requestPlaylistLoad(maxAge);
         } else {
            this.playlist = (new PlaylistBuilder(this)).setPath("Audio69954/playlist_492118_408968_69954").setTracks(this, R.array.Audio69954_track_files, R.array.Audio69954_track_titles, R.array.Audio69954_track_descriptions, R.array.Audio69954_track_types).setBuildMode(PlaylistBuildMode.AUTOMATIC).setPlaylistMode(this.getShuffleMode()).setRepeatMode(this.getRepeatMode()).setOwnerName(this.getClass().getName()).build();
            this.updateListAdapter(listView);
         }
      } else {
         if(savedInstanceState == null) {
            boolean expandable = Playlist.isExpandable(this, R.array.Audio69954_track_types, R.array.Audio69954_track_files);
            this.playlistExpandable = expandable;
            this.needRefreshAction = expandable;
         }

         if(Audio69954_PlaylistManager.isExpanding(this)) {
            this.showRefreshProgress();
         }
      }

      // Volume keys then change the music stream while this screen is shown.
      this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
      ActivityLifecycleHelper.onActivityCreated(this);
      ActivityHelper.init(this);
      Display display = ((WindowManager)this.getSystemService("window")).getDefaultDisplay();
      if(display != null) {
         this.displayRotation = display.getRotation();
      }

   }

   /**
    * Adds menu entries only for rows that map to a real track. Item ids carry the raw adapter
    * position, and onContextItemSelected adds listOffset to it again. The ringtone entry appears
    * only on devices with telephony.
    */
   public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
      super.onCreateContextMenu(menu, view, menuInfo);
      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
      int position = info.position + this.listOffset;
      if(this.playlist != null && this.playlist.hasTrack(position)) {
         AudioItem item = this.playlist.getTrack(position);
         if(item != null) {
            menu.setHeaderTitle(item.getTitle());
            // The track-info entry is added only when the item exists, and the header falls back
            // to a generic title otherwise.
            menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
         } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
         }

         if(this.ringtoneEnabled && this.isPhoneSupported()) {
            menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
         }

         if(this.notificationEnabled) {
            menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
         }

         if(this.alarmEnabled) {
            menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
         }

         if(this.shareEnabled) {
            menu.add(4, info.position, 0, R.string.audio_context_menu_share);
         }
      }

   }

   /**
    * Dialog ids: 0 about box; 2 track-info alert, whose view is kept in trackInfoView; 3
    * indeterminate "getting track info" progress, whose cancel listener handles the pending load.
    * Any other id goes to the framework.
    */
   protected Dialog onCreateDialog(int id) {
      Dialog dialog;
      switch(id) {
      case 0:
         dialog = AboutDialogFactory.create(this);
         break;
      case 1:
      default:
         dialog = super.onCreateDialog(id);
         break;
      case 2:
         this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
         dialog = (new AlertDialog.Builder(this)).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new ShowingTrackInfoOkListener(this)).setOnCancelListener(new ShowingTrackInfoCancelListener(this)).create();
         break;
      case 3:
         ProgressDialog progressDialog = new ProgressDialog(this);
         dialog = progressDialog;
         progressDialog.setMessage(this.getString(R.string.getting_track_info));
         progressDialog.setIndeterminate(true);
         progressDialog.setOnCancelListener(new PendingLoadCancelListener(this));
      }

      return dialog;
   }

   /**
    * Builds the options menu. The share provider gets its intent now, so it reflects the player
    * state at menu creation. The refresh item is kept only when needRefreshAction is set, and a
    * deferred spinner request is applied once the item exists.
    */
   public boolean onCreateOptionsMenu(Menu menu) {
      MenuInflater inflater = this.getSupportMenuInflater();
      inflater.inflate(R.menu.audio_list_options_menu, menu);
      if(this.shareActionEnabled) {
         MenuItem shareItem = menu.findItem(R.id.share);
         if(shareItem != null) {
            ShareActionProvider actionProvider = (ShareActionProvider)shareItem.getActionProvider();
            if(actionProvider != null) {
               actionProvider.setShareHistoryFileName("share_history.xml");
               actionProvider.setShareIntent(this.createShareIntent());
            }
         }
      } else {
         menu.removeItem(R.id.share);
      }

      inflater.inflate(R.menu.default_options_menu, menu);
      if(this.needRefreshAction) {
         this.refreshMenuItem = menu.findItem(R.id.refresh);
         if(this.progressPending) {
            this.showRefreshProgress();
         }
      } else {
         this.refreshMenuItem = null;
         menu.removeItem(R.id.refresh);
      }

      return super.onCreateOptionsMenu(menu);
   }

   /**
    * Cancels the metadata loader and drops the service and item references. Both image drawables
    * are cleared, so the background view no longer holds the image.
    */
   protected void onDestroy() {
      ActivityLifecycleHelper.onActivityDestroyed(this);
      super.onDestroy();
      AudioService service = this.audioService;
      if(this.pendingLoadTask != null) {
         this.pendingLoadTask.cancel(true);
         this.pendingLoadTask = null;
      }

      this.trackInfoItem = null;
      this.audioService = null;
      if(this.backgroundImage != null) {
         this.backgroundImage.setImageDrawable(null);
         this.backgroundImage.setBackgroundDrawable(null);
         this.backgroundImage = null;
      }

   }

   /**
    * Shifts the row position by listOffset; negative results are ignored, and other values start
    * playback of that track.
    */
   protected void onListItemClick(ListView listView, View view, int position, long id) {
      int index = position + this.listOffset;
      if(index >= 0) {
         this.playTrack(index);
      }

      super.onListItemClick(listView, view, position, id);
   }

   /**
    * Handles options items. Items not handled here, including the shuffle choices, which set
    * handled to false, are offered to ThemeUtils and then to the framework.
    */
   public boolean onOptionsItemSelected(MenuItem item) {
      boolean handled = true;
      boolean result;
      switch(item.getItemId()) {
      case R.id.refresh:
         // The scroll position is saved before expansion so updateListAdapter can return to the
         // same rows after the reload.
         this.savePosition();
         this.expandPlaylist();
         break;
      case R.id.stop:
         if(this.audioService != null) {
            this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
         }
         break;
      case R.id.share:
         this.startActivity(this.createShareIntent());
         break;
      case R.id.shuffle_mode_on:
         this.setShuffleMode(PlaylistMode.SHUFFLE, null);
         handled = false;
         break;
      case R.id.shuffle_mode_off:
         this.setShuffleMode(PlaylistMode.SEQUENTIAL, null);
         handled = false;
         break;
      case R.id.repeat_mode_off:
         // Repeat choices apply only with a playlist; without one they are passed on like
         // unhandled items.
         if(this.playlist != null) {
            this.setRepeatMode(RepeatMode.OFF, null);
         } else {
            handled = false;
         }
         break;
      case R.id.repeat_mode_single:
         if(this.playlist != null) {
            this.setRepeatMode(RepeatMode.ONE_TRACK, null);
         } else {
            handled = false;
         }
         break;
      case R.id.repeat_mode_all:
         if(this.playlist != null) {
            this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
         } else {
            handled = false;
         }
         break;
      case R.id.goto_current_track:
         if(this.playlist != null) {
            AudioService service = this.audioService;
         }

         Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
         break;
      default:
         handled = false;
      }

      if(!handled && !ThemeUtils.handleOptionsItem(this, item)) {
         result = super.onOptionsItemSelected(item);
      } else {
         result = true;
      }

      return result;
   }

   /**
    * Saves the scroll position and playback index whenever the screen leaves the foreground, so it
    * is stored before any later teardown.
    */
   protected void onPause() {
      ActivityLifecycleHelper.onActivityPaused(this);
      super.onPause();
      this.savePosition();
      this.retainingConfig = false;
   }

   /**
    * Dialog 2 is filled from the trackInfo fields only while showingTrackInfo is set. Each
    * optional section (artist, album, year, shoutcast, description) shows its heading, divider and
    * text when the value is non-empty, and hides all three otherwise. Dialog 3 starts the loader
    * for trackInfoItem.
    */
   protected void onPrepareDialog(int id, Dialog dialog) {
      super.onPrepareDialog(id, dialog);
      if(id == 2) {
         if(this.showingTrackInfo && this.trackInfoView != null) {
            TextView titleText = (TextView)this.trackInfoView.findViewById(R.id.title_text);
            if(titleText != null) {
               if(this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                  titleText.setText(this.trackInfoTitle);
               } else {
                  titleText.setText(this.getString(R.string.track_has_no_title));
               }
            }

            View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
            View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
            TextView artistText = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
            if(this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
               if(artistHeading != null) {
                  artistHeading.setVisibility(View.VISIBLE);
               }

               if(artistLine != null) {
                  artistLine.setVisibility(View.VISIBLE);
               }

               if(artistText != null) {
                  artistText.setText(this.trackInfoArtist);
                  artistText.setVisibility(View.VISIBLE);
               }
            } else {
               if(artistHeading != null) {
                  artistHeading.setVisibility(View.GONE);
               }

               if(artistLine != null) {
                  artistLine.setVisibility(View.GONE);
               }

               if(artistText != null) {
                  artistText.setVisibility(View.GONE);
               }
            }

            View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
            View albumLine = this.trackInfoView.findViewById(R.id.album_line);
            TextView albumText = (TextView)this.trackInfoView.findViewById(R.id.album_text);
            if(this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
               if(albumHeading != null) {
                  albumHeading.setVisibility(View.VISIBLE);
               }

               if(albumLine != null) {
                  albumLine.setVisibility(View.VISIBLE);
               }

               if(albumText != null) {
                  albumText.setText(this.trackInfoAlbum);
                  albumText.setVisibility(View.VISIBLE);
               }
            } else {
               if(albumHeading != null) {
                  albumHeading.setVisibility(View.GONE);
               }

               if(albumLine != null) {
                  albumLine.setVisibility(View.GONE);
               }

               if(albumText != null) {
                  albumText.setVisibility(View.GONE);
               }
            }

            View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
            View yearLine = this.trackInfoView.findViewById(R.id.year_line);
            TextView yearText = (TextView)this.trackInfoView.findViewById(R.id.year_text);
            if(this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
               if(yearHeading != null) {
                  yearHeading.setVisibility(View.VISIBLE);
               }

               if(yearLine != null) {
                  yearLine.setVisibility(View.VISIBLE);
               }

               if(yearText != null) {
                  yearText.setText(this.trackInfoYear);
                  yearText.setVisibility(View.VISIBLE);
               }
            } else {
               if(yearHeading != null) {
                  yearHeading.setVisibility(View.GONE);
               }

               if(yearLine != null) {
                  yearLine.setVisibility(View.GONE);
               }

               if(yearText != null) {
                  yearText.setVisibility(View.GONE);
               }
            }

            View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
            View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
            TextView shoutcastText = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
            if(this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
               if(shoutcastHeading != null) {
                  shoutcastHeading.setVisibility(View.VISIBLE);
               }

               if(shoutcastLine != null) {
                  shoutcastLine.setVisibility(View.VISIBLE);
               }

               if(shoutcastText != null) {
                  shoutcastText.setText(this.trackInfoShoutcast);
                  shoutcastText.setVisibility(View.VISIBLE);
               }
            } else {
               if(shoutcastHeading != null) {
                  shoutcastHeading.setVisibility(View.GONE);
               }

               if(shoutcastLine != null) {
                  shoutcastLine.setVisibility(View.GONE);
               }

               if(shoutcastText != null) {
                  shoutcastText.setVisibility(View.GONE);
               }
            }

            View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
            View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
            TextView descriptionText = (TextView)this.trackInfoView.findViewById(R.id.description_text);
            if(this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
               if(descriptionHeading != null) {
                  descriptionHeading.setVisibility(View.VISIBLE);
               }

               if(descriptionLine != null) {
                  descriptionLine.setVisibility(View.VISIBLE);
               }

               if(descriptionText != null) {
                  descriptionText.setText(this.trackInfoDescription);
                  descriptionText.setVisibility(View.VISIBLE);
                  ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
                  if(scrollView != null) {
                     // The scroll is posted rather than done now, so it runs after the newly
                     // filled text has been laid out.
                     scrollView.post(new TrackInfoScrollRunnable(this, scrollView));
                  }
               }
            } else {
               if(descriptionHeading != null) {
                  descriptionHeading.setVisibility(View.GONE);
               }

               if(descriptionLine != null) {
                  descriptionLine.setVisibility(View.GONE);
               }

               if(descriptionText != null) {
                  descriptionText.setVisibility(View.GONE);
               }
            }
         }
      } else if(id == 3) {
         AudioItem item = this.trackInfoItem;
         if(item != null) {
            // Live streams go to ExternalInfoLoader with the stream address; other tracks are read
            // as an app asset or a file by address. Each loader is stored in pendingLoadTask so
            // onDestroy can cancel it.
            if(item.getTrackType().isLiveStream()) {
               this.trackInfoItem = item;
               StreamMetadataCallbackV3 streamCallback = new StreamMetadataCallbackV3(this, item);
               ExternalInfoLoader loader = new ExternalInfoLoader(streamCallback);
               this.pendingLoadTask = loader;
               loader.execute(new String[]{item.getAddress()});
            } else {
               this.trackInfoItem = item;
               TrackInfoLoadListener callback = new TrackInfoLoadListener(this, item);
               if(item.isAsset()) {
                  AssetFetchTask assetTask = new AssetFetchTask(callback);
                  this.pendingLoadTask = assetTask;

                  try {
                     String fileName = item.getAddress();
                     String folder = this.playlist != null ? this.playlist.getAudioFolder() : null;
                     // The asset path is the folder joined with the file name, for example folder
                     // "audio" and file "a.mp3" give "audio/a.mp3". A null or empty folder gives
                     // just "a.mp3".
                     String assetPath = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;
                     assetTask.execute(new AssetFileDescriptor[]{this.getAssets().openFd(assetPath)});
                  } catch (IOException e) {
                     e.printStackTrace();
                     this.pendingLoadTask = null;
                     this.trackInfoItem = null;
                     if(this.handler != null) {
                        this.handler.post(new TrackInfoFallbackRunnable(this, item));
                     }
                  }
               } else {
                  FileFetchTask fileTask = new FileFetchTask(callback);
                  this.pendingLoadTask = fileTask;
                  fileTask.execute(new String[]{item.getAddress()});
               }
            }
         } else if(this.handler != null) {
            this.handler.post(new NoTrackRunnable(this));
         }
      }

   }

   /**
    * Checks the submenu entries that match the stored shuffle and repeat modes each time the menu
    * is shown; an unexpected repeat mode checks "off".
    */
   public boolean onPrepareOptionsMenu(Menu menu) {
      MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
      if(shuffleItem != null) {
         SubMenu shuffleMenu = shuffleItem.getSubMenu();
         if(shuffleMenu != null) {
            MenuItem checkedItem = shuffleMenu.findItem(this.getShuffleMode() == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
            if(checkedItem != null) {
               checkedItem.setChecked(true);
            }
         }
      }

      MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
      if(repeatItem != null) {
         SubMenu repeatMenu = repeatItem.getSubMenu();
         if(repeatMenu != null) {
            RepeatMode mode = this.getRepeatMode();
            int checkedId;
            switch(mode) {
            case OFF:
               checkedId = R.id.repeat_mode_off;
               break;
            case ONE_TRACK:
               checkedId = R.id.repeat_mode_single;
               break;
            case ALL_TRACKS:
               checkedId = R.id.repeat_mode_all;
               break;
            default:
               checkedId = R.id.repeat_mode_off;
            }

            MenuItem checkedItem = repeatMenu.findItem(checkedId);
            if(checkedItem != null) {
               checkedItem.setChecked(true);
            }
         }
      }

      return super.onPrepareOptionsMenu(menu);
   }

   /**
    * Runs only for expandable playlists. After an expansion (EXPANDED) the playlist is expanded
    * again. After a save (SAVED) it is reloaded with a 24-hour maximum age. Any other status does
    * nothing.
    */
   protected void onRestart() {
      super.onRestart();
      if(this.playlistExpandable) {
         ActivityLifecycleHelper.onActivityRestarted();
         PlaylistStatus status = Audio69954_PlaylistManager.readStatus(this);
         if(status == PlaylistStatus.EXPANDED) {
            this.expandPlaylist();
         } else if(status == PlaylistStatus.SAVED) {
            this.requestPlaylistLoad(86400000L);
         }
      }

   }

   /**
    * The ListView state is kept rather than applied here; onResume applies it once and clears it.
    */
   protected void onRestoreInstanceState(Bundle savedInstanceState) {
      super.onRestoreInstanceState(savedInstanceState);
      this.listState = savedInstanceState.getParcelable("listState");
   }

   protected void onResume() {
      super.onResume();
      if(this.listState != null) {
         this.getListView().onRestoreInstanceState(this.listState);
         this.listState = null;
      }

      ActivityLifecycleHelper.onActivityResumed(this);
   }

   /**
    * Records that a configuration change is retaining the instance; onPause resets the flag.
    */
   public Object onRetainNonConfigurationInstance() {
      this.retainingConfig = true;
      return super.onRetainNonConfigurationInstance();
   }

   /**
    * Writes every key that onCreate and onRestoreInstanceState read back; the key names must match
    * there. The scroll offset is refreshed from the dialog only while it is showing, otherwise the
    * last stored value is written.
    */
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      this.listState = this.getListView().onSaveInstanceState();
      outState.putParcelable("listState", this.listState);
      if(this.trackInfoItem != null) {
         outState.putParcelable("GettingTrackInfo", this.trackInfoItem);
      }

      outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
      if(this.showingTrackInfo && this.trackInfoView != null) {
         View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
         if(scrollView != null) {
            this.trackInfoScrollY = scrollView.getScrollY();
            outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
         }
      }

      outState.putString("TrackInfoTitle", this.trackInfoTitle);
      outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
      outState.putString("TrackInfoArtist", this.trackInfoArtist);
      outState.putString("TrackInfoYear", this.trackInfoYear);
      outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
      outState.putString("TrackInfoDescription", this.trackInfoDescription);
      outState.putBoolean("StartProgressWhenActionReady", this.progressPending);
      outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
      outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
      outState.putString("StatusText", this.statusText);
   }

   /**
    * Binds both services once, guarded by the two bind flags. It registers each receiver only when
    * its field is null and finally refreshes the seek bar. The player type is reread from
    * preferences on each start.
    */
   protected void onStart() {
      super.onStart();
      ActivityLifecycleHelper.onActivityStarted(this);
      ThemeUtils.updateActionBar(this.getSupportActionBar(), this.themeId);
      this.playerType = PodcastPreferences.getPlayerType(this);
      if(!this.serviceBound && !this.bindRequested) {
         this.bindRequested = true;
         // The bind intent carries the START action and player type 0. BIND_AUTO_CREATE creates
         // each service if it is not running.
         Intent intent = new Intent("com.dorterix.apps.audio.action.START", null, this, AudioService.class);
         intent.putExtra("com.dorterix.apps.extra.PLAYER_TYPE", 0);
         this.bindService(intent, this.serviceConnection, BIND_AUTO_CREATE);
         this.bindService(new Intent(this, AudioCacheService.class), this.cacheServiceConnection, BIND_AUTO_CREATE);
      }

      if(this.audioServiceReceiver == null) {
         IntentFilter serviceFilter = new IntentFilter("com.dorterix.apps.broadcast.STATE_CHANGED");
         serviceFilter.addAction("com.dorterix.apps.broadcast.NOW_PLAYING_TEXT_CHANGED");
         serviceFilter.addAction("com.dorterix.apps.broadcast.POSITION_CHANGED");
         serviceFilter.addAction("com.dorterix.apps.broadcast.TRACK_CHANGED");
         serviceFilter.addAction("com.dorterix.apps.broadcast.ERROR");
         serviceFilter.addCategory("android.intent.category.DEFAULT");
         this.audioServiceReceiver = new Audio69954$AudioServiceReceiver(this);
         if(this.audioServiceReceiver != null) {
            this.registerReceiver(this.audioServiceReceiver, serviceFilter);
         }
      }

      IntentFilter playlistFilter;
      IntentFilter ringtoneFilter;
      if(this.setRingtoneReceiver == null) {
         ringtoneFilter = new IntentFilter("com.dorterix.apps.SetRingtoneService.RINGTONE_SET");
         ringtoneFilter.addAction("com.dorterix.apps.SetRingtoneService.ERROR");
         ringtoneFilter.addCategory("android.intent.category.DEFAULT");
         this.setRingtoneReceiver = new Audio69954$SetRingtoneReceiver(this);
         if(this.setRingtoneReceiver != null) {
            this.registerReceiver(this.setRingtoneReceiver, ringtoneFilter);
         }
      }

      if(this.playlistManagerReceiver == null) {
         playlistFilter = new IntentFilter("com.dorterix.apps.Audio69954.PlaylistManager.broadcast.PLAYLIST_LOADED");
         playlistFilter.addAction("com.dorterix.apps.Audio69954.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
         playlistFilter.addAction("com.dorterix.apps.Audio69954.PlaylistManager.broadcast.PLAYLIST_SAVED");
         playlistFilter.addAction("com.dorterix.apps.Audio69954.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
         playlistFilter.addAction("com.dorterix.apps.Audio69954.PlaylistManager.broadcast.ERROR");
         playlistFilter.addCategory("android.intent.category.DEFAULT");
         this.playlistManagerReceiver = new Audio69954$PlaylistManagerReceiver(this);
         if(this.playlistManagerReceiver != null) {
            this.registerReceiver(this.playlistManagerReceiver, playlistFilter);
         }
      }

      if(this.audioCacheServiceReceiver == null) {
         this.audioCacheServiceReceiver = new Audio69954$AudioCacheServiceReceiver();
         this.audioCacheServiceReceiver.activity = this;
         this.registerReceiver(this.audioCacheServiceReceiver, new IntentFilter("com.dorterix.apps.AudioCache.broadcast.CACHE_CHANGED"));
      }

      // If the service is not connected yet, this disables the seek bar until a later refresh.
      this.updateSeekBar();
   }

   /**
    * Saves an expandable playlist unless the manager is already saving or expanding. It then
    * cancels pendingTask, unbinds both services, unregisters and clears every receiver, drops
    * cached views and hides the spinner. Nulling the receivers lets onStart register them again.
    */
   protected void onStop() {
      super.onStop();
      if(this.playlistExpandable && !Audio69954_PlaylistManager.isSavingOrExpanding(this)) {
         this.savePlaylist();
      }

      if(this.pendingTask != null) {
         this.pendingTask.cancel(true);
         this.pendingTask = null;
      }

      // Both connections are unbound together because onStart binds them together; the flags are
      // reset so the next onStart binds again.
      if(this.serviceBound || this.bindRequested) {
         this.unbindService(this.serviceConnection);
         this.unbindService(this.cacheServiceConnection);
         this.serviceBound = false;
         this.bindRequested = false;
      }

      if(this.audioServiceReceiver != null) {
         this.unregisterReceiver(this.audioServiceReceiver);
         this.audioServiceReceiver = null;
      }

      if(this.setRingtoneReceiver != null) {
         this.unregisterReceiver(this.setRingtoneReceiver);
         this.setRingtoneReceiver = null;
      }

      if(this.playlistManagerReceiver != null) {
         this.unregisterReceiver(this.playlistManagerReceiver);
         this.playlistManagerReceiver = null;
      }

      if(this.audioCacheServiceReceiver != null) {
         this.unregisterReceiver(this.audioCacheServiceReceiver);
         this.audioCacheServiceReceiver = null;
      }

      // The cached title and seek-bar views are cleared so updateSeekBar and the track-title code
      // look them up again.
      this.trackTitleView = null;
      this.seekBar = null;
      this.hideRefreshProgress();
      ActivityLifecycleHelper.onActivityStopped(this);
   }

   protected void onUserLeaveHint() {
      AudioService service = this.audioService;
   }

   /**
    * Static wrapper around TimeFormatter.format for the same position units.
    */
   static String formatTime(int position) {
      return TimeFormatter.format(position);
   }

   static boolean logTrackState() {
      return true;
   }

   static boolean logPosition() {
      return false;
   }

   static boolean logNowPlayingText() {
      return true;
   }

   static boolean resumeOnConnect() {
      return false;
   }

   /**
    * Static helpers that take the activity as argument and reset the track-info state: the item,
    * the loader task and the dialog scroll offset.
    */
   static void clearTrackInfoItem(Audio69954 audio) {
      audio.trackInfoItem = null;
   }

   static void clearTrackInfoTask(Audio69954 audio) {
      audio.pendingLoadTask = null;
   }

   static void resetTrackInfoScroll(Audio69954 audio) {
      audio.trackInfoScrollY = 0;
   }
}
