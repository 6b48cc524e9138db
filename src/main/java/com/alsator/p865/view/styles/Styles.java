/*
 * Static styling helpers: typefaces loaded from app assets and cached in static fields, text sizes
 * and margins converted from sp or dp to pixels, fixed and overridable colors, a string joiner, an
 * id counter and a bitmap decoder. The font and size helpers go through
 * MainActivity.getSharedActivity(), so they work only once that activity is available. All the
 * bitmap helpers end in getBitmap. It reads the image bounds first, then decodes with a sample
 * size from calculateInSampleSize so large images come out near the target size.
 */
package com.alsator.p865.view.styles;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;

import com.alsator.p865.MainActivity;
import com.alsator.p865.view.controls.CustomView;

import java.io.File;
import java.util.Locale;

/**
 * Provides default fonts, colors and margins for the application.
 */
public final class Styles {
	// *** Members -------------------------------------------------------------------------------
	
    private static final int ColorDefault1 = Color.rgb(0, 0, 255);
    /**
     * Fallbacks that color1 and color2 return while no override is set.
     */
    private static final int ColorDefault2 = Color.rgb(160, 130, 80);
    
    /**
     * Lazily filled caches; each stays null until its first getter call.
     */
    private static Typeface _fontDefault;
    private static Typeface _fontMedium;
    private static Typeface _fontLight;
    
    /**
     * Overrides for color1 and color2; 0 means unset, so setting 0 brings back the default.
     */
    private static int _color1;
    private static int _color2;
    
    /**
     * Incremented before each return, so the first id handed out is 1.
     */
    private static int _id = 0;
	
	// *** Methods -------------------------------------------------------------------------------
    
    public static int getUniqueId() {
    	_id += 1;
    	return _id;
    }
    
    /**
     * Example: 4000x3000 toward 500x500 goes 1 → 2 → 4, stopping once 1500/4 = 375 is not above
     * 500. That decodes at 1000x750, still at least the requested size. Returns 1 if the source
     * already fits.
     */
    public static int calculateInSampleSize(int width, int height, int widthRequested, int heightRequested) {
    	
    	// calculate the largest inSampleSize value that is a power of 2 and keeps both
    	// height and width larger than the requested height and width.
    	int inSampleSize = 1;
    	// A source no larger than the request on both sides keeps a factor of 1. Negative
    	// dimensions from a failed bounds decode also end up here.
    	if(height > heightRequested || width > widthRequested) {
    		final int halfHeight = height / 2;
    		final int halfWidth = width / 2;
        	
    		while((halfHeight / inSampleSize) > heightRequested && (halfWidth / inSampleSize) > widthRequested){
    			inSampleSize *= 2;
    		}
    	}
    	
    	return inSampleSize;
    }
    
    public static Bitmap getBitmapFromData(byte[] data, CustomView.Size size) {
    	return Styles.getBitmap(null, data, size);
    }
    
    public static Bitmap getBitmapFromFile(String path, CustomView.Size size) {
    	if(path == null) {
    		return null;
    	}
    	return Styles.getBitmapFromFile(new File(path), size);
    }
    
    public static Bitmap getBitmapFromFile(File file, CustomView.Size size) {
    	return Styles.getBitmap(file, null, size);
    }
    
    public static Bitmap getBitmap(File file, byte[] data, CustomView.Size size) {
    	
    	// A file that does not exist gives null without any decoding. When file is null, data is
    	// decoded instead and must not be null.
    	if(file != null && !file.exists()) {
    		return null;
    	}
    	
		// first decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// Bounds-only pass: fills outWidth and outHeight without allocating pixels.
		options.inJustDecodeBounds = true;
		if(file != null) {
			BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		}
		else {
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
		}

		// calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, size.width, size.height);
		
		// decode bitmap with inSampleSize set
	    options.inJustDecodeBounds = false;
		// The second pass decodes at 1/inSampleSize of each side; BitmapFactory gives null if the
		// content cannot be decoded.
		if(file != null) {
			return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		}
		else {
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		}
    }
    
    public static float ConvertSPToPX(float sp) {
    	// scaledDensity includes the user's font scale, so text sizes follow that setting: 15 sp
    	// at a scaledDensity of 2.0 gives 30 px.
    	return MainActivity.getSharedActivity().getResources().getDisplayMetrics().scaledDensity * sp;
    }
    
    public static int ConvertDPToPX(float dp) {
        // Rounds up, so a fractional pixel becomes a whole one: 10 dp at density 2.625 is 26.25,
        // returned as 27.
        return (int)Math.ceil(dp * MainActivity.getSharedActivity().getResources().getDisplayMetrics().density);
    }
    
    public static Locale locale() {  
    	// Fixed to US rather than the device locale.
    	return Locale.US;  
    }
    
    // --- Fonts -------------------------------------------------------------------
    
    public static Typeface fontDefault() {
    	
    	if(_fontDefault == null) {
        	// Created on the first call and reused after that.
        	_fontDefault = Typeface.createFromAsset(MainActivity.getSharedActivity().getAssets(), "fonts/Roboto-Regular.ttf");  
    	}
    	
    	return _fontDefault;
    }
    
    public static Typeface fontMedium() {
    	
    	if(_fontMedium == null) {
        	_fontMedium = Typeface.createFromAsset(MainActivity.getSharedActivity().getAssets(), "fonts/Roboto-Medium.ttf");
    	}
    	
    	return _fontMedium;
    }
    
    public static Typeface fontBold() {
    	// No bold face is loaded; bold requests get the medium typeface.
    	return Styles.fontMedium();
    }
    
    public static Typeface fontUltraLight() {
        // Not cached: each call creates a new Typeface from the same asset that fontName3 caches
        // in _fontLight.
        return Typeface.createFromAsset(MainActivity.getSharedActivity().getAssets(), "fonts/Roboto-Light.ttf");  
    }
    
    public static Typeface fontName1() {
    	
    	// Shares the _fontMedium cache with fontMedium and fontName2, so whichever of the three
    	// runs first loads it for all.
    	if(_fontMedium == null) {
        	_fontMedium = Typeface.createFromAsset(MainActivity.getSharedActivity().getAssets(), "fonts/Roboto-Medium.ttf");
    	}
    	
    	return _fontMedium;
    }
    
    public static Typeface fontName2() {
    	
    	if(_fontMedium == null) {
        	_fontMedium = Typeface.createFromAsset(MainActivity.getSharedActivity().getAssets(), "fonts/Roboto-Medium.ttf");
    	}
    	
    	return _fontMedium;
    }
    
    public static Typeface fontName3() {
    	
    	// Cached in _fontLight, which fontUltraLight does not use.
    	if(_fontLight == null) {
        	_fontLight = Typeface.createFromAsset(MainActivity.getSharedActivity().getAssets(), "fonts/Roboto-Light.ttf");
    	}
    	
    	return _fontLight;
    }
    
    // --- Sizes -------------------------------------------------------------------
    
    public static float fontSizeSmall() {
    	return Styles.ConvertSPToPX(13);
    }
    
    public static float fontSizeDefault() {
    	// Also the size the header labels are measured at for their line height.
    	return Styles.ConvertSPToPX(15);
    }
    
    public static float fontSize1() {
    	return Styles.ConvertSPToPX(20);
    }
    
    public static float fontSize2() {
    	return Styles.ConvertSPToPX(18);
    }
    
    public static float fontSize3() {
    	return Styles.ConvertSPToPX(14);
    }
    
    public static float fontSize4() {
    	return Styles.ConvertSPToPX(12);
    }
    
    public static int marginDefault() {
    	// 10 dp in pixels, rounded up by ConvertDPToPX.
    	return Styles.ConvertDPToPX(10);
    }
    
    public static int marginSeparator() {
    	return Styles.ConvertDPToPX(1);
    }
    
    // --- Colors ------------------------------------------------------------------
    
    public static int colorBackgroundDefault() {
    	// Same as the window background.
    	return Styles.colorBackgroundWindow();
    }
    
    public static int colorBackgroundAlternative1() {
        return Color.rgb(227, 227, 227);
    }
    
    public static int colorTextAlternative1() {
        return Color.rgb(157, 157, 157);
    }
    
    // --- Colors ------------------------------------------------------------------
    
    public static int colorDefaultLight() {
        return Color.rgb(0, 25, 43);
    }
    
    public static int colorDefaultDark() {
        return Color.rgb(22, 22, 22);
    }
    
    public static int colorDefault() {
        return Color.rgb(119, 118, 119);
    }
    
    public static int color1() {
        // Because 0 means unset, fully transparent black is never returned; ColorDefault1 comes
        // back instead.
        return _color1 == 0 ? ColorDefault1 : _color1;
    }
    
    public static void setColor1(int value) {
        _color1 = value;
    }
    
    public static int color2() {
        // Same 0-means-unset rule as color1, falling back to ColorDefault2.
        return _color2 == 0 ? ColorDefault2 : _color2;
    }
    
    public static void setColor2(int value) {
        _color2 = value;
    }
    
    public static int colorPlaceholder() {
    	return Color.rgb(155, 157, 162);
    }
    
    public static int colorSeparator() {
    	return Color.rgb(180, 180, 180);
    }
    
    public static int colorButtons() {
    	// Follows color1, including any override.
    	return Styles.color1();
    }
    
    public static int colorGray() {
    	return Color.rgb(224, 224, 224);
    }
    
    public static int colorGray2() {
    	return Color.rgb(209, 209, 209);
    }
    
    public static int colorBadge() {
        // Follows color2, including any override.
        return Styles.color2();
    }    
    
    // --- Metrics -----------------------------------------------------------------
    
    public static int heightDefault1() {
        return Styles.ConvertDPToPX(45);
    }

    public static float disabledButtonAlpha() {
        // Alpha fraction for disabled buttons, 0.3 of full opacity.
        return 0.3f;
    }
    
    // --- Strings -----------------------------------------------------------------
    
    public static String stringJoin(String separator, String... strings) {
    	
    	// Null and empty entries are skipped, and the separator goes only between kept entries:
    	// separator ", " with "a", null, "", "b" gives "a, b". If every entry is skipped, the
    	// result has no characters.
    	final StringBuffer result = new StringBuffer();
    	
    	for(int i = 0; i < strings.length; i += 1) {
    		final String s = strings[i];
    		
    		if(s == null || s.length() == 0) {
    			continue;
    		}
    		
    		if(result.length() > 0) {
    			result.append(separator);
    		}
    		result.append(s);
    	}

    	return result.toString();
    }
    
    // --- Misc. -------------------------------------------------------------------
    
    public static int colorBackgroundWindow() {
    	return Color.WHITE;
    }
    
    public static int colorTextDefault() {
    	return Color.BLACK;
    }
    
    public static int colorWhite() {
    	return Color.WHITE;
    }
}
