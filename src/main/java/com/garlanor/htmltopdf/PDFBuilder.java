/*
 * Acts as an iText page-event handler that stamps every page with a three-part header, a rule
 * under it and a page-number footer. onOpenDocument must create the shared template first. Each
 * onEndPage then draws the header and footer and places that still-empty template beside the
 * number. onCloseDocument writes the final page count into the template, so that count appears on
 * every page at once.
 */
package com.garlanor.htmltopdf;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfTemplate;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.draw.LineSeparator;

import java.io.IOException;

public class PDFBuilder extends PdfPageEventHelper {
    /**
     * One template is referenced from every footer; it is empty until onCloseDocument writes into
     * it.
     */
    public PdfTemplate total;

    public String headerLeft = "";
    public String headerCenter = "";
    public String headerRight = "";

    public int presentFontSize = 12;

    public Rectangle pageSize = PageSize.A4;

    /**
     * addPage creates these only if they are still null, so callers may set their own beforehand.
     * fontDetail is used for the footer and for any header part that has no font of its own.
     */
    public BaseFont bf = null;
    public Font fontDetail = null;

    private Font fontHeaderLeft = null;
    private Font fontHeaderCenter = null;
    private Font fontHeaderRight = null;

    public PDFBuilder() {
        super();
    }

    /**
     * yeMei sets only the left header text; its font stays unset, so fontDetail is used for it.
     */
    public PDFBuilder(String yeMei, int presentFontSize, Rectangle pageSize) {
        this.headerLeft = yeMei;
        this.presentFontSize = presentFontSize;
        this.pageSize = pageSize;
    }

    public void setHeaderLeft(String left, Font fontUsed) {
        this.headerLeft = left;
        this.fontHeaderLeft = fontUsed;

    }

    public void setHeaderCenter(String center, Font fontUsed) {
        this.headerCenter = center;
        this.fontHeaderCenter = fontUsed;
    }

    public void setHeaderRight(String right, Font fontUsed) {
        this.headerRight = right;
        this.fontHeaderRight = fontUsed;
    }

    public void setPresentFontSize(int presentFontSize) {
        this.presentFontSize = presentFontSize;
    }

    @Override
    public void onOpenDocument(PdfWriter writer, Document document) {
        // This is a 50 by 50 point area that every footer references and onCloseDocument fills.
        total = writer.getDirectContent().createTemplate(50, 50);
    }

    @Override
    public void onEndPage(PdfWriter writer, Document document) {
        addPage(writer, document);
        addWatermark(writer);
    }

    public void addPage(PdfWriter writer, Document document) {
        try {
            if (bf == null) {
                bf = BaseFont.createFont("STSong-Light", "UniGB-UCS2-H", false);
            }
        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The font is built once from presentFontSize, so calling setPresentFontSize after the
        // first page no longer changes it.
        if (fontDetail == null) {
            fontDetail = new Font(bf, this.presentFontSize, Font.NORMAL);
        }

        // Header text sits half the tallest font above document.top(), and the rule sits a quarter
        // above it. For example, sizes 12 and 18 put the text at top + 9 and the line at top +
        // 4.5.
        float maxFontHeight = getMaxFontHeight();

        // page header: left, center and right text
        ColumnText.showTextAligned(writer.getDirectContent(),
                Element.ALIGN_LEFT, new Phrase(headerLeft, fontHeaderLeft!=null?fontHeaderLeft:fontDetail),
                document.left(), document.top() + maxFontHeight / 2, 0);
        ColumnText.showTextAligned(writer.getDirectContent(),
                Element.ALIGN_CENTER, new Phrase(headerCenter, fontHeaderCenter!=null?fontHeaderCenter:fontDetail),
                (document.left() / 2) + (document.right() / 2),
                document.top() + maxFontHeight / 2, 0);
        ColumnText.showTextAligned(writer.getDirectContent(),
                Element.ALIGN_RIGHT, new Phrase(headerRight, fontHeaderRight!=null?fontHeaderRight:fontDetail),
                document.right(), document.top() + maxFontHeight / 2, 0);

        // horizontal line under the header
        LineSeparator lineSeparator = new LineSeparator(1, 100,
                fontDetail.getColor(), Element.ALIGN_LEFT, 0);
        lineSeparator.drawLine(writer.getDirectContent(), document.left(),
                document.right(), document.top() + maxFontHeight / 4);

        // footer with the page number; the total page count is filled into the template on close
        Phrase footer = new Phrase("\u7b2c " + writer.getPageNumber() + " \u9875", fontDetail);
        PdfContentByte cb = writer.getDirectContent();
        ColumnText.showTextAligned(cb, Element.ALIGN_CENTER, footer,
                ((document.left() + document.right()) / 2), document.bottom() - 20f,
                0);
        // With the page origin at zero, left() equals leftMargin and right() equals the width less
        // rightMargin, so x reduces to half the page width plus 20: 317.5 on A4.
        cb.addTemplate(total, (document.rightMargin() + document.right() + document.leftMargin() - document.left()) / 2 + 20, document.bottom() - 20f);
    }

    /**
     * This is empty; being public, it can be overridden to draw more at every page end.
     */
    public void addWatermark(PdfWriter writer) {
    }



    @Override
    public void onCloseDocument(PdfWriter writer, Document document) {
        // bf is the base font that addPage set on the first page end, unless a caller assigned it
        // earlier.
        total.beginText();
        total.setFontAndSize(bf, presentFontSize);
        // At close the writer's page number is still that of the last page: the total.
        total.showText(" " + writer.getPageNumber() + " 页");
        total.endText();
        total.closePath();
    }

    /**
     * Returns the largest size among fontDetail and any header fonts that have been set;
     * fontDetail must already exist, which addPage ensures.
     */
    private float getMaxFontHeight(){
        float maxFontHeight = 0;
        if (fontDetail.getSize()>maxFontHeight){
            maxFontHeight = fontDetail.getSize();
        }
        if (fontHeaderLeft != null && fontHeaderLeft.getSize()>maxFontHeight){
            maxFontHeight = fontHeaderLeft.getSize();
        }
        if (fontHeaderCenter != null && fontHeaderCenter.getSize()>maxFontHeight){
            maxFontHeight = fontHeaderCenter.getSize();
        }
        if (fontHeaderRight != null && fontHeaderRight.getSize()>maxFontHeight){
            maxFontHeight = fontHeaderRight.getSize();
        }

        return maxFontHeight;
    }

}
