/*
 * Chainable builder that writes the same text into two buffers. sb gets HTML, with the value
 * wrapped in a font tag of the theme's accent colour (y) or in italic text colour (w); sb2 gets
 * only the plain text. br adds a line break to the HTML alone. Both colours are read once from the
 * theme in the constructor.
 */
package ru.dalvilix.safenote.util;

import android.content.Context;

import ru.dalvilix.safenote.R;

public class HtmlFmt {
    private StringBuilder sb = new StringBuilder();
    private StringBuilder sb2 = new StringBuilder();
    private String hexColorW;
    private String hexColorY;

    public HtmlFmt(Context context) {

        int color0 = ThemeUtil.getTextColor( context );

        int color1 = ThemeUtil.getAttrColor( context, R.attr.myAccentColor );

        // Только RGB часть цвета, в виде HEX
        hexColorW = String.format("#%06X", (0xFFFFFF & color0));
        // Masking drops the alpha byte and %06X keeps leading zeros, so 0xFF00A0FF becomes
        // "#00A0FF".
        hexColorY = String.format("#%06X", (0xFFFFFF & color1));
    }

    public String value()
    {
        return sb.toString();
    }
    public String valuePlain()
    {
        return sb2.toString();
    }
    public HtmlFmt br()
    {
        sb.append( "<br>" );
        return this;
    }
    public HtmlFmt qm()
    {
        sb.append( "\"" );
        sb2.append( "\"" );
        return this;
    }
    public HtmlFmt y(Object o)
    {
        sb.append( "<font color=\"" + hexColorY + "\">" + o.toString() + "</font>" );
        sb2.append( o.toString() );
        return this;
    }
    public HtmlFmt w(Object o)
    {
        sb.append( "<i><font color=\"" + hexColorW + "\">" + o.toString() + "</font></i>" );
        sb2.append( o.toString() );
        return this;
    }
    public HtmlFmt space()
    {
        sb.append( " " );
        sb2.append( " " );
        return this;
    }


}
