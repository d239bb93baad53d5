/*
 * Shows a color picker dialog that edits four colors, the text and outline colors of two preview
 * panels, plus a bold flag and an outline width, and returns them as one semicolon separated
 * string. The constructor parses the incoming string, inflates the layout and fills the panels.
 * After that, the picker, the panel clicks, the checkbox and the seek bar all write into shared
 * fields and panel state. mSelected picks which panel is edited, and mBorderSelected picks between
 * its text and outline color. Pressing ok hands getColors() to the listener and dismisses the
 * dialog.
 */
package com.meltara.notificationwidget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.meltara.preferences.ColorPickerView;
import unnamed.WidgetUtils;

/**
 * A dialog for picking the text and outline colors used in light and dark
 * mode, together with bold text and outline size. The result is returned as a
 * semicolon separated string.
 */
public class ColorPickerTextDialog extends Dialog implements
        ColorPickerView.OnColorPickerChangedListener, View.OnClickListener {

    /**
     * The interface used to indicate when the user has confirmed the colors.
     * 
     */
    public interface OnColorChangedListener {
        
        /**
         * Called when the user confirms the colors in the dialog.
         * 
         * @param colors
         *            the selected colors and text settings
         */
        void onColorChanged(String colors);
        
    }

    private ColorPickerView mColorPicker;

    /**
     * Preview panel for slot 0; it is labelled with R.string.darkmode and drawn on a dark
     * background.
     */
    private ColorPickerTextPanelView mLightColor;    
    private ColorPickerTextPanelView mDarkColor;
    /**
     * Toggle panel: while selected, the picker edits the outline color of the current slot, and
     * the panel mirrors that outline color.
     */
    private ColorPickerTextPanelView mBorderColor;

    private OnColorChangedListener mListener;
    

    /**
     * Initial values parsed from the input string; later edits go into the panels, not back into
     * these four fields.
     */
    private int mLightTextColor;
    private int mDarkTextColor;
    private int mLightBorderColor;
    private int mDarkBorderColor;
    /**
     * Bold flag as 0 or 1, and outline width, which the seek bar limits to 0..50 for user edits;
     * both are written into the result as plain numbers.
     */
    private int mBoldText;
    private int mBorderSize;
    
    private CheckBox mBoldCheck;
    private SeekBar mBorderSeekBar;

    private boolean mShowBoldText = true;
    
    /**
     * 0 edits the first panel and 1 the second.
     */
    int mSelected = 0;
    private boolean mBorderSelected;
    

    public ColorPickerTextDialog(final Context context, String TextColor) {
        super(context);
        init(TextColor);
    }

    /**
     * 
     * @param color
     *            the initial dialog text and background colors.
     */
    private void init(String color) {
        // Asks for an 8-bit-per-channel RGBA window surface, matching the ARGB colors being
        // edited.
        getWindow().setFormat(PixelFormat.RGBA_8888);

        // setUp must run first, since it assigns mBorderSeekBar.
        setUp(color);
        
        mBorderSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
            
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            	// Each move of the seek bar sets the outline width on both previews at once.
            	mBorderSize = progress;
            	updateSelected();
            	invalidateAll();
            }
        });
    }

    void invalidateAll(){
    	mLightColor.invalidate();
    	mDarkColor.invalidate();
    	mBorderColor.invalidate();
    	mBorderSeekBar.invalidate();
    }
    
    String getColors(){
    	
    	// Builds the result in the order parseColor reads it: slot 0 text, slot 1 text, slot 0
    	// outline, slot 1 outline, bold flag, width. For example, bold on with width 4 ends the
    	// string in ;1;4. Colors come from the panels, so they include edits made since setUp.
    	return  WidgetUtils.colorToHexString(mLightColor.getColor()) +  ";" +
    			WidgetUtils.colorToHexString(mDarkColor.getColor()) + ";" +
    			WidgetUtils.colorToHexString(mLightColor.getOutlineColor()) + ";" +
    			WidgetUtils.colorToHexString(mDarkColor.getOutlineColor()) + ";" +
    			String.valueOf(mBoldText) + ";" +
    			String.valueOf(mBorderSize);
    }
    
    void parseColor(String Colors){
    	// Reads fields 0 to 5; the input must follow the getColors layout for these positions to
    	// line up.
    	mLightTextColor = WidgetUtils.getColorAt(0, Colors);
    	mDarkTextColor = WidgetUtils.getColorAt(1, Colors);
    	mLightBorderColor = WidgetUtils.getColorAt(2, Colors);
    	mDarkBorderColor = WidgetUtils.getColorAt(3, Colors);
    	mBoldText = WidgetUtils.getSplitInt(4, Colors);
    	mBorderSize = WidgetUtils.getSplitInt(5, Colors);
        
    }

    private void setUp(String color) {
    	parseColor(color);
    	LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        View layout = inflater.inflate(R.layout.dialog_color_text_picker, null);

        setContentView(layout);

        setTitle(R.string.dialog_color_picker);
        

		setCanceledOnTouchOutside(false);

        mColorPicker = (ColorPickerView) layout
                .findViewById(R.id.color_picker_view);
        mLightColor = (ColorPickerTextPanelView) layout
                .findViewById(R.id.light_color_panel);
        mDarkColor = (ColorPickerTextPanelView) layout
                .findViewById(R.id.dark_color_panel);
        mBorderColor = (ColorPickerTextPanelView) layout
                .findViewById(R.id.border_color_panel);        
        mBoldCheck = (CheckBox) layout.findViewById(R.id.boldtext);
        mBorderSeekBar = (SeekBar) layout.findViewById(R.id.borderseekbar);
        
        
        // Applied before init attaches the seek bar listener, so this initial progress does not
        // pass through onProgressChanged.
        mBorderSeekBar.setProgress(mBorderSize);
        mBorderSeekBar.setMax(50);
        
        // Starts on slot 1 when the device is not in dark mode, otherwise on slot 0.
        if (!WidgetUtils.isDarkMode(getContext()))
    		mSelected = 1;

        // Any positive bold value checks the box; toggling writes back exactly 1 or 0.
        mBoldCheck.setChecked(mBoldText>0);
        mBoldCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mBoldText = isChecked ? 1 : 0;     
				updateSelected();
			}
		});

        ((LinearLayout) mLightColor.getParent()).setPadding(Math
                .round(mColorPicker.getDrawingOffset()), 0, Math
                .round(mColorPicker.getDrawingOffset()), 0);

        // onClick handles all three panels and the ok button; picker changes arrive in
        // onColorChanged.
        mLightColor.setOnClickListener(this);
        mDarkColor.setOnClickListener(this);
        mBorderColor.setOnClickListener(this);
        layout.findViewById(R.id.ok).setOnClickListener(this);
        mColorPicker.setOnColorPickerChangedListener(this);

        mLightColor.setColor(mLightTextColor);
        mDarkColor.setColor(mDarkTextColor);
        mLightColor.setOutlineColor(mLightBorderColor);
        mDarkColor.setOutlineColor(mDarkBorderColor);
        
        // The toggle panel draws no text outline; the two slot panels get mBorderSize from
        // updateSelected.
        mBorderColor.setBorderWidth(0);
        // Slot 0 previews on a translucent dark background and slot 1 on a translucent light one,
        // matching their labels.
        mLightColor.setBackgroundColor(0xA0101010);
        mDarkColor.setBackgroundColor(0xA0FFFFFF);
        
        
        mLightColor.setBorderColor(0xE0F01010);
        mDarkColor.setBorderColor(0xE0F01010);
        mBorderColor.setBorderColor(0xE010F010);
        mBorderColor.setText(R.string.border);
        mLightColor.setText(R.string.darkmode);
        mDarkColor.setText(R.string.lightmode);
        
        // Loads the selected slot's text color into the picker and shows that slot's outline color
        // on the toggle panel.
        mColorPicker.setColor(mSelected == 0 ? mLightTextColor : mDarkTextColor, true);
        mBorderColor.setColor(mSelected == 0 ? mLightColor.getOutlineColor() : mDarkColor.getOutlineColor());
        
        updateSelected();
    }

    
    @Override
    public void onColorChanged(int color) {
    	// Routes a picker change to one of four targets, the outline or text color of slot 0 or 1;
    	// in outline mode the toggle panel also mirrors the new color.
    	if (mBorderSelected){
    		if (mSelected == 0)
    			mLightColor.setOutlineColor(color);
    		else
    			mDarkColor.setOutlineColor(color);
    		mBorderColor.setColor(color);    		
    	} else {
    		if (mSelected == 0)
    			mLightColor.setColor(color);
    		else
    			mDarkColor.setColor(color);    		
    	}
    	
    }

    
    /**
     * Set a OnColorChangedListener to get notified when the color selected by
     * the user has changed.
     * 
     * @param listener
     */
    public void setOnColorChangedListener(OnColorChangedListener listener) {
        mListener = listener;        
    }

    
    /**
     * Set whether the bold text checkbox visible
     * 
     * @param visible
     */
    public void setBoldTextVisible(boolean visible) {
        mShowBoldText = visible;
        // Visibility is only changed when the checkbox exists in the inflated layout.
        if (mBoldCheck != null)
            mBoldCheck.setVisibility(mShowBoldText ? View.VISIBLE
                    : View.GONE);
    }

    /**
     * Set whether the user is allowed to adjust the alpha (opacity) of the
     * color.
     * 
     * @param visible
     */
    public void setAlphaSliderVisible(boolean visible) {
        mColorPicker.setAlphaSliderVisible(visible);

    }

    /**
     * Get whether the user is allowed to adjust the alpha (opacity) of the
     * color.
     */
    public boolean getAlphaSliderVisible() {
        return mColorPicker.getAlphaSliderVisible();

    }

    /**
     * Get the currently selected color.
     * 
     * @return the ARGB value of the currently selected color.
     */
    public int getColor() {
        // This is the color under edit, whichever of the four targets that is.
        return mColorPicker.getColor();
    }

    void updateSelected(){
		// Pushes the outline width and bold flag to every preview, then highlights the active slot
		// and the toggle state.
		mLightColor.setBorderWidth(mBorderSize);
		mDarkColor.setBorderWidth(mBorderSize);
		mDarkColor.setBoldText(mBoldText > 0);
		mLightColor.setBoldText(mBoldText > 0);
		mBorderColor.setBoldText(mBoldText > 0);
		mLightColor.setSelected(mSelected == 0);
		mDarkColor.setSelected(mSelected != 0);    		
    	mBorderColor.setSelected(mBorderSelected);
    	mBorderColor.invalidate();
    	
    }
    
    @Override
    public void onClick(View v) {
    	// Stays -1 for the ok button and unknown ids, and is passed to the picker after the
    	// switch.
    	int color = -1;
    	switch (v.getId()) {
		// Choosing a slot loads its text or outline color into the picker, depending on the border
		// toggle.
		case R.id.light_color_panel:
            mSelected = 0;
            if (mBorderSelected)
            	color = mLightColor.getOutlineColor();
            else
            	color = mLightColor.getColor();
			break;
		case R.id.dark_color_panel:
            if (mBorderSelected)
            	color = mDarkColor.getOutlineColor();
            else
            	color = mDarkColor.getColor();
            mSelected = 1;
			break;
		case R.id.border_color_panel:
            // Toggling switches the picker between the current slot's outline and text color; for
            // example, on slot 1, turning it on loads mDarkColor's outline.
            mBorderSelected = !mBorderSelected;

            if (mBorderSelected){
                if (mSelected == 0)
                	color = mLightColor.getOutlineColor();
                else
                	color = mDarkColor.getOutlineColor();            
            } else {
                if (mSelected == 0)
                	color = mLightColor.getColor();
                else
                	color = mDarkColor.getColor();            	
            }

            
			break;
		case R.id.ok:
            // The listener gets the full six-field string; with no listener the dialog just
            // closes.
            if (mListener != null) {
                mListener.onColorChanged(getColors());
            }
            dismiss();
			break;

		default:
			break;
		}
        
        
        // Runs after every click, so the toggle panel shows the outline of the slot now selected.
        mBorderColor.setColor(mSelected == 0 ? mLightColor.getOutlineColor() : mDarkColor.getOutlineColor());
        mColorPicker.setColor(color);

        updateSelected();

    }

    
    @Override
    public Bundle onSaveInstanceState() {
        Bundle state = super.onSaveInstanceState();
        // Only the two text colors are stored, slot 0 under old_color and slot 1 under new_color.
        state.putInt("old_color", mLightColor.getColor());
        state.putInt("new_color", mDarkColor.getColor());
        return state;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reads back the same keys written by onSaveInstanceState.
        mLightColor.setColor(savedInstanceState.getInt("old_color"));
        mDarkColor.setColor(savedInstanceState.getInt("new_color"));
    }
}
