/*
 * Settings screen for one notification widget, or for the app as a whole when the intent carries
 * no widget id. onCreate copies the widget's own preference file into the default shared
 * preferences, which the inflated preference tree reads and edits. It then walks that tree once to
 * drop entries excluded by platform or build, attach the shared click listener and fill in
 * summaries. onActivityResult takes results from picker activities and writes them both to the
 * default preferences and to the WidgetRenderer in settings; the same method also writes or reads
 * a serialized backup. Back goes through saveAndFinish, which copies the default preferences back
 * into the widget's file and asks the widget to redraw.
 */
package com.meltara.notificationwidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.Window;
import android.widget.Toast;

import com.meltara.preferences.ColorPickerTextPreference;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import unnamed.DocumentEntry;
import unnamed.PreferenceChangeListener;
import unnamed.PreferenceClickListener;
import unnamed.WidgetRenderer;
import unnamed.WidgetUtils;

public class Preferences extends PreferenceActivity {
    /**
     * Points at this instance once onCreate has run; the car-mode branch of onActivityResult
     * passes it as the context for saving.
     */
    public Preferences activity;
    /**
     * Stays AppWidgetManager.INVALID_APPWIDGET_ID when the intent has no widget id; onCreate then
     * inflates R.xml.prefs instead of R.xml.widgetprefs.
     */
    public int widgetId;
    public PreferenceChangeListener prefListener;
    /**
     * Holds the working copy the preference screens edit; widgetPrefs is only rewritten from it in
     * saveAndFinish.
     */
    public SharedPreferences defaultPrefs;
    public SharedPreferences widgetPrefs;
    /**
     * Renderer for this widget, built in onCreate; onActivityResult keeps its package fields in
     * step with the values it writes.
     */
    public WidgetRenderer settings;
    public String fullVersionNote;
    /**
     * Only the first entry is checked in onCreate, so it must stay the notification permission.
     */
    public static final String[] permissions = {android.Manifest.permission.POST_NOTIFICATIONS};

    // always true in this build; the limited-version paths below are never taken
    private static final boolean FULL_VERSION = true;

    // keys that are marked "only in full version" in the limited version
    public static final String[] summaryKeys = {
        "selectapplications", "selectapplications2", "ownactionstextcolor", "textsize", "titlecolors", "textcolors",
        "appnamecolors", "itemtimecolors", "actioncolors", "playercolors", "closecolors", "pincolors", "historycolors",
        "buttoncolors", "backgroundcolors", "itembackgroundcolors", "hideclosebutton", "hidecloseallbutton",
        "hideappicon", "hideactions", "hidetexts", "noroundedcorners", "timetextsize", "datetextsize",
        "usenotificationcolorbackground", "ownitemcolor", "ownbackgroundcolor", "nodarklightmode", "datecolor2",
        "batterycolor2", "usenotificationcolorfortitle", "selectapplications3", "shorttexts", "batterylimit",
        "hideappname", "levelbatterycolor", "backupread", "owndateformat", "selectapplications5", "selectapplications6",
        "zoomlevel", "lowchargevalue", "batterycolor2low", "levelbatterycolorlow", "buttonslevel", "fullscreenhistory",
        "enabletextfilter", "settingscolors", "cariconactivecolors", "cariconinactivecolors", "textzoomlevel",
        "usenotificationcolorforappname", "appnamezoomlevel", "hidenotificationicon", "progressbarcolors", "hidetitle",
        "keeppinned", "selectapplications8", "buttonsbackgroundcolors", "timezoomlevel", "historylength", 
        "chargingcolors", "chargingtextsize", "bordercolors", "titlezoomlevel",
        "stackfrombottom",
        "maxlines", "align", "selectapplications90", "owntimeformat",
        "infotextcolors"
    };

    // keys that stay enabled in the limited version
    public static final String[] allowedKeys = {
        "textsize", "timetextsize", "datetextsize", "datecolor2", "timecolor2", "noroundedcorners", "hidenotificationicon", "hideappicon",
        "hideappname", "titlecolors", "textcolors", "appnamecolors", "itemtimecolors", "actioncolors", "playercolors", "closecolors",
        "pincolors", "historycolors", "buttoncolors", "itembackgroundcolors", "levelbatterycolor", "usenotificationcolorforappname",
        "appnamezoomlevel", "timezoomlevel", "hidetitle", "usenotificationcolorfortitle", "hidetexts", "textzoomlevel",
        "shorttexts", "progressbarcolors", "bordercolors", "hideactions", "titlezoomlevel", "itembackgroundcolors",
        "usenotificationcolorbackground", "ownitemcolor", "chargingcolors", "chargingtextsize", "batterycolor2", "maxlines", "align",
        "infotextcolors"
    };

    // removed in the full version
    public static final String[] fullVersionKeys = {"buyfull"};

    // preferences whose summaries are refreshed on resume
    public static final String[] resumeKeys = {"transparency", "language"};
    
    // keys whose values are shown with a unit
    public static final String[] formatKeys = {
        "transparency", "days", "textsize", "closebuttonsize", "batterylimit", "datetextsize", "batterytextsize", "timetextsize", "bordersize",
        "historytextsize", "zoomlevel", "lowchargevalue", "buttonslevel", "appnamezoomlevel", "shadowsize", "roundcorners",
        "textzoomlevel", "timezoomlevel", "actionszoomlevel", "historylength", "nonotificationstextsize", "chargingtextsize",
        "titlezoomlevel", "maxlines", "maxpicturesize"
    };

    // unit format for each of the keys above
    public static final int[] formatResourceIds = {
        R.string.prefspercents, R.string.prefsdays, R.string.prefsdp, R.string.prefsdp, R.string.prefspercents,
        R.string.prefsdp, R.string.prefsdp, R.string.prefsdp, R.string.prefsdp,
        R.string.prefsdp, R.string.prefspercents, R.string.prefspercents, R.string.prefspercents,
        R.string.prefspercents, R.string.prefsdp, R.string.prefsdp, R.string.prefspercents, R.string.prefspercents,
        R.string.prefspercents, R.string.prefshours, R.string.prefsdp, R.string.prefsdp,
        R.string.prefspercents, R.string.prefslines, R.string.prefsdp
    };

    // not available on some versions
    public static final String[] sdkGatedKeys = {
        "titlealigment", "textaligment", "newstyle", "buttonsbackgroundcolors", "usenotificationcolorborder", "bordercolors"
    };
    // - sdkLevels: positive = remove prefs if SDK_INT < level, negative = remove prefs if SDK_INT >= -level
    public static final int[] sdkLevels = {
        31, 31, 31, 31, 31, 31
    };

    /**
     * Each code is matched in onActivityResult against the request code of the returning activity,
     * which picks the preference key and renderer field to fill.
     */
    private static final int REQUEST_INCLUDED_APPS = 1;
    private static final int REQUEST_EXCLUDED_APPS = 2;
    private static final int REQUEST_PRIORITY_APPS = 3;
    private static final int REQUEST_TIME_APP = 4;
    private static final int REQUEST_DATE_APP = 5;
    private static final int REQUEST_BATTERY_APP = 6;
    private static final int REQUEST_NOREMOTE_APPS = 7;
    private static final int REQUEST_NONOTIFICATIONS_APP = 8;
    private static final int REQUEST_BOTTOM_APPS = 9;
    private static final int REQUEST_CAR_MODE_APPS = 11;
    private static final int REQUEST_BACKUP = 15;
    private static final int REQUEST_RESTORE = 16;
    /**
     * One listener instance is shared by every leaf preference that prunePreference wires up.
     */
    public final PreferenceClickListener clickListener = new PreferenceClickListener(this);

    // replaces the contents of dst with those of src
    public static void copyPrefs(SharedPreferences src, SharedPreferences dst) {
	// commit at the end writes synchronously, so the copy is complete when this method returns.
	SharedPreferences.Editor editor = dst.edit();
	// The clear and the puts share one editor, and clear is applied first on commit. The result is
	// an exact copy of src.
	editor.clear();
		
	// Only the value types SharedPreferences can hold are handled below; an entry of any other
	// type would simply be skipped.
	Map<String, ?> map = src.getAll();
	for (Map.Entry<String, ?> entr : map.entrySet()) {
	    Object v = entr.getValue();
	    String key = entr.getKey();
				
	    if (v instanceof String) { editor.putString(key, ((String) v)); }
	    else if (v instanceof Integer) { editor.putInt(key, ((Integer) v).intValue()); }
	    else if (v instanceof Long) { editor.putLong(key, ((Long) v).longValue()); }
	    else if (v instanceof Float) { editor.putFloat(key, ((Float) v).floatValue()); }
	    else if (v instanceof Boolean) { editor.putBoolean(key, ((Boolean) v).booleanValue()); }
	    else if (v instanceof Set) { editor.putStringSet(key, (Set<String>) v); }
	}
	editor.commit();
    }

    // reads a backup written by writeObject(getAll()): only the map and preference value types are accepted
    private static ObjectInputStream openBackupInput(InputStream in) throws IOException {
	// The class names getAll() produces in a backup; Number is listed because deserializing
	// Integer, Long or Float also resolves the descriptor of their superclass.
	final String[] allowed = {
	    "java.util.HashMap", "java.util.HashSet", "java.lang.String", "java.lang.Boolean",
	    "java.lang.Integer", "java.lang.Long", "java.lang.Float", "java.lang.Number"
	};
	return new ObjectInputStream(in) {
	    @Override
	    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
		// Runs for every class descriptor in the stream before the class is loaded, so anything
		// outside the list aborts readObject with InvalidClassException, which the restore path
		// catches as an IOException.
		if (!isListedKey(allowed, desc.getName())) {
		    throw new InvalidClassException(desc.getName(), "unexpected class in backup");
		}
		return super.resolveClass(desc);
	    }
	};
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
	// Both the window feature and the theme must be set before super.onCreate builds the window.
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	setTheme(WidgetUtils.isDarkMode(this) ? R.style.Theme_Dark : R.style.Theme_Light);
	super.onCreate(savedInstanceState);
		
	Intent intent = getIntent();
	// INVALID_APPWIDGET_ID is 0, so without an id the preference file used below is
	// "NOTIFICATIONWIDGETPREFS-0".
	this.widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

	// ask for notifications permission
	if (checkSelfPermission(permissions[0]) != PackageManager.PERMISSION_GRANTED) {
	    // The request code is not read back, since onRequestPermissionsResult ignores the outcome.
	    requestPermissions(permissions, 1);
	}

	this.settings = new WidgetRenderer(this, this.widgetId, false);

	// saving last view time and last update check time
	SharedPreferences generalPreferences = getSharedPreferences("NOTIFICATIONWIDGETPREFS-" + widgetId, Context.MODE_PRIVATE);
	SharedPreferences.Editor generalPreferencesEditor = generalPreferences.edit();
	// Written to the same file as widgetPrefs and before copyPrefs runs, so these values also
	// reach the default preferences.
	generalPreferencesEditor.putLong("fvt", NLService.lastViewTime);

	// A zero check time is treated as unset and leaves any stored value in place.
	if (this.settings.checkUpdateTime != 0) {
	    generalPreferencesEditor.putLong("checkupdatetime", this.settings.checkUpdateTime);
	}

	generalPreferencesEditor.commit();
		
	// suffix for summaries of full version keys
	this.fullVersionNote = WidgetUtils.getStringResource(this, R.string.onlyinfullversion);
		
	this.activity = this;

	this.defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
	this.widgetPrefs = getSharedPreferences("NOTIFICATIONWIDGETPREFS-" + this.widgetId, Context.MODE_PRIVATE);

	// The preference tree reads and writes the default preferences, so this loads the values of
	// this widget into the screens before they are inflated.
	copyPrefs(this.widgetPrefs, this.defaultPrefs);

	addPreferencesFromResource((this.widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) ? R.xml.prefs : R.xml.widgetprefs);
	PreferenceScreen screen = getPreferenceScreen();
		
	if (screen != null) {
	    // The root is passed with no parent, so a root that matches a removal rule is disabled
	    // instead of removed.
	    prunePreference(screen, null, null);
	} else {
	    // Without a preference screen there is nothing to show; returning here also skips
	    // registering the change listener.
	    finish();
	    return;
	}

	// creating widget `set preferences` listener
	this.prefListener = new PreferenceChangeListener(this, (byte) 1);
	// Registered on the working copy, so it sees each edit the screens make; onDestroy unregisters
	// it.
	this.defaultPrefs.registerOnSharedPreferenceChangeListener(this.prefListener);
    }

    @Override
    public final void onDestroy() {
	// Both fields are null when onCreate left early, so the check avoids unregistering a listener
	// that was never registered.
	if (this.prefListener != null && this.defaultPrefs != null) {
	    this.defaultPrefs.unregisterOnSharedPreferenceChangeListener(this.prefListener);
	}

	super.onDestroy();
    }

    @Override
    public final void onBackPressed() {
	// Back saves like the save entry: the default handling would finish first (below Android 12)
	// and hand back RESULT_CANCELED, which makes the launcher drop a widget being configured.
	saveAndFinish();
    }

    public final void saveAndFinish() {
	// copy the edited preferences back to the widget's own preferences
	if (this.widgetPrefs != null) {
	    // Writes the edits back to this widget's file; until this runs, changes made on screen and
	    // restored backups exist only in the default preferences.
	    copyPrefs(this.defaultPrefs, this.widgetPrefs);
	}

	Intent result = new Intent();
	result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, this.widgetId);
	// The widget id with RESULT_OK is the result a launcher waits for before it keeps a widget
	// that is being configured.
	setResult(RESULT_OK, result);

	Intent readNotifications = new Intent("com.meltara.notificationwidget.notificationcommand");
	readNotifications.putExtra("command", "com.meltara.notificationwidget.readnotifications");
	// Broadcast with a command extra; the receiving side is not in this class.
	sendBroadcast(readNotifications);

	WidgetUtils.sendWidgetUpdate(this, this.widgetId, true, false);
	finish();
    }

    @Override
    public final void onResume() {
	super.onResume();
	// findPreference returns null for a key removed by pruning or absent from the inflated XML,
	// and updateSummary ignores null.
	for (int i = 0; i < resumeKeys.length; ++i) {
	    updateSummary(findPreference(resumeKeys[i]));
	}
    }

    // nothing to do with the result
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}

    public static String formatSummary(Preferences activity, String key, String summary) {
	if (summary != null) {
	    for (int i = 0; i < formatKeys.length; ++i) {
		// formatKeys and formatResourceIds are parallel arrays, so index i picks the unit; for
		// example "days" at index 1 uses R.string.prefsdays with the value as the format argument.
		if (formatKeys[i].compareTo(key) == 0) {
		    return String.format(WidgetUtils.getStringResource(activity, formatResourceIds[i]), summary);
		}
	    }
	} else {
	    // A null value yields an empty summary with no unit; a key not in formatKeys returns the
	    // value unchanged.
	    summary = "";
	}

	return summary;
    }
    
    public static boolean isListedKey(String[] keys, String key) {
	// Linear scan with exact matching; an empty key or an empty array is never listed.
	if (!WidgetUtils.isEmptyString(key) && keys.length != 0) {
	    for (int i = 0; i < keys.length; ++i) {
		if (keys[i].equals(key)) { return true; }
	    }
	}
	return false;
    }
    
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
	// loading result preferences
	if (resultCode == RESULT_OK && data != null) {
	    String extras;				
	    // Edits from the switch are collected here and committed once after it.
	    SharedPreferences.Editor settingsEditor = this.defaultPrefs.edit();
	    extras = data.getStringExtra("PACKAGES");
			
	    // A missing PACKAGES extra stores an empty string, which clears the selection.
	    if (extras == null) { extras = ""; }
			
	    switch (requestCode) {
	        case REQUEST_INCLUDED_APPS:
	            this.settings.packages = extras;
	            settingsEditor.putString("packages", extras);
	            break;
				
	        case REQUEST_EXCLUDED_APPS:
	            settingsEditor.putString("withoutpackages", extras);
	            settings.withoutPackages = extras;
	            break;
				
	        case REQUEST_PRIORITY_APPS:
	            settingsEditor.putString("prioritypackages", extras);
	            settings.priorityPackages = extras;
	            break;
			
	        case REQUEST_TIME_APP:
	            settingsEditor.putString("timepackage", extras);
	            settings.timePackage = extras;
	            break;
				
	        case REQUEST_DATE_APP:
	            settingsEditor.putString("datepackage", extras);
	            settings.datePackage = extras;
	            break;
				
	        case REQUEST_BATTERY_APP:
	            settingsEditor.putString("batterypackage", extras);
	            settings.batteryPackage = extras;
	            break;
				
	        case REQUEST_NOREMOTE_APPS:
	            settingsEditor.putString("noremoteviewspackages", extras);
	            settings.noRemoteViewsPackages = extras;
	            break;
				
	        case REQUEST_NONOTIFICATIONS_APP:
	            settingsEditor.putString("nonotificationspackage", extras);
	            settings.noNotificationsPackage = extras;
	            break;
				
	        case REQUEST_BOTTOM_APPS:
	            settingsEditor.putString("bottompackages", extras);
	            settings.bottomPackages = extras;
	            break;
				
	        case REQUEST_CAR_MODE_APPS:
	            // Car mode returns a VALUES list instead of PACKAGES; a missing list leaves the
	            // current set untouched.
	            ArrayList<String> list = data.getStringArrayListExtra("VALUES");
	            if (list != null) {
	                NLService.carModeSet = new HashSet<String>();
	                NLService.carModeSet.addAll(list);
	                // The set is saved through NLService and also put into the default
	                // preferences, so it survives the copy back in saveAndFinish.
	                NLService.savePreferences(this.activity);
	                settingsEditor.putStringSet("carmodehf", NLService.carModeSet);
	            }
	            break;						
	            
	        case REQUEST_BACKUP:
	        case REQUEST_RESTORE:
        	    if (resultCode == RESULT_OK) {
        		// The returned URI is a document tree; findOrCreateBackupDocument resolves the
        		// backup document inside it.
        		Uri treeUri = data.getData();
                        File file = null;
                        String fileName = "notificationwidget.bak";
                        boolean done = false;
                        
                        ObjectOutputStream output = null;
                        ObjectInputStream input = null;
        		
        		if (requestCode == REQUEST_BACKUP) {
            		    if (treeUri != null) {
            			DocumentEntry fileRef = WidgetUtils.findOrCreateBackupDocument(this, treeUri);
            			OutputStream os = null;
            			if (fileRef != null) {
					try {
					    os = getContentResolver().openOutputStream(fileRef.uri);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
            			} else {
					// A null name makes the exception below carry no file name; done stays false,
					// so no toast appears.
					fileName = null;
            			}
            			
        			try {
        			    if (os == null) {
        				throw new FileNotFoundException(fileName);
        			    } else {
        			        output = new ObjectOutputStream(os);
        			    }
				    
        			    // The whole map from getAll() is written as one object, which is the shape
        			    // openBackupInput expects on restore.
        			    output.writeObject(PreferenceManager.getDefaultSharedPreferences(this).getAll());
        			    done = true;
        			    
        			} catch (FileNotFoundException e) {
				    e.printStackTrace();
				    
        			} catch (IOException e) {
				    e.printStackTrace();
				    
				} finally {
        			    // Closing the object stream also closes the underlying output stream.
        			    if (output != null) {
        				try {
        				    output.flush();
        				    output.close();
        				} catch (IOException ex) {
					    ex.printStackTrace();
        				}
        			    }
        			}
				// The toast shows the fixed name notificationwidget.bak, not a name read from the
				// document.
				if (done) {
				    Toast.makeText(this, WidgetUtils.getStringResource(this, R.string.saveto) + " " + fileName, Toast.LENGTH_SHORT).show();
				}
            		    }
        		} else {
            		    if (treeUri != null) {
            			DocumentEntry fileRef = WidgetUtils.findOrCreateBackupDocument(this, treeUri);
            			InputStream is = null;
            			if (fileRef != null) {
					try {
					    is = getContentResolver().openInputStream(fileRef.uri);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
            			}
            			if (is == null) {
					fileName = null;
            			}
            			
        			try {
        			    if (is == null) {
        				throw new FileNotFoundException(fileName);
        			    } else {
        			        // The filtered stream makes readObject reject any class outside the
        			        // listed map and value types.
        			        input = openBackupInput(is);
        			    }
        			    
        			    SharedPreferences newData = PreferenceManager.getDefaultSharedPreferences(this);				
				    SharedPreferences.Editor newDataEditor = newData.edit();

				    // Clear and puts share one editor that is only committed after readObject and
				    // the loop succeed, so a failed restore leaves the current preferences
				    // unchanged.
				    newDataEditor.clear();
				    
				    @SuppressWarnings("unchecked")
					Map<String, Object> backup = (Map<String, Object>) input.readObject();

				    // Only Boolean, Float, Integer, Long and String values are put back; entries
				    // of any other type are left out of the restored preferences.
				    for (Map.Entry<String, Object> entr : backup.entrySet()) {
				        Object v = entr.getValue();
				        String key = entr.getKey();
				        if (v instanceof Boolean) {
				            newDataEditor.putBoolean(key, ((Boolean) v).booleanValue());
				        } else if (v instanceof Float) {
				            newDataEditor.putFloat(key, ((Float) v).floatValue());
				        } else if (v instanceof Integer) {
				            newDataEditor.putInt(key, ((Integer) v).intValue());
				        } else if (v instanceof Long) {
				            newDataEditor.putLong(key, ((Long) v).longValue());
				        } else if (v instanceof String) {
				            newDataEditor.putString(key, ((String) v));
				        }
				    }
				    // Restored values land in the default preferences, so they reach the widget's
				    // own file only when saveAndFinish copies them back.
				    newDataEditor.commit();
				    done = true;
				    
    		        	} catch (FileNotFoundException e) {
				    e.printStackTrace();
				    
				} catch (IOException e) {
				    e.printStackTrace();
				    
				} catch (ClassNotFoundException e) {
				    e.printStackTrace();
				    
                		} finally {
        			    // Closing the object stream closes is as well; is is closed directly only
        			    // when wrapping it failed.
        			    if (input != null) {
        				try {
        				    input.close();
        				} catch (IOException ex) {
					    ex.printStackTrace();
        				}
        			    } else if (is != null) {
        				try {
        				    is.close();
        				} catch (IOException ex) {
					    ex.printStackTrace();
        				}
        			    }
        			}
				if (done) {
				    Toast.makeText(this, WidgetUtils.getStringResource(this, R.string.readedfrom) + " " + fileName, Toast.LENGTH_SHORT).show();
				}
            		    }

			    // Sent after every restore attempt, whether or not it succeeded.
			    Intent updateNotifications = new Intent("com.meltara.notificationwidget.notificationcommand");
			    updateNotifications.putExtra("command", "com.meltara.notificationwidget.updatenotifications");
			    sendBroadcast(updateNotifications);
        		}
		    }
	            break;
	     }
			
	     // In the backup and restore cases this editor holds no changes, so committing it does not
	     // touch the restored data.
	     settingsEditor.commit();
	}
    }
    
    // original summaries of preferences, cached per key
    public ArrayList<KeysTexts> summaryCache;
    
    /**
     * Returns the summary the preference had the first time this was called for its key,
     * optionally with fullVersionNote appended; caching it keeps later calls from stacking text on
     * a summary already rewritten by setSummary.
     */
    public final String getSummaryText(Preference preference, boolean withSuffix) {
	String text, key = preference.getKey();
	KeysTexts summary = null;
			
	if (key != null) {
            if (this.summaryCache == null) {
            	this.summaryCache = new ArrayList<>();
            } else {
        	// Linear search by key; the first call for a key finds nothing and falls through to
        	// create an entry.
        	for (KeysTexts val : this.summaryCache) {
                    if (key.equals(val.key)) {
                	summary = val;
	                break;
                    }
                }
	    }
	}
		
	CharSequence cache = null;
        CharSequence seq = preference.getSummary();
        if (seq == null) { seq = ""; }
		
	if (summary != null) {
	    cache = summary.summary;
	}
	// Caches the current summary, or "" when there is none; later calls reuse it even if the
	// preference's summary has changed since.
	if (cache == null) {
            summary = new KeysTexts();
            summary.key = key;
            summary.summary = seq.toString();
            this.summaryCache.add(summary);
            cache = seq;						
	}
	
	// An empty cached summary returns only the note, or "" without suffix; otherwise, for example,
	// "Text colors" with suffix becomes "Text colors (" + fullVersionNote + ")".
	if (cache.length() == 0) {
	    return withSuffix ? this.fullVersionNote : "";
	} else {
            if (withSuffix) {
                text = cache + " (" + this.fullVersionNote + ")";
            } else {
            	text = cache.toString();
            }
	}
		
	return text;
    }

    /**
     * Walks the tree depth-first and returns true only when the preference was removed from a
     * parent container, which tells the calling loop to revisit the same index.
     */
    public final boolean prunePreference(Preference preference, PreferenceScreen screen, PreferenceCategory category) {
	String key = preference.getKey();
	boolean removed = false, removeByPlatform = false, removeByVersion = false;
		
	if (key != null && key.length() != 0) {
	    for (int i = 0; i < sdkGatedKeys.length; ++i) {
		if (sdkGatedKeys[i].equals(key)) {
                	// sdkLevels is parallel to sdkGatedKeys; every level is 31, so on SDK 30
                	// "newstyle" is removed because 31 > 0 and 30 < 31.
                	int sdkValue = sdkLevels[i];
			if ((sdkValue > 0 && Build.VERSION.SDK_INT < sdkValue)
			    || (sdkValue < 0 && Build.VERSION.SDK_INT >= (-sdkValue))) {
                    removeByPlatform = true;
			    }
        	    break;
		}
	    }
		}
		
	// Platform removal takes precedence; with FULL_VERSION true, the only key this removes is
	// "buyfull".
	if (!removeByPlatform && FULL_VERSION && isListedKey(fullVersionKeys, key)) {
	    removeByVersion = true;
	}
		
	if (removeByPlatform || removeByVersion) {
	    if (screen != null) {
		screen.removePreference(preference);
	    } else if (category != null) {
		category.removePreference(preference);
	    } else {
		// With no parent to remove it from, the preference is disabled and false is returned, so
		// no caller index is adjusted.
		preference.setEnabled(false);
		return removed;
                }
				
                removed = true;
	    return removed;
		}
		
	String[] keys = summaryKeys;
		
	if (!FULL_VERSION && isListedKey(keys, key) && !isListedKey(allowedKeys, key)) {
	    preference.setEnabled(false);
	}
		
	if (preference instanceof PreferenceScreen) {				
            PreferenceScreen parentScreen = (PreferenceScreen)preference;
            if (!FULL_VERSION && isListedKey(keys, key)) {
                preference.setSummary(getSummaryText(preference, true));
            }
            
	    for (int i = 0; i < parentScreen.getPreferenceCount(); ++i) {
		// When child i is removed, the next child shifts into index i; the decrement makes the
		// loop visit it instead of skipping it.
		if (prunePreference(parentScreen.getPreference(i), parentScreen, null)) { --i; }
            }
            
        } else if (preference instanceof PreferenceCategory) {
            PreferenceCategory parentCategory = (PreferenceCategory)preference;
            
            for (int i = 0; i < parentCategory.getPreferenceCount(); ++i) {
                if (prunePreference(parentCategory.getPreference(i), null, parentCategory)) { --i; }
            }
            
        } else {

            // A preview gets the widget id, is disabled and returns early, so it gets no click
            // listener and no summary update.
            if (preference instanceof PreviewPreference) {
                PreviewPreference previewPreference = (PreviewPreference)preference;

                previewPreference.widgetId = this.widgetId;
                previewPreference.setEnabled(false);
                return removed;

            } else if (!(preference instanceof ColorPickerTextPreference)) {
                // ColorPickerTextPreference entries keep their own click handling and do not get
                // the shared listener.
                preference.setOnPreferenceClickListener(this.clickListener);

            }
			    
            updateSummary(preference);
		}
		
	return removed;
    }

    public final void updateSummary(Preference preference) {
	if (preference != null) {
	    String text = null, key = preference.getKey();

	    // Runs for "listtype" whatever its type, before its summary is updated below.
	    if (key != null && key.equals("listtype")) {
		// contact selection and unknown numbers are enabled alternately, depending on the list type
		boolean enable = WidgetUtils.getIntPref(this.defaultPrefs, "listtype", "0") != 0;
                getPreferenceScreen().findPreference("selectcontacts").setEnabled(enable);
                getPreferenceScreen().findPreference("showunknownnumbers").setEnabled(!enable);
	    }

	    if (preference instanceof ListPreference) {
		ListPreference list = (ListPreference) preference;
                // getEntry is the label of the selected value and null when the value matches no
                // entry, in which case the summary is left as it was.
                CharSequence seq = list.getEntry();
				
                if (seq != null) { text = seq.toString(); }
				
                if (text != null && (FULL_VERSION || !isListedKey(summaryKeys, key))) {
                    preference.setSummary(text);
                }
	    }
			
	    if (preference instanceof EditTextPreference) {
		EditTextPreference editText = (EditTextPreference) preference;
		// For example, "textsize" with text "14" becomes R.string.prefsdp formatted with "14".
		text = formatSummary(this, preference.getKey(), editText.getText());
                preference.setSummary(text);
	    }

	    if (preference instanceof SeekBarPreference) {
                SeekBarPreference seekBar = (SeekBarPreference)preference;
				
                SharedPreferences prefs = preference.getSharedPreferences();
                String prefsKey = preference.getKey();
                boolean useZero = false;

                if (prefs != null && prefsKey != null) {
                    // -1 marks a missing value; the summary is then left unchanged.
                    int value = prefs.getInt(prefsKey, -1);

                    if (value != -1) {
                        text = Integer.toString(value);

                        // A zero value with a zeroLabel shows the label with no unit.
                        if (value == 0 && seekBar.zeroLabel != null) {
                            useZero = true;
                            text = seekBar.zeroLabel;
                	}
				
                	// The original XML summary from the cache is shown on a second line under the
                	// value, so repeated updates do not accumulate text.
                	String more = getSummaryText(preference, false);
                	if (!WidgetUtils.isEmptyString(more)) { more = "\n" + more; }
                        else { more = ""; }

                	preference.setSummary(useZero ? text + more : formatSummary(this, preference.getKey(), text) + more);
                    }
			}
	    }

	    // FULL_VERSION is true, so this override and the disabling above for the limited version
	    // are never reached.
	    if (!FULL_VERSION && isListedKey(summaryKeys, key)) {
                preference.setSummary(getSummaryText(preference, true));
	    }
	}
    }
}
