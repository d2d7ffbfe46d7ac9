/*
 * Static theme and text-size helpers backed by the PREFS shared preferences. The theme id, 0 to 2,
 * picks both the name from getThemeNames and the style applied in setTheme; recreateTheme restarts
 * the activity so a new id can take effect. The text-size index is cached in mTextSizeIndex after
 * its first read. setTextSize and setTextSizeSmall offset a base size captured once from the first
 * TextView they see. The colour getters read attributes of the context's theme.
 */
package ru.dalvilix.safenote.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import ru.dalvilix.safenote.R;

public class ThemeUtil {

    private static final String TAG = ThemeUtil.class.getSimpleName();

    public static final String PREFS = "PrefsThemeUtil";
    public static final String PREFS_CURRENT_THEME = "prefs_current_theme";
    public static final String PREFS_TEXT_SIZE_INDEX = "prefs_text_size_index";

    /**
     * Width and height become the intrinsic size, in pixels, that layouts use when the drawable
     * has no bounds set.
     */
    public static ShapeDrawable drawCircle(int width, int height, int color) {
        ShapeDrawable oval = new ShapeDrawable(new OvalShape());
        oval.setIntrinsicHeight(height);
        oval.setIntrinsicWidth(width);
        oval.getPaint().setColor(color);
        return oval;
    }

    /**
     * -1 means not yet read from preferences, and saveTextSize overwrites it directly. Indexes 0
     * to 2 select fixed offsets, and any other value gets the largest.
     */
    public static int mTextSizeIndex = -1;

    private static void forceInitTextSizeIndex( Context context ) {
        if ( mTextSizeIndex==-1 ) {
            SharedPreferences prefs = context.getSharedPreferences( ThemeUtil.PREFS, Context.MODE_PRIVATE );
            mTextSizeIndex = prefs.getInt( ThemeUtil.PREFS_TEXT_SIZE_INDEX, 2 );
        }
    }

    /**
     * 0 means not captured yet. The first TextView passed to either size method fixes it, so every
     * later field, whatever its own size, is offset from that one value.
     */
    public static float mDefaultTextSize = 0;

    // For other
    public static void setTextSize( Context context, TextView tv ) {

        // Запоминаем изначальный размер поля
        if ( mDefaultTextSize==0 ) mDefaultTextSize = tv.getTextSize();

        forceInitTextSizeIndex( context );

        // Текущий запланированный размер
        float newSize;

        // Sizes are in pixels: with a 40 px base, index 0 gives 37, 1 gives 40, 2 gives 46 and 3
        // gives 52.
        if (mTextSizeIndex == 0) newSize = mDefaultTextSize - 3;
        else if (mTextSizeIndex == 1) newSize = mDefaultTextSize - 0;
        else if (mTextSizeIndex == 2) newSize = mDefaultTextSize + 6;
        else                          newSize = mDefaultTextSize + 12;

        // Не устанавливаем размер если он такой жу
        if ( newSize != tv.getTextSize() ) tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
    }

    // For other
    public static void setTextSizeSmall( Context context, TextView tv ) {

        // Запоминаем изначальный размер поля
        if ( mDefaultTextSize==0 ) mDefaultTextSize = tv.getTextSize();

        forceInitTextSizeIndex( context );

        // Текущий запланированный размер
        float newSize;

        // Smaller offsets from the same base: 40 px gives 33, 35, 38 and 44 for indexes 0 to 3.
        if      (mTextSizeIndex == 0) newSize = mDefaultTextSize - 7;
        else if (mTextSizeIndex == 1) newSize = mDefaultTextSize - 5;
        else if (mTextSizeIndex == 2) newSize = mDefaultTextSize - 2;
        else                          newSize = mDefaultTextSize + 4;

        // Не устанавливаем размер если он такой жу
        if ( newSize != tv.getTextSize() ) tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
    }

    // For Settings
    public static void saveTextSize( Context context, int textSizeIndex ) {
        SharedPreferences prefs = context.getSharedPreferences( ThemeUtil.PREFS, Context.MODE_PRIVATE );
        // apply writes in the background, and the cache is updated at once so the next size call
        // sees the new index.
        prefs.edit().putInt( ThemeUtil.PREFS_TEXT_SIZE_INDEX, textSizeIndex ).apply();

        mTextSizeIndex = textSizeIndex;
    }

    // For Settings
    public static int getTextSizeIndex( Context context ) {
        if ( mTextSizeIndex==-1 ) {
            SharedPreferences prefs = context.getSharedPreferences( ThemeUtil.PREFS, Context.MODE_PRIVATE );
            mTextSizeIndex = prefs.getInt( ThemeUtil.PREFS_TEXT_SIZE_INDEX, 2 );
        }
        return mTextSizeIndex;
    }

    public static List<String> getThemeNamesAsList( Context context ) {
        return Arrays.asList(getThemeNames( context ));
    }

    public static String getCurrentThemeName( Context context ) {
        // The stored id indexes the three-name array directly, so it must lie between 0 and 2.
        return getThemeNames( context )[getThemeId( context )];
    }

    public static String[] getThemeNames( Context context ) {
        // Order matters: position i names theme id i, matching the styles chosen in setTheme.
        String[] array = {
                context.getString( R.string.black_and_blue ),
                context.getString( R.string.black ),
                context.getString( R.string.black_and_white )
        };
        return array;
    }

    public static void setThemeId(Context context, int id) {
        SharedPreferences prefs = context.getSharedPreferences( ThemeUtil.PREFS, Context.MODE_PRIVATE );
        prefs.edit().putInt(PREFS_CURRENT_THEME, id).commit();
    }

    // !!! Если тема еще ни разу не выбиралась, то это ноль
    public static int getThemeId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences( ThemeUtil.PREFS, Context.MODE_PRIVATE );
        return prefs.getInt(PREFS_CURRENT_THEME, 0);
    }

    // Вызывать перед setContentView для любого активити
    public static void setTheme(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences( ThemeUtil.PREFS, Context.MODE_PRIVATE );
        int theme = prefs.getInt( PREFS_CURRENT_THEME, 0 );

        // An id outside 0 to 2 sets no style and leaves the activity's current theme.
        if ( theme == 0 ) activity.setTheme(R.style.AppTheme1_NoActionBar);
        else if ( theme == 1 ) activity.setTheme(R.style.AppTheme2_NoActionBar);
        else if ( theme == 2 ) activity.setTheme(R.style.AppTheme3_NoActionBar);
    }

    // Chose need theme and call it after see: setThemeId(context, id),getThemeId(context)
    public static void recreateTheme( Activity activity ) {
        // Recreation rebuilds the activity, letting a setTheme call during its creation read the
        // id stored by setThemeId.
        activity.recreate();
    }

    /**
     *   Returns the color of the theme attribute, magenta if not set
     */

    public static int getAttrColor( Context context, int resAttrId ) {

        // Resolves the single attribute against the context's current theme, so the result depends
        // on which style was applied.
        TypedArray themeArray = context.getTheme().obtainStyledAttributes(new int[]{ resAttrId } );
        // The fallback is opaque magenta, so a missing attribute shows.
        int color = themeArray.getColor( 0, 0xFFFF00FF );
        // The TypedArray is released only after the colour has been read from it.
        themeArray.recycle();

        return color;
    }

    public static int getTextColor( Context context ) {
        return ThemeUtil.getAttrColor( context, R.attr.myColorText );
    }

    public static int getBackgroundColor( Context context ) {
        return ThemeUtil.getAttrColor( context, android.R.attr.colorBackground );
    }

    public static int getButtonTextColor( Context context ) {
        return ThemeUtil.getAttrColor( context, R.attr.myColorButtonText );
    }

    public static int setAlpha(int color, float factor) {
        // r,g,b should be in [0, 255] range
        final int alpha = Math.round( Color.alpha(color) * factor );
        final int r = Color.red(color);
        final int g = Color.green(color);
        final int b = Color.blue(color);

        return Color.argb( alpha, r, g, b);
    }

    public static void setDefaultTextColor( Context context, TextView textView) {
        textView.setTextColor(getTextColor( context ));
    }

    public static void setImageViewColor(Context context, ImageView imageView, int color ) {
        // SRC_IN paints every visible pixel in color while keeping the image's own transparency,
        // so the shape stays and only its colour changes.
        imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public static Drawable getDrawable( Context context, int resDrawableId ) {
        Drawable drawable = ContextCompat.getDrawable(context, resDrawableId);
        return drawable;
    }

    public static void setDrawableToTextView( Context context, TextView textview, int resDrawableId ) {
        Drawable drawable = getDrawable( context, resDrawableId );
        // Places the drawable left of the text at its intrinsic size and clears any top, right or
        // bottom drawable.
        textview.setCompoundDrawablesWithIntrinsicBounds( drawable, null, null, null);
    }
}
