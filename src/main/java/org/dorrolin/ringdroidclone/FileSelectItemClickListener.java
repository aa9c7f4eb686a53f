package org.dorrolin.ringdroidclone;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import org.dorrolin.ringdroidclone.soundfile.SoundFile;

import java.io.File;

class FileSelectItemClickListener implements AdapterView.OnItemClickListener {
	final RingdroidSelectActivity outer;

	FileSelectItemClickListener( RingdroidSelectActivity owner ) {
		this.outer = owner;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		File file = (File)parent.getItemAtPosition( position );
		// An empty row yields null and is ignored.
		if ( file == null ) {
			return;
		}
		if ( file.isDirectory() ) {
			outer.listDirectory( file );
		} else {
			// If we were launched by another activity, the only thing we can
			// do is return the URI of the selected file
			if ( outer.pickMode ) {
			    if ( SoundFile.isFilenameSupported( file.getName() ) ) {
			    	Uri newUri = Uri.fromFile( file );
			    	outer.setResult( Activity.RESULT_OK, new Intent().setData( newUri ) );
			        outer.finish();
			    }
			    return;
			}
			// If it's an audio file, try to open it in the editor
			if ( !SoundFile.isFilenameSupported( file.getName() ) && !Utils.isPlaylistFile( file.getName() ) ) {
				boolean force = outer.shouldForceOpen( file.getName() );
				Utils.showTextFile( outer, file, force );
			} else {
				outer.openSoundFile( file.getAbsolutePath() );
			}
		}
	}
}
