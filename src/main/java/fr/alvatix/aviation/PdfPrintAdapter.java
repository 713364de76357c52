/*
 * Passes a PDF built by the navigation log activity to the Android print framework. The document
 * is built once in the constructor, onLayout reports its page count, onWrite streams it to the
 * destination, and onFinish closes it.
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

public final class PdfPrintAdapter extends PrintDocumentAdapter
{
    /** Activité qui fournit le PDF */
    public final LogDeNavActivity activity;
    /** Document PDF à imprimer */
    public final PdfDocument document;
    
    
    public PdfPrintAdapter(FlightSettingsDialog fsd)
    {
        // The dialog's activity is cast, so it must be a LogDeNavActivity or a ClassCastException
        // is thrown.
        activity = (LogDeNavActivity)fsd.getActivity();
        document = activity.buildPdfDocument();
    }
    
    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
                         CancellationSignal cancellationSignal, LayoutResultCallback callback,
                         Bundle extras)
    {
        if(cancellationSignal.isCanceled())
        {
            callback.onLayoutCancelled();
            return;
        }
        
        // The job name comes from the activity's file name for the pdf extension. The page count
        // is read from the already built document.
        PrintDocumentInfo info = new PrintDocumentInfo.Builder(activity.buildFileName("pdf"))
                                      .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                                      .setPageCount(document.getPages().size())
                                      .build();
        callback.onLayoutFinished(info, true);
    }
    
    @Override
    public void onWrite(PageRange[] pages, ParcelFileDescriptor destination,
                        CancellationSignal cancellationSignal, WriteResultCallback callback)
    {
        try
        {
            // The whole document is written whatever page ranges were requested, and on success
            // those same ranges are reported back.
            document.writeTo(new FileOutputStream(destination.getFileDescriptor()));
        }
        catch(IOException e)
        {
            callback.onWriteFailed(e.toString());
            return;
        }
        
        callback.onWriteFinished(pages);
    }
    
    @Override
    public void onFinish()
    {
        if(document != null)
            document.close();
    }
}
