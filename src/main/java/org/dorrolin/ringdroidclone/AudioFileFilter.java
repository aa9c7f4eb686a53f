/*
 * Filename filter for the select activity's directory listing that accepts every entry which is
 * not hidden and is either a directory or a regular file.
 */
package org.dorrolin.ringdroidclone;

import java.io.File;
import java.io.FilenameFilter;

class AudioFileFilter implements FilenameFilter {
	final RingdroidSelectActivity outer;

	AudioFileFilter( RingdroidSelectActivity owner ) {
		outer = owner;
	}

	@Override
	public boolean accept(File dir, String filename) {
        File f = new File(dir, filename);
        if (f.isHidden()) {
            return false;
        }
        if (f.isDirectory()) {
            return true;
        }
        if (f.isFile()) {
            return true;
        }
        return false;
	}

}
