// Stand-in for the PDF view library's page listener, which cannot be had here.
package com.joanzapata.pdfview.b;

public interface c_2 {
    void c(int page);
}
