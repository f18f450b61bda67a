/*
 * Exposes one React method that turns an HTML string into a PDF file and resolves with its
 * absolute path. convert works out the folder and the file name. convertToPDF then opens an iText
 * document of the builder's page size and registers the builder for page events. It parses the
 * XHTML into the document with ZhFontProvider as the font source, then closes it.
 */
package com.garlanor.htmltopdf;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.itextpdf.text.Document;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.tool.xml.XMLWorkerHelper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Converts HTML to a PDF with iText's XMLWorker: fonts come from ZhFontProvider, and a PDFBuilder draws the
 * header, the rule and the "第 N 页" footer on every page.
 */
public class RNHTMLtoPDFModule extends ReactContextBaseJavaModule {

    public RNHTMLtoPDFModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JS finds the module under this name.
        return "RNHTMLtoPDF";
    }

    /** options: html, fileName, directory (absolute, or under the app's files folder; else the cache folder), header. */
    @ReactMethod
    public void convert(ReadableMap options, Promise promise) {
        try {
            // Examples: "pdfs" becomes FILESDIR/pdfs, "/data/x" stays as it is, and without the
            // key the already absolute cache folder is used.
            File dir = options.hasKey("directory") ? new File(options.getString("directory"))
                    : getReactApplicationContext().getCacheDir();
            if (!dir.isAbsolute()) {
                dir = new File(getReactApplicationContext().getFilesDir(), dir.getPath());
            }
            // The result of mkdirs is ignored; a folder that cannot be made surfaces as a
            // FileOutputStream failure, which rejects the promise.
            dir.mkdirs();
            // ".pdf" is appended to fileName; an existing file of that name is overwritten.
            File file = new File(dir, options.getString("fileName") + ".pdf");
            String header = options.hasKey("header") ? options.getString("header") : "";
            convertToPDF(options.getString("html"), file, new PDFBuilder(header, 12, PageSize.A4));
            WritableMap result = new WritableNativeMap();
            result.putString("filePath", file.getAbsolutePath());
            promise.resolve(result);
        } catch (Exception e) {
            // Any exception from the steps above rejects with code "-1" and the exception itself.
            promise.reject("-1", e);
        }
    }

    private void convertToPDF(String html, File file, PDFBuilder builder) throws Exception {
        Document document = new Document(builder.pageSize);
        // try-with-resources closes the stream on every path. On failure the partial file is
        // deleted and the exception passes up to convert's reject.
        try (OutputStream out = new FileOutputStream(file)) {
            PdfWriter writer = PdfWriter.getInstance(document, out);
            // Registered before open so the builder receives events from the first page on.
            writer.setPageEvent(builder);
            document.open();
            XMLWorkerHelper.getInstance().parseXHtml(writer, document,
                    new ByteArrayInputStream(html.getBytes(StandardCharsets.UTF_8)), null, StandardCharsets.UTF_8,
                    new ZhFontProvider());
            // Closing the document writes out the last page and the PDF trailer before the stream
            // closes.
            document.close();
        } catch (Exception e) {
            file.delete();
            throw e;
        }
    }
}
