/*
 * Loads one widget's display options from its SharedPreferences into public fields and draws the
 * square bitmaps the widget shows: letter or icon tiles, rounded or oval photos, and contact
 * pictures. The constructor calls ReadPrefs first and only then derives BIGTHUMBNAILSIZE from the
 * loaded iconsize, so the options must be read before any drawing method runs. ReadPrefs takes the
 * language from the shared file "NOTIFICATIONWIDGETPREFS-0" and everything else from the
 * per-widget file. It fills in fallbacks, resets many options when MainWidgetProvider.fullversion
 * is false, and reapplies the locale. The drawing methods share BIGTHUMBNAILSIZE, bordersize and
 * tempbordercolor as their size and border settings.
 */
package com.meltara.notificationwidget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.InputStream;

public class WidgetFunctions {

	static int WIDGETITEMWIDTH = 100;
	
	static final String WIDGETSHOWPREFS = "NOTIFICATIONWIDGET.SHOWPREFS";
	static final String WIDGETUPDATEACTION = "WIDGET_UPDATE";
	
	static final String KEYPRESSED = "NOTIFICATIONWIDGET.KEYPRESSED";
	static final String WIDGETNOACTION = "NOTIFICATIONWIDGET.NOACTION";
	
	static final String SNNOTINSTALLEDACTION = "NOTIFICATIONWIDGET.SNNOTINSTALLED";
	
	static final int CORNERSIZE = 8;
	
	static final int DEFAULTTEXTSIZE = 14;
	static final int DEFAULTBATTERYTEXTSIZE = 15;
	
	static final int DEFAULTCORNERSIZE = 10;
	static final int DEFAULTBORDERSIZE = 0;

	static final int DEFAULTCLOSEBUTTONSIZE = 22;

	static final int DEFAULTSETTINGSTRANSPARENCY = 0;
	
	static final int CONTACTSIZEINDP = 50;
	
	static final int DEFAULTICONSIZE = 1;
	
	/**
	 * Sizes in dp picked by the 1-based iconsize: iconsize 1 gives 30 dp and 5 gives 60 dp;
	 * ReadPrefs caps larger stored values at the array length.
	 */
	static final int[] ICONSIZE = new int[] {
		30, 40, 45, 50, 60
	};

	// widget options
	
	public int roundcorners;
	public int bordersize;
	
	public int textsize;
	
	public int closebuttonsize;
	public int settingstransparency;
	
	public boolean roundimage;
	
	public boolean withoutlefticon;
	public boolean withoutsilentnotifications;
	public boolean hideclosebutton;
	public boolean hidecloseallbutton;
	public boolean hidehistorybutton;
	public boolean hidetexts;
	public boolean hideactions;
	public boolean shorttexts;
	public boolean hidepics;
	public boolean hideappicon;
	public boolean hideappname;
	public boolean hidedate;
	
	public boolean owntextcolor;
	public boolean owntitlecolor;
	public boolean ownappcolor;
	
	public boolean usenotificationcolor;
	public boolean usenotificationcolorfortitle;
	
	public int titlelightcolor;
	public int titledarkcolor;

	public int applightcolor;
	public int appdarkcolor;

	public boolean bigappname;
	public boolean backgroundisdark;
	
	public int textcolor;
	public int textcolordark;
	
	public int timetextcolor;
	public int timetextcolordark;
	
	public int actionstextcolor;
	public int actionstextcolordark;
	
	public boolean ownactionstextcolor;
	
	public int closecolor;
	public int closecolordark;
	
	public int historycolor;
	public int historycolordark;
	
	public int bordercolor;
	public int tempbordercolor;
	
	public String widgetname;
	
	public boolean noroundedcorners;
	
	public boolean hideindelibleitems;
	public boolean disablesettings;
	
	public boolean autodarkmode;
	
	public String fastchoices;
	
	public int backgroundtype;
	public int itembackgroundtype;
	public boolean usenotificationcolorbackground;
	public boolean ownitemcolor;
	public boolean ownbackgroundcolor;
	
	public int ownitemcolorlight;
	public int ownitemcolordark;
	
	public int ownbackgroundcolorlight;
	public int ownbackgroundcolordark;
	
	public String language;
	public long fullversiontime;
	public boolean withoutmodification;
	public boolean withoutemoji;
	
 	public boolean showtime;
	
 	public String packages;
 	public String withoutpackages;
 	public String prioritypackages;
 	
 	public int iconsize;
 	
	/**
	 * The constructor replaces 256 with the converted ICONSIZE entry, and this value then sets the
	 * edge length and scale reference for the drawing methods.
	 */
	int BIGTHUMBNAILSIZE = 256;
	int WIDGETID = 0;
    /**
     * Holds the converted value of 1 dp, set in the constructor.
     */
    int pixelsize = 10;
		
	Context mContext;
	SharedPreferences mPreferences;

	/**
	 * Order matters here: WIDGETID must be set before ReadPrefs, because ReadPrefs builds the
	 * per-widget file name from it, and ReadPrefs must run before the ICONSIZE lookup.
	 */
	WidgetFunctions(Context context, int widgetid) {
		WIDGETID = widgetid;
		mContext = context;
		
		ReadPrefs(mContext);
		
		pixelsize = StaticFunctions.convertDpToPixel(mContext, 1);
		// Safe to index only because ReadPrefs has already capped iconsize; for example, iconsize
		// 3 selects 45 dp.
		BIGTHUMBNAILSIZE = StaticFunctions.convertDpToPixel(mContext, ICONSIZE[iconsize - 1]);
		
 		mPreferences = mContext.getSharedPreferences("NOTIFICATIONWIDGETPREFS-" + WIDGETID, Context.MODE_PRIVATE);
		
		// Asks NLService to check the full version for as long as the provider's fullkeychecked
		// flag is still false.
		if(MainWidgetProvider.fullkeychecked == false)
			NLService.CheckFullVersion(mContext);
	}
	
	/**
	 * Maps a list name's trailing digit to a list type: a name ending in "2" gives 2, one ending
	 * in "3" gives 3, and anything else gives 1; a null name throws NullPointerException.
	 */
	public int getPackagesType(String name) {
		int type = 1;
		if (name.endsWith("2")) type = 2;
		if (name.endsWith("3")) type = 3;
		return type;
	}
	
	/**
	 * A type other than 1, 2 or 3 leaves the result as the empty string.
	 */
	public String getPackagesList(int packagetype) {
		String packages = "";
		switch (packagetype) {
			case 1 : packages = this.packages; break;
			case 2 : packages = this.withoutpackages; break;
			case 3 : packages = this.prioritypackages; break;
		}
		return packages;
	}
	
	void ChangeLanguage(Context context) {
		final Resources res = context.getResources();
		final DisplayMetrics dm = res.getDisplayMetrics();
		// Uses a new Configuration with only the locale set and applies it to the context's
		// resources together with their current display metrics.
		final Configuration conf = new Configuration();
		conf.locale = StaticFunctions.getLocale(language);
		res.updateConfiguration(conf, dm);
	}
	
	@SuppressWarnings("deprecation")
	public void ReadPrefs(Context context) {
		
 		// The widget-0 file holds settings shared by all widgets (only language is read from it),
 		// while widgetprefs is this widget's own file.
 		SharedPreferences prefs = context.getSharedPreferences("NOTIFICATIONWIDGETPREFS-0", Context.MODE_PRIVATE);
 		SharedPreferences widgetprefs = context.getSharedPreferences("NOTIFICATIONWIDGETPREFS-"+WIDGETID, Context.MODE_PRIVATE);

		roundcorners = widgetprefs.getInt("roundcorners", DEFAULTCORNERSIZE);
		// Corner and border sizes are converted once here, so these fields hold converted values,
		// while textsize and closebuttonsize keep their stored values.
		roundcorners = StaticFunctions.convertDpToPixel(context, roundcorners);
		
		bordersize = widgetprefs.getInt("bordersize", DEFAULTBORDERSIZE);
		bordersize = StaticFunctions.convertDpToPixel(context, bordersize);
		
		textsize = widgetprefs.getInt("textsize", DEFAULTTEXTSIZE);

		closebuttonsize = widgetprefs.getInt("closebuttonsize", DEFAULTCLOSEBUTTONSIZE);
		
		roundimage = widgetprefs.getBoolean("roundimage", true);
		
		withoutlefticon = widgetprefs.getBoolean("withoutlefticon", true);
		withoutsilentnotifications = widgetprefs.getBoolean("withoutsilentnotifications", false);
		
		hideclosebutton = widgetprefs.getBoolean("hideclosebutton", false);
		hidecloseallbutton = widgetprefs.getBoolean("hidecloseallbutton", false);
		hidehistorybutton = widgetprefs.getBoolean("hidehistorybutton", false);
		
		hidetexts = widgetprefs.getBoolean("hidetexts", false);
		hideactions = widgetprefs.getBoolean("hideactions", false);
		shorttexts = widgetprefs.getBoolean("shorttexts", false);
		hidepics = widgetprefs.getBoolean("hidepics", false);
		hideappicon = widgetprefs.getBoolean("hideappicon", false);
		hideappname = widgetprefs.getBoolean("hideappname", false);
		hidedate = widgetprefs.getBoolean("hidedate", false);
		
		owntextcolor = widgetprefs.getBoolean("owntextcolor", false);
		usenotificationcolor = widgetprefs.getBoolean("usenotificationcolor", false);
		hideindelibleitems = widgetprefs.getBoolean("hideindelibleitems", false);
		disablesettings = widgetprefs.getBoolean("disablesettings", false);
		owntitlecolor = widgetprefs.getBoolean("owntitlecolor", false);
		ownappcolor = widgetprefs.getBoolean("ownappcolor", false);
		usenotificationcolorfortitle = widgetprefs.getBoolean("usenotificationcolorfortitle", false);
		
 		bigappname = widgetprefs.getBoolean("bigappname", false);
		
		titlelightcolor = widgetprefs.getInt("titlelightcolor", Color.rgb(208,208,208));
		titledarkcolor = widgetprefs.getInt("titledarkcolor", Color.rgb(32,32,32));
		
		applightcolor = widgetprefs.getInt("applightcolor", Color.rgb(208,208,208));
		appdarkcolor = widgetprefs.getInt("appdarkcolor", Color.rgb(32,32,32));

		backgroundisdark = widgetprefs.getBoolean("backgroundisdark", false);
		
		textcolor = widgetprefs.getInt("textcolor", Color.rgb(160,160,160));
		// An unset dark text colour falls back to the already resolved textcolor.
		textcolordark = widgetprefs.getInt("textcolordark", textcolor);
		
		timetextcolor = widgetprefs.getInt("timetextcolor", -8274959);
		timetextcolordark = widgetprefs.getInt("timetextcolordark", -15562765);
		
		actionstextcolor = widgetprefs.getInt("actionstextcolor", Color.rgb(160,160,160));
		// The dark fallback is textcolor, not actionstextcolor.
		actionstextcolordark = widgetprefs.getInt("actionstextcolordark", textcolor);
		ownactionstextcolor = widgetprefs.getBoolean("ownactionstextcolor", false);
		
		closecolor = widgetprefs.getInt("closecolor", Color.RED);
		closecolordark = widgetprefs.getInt("closecolordark", -262144);
		
		// Unset history colours follow the close-button colours resolved just above.
		historycolor = widgetprefs.getInt("historycolor", closecolor);
		historycolordark = widgetprefs.getInt("historycolordark", closecolordark);

		bordercolor = widgetprefs.getInt("bordercolor", Color.argb(196,0,0,0));
		// getRoundedBitmap strokes with tempbordercolor, so it starts as a copy of bordercolor.
		tempbordercolor = bordercolor;
		widgetname = widgetprefs.getString("widgetname", "");
		
		noroundedcorners = widgetprefs.getBoolean("noroundedcorners", false);
		
		fastchoices = widgetprefs.getString("fastchoices", "DEFAULT");
		// The "DEFAULT" marker is replaced with the resource list (a separate one on API 21) and
		// saved at once, so later reads get the real list; savePrefs also writes fvt.
		if(fastchoices != null && fastchoices.equals("DEFAULT")) {
			fastchoices = StaticFunctions.GetString(context, 
					(Build.VERSION.SDK_INT == 21 ? R.string.fastchoicesvaluesapi21 : R.string.fastchoicesvalues));
			savePrefs(context);
		}
		
		backgroundtype = (int)StaticFunctions.GetPrefsLong(widgetprefs, "backgroundtype", "0");
		itembackgroundtype = (int)StaticFunctions.GetPrefsLong(widgetprefs, "itembackgroundtype", "0");

		ownitemcolor = widgetprefs.getBoolean("ownitemcolor", false);
		
		usenotificationcolorbackground = widgetprefs.getBoolean("usenotificationcolorbackground", false);
		// A notification-colour background becomes item type 7 only when no item type is chosen
		// and no own item colour is set.
		if(usenotificationcolorbackground && itembackgroundtype == 0 && ownitemcolor == false)
			itembackgroundtype = 7;
		
		ownbackgroundcolor = widgetprefs.getBoolean("ownbackgroundcolor", false);
		// An own background colour forces backgroundtype back to 0.
		if(ownbackgroundcolor == true)
			backgroundtype = 0;
		
		ownitemcolorlight = widgetprefs.getInt("ownitemcolorlight", Color.rgb(160,160,160));
		ownitemcolordark = widgetprefs.getInt("ownitemcolordark", Color.rgb(0,0,0));

		ownbackgroundcolorlight = widgetprefs.getInt("ownbackgroundcolorlight", Color.rgb(160,160,160));
		ownbackgroundcolordark = widgetprefs.getInt("ownbackgroundcolordark", Color.rgb(0,0,0));

		language = prefs.getString("language", "auto");
		
		fullversiontime = widgetprefs.getLong("fvt", 0);
		
		withoutmodification = widgetprefs.getBoolean("withoutmodification", true);
		withoutemoji = widgetprefs.getBoolean("withoutemoji", false);

		autodarkmode = widgetprefs.getBoolean("autodarkmode", true);
  		
  		showtime = widgetprefs.getBoolean("showtime", true);
  		
   		packages = widgetprefs.getString("packages", "");
   		withoutpackages = widgetprefs.getString("withoutpackages", "");
   		prioritypackages = widgetprefs.getString("prioritypackages", "");
		
  		iconsize = widgetprefs.getInt("iconsize", DEFAULTICONSIZE);
  		
 		// These resets change only the in-memory fields, so stored values stay in the file;
 		// fastchoices is rebuilt from resources here but not saved.
 		if(MainWidgetProvider.fullversion == false) {
 			// reset fullversion options
 			disablesettings = false;
 			textsize = DEFAULTTEXTSIZE;
 			ownactionstextcolor = false;

 			owntitlecolor = false;
 			usenotificationcolorfortitle = false;
 			ownappcolor = false;
 			
 			hideclosebutton = false;
 			hidecloseallbutton = false;
 			hidetexts = false;
 			hideappicon = false;
 			hideactions = false;

 			noroundedcorners = false;

 			ownitemcolor = false;
 			ownbackgroundcolor = false;
 			usenotificationcolor = false;
 			textsize = DEFAULTTEXTSIZE;
 			fastchoices = StaticFunctions.GetString(context, 
					(Build.VERSION.SDK_INT == 21 ? R.string.fastchoicesvaluesapi21 : R.string.fastchoicesvalues));
 		}
		
 		// Caps the index used in the constructor; a stored 7 becomes 5.
 		if(iconsize > ICONSIZE.length) {
 			iconsize = ICONSIZE.length;
 		}
  		
 		// Runs on every read, so each new instance reapplies the configured locale.
 		ChangeLanguage(context);
	}
	
	/**
	 * Writes only fvt, taken from NLService, and fastchoices; commit() writes synchronously.
	 */
	public void savePrefs(Context context) {
		SharedPreferences widgetprefs = context.getSharedPreferences("NOTIFICATIONWIDGETPREFS-"+WIDGETID, Context.MODE_PRIVATE);
		android.content.SharedPreferences.Editor editor = widgetprefs.edit();
		editor.putLong("fvt", NLService.fullversiontime);
		editor.putString("fastchoices", this.fastchoices);
		editor.commit();
	}

 	/**
 	 * Static, so it applies to every instance: when true, a leading "CH" counts as one initial and
 	 * two-character initials are drawn smaller.
 	 */
 	public static boolean checkCH = false;	
    
    /**
     * Returns the index just before the first letter at or after startpos, or -1 if there is none.
     * For "John Smith" with startpos 4, the letter is at 5, so it returns 4 and the caller reads
     * pos1+1. A negative startpos throws inside charAt and also yields -1.
     */
    public int findFirstLetterPosition(String s, int startpos) {
    	int ret = -1;
    	try {
    		for(int i = startpos ; i < s.length() ; i++) {
    			if (Character.isLetter(s.charAt(i)) == true) {
    				ret = i-1;
    				break;
    			}
    		}
    	} catch(StringIndexOutOfBoundsException sioobe) {
    		ret = -1;
    	}
        return(ret);
    }

    String GetBigCharFromString(String s, int pos) {
    	String ret = "";
    	// Returns "" for null, empty or an out-of-range pos; with checkCH on, "Christa" at 0 gives
    	// "Ch".
    	if(s == null || s.length() == 0 || pos >= s.length()) return ret;
    	if(checkCH && s.length() > pos+1 && s.substring(pos+0, pos+2).toUpperCase().equals("CH"))
    		ret = s.substring(pos+0, pos+2);
   		else
    		ret = s.substring(pos+0, pos+1);
    	return ret;
    }
    
    /**
     * The modes are checked in priority order: bitmap, then icon, then text initials. The result
     * is BIGTHUMBNAILSIZE square unless wrapratio is above 1, in which case wrapratio itself is
     * rounded and used as the pixel edge.
     */
    public Bitmap GetBitmapFromLetterOrIcon(int bgcolor, int textcolor, String text, Drawable icon, Bitmap bitmap, boolean roundcorner, float wrapratio, boolean forcegrid) { 	

    	int width = BIGTHUMBNAILSIZE;
	   	int height = BIGTHUMBNAILSIZE;

	   	if(wrapratio > 1) {
	   		height = Math.round(wrapratio);
	   		width = Math.round(wrapratio);
	   	}

    	// Returns before any allocation when there is nothing to draw.
    	if(text == null && icon == null && bitmap == null) return null;
  	
    	Bitmap bmp = null; 
	   	bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	   	if(bmp == null) return null;
	   	
	   	if(bitmap != null) {
	   		bgcolor = StaticFunctions.GetColorFromBitmap(bitmap); 
	   		bgcolor = StaticFunctions.manipulateColor(bgcolor, 0.9f);
	   	}
	   	
	   	// Only the icon and text modes get a solid background fill.
	   	if(bitmap == null) bmp.eraseColor(bgcolor);
	   	
	   	if(bitmap != null) { 
	   		Canvas c = new Canvas(bmp);
	   		int cwidth = c.getWidth();
	   		int cheight = c.getHeight();
	   		Rect srcrect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()); 
	   		// The destination works out to the whole canvas (width/2 - width*0.5 = 0), so the
	   		// source is stretched to fill it without keeping its aspect ratio.
	   		Rect dstrect = new Rect(Math.round(cwidth / 2F - cwidth * 0.5F), Math.round(cheight / 2 - cheight * 0.5F), Math.round(cwidth / 2F + cwidth * 0.5F), Math.round(cheight / 2 + cheight * 0.5F)); 
	   		c.drawBitmap(bitmap, srcrect, dstrect, null);
	   	}
	   	else {
		   	if(icon != null) {
	   			Canvas c = new Canvas(bmp);
	   			// Bounds run from (1-wrapratio) to wrapratio of the edge: with wrapratio 0.8 and
	   			// edge 100, they are 20 to 80, a centred icon filling 60% of the edge.
	   			icon.setBounds(Math.round(c.getWidth() * (1 - wrapratio)), Math.round(c.getHeight() * (1 - wrapratio)), Math.round(c.getWidth() * wrapratio), Math.round(c.getHeight() * wrapratio));
	   			icon.draw(c); 
		   	}
	   		else {
	   			String finaltext = null;
	   			if(text != null && text.length() > 0) { 
	   				// first letter plus the first letter after a space (or the second character)
	   				finaltext = GetBigCharFromString(text, 0);
	   				// Example "John Smith": the space is at 4, findFirstLetterPosition returns 4,
	   				// and "S" at 5 is appended to give "JS". For "Anna", or "Anna " with a
	   				// trailing space, no later letter is found and the second character gives
	   				// "An".
	   				int pos1 = text.indexOf(" ");
	   				if(pos1 > 0) pos1 = findFirstLetterPosition(text, pos1);

	   				if(pos1 > 0 && text.length() >= pos1+2) {
	   					finaltext += GetBigCharFromString(text, pos1+1);
	   				} else if (text.length() > 1){
	   					finaltext += text.substring(1, 2);
	   				}
	   			}
	   			else {
	   				// Reached only with a non-null empty text, because all-null input has already
	   				// returned.
	   				finaltext = "?";
	   			}
	   			if(finaltext != null && finaltext.length() > 0) {
	   				Canvas c = new Canvas(bmp);
	   				Paint p = new Paint(Paint.ANTI_ALIAS_FLAG); 
	   				p.setColor(textcolor); 
	   		
	   				p.setTextAlign(Paint.Align.CENTER);
	   				// Text size is 55% of the height, reduced to 38% for multi-character initials
	   				// when checkCH is on, since "CH" pairs can make the text up to four characters
	   				// long.
	   				p.setTextSize(height * (finaltext.length() > 1 ? (checkCH ? 0.38F : 0.55F) : 0.55F));
    
	   				Rect rectText = new Rect();
	   				p.getTextBounds(finaltext, 0, finaltext.length(), rectText);

	   				int offset = 0;
	   				// Adds half the measured text height to the centre baseline, so the glyphs sit
	   				// around the vertical middle instead of above it.
	   				offset += (rectText.bottom - rectText.top)/2;
	   				c.drawText(finaltext.toUpperCase(), width/2, height/2 + offset, p);
	   			}
	   		}
	   	}
	   	return bmp;
}

 	/**
 	 * Lays out the text centred, with an end ellipsis on API 23 and later and a plain StaticLayout
 	 * before that. It draws with x = (padding - layout width) / 2 and y = myHeightSpec minus the
 	 * layout height minus bordersize. The two integer halves of an odd height lose 1 pixel: 25
 	 * gives 24. The save/restore pair keeps the translation from affecting later drawing on the
 	 * same canvas, which is also the canvas returned.
 	 */
 	@TargetApi(Build.VERSION_CODES.M) 
 	Canvas TextToCanvas(Canvas c, TextPaint tp, int myWidthSpec, int myHeightSpec, String stringToDraw, int padding, float bordersize){
	    StaticLayout mTextLayout = null;
		if(Build.VERSION.SDK_INT >= 23)
	    {
	    	android.text.StaticLayout.Builder slbuilder = StaticLayout.Builder.obtain(stringToDraw, 0, stringToDraw.length(), tp, myWidthSpec);
	    	slbuilder.setEllipsize(TextUtils.TruncateAt.END);
			slbuilder.setAlignment(Layout.Alignment.ALIGN_CENTER); 
	        slbuilder.setIncludePad(false);
	        mTextLayout = slbuilder.build(); 
	    }
	    else {
	        mTextLayout = new StaticLayout(stringToDraw, tp, myWidthSpec, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
	    }
        int text_x = (int) (padding - mTextLayout.getWidth()) / 2; 
        float text_y = myHeightSpec - (mTextLayout.getHeight()/2)- (mTextLayout.getHeight()/2) - bordersize;

	    c.save();
	    c.translate(text_x, text_y);
	    mTextLayout.draw(c); 
	    c.restore();

	    return c;
	}
	
	/**
	 * Rescales value against BIGTHUMBNAILSIZE. The division inside is an integer division, done
	 * before the float conversion: with size 120, percent 4 and value 240, onepercent is 30 and
	 * the result is 8. A percent of 0 gives 0.
	 */
	int recalcSize(int percent, int value) {
		int res = 0;
		if(percent != 0) {
			float onepercent = BIGTHUMBNAILSIZE / percent;
			res = Math.round(value / onepercent);
		}
		return res;
	}
	
	/**
	 * Masks the input to a rounded rectangle or an oval and then strokes a border on top; a
	 * maxsize of -1 means BIGTHUMBNAILSIZE.
	 */
	public Bitmap getRoundedBitmap(Bitmap inpBitmap, int pixels, boolean circleimage, boolean tosquare, String letter, int maxsize) {

		if(inpBitmap == null) return null;
		Bitmap output = null;
		
		int size_width = inpBitmap.getWidth();
		int size_height = inpBitmap.getHeight();
		
		if(maxsize == -1) maxsize = BIGTHUMBNAILSIZE;
		
		// scale corner radius and border to the bitmap's actual size

    	if(pixels > 0) {
    		// Scales the corner radius from maxsize to the bitmap width: with maxsize 120 and
    		// pixels 20, onepercent is 6, so a width of 240 gets a radius of 40.
    		int onepercent = maxsize/pixels;
    		int valuepercent = size_width/onepercent;
    		pixels = valuepercent;
    	}

    	int tempbordersize = bordersize;
    	// The border width is scaled the same way, using the bordersize field against
    	// BIGTHUMBNAILSIZE, and is taken from the width before any square crop.
    	float bordersizebak = recalcSize(tempbordersize, size_width);
		
		// Cropping uses the shorter edge, and because source and destination share the same rect
		// from 0,0, the top-left part is kept.
		if(tosquare == true) {
			if(size_width <= size_height) 
				size_height = size_width;
			else
				size_width = size_height;
		}
		
    	try {
    		output = Bitmap.createBitmap(size_width, size_height, Bitmap.Config.ARGB_8888);
    	}
    	catch(Exception e) {
    		// If allocation fails, the input bitmap is returned unchanged, without rounding or a
    		// border.
    		return inpBitmap;
    	}
    	catch(OutOfMemoryError oome) {
   			return inpBitmap;
    	}
    	
		Canvas canvas = new Canvas(output);
		final Paint paint = new Paint();
		
		final Rect rect = new Rect(0, 0, size_width, size_height);
		final RectF rectF = new RectF(rect);


		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		// The opaque white shape drawn here acts as the mask for the SRC_IN step below.
		paint.setColor(Color.rgb(255, 255, 255));
		
		if(circleimage == false) {
			canvas.drawRoundRect(rectF, (float)pixels, (float)pixels, paint);
		}
		else {
			canvas.drawOval(rectF, paint);
		}

		// SRC_IN keeps the bitmap's pixels only where the shape was drawn, so the corners or the
		// area outside the oval stay transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN)); 
		canvas.drawBitmap(inpBitmap, rect, rect, paint);

	    // The stroke is centred on the shape edge, so the outer half of the border lies off the
	    // bitmap and is cut away.
	    paint.setStyle(Paint.Style.STROKE);
	    paint.setColor(tempbordercolor);
	    paint.setStrokeWidth(bordersizebak);

		if(circleimage == false) {
			canvas.drawRoundRect(rectF, (float)pixels, (float)pixels, paint);
		}
		else {
			canvas.drawOval(rectF, paint);
		}
		
		return output;
	}
	
	@SuppressLint("NewApi")
	public Bitmap GetPersonBitmap(Context context, long person, boolean rounding, boolean bigicon) {
		if(person < 0) return null;

		Bitmap photo = null;
		ContentResolver contentResolver = context.getContentResolver();
		Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, person);
		InputStream input = null;
		try {
			// The two-argument overload with bigicon, which asks for the high-resolution photo
			// when true, is used only from Ice Cream Sandwich onward.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
				input = ContactsContract.Contacts.openContactPhotoInputStream(contentResolver,
					uri, bigicon);
			else
				input = ContactsContract.Contacts.openContactPhotoInputStream(contentResolver,
					uri);
		}
		catch(Exception e) { }
		if (input != null) {
			try {
				photo = BitmapFactory.decodeStream(input);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					input.close();
				} catch (Exception e) {
				}
			}
		}
		if(photo != null) {
			photo = StaticFunctions.getGridBitmap(photo, BIGTHUMBNAILSIZE, false);
		}
		return photo;
	}
}
