// Stand-in for the PDF view library's page change listener, which cannot be had here.
package com.joanzapata.pdfview.listener;

public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}
