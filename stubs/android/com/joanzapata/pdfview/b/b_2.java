// Stand-in for the PDF view library's load listener, which cannot be had here.
package com.joanzapata.pdfview.b;

public interface b_2 {
    void a(int nbPages, int currentPage);
}
