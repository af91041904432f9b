/*
 * Drives SecretDeliveryActivity through its screen in Robolectric, checking encryption round
 * trips, password errors, incoming links, the Send and long-press menus, help links and the
 * hardware keyboard. Each test calls start, which stores the new activity in a shared field that
 * every helper then reads. The helpers type into boxes, click buttons, fill the newest password
 * dialog and pick menu items from the newest window. Each click is followed by idling the main
 * looper, so dialogs, menus and result text exist before the next step looks for them.
 */
package com.lanrara.secretdelivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowView;

@RunWith(RobolectricTestRunner.class)
public class SecretDeliveryActivityTest {
	private static final String HELP_PAGE = "http://apps.vendor.example/secretdelivery/help.html";

	private SecretDeliveryActivity activity;

	/**
	 * setup() takes the activity through create, start and resume. The controller is returned so a
	 * test can send configuration changes to the same activity.
	 */
	private ActivityController<SecretDeliveryActivity> start( Intent intent ) {
		ActivityController<SecretDeliveryActivity> controller = Robolectric.buildActivity( SecretDeliveryActivity.class, intent ).setup();
		activity = controller.get();
		return controller;
	}

	private EditText box( int id ) {
		return (EditText) activity.findViewById( id );
	}

	/** Types both passwords into the newest password dialog and presses its positive button. */
	private void answer( String password, String confirmPassword ) {
		// Takes the most recent dialog, so the caller must have just done the click or start that
		// opens the password dialog.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById( R.id.password )).setText( password );
		((EditText) dialog.findViewById( R.id.confirmPassword )).setText( confirmPassword );
		dialog.getButton( AlertDialog.BUTTON_POSITIVE ).performClick();
		// Runs the work posted by the click, so the result box is filled before callers read it.
		ShadowLooper.idleMainLooper();
	}

	/** Types text, presses the Encrypt or Decrypt button, gives the password twice; returns the result box. */
	private String run( int button, String text, String password ) {
		box( R.id.encryptDecryptText ).setText( text );
		activity.findViewById( button ).performClick();
		answer( password, password );
		// Returns whatever the box shows, error messages included, so failure tests use this
		// helper too.
		return box( R.id.resultingText ).getText().toString();
	}

	/** Opens the Send menu or the result box's context menu, checks its items and picks one. */
	private void choose( boolean contextMenu, String title ) {
		if( contextMenu ) {
			box( R.id.resultingText ).performLongClick();
		} else {
			activity.findViewById( R.id.SendButton ).performClick();
		}
		// The menu window is attached only after the looper runs, so the lookup below would miss
		// it without this.
		ShadowLooper.idleMainLooper();
		WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
		String[] names = windows.getViewRootNames();
		// The last registered root is taken as the menu just opened.
		View menu = windows.getRootView( names[names.length - 1] );
		// Comparing the menu's whole text checks that both menus offer the same three items in the
		// same order.
		assertEquals( "Email Copy Help", ShadowView.innerText( menu ).trim() );
		ArrayList<View> found = new ArrayList<>();
		menu.findViewsWithText( found, title, View.FIND_VIEWS_WITH_TEXT );
		View list = found.get( 0 );
		// findViewsWithText returns the text view inside a row, so the loop climbs to the ListView
		// that performItemClick needs. It would fail if the text had no ListView above it.
		while( !( list instanceof ListView ) ) {
			list = (View) list.getParent();
		}
		((ListView) list).performItemClick( found.get( 0 ), ((ListView) list).getPositionForView( found.get( 0 ) ), 0 );
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void launcherOpensTheMainScreenWithTheResultHidden() {
		// A launch intent for the package proves that the manifest marks this activity as the
		// launcher entry.
		start( RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage( "com.lanrara.secretdelivery" ) );
		int[] buttons = { R.id.EncryptButton, R.id.DecryptButton, R.id.SendButton, R.id.HelpButton };
		String[] words = { "Encrypt", "Decrypt", "Send", "Help" };
		for( int i = 0; i < buttons.length; i++ ) {
			assertEquals( words[i], ((Button) activity.findViewById( buttons[i] )).getText().toString() );
		}
		assertTrue( box( R.id.encryptDecryptText ).isShown() );
		// INVISIBLE, not GONE: the box keeps its place in the layout but is not shown.
		assertEquals( View.INVISIBLE, box( R.id.resultingText ).getVisibility() );
	}

	@Test
	public void encryptThenDecryptGivesTheMessageBack() {
		start( new Intent() );
		// Non-ASCII text and password check that characters outside ASCII survive both directions.
		String message = "Grüße, 秘密 ✉";
		String encrypted = run( R.id.EncryptButton, message, "pässword" );
		// The output must be standard Base64 on one line, at least 40 characters, with only
		// trailing padding. The ciphertext is passed as the failure message so it is printed.
		assertTrue( encrypted, encrypted.matches( "[A-Za-z0-9+/]{40,}=*" ) );
		// A successful run clears the input box; the failure tests below check that it is kept
		// instead.
		assertEquals( "", box( R.id.encryptDecryptText ).getText().toString() );
		assertEquals( message, run( R.id.DecryptButton, encrypted, "pässword" ) );
		assertEquals( "", box( R.id.encryptDecryptText ).getText().toString() );
	}

	@Test
	public void mismatchedPasswordsShowARedErrorAndKeepTheMessage() {
		start( new Intent() );
		for( int button : new int[] { R.id.EncryptButton, R.id.DecryptButton } ) {
			// Cleared each pass so the second button's check cannot pass on the first button's
			// leftover error.
			box( R.id.resultingText ).setText( "" );
			box( R.id.encryptDecryptText ).setText( "secret" );
			activity.findViewById( button ).performClick();
			// The two entries differ, so the activity must refuse before doing any encryption or
			// decryption.
			answer( "one", "two" );
			EditText result = box( R.id.resultingText );
			assertEquals( "Error!!! Passwords don't match! Please try again!", result.getText().toString() );
			assertEquals( Color.RED, result.getCurrentTextColor() );
			assertEquals( View.VISIBLE, result.getVisibility() );
			assertEquals( "secret", box( R.id.encryptDecryptText ).getText().toString() );
		}
	}

	@Test
	public void aWrongPasswordOrDamagedTextShowsARedErrorAndKeepsTheText() {
		start( new Intent() );
		String encrypted = run( R.id.EncryptButton, "secret", "right" );
		// Two failures: real ciphertext with the wrong password, and a short Base64 string never
		// made by encryption, given the right password.
		for( String text : new String[] { encrypted, "c2VjcmV0" } ) {
			assertEquals( "Error!!! Wrong password or damaged message! Please try again!",
					run( R.id.DecryptButton, text, text == encrypted ? "wrong" : "right" ) );
			assertEquals( Color.RED, box( R.id.resultingText ).getCurrentTextColor() );
			assertEquals( text, box( R.id.encryptDecryptText ).getText().toString() );
		}
	}

	@Test
	public void aLinkFillsTheMessageBoxAndAsksForThePassword() {
		start( new Intent() );
		String encrypted = run( R.id.EncryptButton, "from a link", "pw" );
		// Uri.encode escapes the '+', '/' and '=' of Base64, so the query parameter decodes back
		// to the exact ciphertext.
		Intent link = new Intent( Intent.ACTION_VIEW, Uri.parse( "secretdelivery://open?message=" + Uri.encode( encrypted ) ) );
		assertEquals( SecretDeliveryActivity.class.getName(),
				activity.getPackageManager().resolveActivity( link, 0 ).activityInfo.name );
		// A second activity replaces the shared field. On start it fills the box from the link and
		// opens the password dialog itself, so no button is clicked before answering.
		start( link );
		assertEquals( encrypted, box( R.id.encryptDecryptText ).getText().toString() );
		answer( "pw", "pw" );
		assertEquals( "from a link", box( R.id.resultingText ).getText().toString() );
	}

	@Test
	public void emailFromEitherMenuOffersTheResultToAnEmailApp() {
		start( new Intent() );
		String encrypted = run( R.id.EncryptButton, "secret", "pw" );
		// false opens the Send button's menu; true long-presses the result box for its context
		// menu.
		for( boolean contextMenu : new boolean[] { false, true } ) {
			choose( contextMenu, "Email" );
			// Each pass reads the next started intent, which is the chooser launched by that
			// pass's menu choice.
			Intent chooser = shadowOf( activity ).getNextStartedActivity();
			assertEquals( Intent.ACTION_CHOOSER, chooser.getAction() );
			Intent email = chooser.getParcelableExtra( Intent.EXTRA_INTENT );
			assertEquals( Intent.ACTION_SEND, email.getAction() );
			assertEquals( "You Have A Secret Delivery", email.getStringExtra( Intent.EXTRA_SUBJECT ) );
			// The body must carry the ciphertext between single quotes and blank lines, so the
			// recipient can pick it out.
			assertTrue( email.getStringExtra( Intent.EXTRA_TEXT ).contains( "\n\n' " + encrypted + " '\n\n" ) );
		}
	}

	@Test
	public void copyFromEitherMenuPutsTheResultOnTheClipboard() {
		start( new Intent() );
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService( Context.CLIPBOARD_SERVICE );
		for( boolean contextMenu : new boolean[] { false, true } ) {
			// Each pass encrypts again and compares the clipboard with that pass's own result.
			String encrypted = run( R.id.EncryptButton, "secret", "pw" );
			choose( contextMenu, "Copy" );
			assertEquals( encrypted, clipboard.getPrimaryClip().getItemAt( 0 ).getText().toString() );
			assertEquals( "Copied", shadowOf( ShadowAlertDialog.getLatestAlertDialog() ).getTitle() );
		}
	}

	@Test
	public void helpButtonAndHelpItemsOpenTheHelpPage() {
		start( new Intent() );
		// Encrypting first puts text in the result box before its context menu is opened.
		run( R.id.EncryptButton, "secret", "pw" );
		activity.findViewById( R.id.HelpButton ).performClick();
		choose( false, "Help" );
		choose( true, "Help" );
		// Three browser intents are expected, read in the order they started: Help button, Send
		// menu item, context menu item.
		for( int i = 0; i < 3; i++ ) {
			Intent browser = shadowOf( activity ).getNextStartedActivity();
			assertEquals( Intent.ACTION_VIEW, browser.getAction() );
			assertEquals( HELP_PAGE, browser.getDataString() );
		}
	}

	@Test
	public void theHardwareKeyboardShowsAFilledResultBoxAndClosingItHidesIt() {
		ActivityController<SecretDeliveryActivity> controller = start( new Intent() );
		run( R.id.EncryptButton, "secret", "pw" );
		Configuration keyboard = new Configuration( activity.getResources().getConfiguration() );
		// The same Configuration object is changed and sent twice: first with the keyboard hidden,
		// which must hide the filled box, then with it shown, which must show it again.
		keyboard.hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_YES;
		controller.configurationChange( keyboard );
		assertEquals( View.INVISIBLE, box( R.id.resultingText ).getVisibility() );
		keyboard.hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_NO;
		controller.configurationChange( keyboard );
		assertEquals( View.VISIBLE, box( R.id.resultingText ).getVisibility() );
	}
}
