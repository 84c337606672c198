// Stand-in for the PDF view library's PDFView, a renderer that cannot be had here: it keeps the
// file it is given and, on load, calls the listeners as a loader would for a one-page document;
// it draws a blank page.
package com.joanzapata.pdfview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.joanzapata.pdfview.b.a_2;
import com.joanzapata.pdfview.b.b_2;
import com.joanzapata.pdfview.b.c_2;

import java.io.File;

public class PDFView extends View {
    private File file;
    private int pageCount;
    private int currentPage;
    private a_2 drawListener;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts configuring the view for a file; the configurator's a() loads it.
     */
    public Configurator a(File file) {
        return new Configurator(file);
    }

    /**
     * The file loaded last, or null.
     */
    public File getFile() {
        return file;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.WHITE);
        if (drawListener != null && pageCount > 0) {
            drawListener.a(canvas, getWidth(), getHeight(), currentPage);
        }
    }

    public class Configurator {
        private final File file;
        private int defaultPage = 1;
        private c_2 pageListener;
        private b_2 loadListener;
        private a_2 drawListener;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator a(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator a(c_2 pageListener) {
            this.pageListener = pageListener;
            return this;
        }

        public Configurator a(b_2 loadListener) {
            this.loadListener = loadListener;
            return this;
        }

        public Configurator a(a_2 drawListener) {
            this.drawListener = drawListener;
            return this;
        }

        // Display switches the renderer takes; no effect here.
        public Configurator a(boolean on) {
            return this;
        }

        public Configurator b(boolean on) {
            return this;
        }

        public Configurator c(boolean on) {
            return this;
        }

        /**
         * Loads the file: a readable file counts as one page, shown at the default page.
         */
        public void a() {
            PDFView.this.file = file;
            PDFView.this.drawListener = drawListener;
            pageCount = file.canRead() ? 1 : 0;
            currentPage = defaultPage;
            if (pageCount > 0) {
                if (loadListener != null) {
                    loadListener.a(pageCount, currentPage);
                }
                if (pageListener != null) {
                    pageListener.c(currentPage);
                }
            }
            invalidate();
        }
    }
}
