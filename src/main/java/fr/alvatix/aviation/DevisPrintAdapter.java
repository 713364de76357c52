/*
 * Prints the quote form as a one-page PDF through the Android print framework. onLayout declares a
 * single-page document named by DevisActivity.buildPdfFileName(). onWrite asks the activity that
 * owns the dialog to render the PDF and copies it to the destination the print service supplies.
 */
package fr.alvatix.aviation;

import android.graphics.pdf.PdfDocument;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import java.io.FileOutputStream;
import java.io.IOException;

public final class DevisPrintAdapter extends PrintDocumentAdapter {

  public final DevisActivity activity;
  
  /**
   * The activity is read once here, so the dialog must already be attached to a DevisActivity when
   * the adapter is built, or the cast fails.
   */
  public DevisPrintAdapter(DevisDialogFragment dialog) {
    activity = (DevisActivity)dialog.getActivity();
  }
  
  @Override
  public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
                       CancellationSignal cancellationSignal, LayoutResultCallback callback,
                       Bundle metadata) {
    if (cancellationSignal.isCanceled()) {
      callback.onLayoutCancelled();
      return;
    }
    String documentName = DevisActivity.buildPdfFileName();
    PrintDocumentInfo info = 
      new PrintDocumentInfo.Builder(documentName).setContentType(
          PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).setPageCount(1).build();
    // The layout is always reported as changed, so the print service asks for a new write after
    // every layout pass.
    callback.onLayoutFinished(info, true);
  }

  @Override
  public void onWrite(PageRange[] pages, ParcelFileDescriptor destination,
                      CancellationSignal cancellationSignal, WriteResultCallback callback) {
    // A fresh PdfDocument is rendered on each write, and the finally block always closes it,
    // whether the copy succeeds or fails.
    PdfDocument document = activity.renderPdf();
    // renderPdf returns null when the form cannot be drawn.
    if (document == null) {
      callback.onWriteFailed("PDF");
      return;
    }
    try {
      document.writeTo(new FileOutputStream(destination.getFileDescriptor()));
    }
    catch (IOException e) {
      callback.onWriteFailed(e.toString());
      return;
    }
    finally {
      document.close();
    }
    
    // On success it reports back exactly the page ranges it was asked for, since the document only
    // ever has one page.
    callback.onWriteFinished(pages);
  }
}
