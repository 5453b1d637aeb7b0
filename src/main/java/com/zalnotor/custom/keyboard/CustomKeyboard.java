/*
 * Attaches an on-screen keyboard drawn by a LatinKeyboardView to an Activity, so that registered
 * AutoCompleteTextView fields are edited through it instead of the system input method.
 * initKeyboards builds four layouts: letters, shifted letters, symbols and shifted symbols. It
 * picks one keyboard class by the package-name suffix, and it runs again on each configuration
 * change the view reports. Key presses go to mOnKeyboardActionListener, which finds the window's
 * focused AutoCompleteTextView and then edits its text at the selection start, swaps layouts or
 * hides the view. registerEditText saves a field's focus listener and input type in mapping and
 * installs listeners that show or hide the keyboard, and unregisterEditText restores that entry
 * and removes it.
 */
package com.zalnotor.custom.keyboard;

import android.app.Activity;
import android.content.res.Configuration;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView.OnKeyboardActionListener;
import android.text.Editable;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;

import com.zalnotor.ui.ClearableAutoCompleteTextView;
import com.zalnotor.utils.Utils;
import com.galdavia.mr.R;

import java.util.HashMap;
import java.util.Map;

public class CustomKeyboard 
{
    /**
     * The view that draws the layouts and delivers key events; it is set once in the constructor,
     * and most methods use it without checking for null.
     */
    public LatinKeyboardView mKeyboardView;
    /**
     * Supplies the focused field, resources, package name and input method service through its
     * window.
     */
    public Activity mHostActivity;
	/**
	 * Read once in the constructor; every key code is tested against it before any other case in
	 * onKey.
	 */
	public String mWordSeparators;

	/**
	 * Snapshot of a field's settings taken before registerEditText replaces them, so that
	 * unregisterEditText can put them back.
	 */
	public class DefaultValues
    {
    	public int inputType;
    	public OnFocusChangeListener onFocusChangeListener;

    	/**
    	 * Only CustomKeyboard creates these, in registerEditText.
    	 */
    	private DefaultValues() {
    	}
    }
    /**
     * Raw map from a registered field to its DefaultValues; an entry lives from registerEditText
     * until unregisterEditText. Registering a field twice overwrites its entry with the listener
     * and input type installed by the first registration.
     */
    public final Map mapping = new HashMap();
	
	// The active keyboard type. This is changed on each screen rotation
	// to the appropriate id.
	public Keyboard latinKeyboardSymbols, latinKeyboardSymbolsShift, latinKeyboardQwerty, latinKeyboardQwertyShift;
	

    /**
     * Receives every key from mKeyboardView and tests the code in a fixed order, so a code found
     * in mWordSeparators is sent as a separator even if it also matches a later case.
     */
    public final OnKeyboardActionListener mOnKeyboardActionListener = new OnKeyboardActionListener() {
        @Override public void onKey(int primaryCode, int[] keyCodes)
        {
    		// getCurrentFocus already returns null for anything that is not an
    		// AutoCompleteTextView, so the key is dropped when no such field has focus.
    		View focusCurrent = getCurrentFocus();
    		if( focusCurrent==null || !(focusCurrent instanceof AutoCompleteTextView) ) return;
    		AutoCompleteTextView edittext = (AutoCompleteTextView) focusCurrent;
    		Editable editable = edittext.getText();
    		// The selection start is the edit point; with a range selected, new text goes before
    		// it rather than replacing it.
    		int start = edittext.getSelectionStart();

    		// Handle key
			if ( isWordSeparator(primaryCode) ) {
				// Handle separator
				sendKey( primaryCode );
				// Reapplies mCapsLock to the letter layouts after each separator.
				updateShiftKeyState();
			} 
			else if (primaryCode == Keyboard.KEYCODE_DELETE) {
				// Delete
				if (editable != null && start > 0) {
					// Removes one char before the cursor; the start > 0 guard makes Delete at
					// position 0 do nothing.
					editable.delete(start - 1, start);
				}
			} 
			else if (primaryCode == Keyboard.KEYCODE_SHIFT) {
				// Shift swaps to a separate layout instead of only flagging the current one; see
				// handleShift.
				handleShift();
			} 
			else if(primaryCode==Keyboard.KEYCODE_CANCEL)
			{	
				// Only the view is hidden; the field keeps its focus.
				hideCustomKeyboard();
			}
			else if(primaryCode==10)
			{	
			    // A code of 10 sends a full Enter press to the field instead of inserting a newline
			    // char.
			    edittext.dispatchKeyEvent(new KeyEvent(0L, 0L, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER, 0));
			    // Both events go straight to the field, so its own key listener or editor action
			    // sees a normal Enter.
			    edittext.dispatchKeyEvent(new KeyEvent(0L, 0L, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER, 0));
			}
			else if(primaryCode==-100)
			{
				// This key code is ignored
			}
			else if( primaryCode==Keyboard.KEYCODE_MODE_CHANGE && mKeyboardView != null)
            {
				// Toggles between the two layout families: either symbols layout leads to plain
				// letters, and anything else, shifted letters included, leads to plain symbols.
				Keyboard current = mKeyboardView.getKeyboard();
				Keyboard next = null;

				if( current==latinKeyboardSymbols || current==latinKeyboardSymbolsShift )
					next = latinKeyboardQwerty;
				else
					next = latinKeyboardSymbols;
				
                // The target is always an unshifted layout, so shift state is not carried across
                // families.
                mKeyboardView.setKeyboard(next);
                // Clears a shift flag left on the plain layout by handleShift, which sets it to
                // true before swapping in the shift layout.
                next.setShifted(false);
            }
            else
            {
            	// Any code not matched above is treated as text to insert.
            	handleCharacter(primaryCode, keyCodes);
            }
        }
        @Override public void onPress(int primaryCode) {
        }
  
        @Override public void onRelease(int primaryCode){
        }
        @Override public void onText(CharSequence text) {
        }
        @Override public void swipeDown() {

        }
        @Override public void swipeLeft() {

        }
        @Override public void swipeRight() {

        }
        @Override public void swipeUp() {

        }


		private final int caps = 0;
	

        // Returns the resource string loaded in the constructor.
        private String getWordSeparators() {
            return mWordSeparators;
        }
        
        
        // Newline and digits become key events through keyDownUp; any other separator is inserted
        // as a single char at the selection start.
        private void sendKey(int keyCode)
        {
        	if (keyCode == '\n') {
        		keyDownUp(KeyEvent.KEYCODE_ENTER);
	        } 
        	else if (keyCode >= '0' && keyCode <= '9') {
	            // Maps an ASCII digit to its key code, e.g. '7' (55) gives 55 - 48 + KEYCODE_0,
	            // which is KEYCODE_7.
	            keyDownUp(keyCode - '0' + KeyEvent.KEYCODE_0);
	        } 
        	else 
        	{
        		View focusCurrent = getCurrentFocus();
        		if( focusCurrent==null || !(focusCurrent instanceof AutoCompleteTextView) ) return;
        		AutoCompleteTextView edittext = (AutoCompleteTextView) focusCurrent;

        		int start = edittext.getSelectionStart();
	            // The int is narrowed to one UTF-16 char, so only codes up to 0xFFFF insert
	            // themselves.
	            edittext.getText().insert(start, String.valueOf((char)keyCode));        		
	        }
        }
        


        
		// Read by updateShiftKeyState as the shifted state of the letter layouts; it defaults to
		// false, and nothing in this listener assigns it.
		boolean mCapsLock;
		/**
		 * Sends a key down and key up event for the given key code to the focused field.
		 */
		private void keyDownUp(int keyEventCode) 
		{
			View focusCurrent = getCurrentFocus();
    		if( focusCurrent==null || !(focusCurrent instanceof AutoCompleteTextView) ) return;
    		AutoCompleteTextView edittext = (AutoCompleteTextView) focusCurrent;
    		// Uses the two-argument KeyEvent constructor, so no event times are set, unlike the
    		// Enter handling in onKey.
    		edittext.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyEventCode));
    		edittext.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyEventCode));
		}

		/**
		 * Applies the caps lock state to the letter keyboards.
		 */
		private void updateShiftKeyState() 
		{
			// Only the letter layouts take the flag; the symbols layouts keep the state that
			// handleShift gives them.
			if (mKeyboardView != null && ( latinKeyboardQwerty==mKeyboardView.getKeyboard() || latinKeyboardQwertyShift==mKeyboardView.getKeyboard()) ) {
				mKeyboardView.setShifted(mCapsLock);
			}
		}

		
	

		// Each layout has a shifted twin, and shift moves between the pair, setting the flag on
		// both the old and the new object. Example: from latinKeyboardQwerty, the plain layout is
		// marked shifted and latinKeyboardQwertyShift is shown shifted; a second press shows the
		// plain layout with its flag cleared. A layout outside the four is left as it is.
		private void handleShift() 
		{
		    // Without the view there is no current layout to read or swap.
		    if (mKeyboardView == null) 
		    {
		        return;
		    }
		    
		    
		    Keyboard currentKeyboard = mKeyboardView.getKeyboard();
		    Keyboard newKeyboard = null;

		    if (currentKeyboard == latinKeyboardQwerty) 
		    {
		    	// The flag is set on the layout being left, before the swap.
		    	latinKeyboardQwerty.setShifted(true);
		    	mKeyboardView.setKeyboard(latinKeyboardQwertyShift);		        
		        newKeyboard = latinKeyboardQwertyShift;
		        newKeyboard.setShifted(true);
		    }
		    else if (currentKeyboard == latinKeyboardQwertyShift) 
		    {
		    	latinKeyboardQwertyShift.setShifted(false);
		    	mKeyboardView.setKeyboard(latinKeyboardQwerty);
		    	newKeyboard = latinKeyboardQwerty;
		        newKeyboard.setShifted(false);
		        
		    } 
		    else if (currentKeyboard == latinKeyboardSymbols) 
		    {
		    	latinKeyboardSymbols.setShifted(true);
		    	mKeyboardView.setKeyboard(latinKeyboardSymbolsShift);
		    	newKeyboard = latinKeyboardSymbolsShift;
		        newKeyboard.setShifted(true);
		    } 
		    else if (currentKeyboard == latinKeyboardSymbolsShift) 
		    {
		    	latinKeyboardSymbolsShift.setShifted(false);
		        mKeyboardView.setKeyboard(latinKeyboardSymbols);
		        newKeyboard = latinKeyboardSymbols;
		        latinKeyboardSymbols.setShifted(false);
		    }
		}

		// Tests the code as a single char, so a code above 0xFFFF is checked by its low 16 bits
		// only.
		public boolean isWordSeparator(int primaryCode) {
			return getWordSeparators().contains(String.valueOf( (char)primaryCode));
		}

		// Returns the window's focused view only when it is an AutoCompleteTextView, and null
		// otherwise; every text-editing path depends on this filter.
		private View getCurrentFocus()
		{
			View focusCurrent = mHostActivity.getWindow().getCurrentFocus();
    		if( focusCurrent==null || !(focusCurrent instanceof AutoCompleteTextView) ) return null;
    		else return focusCurrent;
		}

		
		// Turns primaryCode into text at the selection start. Special codes put their later pieces
		// in first, then insert test at the same index so that it comes out in front.
		private void handleCharacter(int primaryCode, int[] keyCodes) 
		{
			View focusCurrent = getCurrentFocus();
    		if( focusCurrent==null || !(focusCurrent instanceof AutoCompleteTextView) ) return;
    		AutoCompleteTextView edittext = (AutoCompleteTextView) focusCurrent;
    		Editable editable = edittext.getText();
    		int start = edittext.getSelectionStart();
    		// Character.toUpperCase(int) changes only codes that have an uppercase mapping; others
    		// pass through unchanged.
    		if (mKeyboardView.isShifted()) {
    			primaryCode = Character.toUpperCase(primaryCode);
    		}
    		String test = null;
    		
    		// Special key codes that insert conjuncts and ligatures;
    		// each insert at the same position ends up before the previous one
			if (65531 == primaryCode) 
			{
				editable.insert(start, Character.toString(((char) 2487)));
				editable.insert(start, Character.toString(((char) 2509)));
				test = Character.toString(((char) 2453));
			} 
			else if (65532 == primaryCode) 
			{
				editable.insert(start, Character.toString(((char) 2462)));
				editable.insert(start, Character.toString(((char) 2509)));
				test = Character.toString(((char) 2460));
			} 
			else if (65520 == primaryCode) 
			{
				// For 65520 this gives 2509 followed by 2480 once test is inserted.
				editable.insert(start, Character.toString(((char) 2480)));
				test = Character.toString(((char) 2509));
			} 
			else if (65521 == primaryCode) 
			{
				editable.insert(start, Character.toString(((char) 2479)));
				test = Character.toString(((char) 2509));
			} 
			else if (65522 == primaryCode) 
			{
				editable.insert(start, Character.toString(((char) 2509)));
				test = Character.toString(((char) 2480));
			} 
			else if (65523 == primaryCode) 
			{
				// Fixed multi-char sequences from here on are inserted whole in one call at the
				// end.
				test = "\u17c1\u17c7";
			} 
			else if (65524 == primaryCode) 
			{
				test = "\u0ba4\u0bcd\u0bb0";
			} 
			else if (65525 == primaryCode) 
			{
				test = "\u0b95\u0bcd\u0bb7";
			} 
			else if (65526 == primaryCode) 
			{
				test = "\u0bb7\u0bcd\u0bb0";
			} 
			else if (65527 == primaryCode) 
			{
				test = "\u0bb8\u0bcd\u0bb0\u0bc0";
			} 
			else if (65528 == primaryCode) 
			{
				test = "\u0644\u0623";
			} 
			else if (65529 == primaryCode) 
			{
				test = "\u0644\u0627";
			} 
			else if (65530 == primaryCode) 
			{
				test = "\u0644\u0622";
			} 
			else 
			{
				// Default case: the code is narrowed to a char and inserted as is.
				test = Character.toString(((char) primaryCode));
			}
			// The last insert at start, so test lands ahead of anything the branch above inserted.
			editable.insert(start, test);
		}

		
		
    };

	/**
	 * All setup runs in one try, so a failure at any step goes to Utils.show and leaves the object
	 * only partly set up.
	 */
	public CustomKeyboard(Activity host, LatinKeyboardView keyboardView) {

		try {
			mHostActivity = host;
			mKeyboardView = keyboardView;

			// Rebuilds the layouts on each configuration change the view reports, which also
			// resets the view to plain letters.
			mKeyboardView.setOnConfigurationChangeListener(new LatinKeyboardView.OnConfigurationChangeListener(){
				@Override
				public void onConfigurationChanged(Configuration newConfig) {
					initKeyboards();
					
				}
			});
			
			// Loaded before the action listener is attached, so isWordSeparator has a string when
			// the first key arrives.
			mWordSeparators = mHostActivity.getResources().getString(R.string.word_separators);
			
			initKeyboards();

			// Key preview popups are turned off for every layout.
			mKeyboardView.setPreviewEnabled(false); // NOTE Do not show the
			// preview balloons
			mKeyboardView.setOnKeyboardActionListener(mOnKeyboardActionListener);
			// Hide the standard keyboard initially
			mHostActivity.getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			
        } catch (Exception e) {
        	// Reports the failure instead of throwing it out of the constructor.
        	Utils.show(e);
        }

	}

    /**
     * Hides and disables the view only; the layouts and their shift flags are kept for the next
     * show.
     */
    public void hideCustomKeyboard()
    {
    	mKeyboardView.setVisibility(View.GONE);
    	mKeyboardView.setEnabled(false);
    }

    /**
     * Only the first matching suffix is used, and every branch loads the same four XML layouts
     * into its own keyboard class and then shows plain letters. If no suffix matches, the fields
     * keep their earlier values (null on the first call) and the view's keyboard is left
     * unchanged.
     */
    public final void initKeyboards()
    {
    	try
    	{
        	// The package name is read again for each test; suffixes are checked in the order
        	// written.
        	if( mHostActivity.getPackageName().endsWith(".ar") )
        	{
               latinKeyboardQwerty = new ArabicKeyboard(mHostActivity,  R.xml.qwerty);
               latinKeyboardQwertyShift = new ArabicKeyboard(mHostActivity,  R.xml.qwerty_shift);
        	   latinKeyboardSymbols = new ArabicKeyboard(mHostActivity,  R.xml.symbols);
               latinKeyboardSymbolsShift = new ArabicKeyboard(mHostActivity,  R.xml.symbols_shift);
               mKeyboardView.setKeyboard(latinKeyboardQwerty);
        	}
        	else if( mHostActivity.getPackageName().endsWith(".bn") )
        	{
               latinKeyboardQwerty = new BanglaKeyboard(mHostActivity,  R.xml.qwerty);
               latinKeyboardQwertyShift = new BanglaKeyboard(mHostActivity,  R.xml.qwerty_shift);
        	   latinKeyboardSymbols = new BanglaKeyboard(mHostActivity,  R.xml.symbols);
               latinKeyboardSymbolsShift = new BanglaKeyboard(mHostActivity,  R.xml.symbols_shift);
               mKeyboardView.setKeyboard(latinKeyboardQwerty);
        	}
        	else if( mHostActivity.getPackageName().endsWith(".gu") )
        	{
               latinKeyboardQwerty = new GujaratiKeyboard(mHostActivity,  R.xml.qwerty);
               latinKeyboardQwertyShift = new GujaratiKeyboard(mHostActivity,  R.xml.qwerty_shift);
        	   latinKeyboardSymbols = new GujaratiKeyboard(mHostActivity,  R.xml.symbols);
               latinKeyboardSymbolsShift = new GujaratiKeyboard(mHostActivity,  R.xml.symbols_shift);
               mKeyboardView.setKeyboard(latinKeyboardQwerty);
        	}
        	else if( mHostActivity.getPackageName().endsWith(".ur") )
        	{
               latinKeyboardQwerty = new UrduKeyboard(mHostActivity,  R.xml.qwerty);
               latinKeyboardQwertyShift = new UrduKeyboard(mHostActivity,  R.xml.qwerty_shift);
        	   latinKeyboardSymbols = new UrduKeyboard(mHostActivity,  R.xml.symbols);
               latinKeyboardSymbolsShift = new UrduKeyboard(mHostActivity,  R.xml.symbols_shift);
               mKeyboardView.setKeyboard(latinKeyboardQwerty);
        	}
        	else if( mHostActivity.getPackageName().endsWith(".mr") )
        	{
               latinKeyboardQwerty = new MarathiKeyboard(mHostActivity,  R.xml.qwerty);
               latinKeyboardQwertyShift = new MarathiKeyboard(mHostActivity,  R.xml.qwerty_shift);
        	   latinKeyboardSymbols = new MarathiKeyboard(mHostActivity,  R.xml.symbols);
               latinKeyboardSymbolsShift = new MarathiKeyboard(mHostActivity,  R.xml.symbols_shift);
               mKeyboardView.setKeyboard(latinKeyboardQwerty);
        	}
        	else if( mHostActivity.getPackageName().endsWith(".ne") )
        	{
               latinKeyboardQwerty = new NepaliKeyboard(mHostActivity,  R.xml.qwerty);
               latinKeyboardQwertyShift = new NepaliKeyboard(mHostActivity,  R.xml.qwerty_shift);
        	   latinKeyboardSymbols = new NepaliKeyboard(mHostActivity,  R.xml.symbols);
               latinKeyboardSymbolsShift = new NepaliKeyboard(mHostActivity,  R.xml.symbols_shift);
               mKeyboardView.setKeyboard(latinKeyboardQwerty);
        	}
        	else if( mHostActivity.getPackageName().endsWith(".hi") )
        	{
               latinKeyboardQwerty = new HindiKeyboard(mHostActivity,  R.xml.qwerty);
               latinKeyboardQwertyShift = new HindiKeyboard(mHostActivity,  R.xml.qwerty_shift);
        	   latinKeyboardSymbols = new HindiKeyboard(mHostActivity,  R.xml.symbols);
               latinKeyboardSymbolsShift = new HindiKeyboard(mHostActivity,  R.xml.symbols_shift);
               mKeyboardView.setKeyboard(latinKeyboardQwerty);
        	}
        	else if( mHostActivity.getPackageName().endsWith(".my") )
        	{
               latinKeyboardQwerty = new MyanmarKeyboard(mHostActivity,  R.xml.qwerty);
               latinKeyboardQwertyShift = new MyanmarKeyboard(mHostActivity,  R.xml.qwerty_shift);
        	   latinKeyboardSymbols = new MyanmarKeyboard(mHostActivity,  R.xml.symbols);
               latinKeyboardSymbolsShift = new MyanmarKeyboard(mHostActivity,  R.xml.symbols_shift);
               mKeyboardView.setKeyboard(latinKeyboardQwerty);
        	}
        	else if( mHostActivity.getPackageName().endsWith(".pa") )
        	{
               latinKeyboardQwerty = new PunjabiKeyboard(mHostActivity,  R.xml.qwerty);
               latinKeyboardQwertyShift = new PunjabiKeyboard(mHostActivity,  R.xml.qwerty_shift);
        	   latinKeyboardSymbols = new PunjabiKeyboard(mHostActivity,  R.xml.symbols);
               latinKeyboardSymbolsShift = new PunjabiKeyboard(mHostActivity,  R.xml.symbols_shift);
               mKeyboardView.setKeyboard(latinKeyboardQwerty);
        	}
        	else if( mHostActivity.getPackageName().endsWith(".km") )
        	{
               latinKeyboardQwerty = new KhmerKeyboard(mHostActivity,  R.xml.qwerty);
               latinKeyboardQwertyShift = new KhmerKeyboard(mHostActivity,  R.xml.qwerty_shift);
        	   latinKeyboardSymbols = new KhmerKeyboard(mHostActivity,  R.xml.symbols);
               latinKeyboardSymbolsShift = new KhmerKeyboard(mHostActivity,  R.xml.symbols_shift);
               mKeyboardView.setKeyboard(latinKeyboardQwerty);
        	}
        	else if( mHostActivity.getPackageName().endsWith(".ta") )
        	{
               latinKeyboardQwerty = new TamilKeyboard(mHostActivity,  R.xml.qwerty);
               latinKeyboardQwertyShift = new TamilKeyboard(mHostActivity,  R.xml.qwerty_shift);
        	   latinKeyboardSymbols = new TamilKeyboard(mHostActivity,  R.xml.symbols);
               latinKeyboardSymbolsShift = new TamilKeyboard(mHostActivity,  R.xml.symbols_shift);
               mKeyboardView.setKeyboard(latinKeyboardQwerty);
        	}
        	else if( mHostActivity.getPackageName().endsWith(".te") )
        	{
               latinKeyboardQwerty = new TeluguKeyboard(mHostActivity,  R.xml.qwerty);
               latinKeyboardQwertyShift = new TeluguKeyboard(mHostActivity,  R.xml.qwerty_shift);
        	   latinKeyboardSymbols = new TeluguKeyboard(mHostActivity,  R.xml.symbols);
               latinKeyboardSymbolsShift = new TeluguKeyboard(mHostActivity,  R.xml.symbols_shift);
               mKeyboardView.setKeyboard(latinKeyboardQwerty);
        	}
        	else if( mHostActivity.getPackageName().endsWith(".th") )
        	{
               latinKeyboardQwerty = new ThaiKeyboard(mHostActivity,  R.xml.qwerty);
               latinKeyboardQwertyShift = new ThaiKeyboard(mHostActivity,  R.xml.qwerty_shift);
        	   latinKeyboardSymbols = new ThaiKeyboard(mHostActivity,  R.xml.symbols);
               latinKeyboardSymbolsShift = new ThaiKeyboard(mHostActivity,  R.xml.symbols_shift);
               mKeyboardView.setKeyboard(latinKeyboardQwerty);
        	}
        	else if( mHostActivity.getPackageName().endsWith(".kn") )
        	{
               latinKeyboardQwerty = new KannadaKeyboard(mHostActivity,  R.xml.qwerty);
               latinKeyboardQwertyShift = new KannadaKeyboard(mHostActivity,  R.xml.qwerty_shift);
        	   latinKeyboardSymbols = new KannadaKeyboard(mHostActivity,  R.xml.symbols);
               latinKeyboardSymbolsShift = new KannadaKeyboard(mHostActivity,  R.xml.symbols_shift);
               mKeyboardView.setKeyboard(latinKeyboardQwerty);
        	}
    	}
        catch (Exception e) {
        	// Errors while building layouts are shown instead of being thrown, so a failure here
        	// can leave the fields from a previous build in place.
        	Utils.show(e);
        }
    }

    /**
     * Only View.VISIBLE counts as visible; GONE and INVISIBLE both report false.
     */
    public boolean isCustomKeyboardVisible() {
    	return mKeyboardView.getVisibility() == View.VISIBLE;
    }

	/**
	 * The snapshot is taken before any listener or flag changes, so the stored input type lacks
	 * the no-suggestions flag added at the end.
	 */
	public void registerEditText( AutoCompleteTextView editText) 
	{
		// Register an onFocusChangeListener to be notified when the EditText
		// object receives or loses focus
		DefaultValues values = new DefaultValues();
		// Saved so unregisterEditText can reinstall it; while the field is registered this
		// listener is not called.
		values.onFocusChangeListener = editText.getOnFocusChangeListener();
		values.inputType = editText.getInputType();       
		mapping.put(editText, values);
		
		// Gaining focus shows the keyboard and losing it hides it.
		editText.setOnFocusChangeListener(new OnFocusChangeListener() 
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					showCustomKeyboard(v);
				} else {
					hideCustomKeyboard();
				}
			}
		});

		// Add an OnClickListener to be notified when the EditText object
		// is clicked (tapped)
		editText.setOnClickListener(new OnClickListener() {
			// Shows the keyboard again when a field that already has focus is tapped.
			@Override
			public void onClick(View v) {
				 showCustomKeyboard(v);
			}
		});
		
		
		// Lets the field handle the touch with its input type set to TYPE_NULL, so the system
		// keyboard does not open, then restores the saved type; returning true marks the event
		// consumed.
		editText.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				try {
                    	AutoCompleteTextView edittext = (AutoCompleteTextView) v;
						// Save current input type
       					int inType = edittext.getInputType();
						// Disable standard keyboard
						edittext.setInputType(InputType.TYPE_NULL);
						// Consume touch event
						edittext.onTouchEvent(event); 
						// Re-enable standard keyboard
						edittext.setInputType(inType);
						
						// The second test follows from the first, since edittext is v; the event
						// is passed on to the clearable field's own handler.
						if(v instanceof ClearableAutoCompleteTextView && edittext instanceof ClearableAutoCompleteTextView)
						{
							ClearableAutoCompleteTextView temp = (ClearableAutoCompleteTextView)edittext;
							temp.onCustomTouch(event);
						}

				} catch (Exception e) {
                    // A failure is only printed, and the touch still counts as consumed.
                    e.printStackTrace();
				}
				return true; // Consume touch event
			}
		});

		// Disable spell check
		editText.setInputType(editText.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
	}

	/*******************************************************************************
	 * SHOW CUSTOM KEYBOARD (and hide the standard one)
	 * 
	 * @param v
	 *            EditText that toggles the custom keyboard visibility
	 ******************************************************************************/
	public void showCustomKeyboard(View v) {
		
		// With a null view the system keyboard is left alone and only the custom view is shown.
		if (v != null) {
			( (InputMethodManager) mHostActivity.getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
		
		// Runs 200 ms later, after the request to hide the system keyboard; each call resets the
		// view to unshifted plain letters.
		mKeyboardView.postDelayed(new Runnable()
		{
			@Override
			public void run() {
				
				mKeyboardView.setKeyboard(latinKeyboardQwerty);
				
				mKeyboardView.setVisibility(View.VISIBLE); // Show
				mKeyboardView.setEnabled(true); // Enable									

				mKeyboardView.setShifted(false);
				
			}
			
		}, 200);
		
	}

	/*******************************************************************************
	 * Make a standard keyboard come up normally
	 * 
	 * @param editText
	 *            EditText that currently is associated with the keyboard
	 ******************************************************************************/
	
	public void unregisterEditText(AutoCompleteTextView editText) 
    {
    	// A field that was never registered has no entry and is left unchanged.
    	DefaultValues values = (DefaultValues) mapping.get(editText);
        if (values != null) 
        {
        	editText.setOnFocusChangeListener(values.onFocusChangeListener);
            // Touches now reach the field with its normal input type, so the system keyboard can
            // open again.
            editText.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                  try {
                        AutoCompleteTextView mEdit = (AutoCompleteTextView) v;
                        mEdit.onTouchEvent(event);                 
                        
                        if(v instanceof ClearableAutoCompleteTextView && mEdit instanceof ClearableAutoCompleteTextView)
						{
							ClearableAutoCompleteTextView temp = (ClearableAutoCompleteTextView)mEdit;
							temp.onCustomTouch(event);
						}

                 } catch (Exception e) {
                       e.printStackTrace();
                  }

                 return true; // Consume touch event
                }
            });
            
            // The click listener set at registration was not saved, so it is replaced with an
            // empty one.
            editText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                 
                }
            });

            // Restores the input type from before registration, which also removes the
            // no-suggestions flag.
            editText.setInputType(values.inputType);
            // Removing the entry lets a later registerEditText take a fresh snapshot.
            mapping.remove(editText);
        }
    }

}
