// Stand-in for the PDF view library's draw listener, which cannot be had here.
package com.joanzapata.pdfview.b;

import android.graphics.Canvas;

public interface a_2 {
    void a(Canvas canvas, float pageWidth, float pageHeight, int displayedPage);
}
