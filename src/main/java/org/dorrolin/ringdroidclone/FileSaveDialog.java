/*
 * Dialog that asks for an output file name, a type, an encoding and the bookmark, split and
 * encoder options, and hands the choices back through a Message that SaveClickListener fills in
 * and sends. The constructor builds both spinners, derives a base name and a numeric suffix from
 * the source file, and sets each checkbox from the response message's arg2 and obj. updateFilename
 * builds the name from the base name and either the type label or the suffix.
 */
package org.dorrolin.ringdroidclone;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Build;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class FileSaveDialog extends Dialog {

  private String suffix = "";

  private View.OnClickListener saveListener = new SaveClickListener( this );

  private View.OnClickListener cancelListener = new CancelClickListener( this );

  private ArrayList typeNames;
  private ArrayList encodingNames;
  EditText filenameEditText;
  private String baseName;
  Spinner typeSpinner;
  /**
   * Type index that the current file name text was built from; updateFilename compares against it
   * before moving it to the spinner's selection.
   */
  private int typeIndex;
  Spinner encodingSpinner;
  private int encodingIndex;
  CheckBox bookmarkCheckBox;
  CheckBox splitCheckBox;
  CheckBox useEncoderCheckBox;
  Message mResponse;

  /**
   * Save dialog: ask user for the file name, the type, and the bookmark,
   * split and encoder options
   */
  public FileSaveDialog(Context context, String originalName, boolean segmentmode, Message response) {
    super(context);
    setContentView(R.layout.file_save);
    Resources resources = context.getResources();

    typeNames = new ArrayList();
    typeNames.add( resources.getString(R.string.type_music));
    typeNames.add( resources.getString(R.string.type_alarm));
    typeNames.add( resources.getString(R.string.type_notification));
    typeNames.add( resources.getString(R.string.type_ringtone));

    encodingNames = new ArrayList();
    encodingNames.add( "MP3" );
    encodingNames.add( "FLAC" );
    encodingNames.add( "WAV" );

    this.filenameEditText = (EditText) findViewById(R.id.filename);
    File file = new File(originalName);

    String name = file.getName();

    // Only a dot after the first character splits off an extension, so ".hidden" keeps its whole
    // name while "song.wav" gives song and .wav.
    int pos = name.lastIndexOf(".");
    String ext = "";
    if (pos > 0) {
      ext = name.substring(pos);
      name = name.substring(0, pos);
    }
    baseName = name;

	this.suffix = findUniqueSuffix( file, name, ext, segmentmode, ".mp3" );

    ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, typeNames );
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    typeSpinner = (Spinner)findViewById(R.id.ringtone_type);
    typeSpinner.setAdapter(adapter);
    typeSpinner.setSelection(0);
    typeIndex = 0;

    ArrayAdapter<String> typeadapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, encodingNames );
    typeadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    encodingSpinner = (Spinner)findViewById(R.id.encoding_type);
    encodingSpinner.setAdapter(typeadapter);
    encodingSpinner.setSelection(0);
    encodingIndex = 0;

    updateFilename(false);

    typeSpinner.setOnItemSelectedListener(new SpinnerSelectionListener( this ));

    if ( !segmentmode ) {
      typeSpinner.setVisibility( View.GONE );
      TextView typelabel = (TextView)findViewById( R.id.type_label );
      typelabel.setVisibility( View.GONE );
    }

    Button save = (Button) findViewById(R.id.save);
    save.setOnClickListener(saveListener);

    Button cancel = (Button) findViewById(R.id.cancel);
    cancel.setOnClickListener(cancelListener);

    bookmarkCheckBox = (CheckBox)findViewById( R.id.bookmark );
    splitCheckBox = (CheckBox)findViewById( R.id.split );

    boolean enableSplit = true;
    // An arg2 above zero means bookmarks are available; the box starts checked and is usable only
    // in that case.
    boolean bookmark = ( response.arg2 > 0 );
    File tmp = Utils.createTempCopy( context, file );
    // Splitting stays allowed unless the platform is API level 19 and a temp copy of the file
    // either cannot be made or lands outside the file's directory; the copy is deleted right after
    // the check.
    if ( !( ( tmp != null && tmp.getParentFile().equals( file.getParentFile() ) ) || ( Build.VERSION.SDK_INT != 19 ) ) ) {
    	enableSplit = false;
    }
    if ( tmp != null && tmp.exists() ) {
    	tmp.delete();
    }

    useEncoderCheckBox = (CheckBox)findViewById( R.id.use_encoder );

    bookmarkCheckBox.setChecked( bookmark );
    bookmarkCheckBox.setEnabled( bookmark );
    // obj must be an Integer: 1 starts the encoder box checked but locked, above 1 leaves it
    // unchecked and usable, and 0 or below leaves it unchecked and locked.
    int encoder = (Integer)response.obj;
    useEncoderCheckBox.setEnabled( encoder > 1 );
    useEncoderCheckBox.setChecked( encoder == 1 );

    splitCheckBox.setChecked( false );
    // Split needs bookmarks, encoder value 1 and the directory check above to pass.
    splitCheckBox.setEnabled( bookmark && encoder == 1 && enableSplit );

    encodingSpinner.setEnabled( useEncoderCheckBox.isChecked() );
    TextView label = (TextView)findViewById( R.id.encode_label );
    ColorStateList colors = label.getTextColors();
    label.setTextColor( colors.withAlpha( useEncoderCheckBox.isChecked() ? 255 : 128 ) );

    useEncoderCheckBox.setOnClickListener( new EnableToggleListener( this, label, colors, enableSplit ) );

    mResponse = response;
  }

  /**
   * In segment mode, tries 01 to 99 and returns the first number for which name.NN plus target
   * does not exist beside the file; if song.01.mp3 exists and song.02.mp3 does not, it returns 02,
   * and with all taken it ends at 99. Outside segment mode it returns 01.
   */
  private String findUniqueSuffix(File file, String name, String ext, boolean segmentmode, String target ) {
	  String suffix = "01";

	  File parent = file.getParentFile();

	  if ( segmentmode ) {
		  String encodedext = target;
		  for ( int i = 1; i < 100; i++ ) {
			  suffix = String.format("%02d", i );

		      String tmpfile = parent.getAbsolutePath() + "/" + name + "." + suffix + encodedext;
		      File tmp = new File( tmpfile );
		      if ( !tmp.exists() ) {
		    	  break;
		      }
		  }
	  }
	  return suffix;
  }

  /**
   * Sets the name to the base name plus either a space and the type label for types after the
   * first, or .suffix for the first; with onlyIfNotEdited it first checks that the text still
   * equals the name built for the previous typeIndex and returns if it differs.
   */
  final void updateFilename( boolean onlyIfNotEdited ) {
    String suffixinner = "";

    if ( onlyIfNotEdited ) {
      String suffixold = "";

      if ( typeIndex > 0 ) {
        suffixold = " " + ((String)typeNames.get(typeIndex));
      } else if ( suffix.equals("") ) {
          suffixold = "";
      } else {
          suffixold = "." + suffix;
      }

      CharSequence currentname = this.filenameEditText.getText();
      String expectedname = baseName + suffixold;

      if ( !expectedname.contentEquals( currentname ) ) {
        return;
      }
    }
    int typeIndexInner = this.typeSpinner.getSelectedItemPosition();

    if ( typeIndexInner > 0 ) {
      suffixinner = " " + (String)typeNames.get(typeIndexInner);
    } else {
      if ( suffix.equals("") ) {
        suffixinner = "";
      } else {
        suffixinner = "." + suffix;
      }
    }
    this.filenameEditText.setText( baseName + suffixinner );
    // typeIndex moves only after the text is rebuilt, so the next edited-check compares against
    // the name just written.
    this.typeIndex = this.typeSpinner.getSelectedItemPosition();
  }
}
