/*
 * Extends iText XMLWorker's font provider and logs every font lookup before the parent answers it
 * unchanged. The constructors only choose the font directory and the alias map passed up.
 */
package com.garlanor.htmltopdf;

import android.util.Log;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Font;
import com.itextpdf.tool.xml.XMLWorkerFontProvider;

import java.util.HashMap;

class ZhFontProvider extends XMLWorkerFontProvider {

    public ZhFontProvider() {
        super(null,null);
    }

    public ZhFontProvider(String defaultFontDir) {
        super(defaultFontDir, null);
    }

    public ZhFontProvider(String defaultFontDir, HashMap<String, String> aliases) {
        super(defaultFontDir, aliases);
    }

    @Override
    public Font getFont(final String fontname, String encoding, boolean embedded, float size, int style, BaseColor color) {
        // Name, encoding and embedding are logged at debug level; size, style and colour are not.
        Log.d("ZHFontProvider", "fontName=" + fontname + " encodind=" + encoding + " embedded=" + embedded);
        return super.getFont(fontname, encoding, embedded, size, style, color);
    }
}
