/*
 * Shows a dialog where the user types a reply to a notification action. onCreate themes the
 * window, wires click, editor, text and focus listeners, then calls loadExtras. loadExtras reads
 * the widget id, action index and notification key from the intent, looks the notification up in
 * NLService, picks the action and its intent, and sizes and colours the texts from a
 * WidgetRenderer. onNewIntent runs loadExtras again for the same window. sendReply puts the typed
 * text under every remote input's result key and fires the action's PendingIntent. Speech results
 * reach the field through insertText, and a broadcast receiver lives from onCreate to onDestroy.
 */
package com.meltara.notificationwidget;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import unnamed.WidgetRenderer;
import unnamed.NotificationItem;
import unnamed.EditorActionHandler;
import unnamed.FocusChangeHandler;
import unnamed.ItemClickListener;
import unnamed.ReplyReceiver;
import unnamed.WidgetUtils;
import unnamed.ActionLongClickListener;
import unnamed.ReplyTextWatcher;

public class ReplyText extends Activity {
	public EditText replyEdit;
	public PendingIntent replyIntent;
	public PendingIntent pendingIntent;
	public Notification.Action replyAction;
	public View rootView;
	public WidgetRenderer notificationData;
	public String replyText;
	/**
	 * Self-reference set in onCreate; used as the Context for the renderer and for sending the
	 * reply.
	 */
	public ReplyText activity;
	public boolean hardKeyboard;
	/**
	 * Static, so these outlive the activity and stay readable from other classes; each loadExtras
	 * call overwrites them.
	 */
	public static String currentPackage;
	public static String currentKey;
	public boolean darkTheme;
	/**
	 * These three views get the click and long-click listeners in onCreate.
	 */
	public final int[] clickableIds = new int[] {
		R.id.sendbutton, R.id.appimage, R.id.header
	};
	public ReplyReceiver replyReceiver;
	public static final String[] updateActions = new String[] {
		"notificationwidget.update_reply_text"
	};

	/**
	 * A null intent leaves the current state as it is. Missing extras, an unknown notification key or
	 * an item with no actions finishes the activity.
	 */
	public final void loadExtras(Intent intent) {

		if (intent == null)
			return;

		final Bundle bundle = intent.getExtras();
		if (bundle == null) {
			finish();
			return;
		}
		final int action = bundle.getInt("ACTION");
		final int id = bundle.getInt("WIDGETID");
		final String text = bundle.getString("TEXT");
		final String text2 = bundle.getString("TEXT2");
		final String header = bundle.getString("HEADER");
		// Stored before any early finish, so even a key that fails the lookup below stays in
		// currentKey.
		currentKey = bundle.getString("KEY");

		// R.id.text is the reply field, so the TEXT extra prefills the draft.
		if (text != null)
			WidgetUtils.setTextOrHide(rootView, R.id.text, text);

		notificationData = new WidgetRenderer(activity, id, false);
		int textSize = notificationData.textSize;
		Button button;

		// In car mode the zoom is a percentage: textSize 14 with zoomLevel 150 gives (int)(1.5 ×
		// 14) = 21.
		if (NLService.carModeActive && notificationData.useCarMode && notificationData.zoomLevel > 0)
			textSize = (int) (notificationData.zoomLevel / 100.0F * textSize);

		String fastChoices = notificationData.fastChoices;
		if (fastChoices != null && fastChoices.length() > 0) {
			LinearLayout linearLayout = (LinearLayout) findViewById(R.id.choices);
			// Cleared first so a second loadExtras from onNewIntent does not add duplicate
			// buttons.
			linearLayout.removeAllViews();
			int index = 0;

			// The choices are split on '|' and empty parts are skipped; "Yes||No" gives two
			// buttons with ids 1000 and 1001, because index counts only the buttons made. The tag
			// carries the choice text for the click listener.
			for (String choice : notificationData.fastChoices.split("[|]")) {

				if (choice.length() > 0) {
					button = new Button(this);
					button.setId(1000 + index);
					button.setSingleLine();
					button.setText(choice);
					button.setGravity(Gravity.CENTER);

					LinearLayout.MarginLayoutParams layoutParams = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT
					);

					layoutParams.setMarginEnd(4 * NLService.displayScale);
					button.setLayoutParams(layoutParams);
					button.setEllipsize(TextUtils.TruncateAt.END);
					button.setOnClickListener(buttonClickListener);
					button.setTag(choice);
					linearLayout.addView(button);
					index++;
				}
			}
		}

		currentPackage = bundle.getString("PACKAGENAME");

		// The notification is found by its key in the service's list. A key no longer listed
		// finishes the activity.
		NotificationItem item = NLService.findByKey(currentKey);
		if (item == null) {
			finish();
			return;
		}

		Drawable appIcon;
		Notification.Action[] actions = item.actions;
		if (actions == null) {
			finish();
			return;
		}

		// ACTION is a zero-based index; with two actions, index 2 fails the bounds check and
		// leaves replyAction null, so sendReply will do nothing.
		if (actions != null
		&& actions.length >= action + 1)
			replyAction = actions[action];
		else
			replyAction = null;

		if (replyAction != null)
			replyIntent = replyAction.actionIntent;
		else
			replyIntent = null;

		pendingIntent = item.contentIntent;

		// The sizes scale from one base: with 14 the reply text gets round(16.8) = 17, the app
		// name 28, the title 15.4 and text2 12.6.
		WidgetUtils.setTextSize(rootView, R.id.text, Math.round(textSize * 1.2f));
		WidgetUtils.setTextSize(rootView, R.id.appname, textSize * 2);
		WidgetUtils.setTextSize(rootView, R.id.title, textSize * 1.1f);

		WidgetUtils.setTextColor(rootView, R.id.title,
			WidgetUtils.getColorAt(!darkTheme ? 1 : 0, notificationData.titleColors));

		WidgetUtils.setTextSize(rootView, R.id.text2, textSize * 0.9f);
		WidgetUtils.setTextOrHide(rootView, R.id.text2, text2);

		WidgetUtils.setTextColor(rootView, R.id.text,
			WidgetUtils.getColorAt(!darkTheme ? 1 : 0, notificationData.textColors));

		WidgetUtils.setTextColor(rootView, R.id.text2,
			WidgetUtils.getColorAt(!darkTheme ? 1 : 0, notificationData.textColors));

		WidgetUtils.setTextColor(rootView, R.id.appname,
			WidgetUtils.getColorAt(!darkTheme ? 1 : 0, notificationData.appNameColors));

		appIcon = WidgetUtils.getAppIcon(this, currentPackage);
		final ImageView appImage = (ImageView) rootView.findViewById(R.id.appimage);

		if (appIcon != null && appImage != null)
			appImage.setImageDrawable(appIcon);

		WidgetUtils.setTextOrHide(rootView, R.id.appname, item.appName);
		// The title row shows the HEADER extra, not the notification's own title.
		WidgetUtils.setTextOrHide(rootView, R.id.title, header);
	}

	public final void sendReply() {

		// With no field, no text or no action it returns without finishing, so the dialog stays
		// open.
		if (replyEdit == null
		|| replyEdit.getText() == null
		|| replyAction == null) {
			return;
		}

		replyText = replyEdit.getText().toString();
		// Empty text sends nothing but still reaches finish below.
		if (replyText.length() > 0) {

			RemoteInput[] remoteInputs = replyAction.getRemoteInputs();
			// An action with no remote inputs sends nothing; the activity still finishes.
			if (remoteInputs != null && remoteInputs.length > 0) {
				Bundle extras;
				Intent intent;

				// One send; the bundle carries the text under every input's result key.
				extras = new Bundle();
				for (RemoteInput ri : remoteInputs) {
					extras.putString(ri.getResultKey(), replyText);
				}
				intent = new Intent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				RemoteInput.addResultsToIntent(remoteInputs, intent, extras);

				// A cancelled PendingIntent is ignored, and the dialog closes as if the reply had
				// been sent.
				try {
					replyIntent.send(activity, 0, intent);
				}
				catch(PendingIntent.CanceledException cex) {
				}
			}
		}
		finish();
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		// The draft is saved under "TEXT", the same key loadExtras reads from the launching
		// intent.
		outState.putString("TEXT", replyEdit.getText().toString());
		super.onSaveInstanceState(outState);
	}

	@Override
	public final void onPause() {
		super.onPause();
	}

	@Override
	public final void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// An empty saved draft leaves the field as it is; otherwise the draft is restored with the
		// cursor at its end.
		String text = savedInstanceState.getString("TEXT");
		if (text != null && text.length() > 0) {
			WidgetUtils.setTextOrHide(rootView, R.id.text, text);
			replyEdit.setSelection(text.length());
		}
	}

	/**
	 * Created at field initialisation, before onCreate runs.
	 */
	public final ActionLongClickListener touchListener = new ActionLongClickListener(this, (byte) 1);
	public final ItemClickListener buttonClickListener = new ItemClickListener(this, (byte) 5);

	public final void updateSendIcon() {
		boolean isEmpty = replyEdit.getText().toString().length() == 0;

		if (rootView == null)
			 return;

		ImageButton button = (ImageButton) rootView.findViewById(R.id.sendbutton);
		if (button == null)
			return;

		// The icon shows a microphone while the field is empty and a send arrow once it has text.
		button.setImageResource(isEmpty ? R.drawable.mic_green : R.drawable.send_blue);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this comes before
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		activity = this;
		darkTheme = WidgetUtils.isDarkMode(this);
		int style = darkTheme ? R.style.Theme_Dialog_Dark : R.style.Theme_Dialog_Light;
		// The theme is set before setContentView so the layout inflates with the dark or light
		// dialog style.
		this.setTheme(style);

		setContentView(R.layout.window_reply);
		rootView = findViewById(R.id.mainlayout);
		replyEdit = (EditText) rootView.findViewById(R.id.text);

		if (replyEdit == null) {
			finish();
			return;
		}

		WidgetUtils.setClickListeners(rootView, clickableIds, buttonClickListener, touchListener);
		// True only when the device configuration reports a QWERTY keyboard.
		hardKeyboard = getResources().getConfiguration().keyboard == Configuration.KEYBOARD_QWERTY;
		replyEdit.setOnEditorActionListener(new EditorActionHandler(this));
		replyEdit.addTextChangedListener(new ReplyTextWatcher(this, (byte) 1));
		// Called after the listeners are attached. It may call finish, and the rest of onCreate
		// still runs afterwards.
		loadExtras(getIntent());

		// With send-with-enter, the keyboard shows a Send action and the raw input type is plain
		// text with sentence capitals.
		if (notificationData != null && notificationData.sendWithEnter) {
			replyEdit.setImeOptions(EditorInfo.IME_ACTION_SEND);
			replyEdit.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		}

		replyEdit.setOnFocusChangeListener(new FocusChangeHandler(this, (byte) 0));

		updateSendIcon();
		// Touches outside the dialog do not close it, so a draft is not lost by accident.
		setFinishOnTouchOutside(false);

		try {
			replyReceiver = new ReplyReceiver(this, (byte) 2);
			IntentFilter filter = WidgetUtils.createActionFilter(updateActions);

			// From Android 13 an exported or not-exported flag is required; RECEIVER_EXPORTED also
			// accepts broadcasts from outside the app.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)
				registerReceiver(replyReceiver, filter);
			else
				registerReceiver(replyReceiver, filter, Context.RECEIVER_EXPORTED);
		}
		catch(Exception x) {
			// On failure the field stays null, so onDestroy skips unregistering.
			replyReceiver = null;
		}
		replyEdit.requestFocus();
	}

	@Override
	public final void onNewIntent(Intent intent) {
		loadExtras(intent);
		// setIntent makes later getIntent calls return the newest intent.
		setIntent(intent);
	}

	@Override
	public final void onDestroy() {

		try {

			if (replyReceiver != null)
				unregisterReceiver(replyReceiver);
		}
		catch (Exception ex) {
		}

		super.onDestroy();
	}

	public final void insertText(String text) {

		if (text == null || replyEdit == null)
			return;

		replyText = replyEdit.getText().toString();
		int selectionStart = replyEdit.getSelectionStart();
		// A negative selection, meaning no cursor, inserts at the start.
		if (selectionStart < 0)
			selectionStart = 0;

		StringBuffer buffer = new StringBuffer(replyText);
		String textToInsert = "";
		// A space goes in front whenever the field already has text. For example, with "Hi", the
		// cursor at 2 and "there" inserted, the field becomes "Hi there" with the cursor at 8.
		if (buffer.length() > 0)
			textToInsert += " ";

		textToInsert += text;
		buffer.insert(selectionStart, textToInsert);

		replyEdit.setText(buffer);
		replyEdit.setSelection(selectionStart + textToInsert.length());
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 carries speech recognizer matches; only the first match is used.
		if (resultCode == RESULT_OK && requestCode == 1) {
			ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

			if (matches.size() > 0) {
				String topResult = matches.get(0);

				if (!WidgetUtils.isEmptyString(topResult)) {
					topResult = topResult.trim();

					// Only matches longer than two characters get a capital first letter: "hello"
					// becomes "Hello" while "ok" stays as it is.
					if (topResult.length() > 2)
						topResult = topResult.substring(0, 1).toUpperCase() + topResult.substring(1);
					insertText(topResult);
				}
			}
		}
	}
}
