// Stand-in for the PDF view library's PDFView, a renderer that cannot be had here: it keeps the
// file it is given and, on load, calls the listeners as a loader would for a one-page document;
// it draws a blank page.
package com.joanzapata.pdfview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.joanzapata.pdfview.listener.OnDrawListener;
import com.joanzapata.pdfview.listener.OnLoadCompleteListener;
import com.joanzapata.pdfview.listener.OnPageChangeListener;

import java.io.File;

public class PDFView extends View {
    private File file;
    private int pageCount;
    private int currentPage;
    private OnDrawListener drawListener;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts configuring the view for a file; the configurator's load() loads it.
     */
    public Configurator fromFile(File file) {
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
            drawListener.onLayerDrawn(canvas, getWidth(), getHeight(), currentPage);
        }
    }

    public class Configurator {
        private final File file;
        private int defaultPage = 1;
        private OnPageChangeListener pageListener;
        private OnLoadCompleteListener loadListener;
        private OnDrawListener drawListener;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener pageListener) {
            this.pageListener = pageListener;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener loadListener) {
            this.loadListener = loadListener;
            return this;
        }

        public Configurator onDraw(OnDrawListener drawListener) {
            this.drawListener = drawListener;
            return this;
        }

        // Display switches the renderer takes; no effect here.
        public Configurator enableSwipe(boolean on) {
            return this;
        }

        public Configurator swipeVertical(boolean on) {
            return this;
        }

        public Configurator showMinimap(boolean on) {
            return this;
        }

        /**
         * Loads the file: a readable file counts as one page, shown at the default page.
         */
        public void load() {
            PDFView.this.file = file;
            PDFView.this.drawListener = drawListener;
            pageCount = file.canRead() ? 1 : 0;
            currentPage = defaultPage;
            if (pageCount > 0) {
                if (loadListener != null) {
                    loadListener.loadComplete(pageCount);
                }
                if (pageListener != null) {
                    pageListener.onPageChanged(currentPage, pageCount);
                }
            }
            invalidate();
        }
    }
}
