/*
 * Reads MediaStore metadata for one file path. It first maps every genre id to its name, then
 * takes the first genre whose member list contains the path. It then queries the audio URI for the
 * path, or the video URI for video files on Android Q and later, to get the title, artist, album,
 * year, duration, bookmark and music flag. The constructor ignores any exception, so fields that
 * were not reached keep their defaults. The defaults are the file base name as title, empty
 * strings and -1 numbers.
 */
package org.dorrolin.ringdroidclone;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.dorrolin.ringdroidclone.soundfile.SoundFile;

/**
 * Scan for the media's metadata matching the chosen media file
 */


public class SongMetadataReader {
    public Uri genreUri = MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI;
    public Activity mActivity = null;
    public String filePath = "";
    public String mTitle = "";
    public String artist = "";
    public String album = "";
    public String genre = "";
    /**
     * Milliseconds from the DURATION column, or -1 when no row matches.
     */
    public long mDuration = -1;

    public long bookmark = -1;
    /**
     * IS_MUSIC, or IS_PODCAST when IS_MUSIC is 0. It stays -1 for video files or when no row
     * matches.
     */
    public int musicFlag = -1;
    public int year = -1;
    private int sdkVersion = Build.VERSION.SDK_INT;

    SongMetadataReader(Activity activity, String filename){

        mActivity = activity;
        filePath = filename;
        // Set before loading, so a failure partway through still leaves a readable title.
        mTitle = fileBaseName(filename);
        try{
            loadMetadata();
        }catch(Exception e){
        }
    }



    private void loadMetadata(){
        final String GENRE_ID = MediaStore.Audio.Genres._ID;
        final String GENRE_NAME = MediaStore.Audio.Genres.NAME;

        ArrayList<String> selectionList = new ArrayList<>();

        // The path is matched with SQL LIKE, so any '%' or '_' in it act as wildcards.
        String queryStr = MediaStore.Audio.Media.DATA  + " LIKE ?";
        selectionList.add(filePath);

        final String[] selArgs = selectionList.toArray(new String[selectionList.size()]);


        HashMap<String,String> genres = new HashMap<String,String>();

        Cursor c = mActivity.managedQuery(genreUri,new String[]{GENRE_ID,GENRE_NAME}, null,null,null);

        c.moveToFirst();
        while ( !c.isAfterLast()){
            // Rows with a null id or name are left out of the map but still logged.
            if (c.getString(0) != null && c.getString(1) != null) {
                genres.put(c.getString(0), c.getString(1));
            }
            Log.d("SongMetadataReader",c.getString(0) + " / " + c.getString(1));
            c.moveToNext();
        }

        Cursor c1;
        genre = "";
        // HashMap order is unspecified, so a file in several genres may get any one of them.
        for( String id : genres.keySet()){
            try {
                c1 = mActivity.managedQuery(genreMembersUri(id),
                        new String[]{MediaStore.Audio.Media.DATA},
                        queryStr, selArgs, null);
                if (c1.getCount() != 0) {
                    genre = genres.get(id);
                    break;
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }


        Uri mUri;
        // Before Q, and for audio, getContentUriForPath picks the internal or external audio URI
        // from the path.
        if(this.sdkVersion >= Build.VERSION_CODES.Q &&  SoundFile.isVideoFile(filePath)) {
            mUri =  MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        }else{
            mUri =  MediaStore.Audio.Media.getContentUriForPath(filePath);
        }

        ArrayList<String> cols = new ArrayList<>();
        cols.add( MediaStore.Audio.Media._ID);
        cols.add( MediaStore.Audio.Media.TITLE);
        cols.add( MediaStore.Audio.Media.ARTIST);
        cols.add( MediaStore.Audio.Media.ALBUM);
        cols.add( MediaStore.Audio.Media.DURATION);
        cols.add( MediaStore.Audio.Media.BOOKMARK);
        // The column list must match the reads below: podcast and music flags only for non-video
        // files, and year for video only from API 30.
        if(!SoundFile.isVideoFile(filePath)) {
            cols.add(MediaStore.Audio.Media.IS_MUSIC);
            cols.add(MediaStore.Audio.Media.IS_PODCAST);
        }
        if(SoundFile.isVideoFile(filePath)) {
            //API level 30以降
            if (this.sdkVersion >=  Build.VERSION_CODES.R) {
                cols.add(MediaStore.Audio.Media.YEAR);
            }
        }else{
            cols.add(MediaStore.Audio.Media.YEAR);
        }

        final String[] columns = cols.toArray(new String[cols.size()]);

        c = mActivity.managedQuery(mUri,columns,queryStr,selArgs,null);

        // With no matching row, every field but genre is reset to its default.
        if(c.getCount() == 0) {
            mTitle = fileBaseName(filePath);
            artist = "";
            album = "";
            year = -1;
            mDuration = -1;
            musicFlag = -1;
            bookmark = -1;
            return;
        }

        c.moveToFirst();
        // getStringColumn turns empty into null. The title falls back to the base name, but artist
        // and album can end up null.
        mTitle = getStringColumn(c,MediaStore.Audio.Media.TITLE);
        if(mTitle == null || mTitle.length() ==0){
            mTitle = fileBaseName(filePath);
        }
        artist = getStringColumn(c,MediaStore.Audio.Media.ARTIST);
        album = getStringColumn(c,MediaStore.Audio.Media.ALBUM);

        if(SoundFile.isVideoFile(filePath)) {
            //API level 30以降
            if (this.sdkVersion >=  Build.VERSION_CODES.R) {
                year = getIntColumn(c, MediaStore.Audio.Media.YEAR);
            }
        }else{
            year = getIntColumn(c, MediaStore.Audio.Media.YEAR);
        }

        mDuration = getLongColumn(c,MediaStore.Audio.Media.DURATION);

        if(!SoundFile.isVideoFile(filePath)) {
            int tmpFlag = getIntColumn(c, MediaStore.Audio.Media.IS_MUSIC);
            if (tmpFlag == 0) {
                // For example, IS_MUSIC 0 and IS_PODCAST 1 gives musicFlag 1.
                tmpFlag = getIntColumn(c, MediaStore.Audio.Media.IS_PODCAST);
            }
            musicFlag = tmpFlag;
        }
        bookmark = getLongColumn(c,MediaStore.Audio.Media.BOOKMARK);

    }

    private Uri genreMembersUri(String id) {
        // Builds the member list URI for genre id as genreUri/id/ followed by the members
        // directory.
        return Uri.parse(genreUri.toString() + "/" + id + "/"
                + MediaStore.Audio.Genres.Members.CONTENT_DIRECTORY);
    }


    private String getStringColumn(Cursor cursor, String cname) {
        // Throws IllegalArgumentException if the column was not in the projection. Both null and
        // empty strings come back as null.
        int idx = cursor.getColumnIndexOrThrow(cname);
        String s = cursor.getString(idx);
        if (s == null || s.length() <= 0) {
            return null;
        }
        return s;
    }

    private int getIntColumn(Cursor cursor, String cname) {
        // The column must be in the projection, or getColumnIndexOrThrow throws.
        int idx = cursor.getColumnIndexOrThrow(cname);
        Integer i = cursor.getInt(idx);
        if (i != null) {
            return i.intValue();
        }
        return -1;
    }

    private long getLongColumn(Cursor cursor, String cname) {
        // The column must be in the projection, or getColumnIndexOrThrow throws.
        int idx = cursor.getColumnIndexOrThrow(cname);
        Long l = cursor.getLong(idx);
        if (l != null) {
            return l.longValue();
        }
        return -1;
    }


    /**
     * Current file base name
     */
    private String fileBaseName(String filename) {
        // "/sdcard/Music/song.mp3" gives "song" and "/dir/noext" gives "noext". Paths with no
        // slash, or only a leading slash at index 0, come back unchanged.
        int pos0 = filename.lastIndexOf('/');
        int pos = filename.lastIndexOf('.');
        if (pos0 > 0 && (pos > pos0)) {
            return filename.substring(pos0 + 1, pos);
        }
        if (pos0 > 0) {
            return filename.substring(pos0 + 1);
        }
        return filename;
    }





}
