/*
 * Adds a dictionary action to the text-selection menu of the editor's subtitle and note views.
 * When the menu is created, it can start a lookup at once for the selected word, using a
 * dictionary task or a translate task depending on the activity's settings. Clicking the action
 * passes the selection to the activity's lookupText. getSelectedText takes the first view with a
 * selection, checking the subtitle panel text, then the subtitle text, then the note text.
 */
package org.dorrolin.ringdroidclone;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

class DictionaryActionModeCallback implements android.view.ActionMode.Callback
{
  private final RingdroidEditActivity editActivity;
  /**
   * Whole text of the panel or note view that holds the selection, reset on each getSelectedText
   * call; it stays empty when the selection is in the subtitle text view or nothing is selected.
   */
  private String selectedText;
  DictionaryActionModeCallback(RingdroidEditActivity editActivity) { this.editActivity = editActivity; } 

  public boolean onCreateActionMode(ActionMode mode,Menu menu)
  {
    MenuItem item;
    item = menu.add(Menu.NONE,1,Menu.NONE,R.string.menu_dictionary);
    item.setIcon(R.drawable.ic_dictionary);
    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    
    String word = getSelectedText();
    if (word != null)
    	word = word.trim().toLowerCase();
    // Automatic lookup runs only when enabled and the trimmed, lower-cased selection is non-empty;
    // for example, " Word " becomes "word".
    if (editActivity.mAutoLookup && word != null && !word.equals(""))
    {
      if (editActivity.mUseDictionary)
      {
	DictionaryLookupTask task = new DictionaryLookupTask(editActivity);
	task.execute(new String[] { word });
      } 
      else
      {
	TranslateTask task = new TranslateTask(editActivity);
	task.execute(new String[] { word, editActivity.mTranslateLanguage });
      }
    }
	
    return true;
  }

  public void	onDestroyActionMode(ActionMode mode) 
  {
    
  }
   
  public boolean onPrepareActionMode(ActionMode mode, Menu menu)
  {
    // For subtitle type 2 that is not editable, cut and paste are removed and true reports that
    // the menu changed; otherwise false leaves the menu as it is.
    if (editActivity.mSubtitleType == 2 && !editActivity.mSubtitleEditable)
    {
    	menu.removeItem(android.R.id.cut);
        menu.removeItem(android.R.id.paste);
      return true;
    }
    
    return false;
  }
  
  public boolean onActionItemClicked(ActionMode mode, MenuItem item)
  {
    String word = getSelectedText();
    if (word != null)
      word = word.trim();
    switch (item.getItemId()) 
    {
      // Id 1 is the dictionary item added in onCreateActionMode; here the word is trimmed but
      // keeps its case.
      case 1 : editActivity.lookupText(word,selectedText); mode.finish(); return true;
      default: return false;
    }
  }
  
  private String getSelectedText() 
  {
    TextView tv = null;
    selectedText = "";
    if (editActivity.mSubtitlePanel!=null)
    {
      TextView tv2 = (TextView)editActivity.mSubtitlePanel.findViewById(R.id.text1);
      if (tv2.hasSelection())
      {
	tv = tv2;
	selectedText = tv.getText().toString();
      }
    }
    if (tv==null)
    {
      if (editActivity.mSubtitleText.hasSelection())
      {
	tv = editActivity.mSubtitleText;
      } 
      else
      {
	if (editActivity.mNoteText != null && editActivity.mNoteText.hasSelection())
	{
	  tv = editActivity.mNoteText;
	  selectedText = tv.getText().toString();
	}
      }
    }
    if (tv==null)
    {
      // No view has a selection, so callers receive null.
      return null;
    }
    int min = tv.getSelectionStart();
    int max = tv.getSelectionEnd();
    // The selection start can exceed the end when text is selected backwards, so min and max put
    // the bounds in order before substring.
    return tv.getText().toString().substring(Math.min(min,max),Math.max(min,max));
  }
    
};
