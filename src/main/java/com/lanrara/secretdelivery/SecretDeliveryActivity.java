/*
 * Lets the user encrypt or decrypt text typed into one box and shows the outcome in a second box,
 * which stays hidden until there is a result or an error. Encrypting asks for a password twice in
 * a dialog, encrypts the UTF-8 bytes with EncryptorDecryptor and Base64-encodes them; decrypting
 * runs the same steps in reverse. When the launching intent carries a URI query, the text is put
 * in the input box and the decrypt dialog opens at once. The options menu and the long-press menu
 * on the result box share one menu resource, whose items e-mail the result, copy it or open a help
 * page.
 */
package com.lanrara.secretdelivery;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.io.UnsupportedEncodingException;

import org.apache.commons.codec.binary.Base64;

public class SecretDeliveryActivity extends Activity implements View.OnClickListener {
    
    Button encrypt, decrypt, send, help;
    EditText encryptDecryptText;
    EditText resultingText;
    /**
     * Holds the launch URI's query text; it is set only in onCreate.
     */
    String message;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        encrypt = (Button) findViewById(R.id.EncryptButton);
        decrypt = (Button) findViewById(R.id.DecryptButton);
        send = (Button) findViewById(R.id.SendButton);
        help = (Button) findViewById(R.id.HelpButton);
        encryptDecryptText = (EditText) findViewById(R.id.encryptDecryptText);
        resultingText = (EditText) findViewById(R.id.resultingText);

		// Attempting to get the text from an e-mail right out.
        Intent intentForResultingURL = getIntent();
        // Both checks are needed: a plain launch has no data URI, and a URI without a query
        // returns null, so calling replace on it would throw.
        if( intentForResultingURL.getData() != null && intentForResultingURL.getData().getQuery() != null ) {
	        message = intentForResultingURL.getData().getQuery();
	        // replace strips every occurrence of "message=", not only a leading one; for example
	        // the query "message=abc" becomes "abc".
	        message = message.replace("message=", "");
	        encryptDecryptText.setText( message );
	        // show() in the dialog returns at once, so the rest of onCreate still runs while the
	        // password dialog is open.
	        decrypt();
        }

        // The result box starts hidden and becomes visible when an encrypt or decrypt produces a
        // result or an error.
        resultingText.setVisibility(View.INVISIBLE);
		// A long press on the result box opens send_menu through onCreateContextMenu.
		registerForContextMenu( resultingText );
        
        encrypt.setOnClickListener(this);
        decrypt.setOnClickListener(this);
        send.setOnClickListener(this);
        help.setOnClickListener( this );
    }

	public void onClick( View v) {
		// Matches on the view object itself, comparing it to the buttons stored in onCreate.
		if( v == encrypt ) {
			encrypt();
		} else if( v ==decrypt ) {
			decrypt();
		} else if( v == send ) {
			// The send button has no action of its own; it opens the options menu so the user can
			// pick e-mail or copy.
			openOptionsMenu();
		} else if( v == help ) {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://apps.vendor.example/secretdelivery/help.html"));
			startActivity(browserIntent);
		}
	}
	
    @Override
    public void onConfigurationChanged( Configuration newConfig ) {
    	super.onConfigurationChanged(newConfig);

    	// HARDKEYBOARDHIDDEN_NO = Keyboard is supported and currently open
    	if( newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO ) {
    		// With a hardware keyboard open, the result box is shown again only if it holds text,
    		// so an empty box stays hidden.
    		if( !resultingText.getText().toString().equals("")) {
    			resultingText.setVisibility( View.VISIBLE );
    		}
    		/*
    		 * HARDKEYBOARDHIDDEN_YES = Keyboard is supported, but not currently open
    		 *                          (i.e. after rotating away from keyboard)
    		 */
    	} else if( newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES ) {
    		if( resultingText.getVisibility() == View.VISIBLE ) {
    			resultingText.setVisibility(View.INVISIBLE);
    		}
    	}
    }
	
	@Override
    public boolean onCreateOptionsMenu( Menu menu ) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.send_menu, menu);
        // Returning true lets the inflated menu be displayed.
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
    	// The options menu and the context menu use the same item ids, so this switch mirrors the
    	// one in onContextItemSelected.
    	switch( item.getItemId() ) {
	    	case R.id.emailMessageButton:
	    	sendEmail();
	    	return true;
	    	case R.id.copyMessageButton:
	    	copyMessage();
	    	return true;
	    	case R.id.helpMenuButton:
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://apps.vendor.example/secretdelivery/help.html"));
			startActivity(browserIntent);
	    	return true;
	    	default:
	    	return super.onContextItemSelected(item);
    	}
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo ) {
    	super.onCreateContextMenu(menu, v, menuInfo);
    	MenuInflater inflater = getMenuInflater();
    	inflater.inflate(R.menu.send_menu, menu);
    }
    
    public boolean onContextItemSelected (MenuItem item) {
    	switch( item.getItemId() ) {
	    	case R.id.emailMessageButton:
	    	sendEmail();
	    	return true;
	    	case R.id.copyMessageButton:
	    	copyMessage();
	    	return true;
	    	case R.id.helpMenuButton:
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://apps.vendor.example/secretdelivery/help.html"));
			startActivity(browserIntent);
	    	return true;
	    	default:
	    	return super.onContextItemSelected(item);
    	}
    }

	/**
	 * Only builds and shows the password dialog; the encryption runs later, in the positive
	 * button's listener.
	 */
	private void encrypt() {
		LayoutInflater factory = LayoutInflater.from( this );
		final View textEntryView = factory.inflate( R.layout.password_dialog, null);
	
		AlertDialog.Builder alert = new AlertDialog.Builder( SecretDeliveryActivity.this );
		alert.setTitle( "Password" );
		alert.setMessage( "Enter a password to encrypt your message with." );
		
		alert.setView( textEntryView );
		alert.create();
		// Both fields are looked up in the inflated view before the dialog is shown and captured
		// as finals by the listeners below.
		final EditText password = (EditText) textEntryView.findViewById(R.id.password);
		final EditText confirmPassword = (EditText) textEntryView.findViewById(R.id.confirmPassword);
	
		alert.setPositiveButton( "Encrypt", new DialogInterface.OnClickListener() {	
			public void onClick( DialogInterface dialog, int whichButton ) {
				// If the two entries differ, the input is left alone and only a red error message
				// is shown.
				if( !password.getText().toString().equals( confirmPassword.getText().toString() ) ) {
					resultingText.setTextColor( Color.RED );
					resultingText.setText( "Error!!! Passwords don't match! Please try again!" );
					resultingText.setVisibility( View.VISIBLE );
				} else {
					// Creating the encryptor.
					EncryptorDecryptor encryptor = new EncryptorDecryptor( password.getText().toString() );
					byte[] resultingBytes = null;
					
					try {
						 // If encryption throws, resultingBytes stays null and the result box shows an
						 // error instead.
						 resultingBytes = encryptor.encrypt( encryptDecryptText.getText().toString().getBytes("UTF-8") );
					} catch( UnsupportedEncodingException e ) {
						e.printStackTrace();
					} catch( Exception e ) {
						e.printStackTrace();
					}

					if( resultingText.getVisibility() != View.VISIBLE ) {
						resultingText.setVisibility( View.VISIBLE );
					}
					
					String encodedResultingString = null;

		    		// Base64-encodes the encrypted bytes for the resultingText box.
					try {
						if( resultingBytes != null ) {
							// Ciphertext is binary, so it is Base64-encoded into ASCII text that
							// can be shown, copied or mailed.
							encodedResultingString = new String( Base64.encodeBase64( resultingBytes ), "UTF-8" );
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					// A null string here means either encryption threw or the encoding failed;
					// both give the same message.
					if( encodedResultingString == null ) {
						resultingText.setTextColor( Color.RED );
						resultingText.setText( "Error!!! The message could not be encrypted! Please try again!" );
					} else {
						// Resets the color to the input box's colors, undoing the red left by any
						// earlier error.
						resultingText.setTextColor( encryptDecryptText.getTextColors() );
						resultingText.setText( encodedResultingString );
						// The input is cleared only on success, so after a failure the user can
						// retry without retyping.
						encryptDecryptText.setText( "" );
					}
				}
			}
		});
		
		alert.setNegativeButton("Cancel",
			new DialogInterface.OnClickListener() {
				// Cancel does nothing beyond the dialog closing on its own.
				public void onClick( DialogInterface dialog, int whichButton ) {	
				}
			}
		);
	
		alert.show();
	}
	
	/**
	 * Public entry point that opens the same decrypt password dialog.
	 */
	public void decryptDriver() {
		decrypt();
	}
	
	/**
	 * Mirrors encrypt: the password is confirmed twice, and the work happens in the positive
	 * button's listener.
	 */
	private void decrypt() {
		LayoutInflater factory = LayoutInflater.from( this );
		final View textEntryView = factory.inflate(R.layout.password_dialog, null);
	
		AlertDialog.Builder alert = new AlertDialog.Builder( SecretDeliveryActivity.this );
		alert.setTitle("Password");
		alert.setMessage("Enter a password to decrypt your message with.");
		
		alert.setView( textEntryView );
		alert.create();
		final EditText password = (EditText) textEntryView.findViewById( R.id.password );
		final EditText confirmPassword = (EditText) textEntryView.findViewById( R.id.confirmPassword );
	
		alert.setPositiveButton("Decrypt", new DialogInterface.OnClickListener() {	
			public void onClick( DialogInterface dialog, int whichButton ) {
				if( !password.getText().toString().equals( confirmPassword.getText().toString() ) ) {
					resultingText.setTextColor( Color.RED );
					resultingText.setText( "Error!!! Passwords don't match! Please try again!" );
					resultingText.setVisibility( View.VISIBLE );
				} else {
					// Decodes the text on the encryptDecryptText box.
					EncryptorDecryptor decryptor = new EncryptorDecryptor( password.getText().toString() );
					byte[] resultingBytes = null;
					
					try {
						// Reverses encrypt's steps in the opposite order: the input text is
						// Base64-decoded to ciphertext bytes, then decrypted; any exception leaves
						// resultingBytes null.
						resultingBytes = decryptor.decrypt( Base64.decodeBase64( encryptDecryptText.getText().toString().getBytes("UTF-8") ) );
					} catch ( UnsupportedEncodingException e ) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					String decodedResultingString = null;

		    		// Converts the decrypted bytes back to text.
					try {
						// A failed decode or decrypt leaves resultingBytes null; the result box
						// then shows an error and the input is kept.
						if( resultingBytes != null ) {
							// The plaintext bytes are read as UTF-8, matching how encrypt turned
							// the input text into bytes.
							decodedResultingString = new String( resultingBytes, "UTF-8" );
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					
					if( resultingText.getVisibility() != View.VISIBLE ) {
						resultingText.setVisibility( View.VISIBLE );
					}
					
					// A null result gives one message for every failure, whether the password was
					// wrong or the Base64 or ciphertext was damaged.
					if( decodedResultingString == null ) {
						resultingText.setTextColor( Color.RED );
						resultingText.setText( "Error!!! Wrong password or damaged message! Please try again!" );
					} else {
						resultingText.setTextColor( encryptDecryptText.getTextColors() );
						resultingText.setText( decodedResultingString );
						encryptDecryptText.setText( "" );
					}
				}
			}
		});
		
		alert.setNegativeButton("Cancel",
		new DialogInterface.OnClickListener() {
			public void onClick( DialogInterface dialog, int whichButton ) {	
			}
		});
	
		alert.show();
	}
	
	private void sendEmail() {
		// Builds the body from whatever the result box currently holds, placed between quote
		// marks, followed by download links.
		String message = "You have recieved a secret delivery! Copy the following text and paste it into the Secret Delivery App to decrypt the message. \n\n' "
			+ resultingText.getText().toString() + " '"+
			"\n\n If you don't have the Secret Delivery App you can get it at:"
			+ "\nhttp://itunes.apple.com/us/app/secret-delivery/id459678901?ls=1&mt=8 for IOS" +
			"\nhttps://market.android.com/details?id=com.lanrara.secretdelivery for Android" +
			"\nhttp://itunes.apple.com/us/app/secret-delivery/id459681011?ls=1&mt=12 for Mac OS X.";
				
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("plain/text");				
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "You Have A Secret Delivery");			
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);			
		// The chooser lets the user pick which installed app handles the send.
		startActivity(Intent.createChooser(emailIntent, "Send your email in:"));
	}

	private void copyMessage() {
		ClipboardManager clipboard = 
		        (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
		// Puts the result box's text on the system clipboard, replacing what was there before.
		clipboard.setText( resultingText.getText().toString() );				
		AlertDialog.Builder alert = new AlertDialog.Builder( SecretDeliveryActivity.this );
		
		alert.setTitle( "Copied" );
		alert.setMessage( "The Message has successfully been copied, and may be pasted in any other application." );
		// Passing a null listener means OK only closes the dialog.
		alert.setNegativeButton( "OK", null );
		alert.show();
	}
}
