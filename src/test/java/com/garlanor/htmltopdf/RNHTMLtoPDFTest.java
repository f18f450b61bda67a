/*
 * Tests HTML-to-PDF conversion through the bridge, and the page-event builder that writes headers
 * and footers. The conversion tests read the written file back with iText and search its extracted
 * text. The footer test builds a PDF in memory with the builder attached as the page event.
 */
package com.garlanor.htmltopdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.itextpdf.text.Document;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.syvaria.android.RNReactNativeAndroidPackage;
import com.syvaria.testing.Bridge;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class RNHTMLtoPDFTest {

    @Test
    public void convertWritesThePdfWithHeaderAndFooter() throws Exception {
        Bridge bridge = new Bridge(new RNReactNativeAndroidPackage());
        Bridge.Result result = bridge.call("RNHTMLtoPDF", "convert", new JSONObject()
                .put("html", "<p>Heart rate 72</p>").put("fileName", "report").put("header", "ECG"));
        // The resolved map's filePath names the written PDF.
        PdfReader reader = new PdfReader(result.map().getString("filePath"));
        String page = PdfTextExtractor.getTextFromPage(reader, 1);
        // Page 1 must carry the HTML text, the header option and the footer's page-1 marker.
        assertTrue(page, page.contains("Heart rate 72") && page.contains("ECG") && page.contains("\u7b2c 1 \u9875"));
    }

    @Test
    public void emptyHtmlRejects() throws Exception {
        Bridge bridge = new Bridge(new RNReactNativeAndroidPackage());
        Bridge.Result result = bridge.call("RNHTMLtoPDF", "convert", new JSONObject().put("html", "").put("fileName", "empty"));
        assertFalse(result.resolved);
        // Empty HTML rejects with code -1 instead of writing a file.
        assertEquals("-1", result.code);
    }

    @Test
    public void footerTotalIsThePageCount() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Document document = new Document(PageSize.A4);
        PdfWriter.getInstance(document, out).setPageEvent(new PDFBuilder());
        document.open();
        for (int i = 0; i < 3; i++) {
            // iText ignores newPage on a page that is still empty, so three iterations give
            // exactly three pages.
            document.newPage();
            document.add(new Paragraph("page"));
        }
        document.close();
        PdfReader reader = new PdfReader(out.toByteArray());
        assertEquals(3, reader.getNumberOfPages());
        // Page 1's footer must show the final total of 3, although only one page existed when page
        // 1 was started.
        assertTrue(PdfTextExtractor.getTextFromPage(reader, 1).contains("3 \u9875"));
    }
}
