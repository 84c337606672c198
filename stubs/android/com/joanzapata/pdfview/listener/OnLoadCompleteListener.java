// Stand-in for the PDF view library's load listener, which cannot be had here.
package com.joanzapata.pdfview.listener;

public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
