/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * choosing the work by intent action in onHandleIntent. Each step records a PlaylistStatus both in
 * a field and in private shared preferences, so other components can poll progress through the
 * static readStatus helpers. The loaded or expanded playlist is kept in a static cache, and the
 * expand and save actions take their input from it, so a load must succeed before either can work.
 * Results go out as local broadcasts. Cancel requests are caught in onStartCommand on the main
 * thread, which lets them reach the loader or expander while a job is still running.
 */
package com.brirenex.lguambontrbruoffln;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.brirenex.lguambontrbruoffln.Playlist.PlaylistExpander;
import com.brirenex.lguambontrbruoffln.Playlist.PlaylistLoader;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1594820124_ea651d1d66_PlaylistManager extends IntentService
{
    static  final   private String  LOG_TAG                       = "PlaylistManager";

    static  final   private String  APP_PACKAGE_NAME                       = "com.brirenex.lguambontrbruoffln";
    static  final   private String  PACKAGE_NAME                           = APP_PACKAGE_NAME + ".Audioplayer_1594820124_ea651d1d66";
    /**
     * Name of the private preferences file that holds the status under the single key IDENTIFIER.
     */
    static  final   private String	PREFERENCES_NAME    = PACKAGE_NAME + '.' + LOG_TAG;

    static  final   private String  ACTION_LOAD                             = PACKAGE_NAME + '.' + LOG_TAG + ".action.LOAD";
    static  final   private String  ACTION_EXPAND                   = PACKAGE_NAME + '.' + LOG_TAG + ".action.EXPAND";
    static  final   private String  ACTION_SAVE                             = PACKAGE_NAME + '.' + LOG_TAG + ".action.SAVE";
    static  final   private String  ACTION_CANCEL                   = PACKAGE_NAME + '.' + LOG_TAG + ".action.CANCEL";

    /**
     * Extra keys are built from APP_PACKAGE_NAME, unlike the actions and broadcasts, which use the
     * longer PACKAGE_NAME prefix.
     */
    static  final   private String  EXTRA_FILENAME	 		= APP_PACKAGE_NAME + '.' + LOG_TAG + ".extra.FILENAME";
    static  final   private String  EXTRA_MAX_AGE_MILLISECS = APP_PACKAGE_NAME + '.' + LOG_TAG + ".extra.MAX_AGE_MILLISECS";
    static  final   private String  EXTRA_PLAYLIST_ID		= APP_PACKAGE_NAME + '.' + LOG_TAG + ".extra.PLAYLIST_ID";
    static  final   private String  EXTRA_FILES_RES_ID 	= APP_PACKAGE_NAME + '.' + LOG_TAG + ".extra.FILES_RES_ID";
    static  final   private String  EXTRA_TITLES_RES_ID 	= APP_PACKAGE_NAME + '.' + LOG_TAG + ".extra.TITLES_RES_ID";
    static  final   private String  EXTRA_DESCRIPTIONS_RES_ID = APP_PACKAGE_NAME + '.' + LOG_TAG + ".extra.DESCRIPTIONS_RES_ID";
    static  final   private String  EXTRA_TRACK_TYPES_RES_ID = APP_PACKAGE_NAME + '.' + LOG_TAG + ".extra.TRACK_TYPES_RES_ID";
    static  final   private String  EXTRA_SAVE_AFTER_EXPANDING 	= APP_PACKAGE_NAME + '.' + LOG_TAG + ".extra.SAVE_AFTER_EXPANDING";
    static  final   private String  EXTRA_STATUS  			= APP_PACKAGE_NAME + '.' + LOG_TAG + ".extra.STATUS";

    /**
     * Results are sent only through LocalBroadcastManager, so receivers must register with it
     * inside this process.
     */
    static  final   private String  ACTION_PLAYLIST_LOADED 			= PACKAGE_NAME + '.' + LOG_TAG + ".broadcast.PLAYLIST_LOADED";
    static  final   private String  ACTION_PLAYLIST_NOT_LOADED 		= PACKAGE_NAME + '.' + LOG_TAG + ".broadcast.PLAYLIST_NOT_LOADED";
    static  final   private String  ACTION_PLAYLIST_EXPANDED 		= PACKAGE_NAME + '.' + LOG_TAG + ".broadcast.PLAYLIST_EXPANDED";
    static  final   private String  ACTION_PLAYLIST_SAVED 			= PACKAGE_NAME + '.' + LOG_TAG + ".broadcast.PLAYLIST_SAVED";
    static  final   private String  ACTION_ERROR 					= PACKAGE_NAME + '.' + LOG_TAG + ".broadcast.ERROR";

    static  final   private String  IDENTIFIER                              = "STATUS";

    /**
     * Fallback passed to getString in readStatus, which reads only after contains has found the
     * key.
     */
    static  final   private String  DEFAULT_STATUS_NAME             = PlaylistStatus.UNKNOWN.name ( );

    /**
     * Computed in int arithmetic: 1000*60*60*24 = 86,400,000 stays below the int limit, so nothing
     * overflows before the value is widened to long.
     */
    static  final   private long  MILLISECS_IN_A_DAY = 1000 * 60 * 60 * 24;

    /**
     * Used when a load intent carries no max-age extra; createLoadIntent always sends 0 instead.
     */
    static  final   private long  DEFAULT_MAX_AGE_MILLISECS  = MILLISECS_IN_A_DAY;

    /**
     * Static, so the playlist outlives each service instance; it is written on a successful load
     * or expand and read by the expand and save actions and by getCachedPlaylist.
     */
    static  private     Playlist    cachedPlaylist;

    /**
     * In-memory copy of the status last written to preferences; broadcastError and the not-loaded
     * broadcast send its name.
     */
    private     volatile    PlaylistStatus  status;

    private     LocalBroadcastManager        localBroadcast;

    /**
     * Set by onStartCommand on the main thread and read on the worker thread, hence volatile;
     * nothing here clears it once set.
     */
    private     volatile    boolean                 cancelled;

    /**
     * The loader and expander of the current job are kept in fields so that a cancel or onDestroy
     * can reach them from another thread.
     */
    private     volatile    PlaylistLoader          loader;
    private     volatile    PlaylistExpander        expander;

    /**
     * Lets other code replace the static cache directly, which changes the input of any later
     * expand or save.
     */
    static  void    setCachedPlaylist   ( Playlist  p_playlist )
    {
        cachedPlaylist = p_playlist;

        return;
    }

    static  Playlist    getCachedPlaylist   ( )
    {
        return ( cachedPlaylist );
    }

    /**
     * Reads the persisted status, so it reflects the last job of any instance, including one that
     * ended while still in a busy state.
     */
    static  boolean     isLoadingOrExpanding    ( ContextWrapper    p_contextWrapper )
    {
        PlaylistStatus  status = Audioplayer_1594820124_ea651d1d66_PlaylistManager.readStatus ( p_contextWrapper );

        return ( ( status == PlaylistStatus.LOADING ) || ( status == PlaylistStatus.EXPANDING ) );
    }

    static  boolean     isExpanding             ( ContextWrapper    p_contextWrapper )
    {
        PlaylistStatus  status = Audioplayer_1594820124_ea651d1d66_PlaylistManager.readStatus ( p_contextWrapper );

        return ( status == PlaylistStatus.EXPANDING );
    }

    static  boolean     isSavingOrExpanding    ( ContextWrapper    p_contextWrapper )
    {
        PlaylistStatus  status = Audioplayer_1594820124_ea651d1d66_PlaylistManager.readStatus ( p_contextWrapper );

        return ( ( status == PlaylistStatus.SAVING ) || ( status == PlaylistStatus.EXPANDING ) );
    }

    /**
     * Returns UNKNOWN when the key is absent; otherwise it turns the stored enum name back into a
     * PlaylistStatus with valueOf.
     */
    static  PlaylistStatus  readStatus  ( ContextWrapper    p_contextWrapper )
    {
        PlaylistStatus              status = PlaylistStatus.UNKNOWN;
        SharedPreferences   preferences = p_contextWrapper.getSharedPreferences ( PREFERENCES_NAME, Context.MODE_PRIVATE );

        if ( ( preferences != null ) && ( preferences.contains ( IDENTIFIER ) ) )
        {
            status =
                PlaylistStatus.valueOf ( preferences.getString ( IDENTIFIER, DEFAULT_STATUS_NAME ) );
        }

        return ( status );
    }

    public  Audioplayer_1594820124_ea651d1d66_PlaylistManager ( )
    {
        // The name given to super names the IntentService worker thread; status starts as UNKNOWN
        // in memory only, and the preferences are left untouched.
        super ( "Audioplayer_1594820124_ea651d1d66_PlaylistManager" );

        status = PlaylistStatus.UNKNOWN;

        return;
    }

    /**
     * Returns the prefix of this service's actions and broadcasts: the preferences name with a
     * trailing dot, which differs from the name passed to getSharedPreferences in this class.
     */
    static  public  String  getActionPrefix  ( )
    {
        return ( PREFERENCES_NAME + '.' );
    }

    @Override
    public void onCreate ( )
    {
        super.onCreate ( );

        // The broadcast helper must exist before any intent is handled, and onCreate runs before
        // onStartCommand.
        localBroadcast = LocalBroadcastManager.getInstance ( this );

        return;
    }

    /**
     * Builds an explicit load intent whose max age of 0 makes loadPlaylist accept a saved playlist
     * of any age, instead of the one-day default used when the extra is missing.
     */
    static  Intent  createLoadIntent    ( Context       p_context,
                                                                                                                      String          p_filename )
    {
        long    maxAgeMilliseconds;

        maxAgeMilliseconds = 0;

        Intent  intent;

        intent =
                new Intent ( ACTION_LOAD,
                        null,
                        p_context,
                        Audioplayer_1594820124_ea651d1d66_PlaylistManager.class );

        intent.putExtra ( EXTRA_FILENAME, p_filename );
        intent.putExtra ( EXTRA_MAX_AGE_MILLISECS, maxAgeMilliseconds );

        return ( intent );
    }

    /**
     * Loads the file, checks its age against the limit and returns the playlist with status FRESH,
     * or null otherwise. A stale file sets STALE, a missing one NOT_FOUND and any other I/O error
     * ERROR_LOADING. A cancelled or failed loader returns null and leaves the status at LOADING.
     */
    private     Playlist        loadPlaylist        ( String    p_filename,
                                                                                                                long    p_maxAgeMillisecs )
    {
        Playlist    playlist;

        playlist = null;

        // Stored in the field rather than a local so that onStartCommand and onDestroy can cancel
        // it mid-load.
        loader = new PlaylistLoader ( );

        if ( loader != null )
        {
            try
            {
                long      start;

                // Age is measured from when loading started, not from when it finished.
                start = System.currentTimeMillis ( );
                loader.load ( this,
                         p_filename );

                if ( ! loader.isCancelled ( ) &&
                        ! loader.hasFailed ( ) )
                {
                    long      dateSaved,
                            age;

                    dateSaved = loader.timestamp;
                    // Example: with the default limit of 86,400,000 ms, a file saved two hours
                    // earlier has age 7,200,000 and is fresh; one saved 25 hours earlier, or
                    // stamped after start so the age is negative, is stale.
                    age = start - dateSaved;

                    // A non-positive maximum age accepts a playlist of any age
                    if ( ( p_maxAgeMillisecs <= 0 ) ||
                            ( ( age >= 0 ) &&
                                    ( age <= p_maxAgeMillisecs ) ) )
                    {
                        playlist = loader.getPlaylist ( this );

                        this.setStatus ( PlaylistStatus.FRESH );

                        // AudioService is told about the playlist before onHandleIntent sends the
                        // loaded broadcast.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                    else
                        this.setStatus ( PlaylistStatus.STALE );
                }
            }
            catch ( FileNotFoundException   e )
            {
                this.setStatus ( PlaylistStatus.NOT_FOUND );
            }
            catch ( IOException e )
            {
                e.printStackTrace ( );

                this.setStatus ( PlaylistStatus.ERROR_LOADING );
            }
        }

        return ( playlist );
    }

    /**
     * Every status change goes through here so the field and the persisted value stay equal.
     */
    private     void        setStatus       ( PlaylistStatus  p_status )
    {
        status = p_status;
        saveStatus ( IDENTIFIER, p_status );

        return;
    }

    private     void    saveStatus      ( String            p_identifier,
                                                                                                              PlaylistStatus  p_status )
    {
        SharedPreferences           preferences = getSharedPreferences ( PREFERENCES_NAME, Context.MODE_PRIVATE );

        if ( preferences != null )
        {
            SharedPreferences.Editor    editor = preferences.edit ( );

            if ( editor != null )
            {
                editor.putString ( p_identifier, p_status.name ( ) );
                // commit writes synchronously, so readStatus callers see the new status as soon as
                // this returns; its result is not checked, so a failed write goes unnoticed.
                editor.commit ( );
            }
        }

        return;
    }

    /**
     * Sends ACTION_ERROR with the current status name; the filename and playlist id are added only
     * when non-null, so receivers must handle their absence.
     */
    private     void    broadcastError          ( String    p_filename,
                                                                                                  String    p_playlistId )
    {
        Intent  intent;

        intent = new Intent ( );
        intent.setAction ( ACTION_ERROR );
        intent.addCategory ( Intent.CATEGORY_DEFAULT );
        intent.putExtra ( EXTRA_STATUS, status.name ( ) );
        if ( p_filename != null )
            intent.putExtra ( EXTRA_FILENAME, p_filename );
        if ( p_playlistId != null )
            intent.putExtra ( EXTRA_PLAYLIST_ID, p_playlistId );

        localBroadcast.sendBroadcast ( intent );

        return;
    }

    /**
     * Sent only after loader.save has returned without an exception.
     */
    private     void        broadcastSaved      ( String    p_filename )
    {
        Intent  intent;

        intent = new Intent ( );
        intent.setAction ( ACTION_PLAYLIST_SAVED );
        intent.addCategory ( Intent.CATEGORY_DEFAULT );
        intent.putExtra ( EXTRA_FILENAME, p_filename );

        localBroadcast.sendBroadcast ( intent );

        return;
    }

    /**
     * Rejects a null playlist, or a null or empty filename, with ERROR_SAVING. Otherwise it writes
     * through a new loader that wraps the playlist and reports SAVED or ERROR_SAVING by broadcast.
     * Only IOException is caught.
     */
    private     void        savePlaylist        ( Playlist  p_playlist,
                                                                                                                      String    p_filename )
    {
        if ( ( p_playlist == null ) ||
                ( p_filename == null ) ||
                ( "".equals ( p_filename ) ) )
        {
            this.setStatus ( PlaylistStatus.ERROR_SAVING );
            this.broadcastError ( p_filename, null );
        }
        else
        {
            this.setStatus ( PlaylistStatus.SAVING );

            // Replaces any loader left in the field from a load; onDestroy skips cancelling it
            // while the status is SAVING.
            loader = new PlaylistLoader ( p_playlist );

            if ( loader == null )
            { }	// It won't happen
            else
            {
                try
                {
                    loader.save ( this, p_filename );

                    this.setStatus ( PlaylistStatus.SAVED );
                    this.broadcastSaved ( p_filename );
                }
                catch ( IOException e )
                {
                    e.printStackTrace ( );

                    this.setStatus ( PlaylistStatus.ERROR_SAVING );
                    this.broadcastError ( p_filename, null );
                }
            }
        }

        return;
    }

    /**
     * Runs on the worker thread, one intent at a time in arrival order, so a load queued before an
     * expand finishes first.
     */
    @Override
    protected     void          onHandleIntent      ( Intent    p_intent )
    {
        if ( p_intent != null )
        {
            String  action;

            action = p_intent.getAction ( );

            if ( ACTION_LOAD.equals ( action ) )
            {
                String  filename;

                // The status becomes LOADING before the filename is checked, so pollers see the
                // job as started even if it fails at once.
                this.setStatus ( PlaylistStatus.LOADING );

                filename = p_intent.getStringExtra ( EXTRA_FILENAME );

                Playlist    playlist;
                long        maxAgeMillisecs;

                maxAgeMillisecs =
                        p_intent.getLongExtra ( EXTRA_MAX_AGE_MILLISECS,
                                DEFAULT_MAX_AGE_MILLISECS );

                // A null or empty filename ends the job at once with ERROR_LOADING.
                if ( ( filename == null ) || ( "".equals ( filename ) ) )
                {
                    this.setStatus ( PlaylistStatus.ERROR_LOADING );
                    this.broadcastError ( filename, null );
                    return;
                }

                playlist = this.loadPlaylist ( filename, maxAgeMillisecs );

                // A cancel can arrive during the load, so the flag and both workers are checked
                // after it returns. Any one of them turns the result into CANCELLED_LOADING, even
                // when a playlist was loaded.
                if ( cancelled ||
                        ( ( loader != null ) && loader.isCancelled ( ) ) ||
                        ( ( expander != null ) && expander.isCancelled ( ) ) )
                {
                    this.setStatus ( PlaylistStatus.CANCELLED_LOADING );
                    this.broadcastError ( filename, null );
                }
                else
                {
                    if ( playlist != null )
                    {
                        if ( playlist != null )
                        {
                            Intent intent;

                            intent =
                                    new Intent ( );
                            intent.setAction ( ACTION_PLAYLIST_LOADED );
                            intent.addCategory ( Intent.CATEGORY_DEFAULT );

                            // The cache is set before the broadcast so that receivers calling
                            // getCachedPlaylist find the new playlist.
                            cachedPlaylist = playlist;

                            intent.putExtra ( EXTRA_FILENAME, filename );
                            intent.putExtra ( EXTRA_PLAYLIST_ID,
                                    playlist.id );

                            localBroadcast.sendBroadcast ( intent );
                        }
                    }
                    else
                    {
                        // Not-loaded path: the status gives the reason, such as STALE or
                        // NOT_FOUND, or LOADING when the loader itself failed.
                        Intent  intent;

                        intent = new Intent ( );
                        intent.setAction ( ACTION_PLAYLIST_NOT_LOADED );
                        intent.addCategory ( Intent.CATEGORY_DEFAULT );
                        intent.putExtra ( EXTRA_STATUS, status.name ( ) );
                        intent.putExtra ( EXTRA_FILENAME, filename );

                        localBroadcast.sendBroadcast ( intent );
                    }
                }
            }
            else if ( ACTION_EXPAND.equals ( action ) )
            {
                // Expanding needs a playlist cached by an earlier load or expand; without one it
                // fails with ERROR_EXPANDING.
                this.setStatus ( PlaylistStatus.EXPANDING );

                Playlist    sourcePlaylist;

                sourcePlaylist = cachedPlaylist;

                if ( sourcePlaylist == null )
                {
                    this.setStatus ( PlaylistStatus.ERROR_EXPANDING );
                    this.broadcastError ( null, null );
                }
                else
                {
                    String              sourcePlaylistId = sourcePlaylist.id;
                    Playlist            playlist = null;
                    int                 filesResId,
                            titlesResId,
                            descriptionsResId,
                            trackTypesResId;
                    String              filename;
                    boolean             saveAfterExpanding;

                    // All four ids default to 0 and go straight to getStringArray, so the caller
                    // must supply each of them as a string-array resource.
                    filesResId =
                            p_intent.getIntExtra ( EXTRA_FILES_RES_ID, 0 );
                    titlesResId =
                            p_intent.getIntExtra ( EXTRA_TITLES_RES_ID, 0 );
                    descriptionsResId =
                            p_intent.getIntExtra ( EXTRA_DESCRIPTIONS_RES_ID, 0 );
                    trackTypesResId =
                            p_intent.getIntExtra ( EXTRA_TRACK_TYPES_RES_ID, 0 );

                    filename =
                            p_intent.getStringExtra ( EXTRA_FILENAME );

                    // An empty filename turns saving off; a null one keeps the extra, and
                    // savePlaylist then reports ERROR_SAVING.
                    saveAfterExpanding =
                            "".equals ( filename ) ?
                                    false :
                                    p_intent.getBooleanExtra ( EXTRA_SAVE_AFTER_EXPANDING, false );

                    // Checked once before building; a cancel that arrives while tracks are being
                    // added is caught by the expander check below.
                    if ( cancelled )
                    {
                        this.setStatus ( PlaylistStatus.CANCELLED_EXPANDING );
                        this.broadcastError ( null, sourcePlaylist.id );
                        return;
                    }
                    else if ( sourcePlaylist != null )
                    {
                        Resources   resources;

                        resources = this.getResources ( );

                        if ( resources != null )
                        {
                            // The expanded playlist keeps the source id and name, and the author,
                            // description, category and artwork are copied over, so only the
                            // tracks differ.
                            this.expander =
                                    new PlaylistExpander ( sourcePlaylist.id,
                                            sourcePlaylist.name );

                            if ( expander != null )
                            {
                                String[]    files,
                                        titles,
                                        descriptions,
                                        trackTypes;

                                files = resources.getStringArray ( filesResId );
                                titles = resources.getStringArray ( titlesResId );
                                descriptions =
                                        resources.getStringArray ( descriptionsResId );
                                trackTypes =
                                        resources.getStringArray ( trackTypesResId );

                                expander.author =
                                        sourcePlaylist.author;
                                expander.description =
                                        sourcePlaylist.description;
                                expander.category =
                                        sourcePlaylist.category;
                                expander.artwork =
                                        sourcePlaylist.artwork;

                                playlist =
                                        expander.addTracks ( files, titles, descriptions, trackTypes ).build ( );
                            }
                        }
                    }

                    // Cancellation wins over a built playlist, so a cancelled expansion never
                    // replaces the cache.
                    if ( ( expander != null ) && expander.isCancelled ( ) )
                    {
                        this.setStatus ( PlaylistStatus.CANCELLED_EXPANDING );
                        this.broadcastError ( null, sourcePlaylistId );
                    }
                    else if ( playlist != null )
                    {
                        this.setStatus ( PlaylistStatus.EXPANDED );

                        AudioService.onPlaylistExpanded(playlist);

                        Intent  intent;

                        intent = new Intent ( );
                        intent.setAction ( ACTION_PLAYLIST_EXPANDED );
                        intent.addCategory ( Intent.CATEGORY_DEFAULT );

                        // The expanded playlist replaces the cache, so a later save or expand
                        // starts from it.
                        cachedPlaylist = playlist;

                        intent.putExtra ( EXTRA_PLAYLIST_ID,
                                playlist.id );

                        localBroadcast.sendBroadcast ( intent );

                        // Saving runs in the same job after the expanded broadcast, so receivers
                        // get PLAYLIST_EXPANDED before PLAYLIST_SAVED or an error.
                        if ( saveAfterExpanding )
                        {
                            this.savePlaylist ( playlist, filename );
                        }
                    }
                    else
                    {
                        this.setStatus ( PlaylistStatus.ERROR_EXPANDING );
                        this.broadcastError ( null, sourcePlaylistId );
                    }
                }
            }
            else if ( ACTION_SAVE.equals ( action ) )
            {
                this.setStatus ( PlaylistStatus.SAVING );

                // Saves whatever playlist is cached, so it fails with ERROR_SAVING if nothing has
                // been loaded or expanded yet.
                this.savePlaylist ( cachedPlaylist, p_intent.getStringExtra ( EXTRA_FILENAME ) );
            }
            else if ( ACTION_CANCEL.equals ( action ) )
            {
                // Cancellation is handled in onStartCommand
            }
        }

        return;
    }

    @Override
    public  int     onStartCommand      ( Intent    p_intent,
                                                                                                                          int         p_flags,
                                                                                                                          int         p_startId )
    {
        if ( ( p_intent != null ) &&
                ACTION_CANCEL.equals ( p_intent.getAction ( ) ) )
        {            cancelled = true;

            if ( loader != null )
                loader.state = PlaylistLoader.LoaderState.CANCELLED;

            if ( expander != null )
                expander.cancel ( );

            this.stopSelf ( );
        }

        return ( super.onStartCommand ( p_intent, p_flags, p_startId ));
    }

    @Override
    public void onDestroy ( )
    {
        // A loader that is still pending or running is cancelled on destroy, except while the
        // status is SAVING, which leaves an ongoing save's loader state as it is.
        if ( ( status != PlaylistStatus.SAVING ) &&
                ( loader != null ) &&
                ( loader.isPending ( ) ||
                        loader.isRunning ( ) ) )
        {
            loader.state = PlaylistLoader.LoaderState.CANCELLED;
        }

        if ( ( expander != null ) &&
                ( expander.isPending ( ) ||
                        expander.isRunning ( ) ) )
        {
            expander.cancel ( );
        }

        super.onDestroy ( );

        return;
    }
}
