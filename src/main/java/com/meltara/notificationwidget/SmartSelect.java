/*
 * Shows a popup where the user builds text from tappable fragments of a message. onCreate reads
 * the text, the sender name and the number from the launching Intent's extras. It fills a grid
 * adapter in this order: name, number, phone-number-like runs found in the text, a space, a
 * period, a comma, then each word. It also wires the grid and buttons to listeners. insertText
 * puts a fragment into the editable output field at its selection, and onDestroy writes the edited
 * text and the addSpace flag back onto the Intent, where onCreate reads them again as "textbak"
 * and "addspace".
 */
package com.meltara.notificationwidget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.ActionLongClickListener;
import unnamed.FocusChangeHandler;
import unnamed.ItemClickHandler;
import unnamed.ItemClickListener;
import unnamed.ListAdapter;
import unnamed.WidgetUtils;

public class SmartSelect extends Activity {

  public SmartSelect self;

  /**
   * Ids of the buttons that setClickListeners attaches to the shared click and long-click
   * listeners in onCreate.
   */
  public final int[] buttonIds = new int[]{R.id.copybutton, R.id.backspacebutton, R.id.sharebutton};

  public boolean ready;
  public boolean darkTheme;

  public final ActionLongClickListener longClickListener = new ActionLongClickListener(this, (byte) 2);
  public final ItemClickListener itemClickListener = new ItemClickListener(this, (byte) 8);
  public GridView gridView;

  /**
   * text is what the output field shows and what onDestroy saves; originalText keeps the received
   * text and is the only source of the grid fragments.
   */
  public String text = "";
  public String originalText = "";
  public boolean addSpace = false;

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    // Must come before setContentView, because Android rejects window features requested after
    // content is set.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    super.onCreate(savedInstanceState);
    overridePendingTransition(R.anim.fadeon, 0);
    self = this;
    darkTheme = WidgetUtils.isDarkMode(this);
    setTheme(darkTheme ? R.style.PopupWindow_Dark : R.style.PopupWindow_Light);
    setContentView(R.layout.window_smartselect);
    Bundle bundle = getIntent().getExtras();
    // Without extras there is nothing to build fragments from, so the activity closes right after
    // inflating its layout.
    if (bundle == null) {
      super.finish();
      return;
    }
    text = originalText = bundle.getString("text");
    // A saved "textbak" replaces the displayed text while originalText still feeds the fragments,
    // so earlier edits survive and the choices stay the same.
    if (bundle.getString("textbak") != null) {
      text = bundle.getString("textbak");
    }
    // Defaults to true when the extra is absent.
    addSpace = bundle.getBoolean("addspace", true);
    if (text != null) {
      ((TextView) findViewById(R.id.outputtext)).setText(text);
    }
    ((EditText) findViewById(R.id.outputtext)).setOnFocusChangeListener(new FocusChangeHandler(this, (byte) 1));
    gridView = (GridView) findViewById(R.id.gridView1);
    String textToProcess = originalText;
    String fromName = bundle.getString("name");
    String fromPhoneRaw = bundle.getString("number");
    ListAdapter listViewAdapter = new ListAdapter();
    listViewAdapter.inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    listViewAdapter.items = new ArrayList<String>();
    if (fromName != null) {
      listViewAdapter.items.add(fromName);
    }
    if (fromPhoneRaw != null) {
      // Only numbers that isPhoneNumber accepts are reformatted; any other value is added as
      // given.
      if (WidgetUtils.isPhoneNumber(fromPhoneRaw)) {
        fromPhoneRaw = WidgetUtils.formatPhoneNumber(fromPhoneRaw);
      }
      listViewAdapter.items.add(fromPhoneRaw);
    }
    if (textToProcess != null) {
      // The pattern can match empty or whitespace-only runs, which trim to empty and are skipped.
      // In "Call 555-1234 now" the run " 555-1234 " trims to "555-1234" before the isPhoneNumber
      // test.
      Pattern phonePattern = Pattern.compile("\\+?(\\(*\\-*(\\d|\\s|\\)*\\(*\\)*\\-*))+");
      Matcher phoneMatcher = phonePattern.matcher(textToProcess);
      int i = listViewAdapter.items.size();
      while (phoneMatcher.find()) {
        String candidate = phoneMatcher.group().trim();
        if ((candidate.length() > 0) && WidgetUtils.isPhoneNumber(candidate)) {
          listViewAdapter.items.add(WidgetUtils.formatPhoneNumber(candidate));
        }
      }
      //Add spaces
      listViewAdapter.items.add(" ");
      listViewAdapter.items.add(".");
      listViewAdapter.items.add(",");
      //Add single words
      String[] split = textToProcess.split("[\\s,;]");
      // Adjacent separators leave empty pieces, for example "a, b" splits into "a", "", "b", so
      // the length check drops them.
      for (i = 0; i < split.length; i ++) {
        if (split[i].length() > 0) {
          //Remove dots at the beggining or end of the word
          split[i] = split[i].replaceAll("(\\.$)|(^\\.)", "");
          // Only one leading and one trailing period are removed, so "end." becomes "end", while a
          // lone "." becomes empty and is skipped.
          if (split[i].length() > 0) {
            listViewAdapter.items.add(split[i]);
          }

        }
      }
    }
    gridView.setAdapter(listViewAdapter);
    View mainLayout = findViewById(R.id.mainLayout);
    WidgetUtils.setClickListeners(mainLayout, buttonIds, itemClickListener, longClickListener);
    int resourceId = darkTheme ? R.drawable.background_item_dark : R.drawable.background_item_light;
    // mainLayout may not be found, so both background changes are guarded.
    if (mainLayout != null) {
      View child = mainLayout.findViewById(R.id.outputtext);
      if (child != null) {
        child.setBackgroundResource(resourceId);
      }
    }
    resourceId = darkTheme ? R.drawable.background_history_dark : R.drawable.background_history_light;
    if (mainLayout != null) {
      mainLayout.setBackgroundResource(resourceId);
    }
    gridView.setOnItemClickListener(new ItemClickHandler(this, (byte) 1));
    Window window = getWindow();
    if (window != null) {
      window.setBackgroundDrawableResource(android.R.color.transparent);
    }
    // ready turns true only after every view, adapter and listener above is set.
    ready = true;
  }

  @Override
  public final void onDestroy() {
    Intent intent = getIntent();
    if (intent != null) {
      // Storing the current text on the activity's own Intent lets onCreate restore it through the
      // textbak branch when it is handed this Intent object again.
      intent.putExtra("textbak", text);
      intent.putExtra("addspace", addSpace);
    }
    super.onDestroy();
  }

  @Override
  public final void onResume() {
    super.onResume();
  }

  public final void insertText(String insertion) {
    EditText editText = (EditText) findViewById(R.id.outputtext);
    int i = editText.getSelectionStart();
    int j = editText.getSelectionEnd();
    // A backwards selection has its start after its end, so ordering the two gives replace the
    // same range either way; an empty selection just inserts at the cursor.
    int start = Math.min(i, j);
    int end = Math.max(i, j);
    editText.getText().replace(start, end, insertion, 0, insertion.length());
  }

}
