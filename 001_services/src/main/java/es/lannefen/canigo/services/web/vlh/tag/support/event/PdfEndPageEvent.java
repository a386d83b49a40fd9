/*
 * Draws a header image at the top right of each PDF page as iText finishes that page. The
 * constructor stores a Spring resource, and onEndPage loads it, puts it in a borderless one-cell
 * table and writes that table straight onto the page's direct content; any failure is logged and
 * the page keeps no header.
 */
package es.lannefen.canigo.services.web.vlh.tag.support.event;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Image;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfWriter;

import java.io.IOException;
import java.net.MalformedURLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.core.io.Resource;

/**
 * Event listener for the generation of an PDF document after
 * finishing every document page.
 * 
 */
public class PdfEndPageEvent extends PdfPageEventHelper {

	// Logger object
	private static final Log log = LogFactory.getLog(PdfEndPageEvent.class);

	/**
	 * Image for the header.
	 */
	private Resource headerImage;

	/**
	 * Constructor.
	 * @param resource image for the header
	 */
	public PdfEndPageEvent(Resource resource) {
		this.headerImage = resource;
	}

	/**
	 * @see com.lowagie.text.pdf.PdfPageEventHelper#onEndPage(com.lowagie.text.pdf.PdfWriter, com.lowagie.text.Document)
	 */
	@Override
	public void onEndPage(PdfWriter writer, Document document) {
		try {
			// The image is read again from the resource's URL at every page end.
			Image img = Image.getInstance(headerImage.getURL());

			// Passing true scales the image to fit the cell.
			PdfPCell logoCell = new PdfPCell(img, true);
			logoCell.setBorder(PdfPCell.NO_BORDER);
			logoCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			// The cell is as tall as the top margin, so the logo fills that band.
			logoCell.setFixedHeight(document.topMargin());
			logoCell.setPaddingTop(2.5f);
			logoCell.setPaddingBottom(2.5f);

			PdfPTable header = new PdfPTable(1);
			header.addCell(logoCell);
			header.setHorizontalAlignment(Element.ALIGN_RIGHT);
			// The table is a third of the text width, e.g. (595 - 36 - 36) / 3 ≈ 174.3 points.
			header.setTotalWidth((document.getPageSize().width() - document.leftMargin() - document.rightMargin()) / 3f);
			// Rows 0 to -1 write every row, starting at the page's top edge with the table's right
			// side on the right margin.
			header.writeSelectedRows(
					0,
					-1,
					document.getPageSize().width() - document.rightMargin()
							- header.getTotalWidth(), document.getPageSize().height(),
					writer.getDirectContent());
		} catch (BadElementException e) {
			// Only the resource is logged, not the exception.
			log.error("Cannot generate headers with image: " + headerImage); //$NON-NLS-1$
		} catch (MalformedURLException e) {
			log.error("Cannot generate headers with image: " + headerImage); //$NON-NLS-1$
		} catch (IOException e) {
			log.error("Cannot generate headers with image: " + headerImage); //$NON-NLS-1$
		}
		
	}

}
