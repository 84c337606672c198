/*
 * Rescales view sizes, margins, padding and text from a 750 by 1134 design baseline to the current
 * screen. init must run first. It stores the screen size and derives a width factor from the
 * shorter side, a height factor from the longer side and a font factor from display density, all
 * in static fields. The adapt methods multiply each fixed value by one of these factors, chosen
 * per call by widthOrHeight. The recursive helpers walk a view tree and apply adaptView to every
 * node.
 */
package cn.a.a.a.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 不同分辨率适配
 * 
 */
public class ScreenAdapter
{
    private static Context appContext;
    private static int screenWidth;
    private static int screenHeight;
    private static float widthScale;
    private static float heightScale;
    private static float fontScale;
    
    
    /**
     * A null context returns early and leaves every factor at its previous value, which is 0
     * before any successful init. With a factor of 0, scaleWidth and scaleHeight return 0 for
     * every input.
     */
    public static void init(Context context) {
        if(context != null) {
            appContext = context;
        } else {
            return;
        }
        Display display = ((WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
         Point size = new Point();             
         getRealSize(display, size);             
         screenWidth = size.x;             
         screenHeight = size.y;
         // Example: a 1080 by 1920 screen gives widthScale 1080/750 = 1.44 and heightScale
         // 1920/1134 ≈ 1.69. Using min and max gives the same factors in portrait and landscape.
         widthScale = (float) getMinScreenSize() / 750;
         heightScale = (float) getMaxScreenSize() / 1134;
         DisplayMetrics dm = context.getResources().getDisplayMetrics();  
         float density = dm.density; 
         Logger.log("SupportDisplay device density:" + density);
         // At density 3, fontScale is 2/3 ≈ 0.667. The adaptText methods multiply it into pixel
         // text sizes together with the width or height factor.
         fontScale = 2.0f / density;
    }
   
    @SuppressLint("NewApi")
    public static void getRealSize(Display display, Point size) {             
        if (Build.VERSION.SDK_INT >= 11) {                 
            display.getSize(size);             
        } else if (Build.VERSION.SDK_INT < 11) {                 
            size.x = display.getWidth();                 
            size.y = display.getHeight();             
        }         
    }
    
    /**
     * 设置View的Padding、Margin、TextSize均根据该参数来适配 以750X1134为标准
     */
    public static void adaptView(View view, boolean widthOrHeight)
    {
        // The view must already have layout params, because getLayoutParams must be non-null. Each
        // call multiplies the current values again, so adapting the same view twice compounds the
        // scaling. widthOrHeight true picks heightScale and false picks widthScale for every value
        // on this view.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // MATCH_PARENT and WRAP_CONTENT are negative sentinels and are left alone; only explicit
        // pixel sizes are scaled.
        if (layoutParams.height != ViewGroup.LayoutParams.MATCH_PARENT
                && layoutParams.height != ViewGroup.LayoutParams.WRAP_CONTENT)
        {
            if(widthOrHeight){
                layoutParams.height = scaleHeight((float)layoutParams.height);
            }else{
                layoutParams.height = scaleWidth((float) layoutParams.height);
            }
        }
        if (layoutParams.width != ViewGroup.LayoutParams.MATCH_PARENT
                && layoutParams.width != ViewGroup.LayoutParams.WRAP_CONTENT)
        {
            if(widthOrHeight){
                layoutParams.width = scaleHeight((float)layoutParams.width);
            }else{
                layoutParams.width = scaleWidth((float) layoutParams.width);
            }
        }
        // Margins, padding, text size and Gallery spacing are adapted only when the params are
        // RelativeLayout or LinearLayout params. Views in other containers, such as a FrameLayout,
        // get only their width and height scaled.
        if (layoutParams instanceof RelativeLayout.LayoutParams
                || layoutParams instanceof LinearLayout.LayoutParams)
        {
            // Margin
            if (layoutParams instanceof RelativeLayout.LayoutParams)
            {

                RelativeLayout.LayoutParams param= (RelativeLayout.LayoutParams) view
                        .getLayoutParams();

                // -1 is skipped as a sentinel. Any other margin is scaled, and 0 stays 0 because
                // (int)(0 + 0.5) is 0.
                if (param.leftMargin != -1)
                {
                    if(widthOrHeight){
                        param.leftMargin = scaleHeight(param.leftMargin);
                    }else{
                        param.leftMargin = scaleWidth(param.leftMargin);
                    }
                }
                if (param.rightMargin != -1)
                {
                    if(widthOrHeight){
                        param.rightMargin = scaleHeight(param.rightMargin);
                    }else{
                        param.rightMargin = scaleWidth(param.rightMargin);
                    }
                }
                if (param.topMargin != -1)
                {
                    if(widthOrHeight){
                        param.topMargin = scaleHeight(param.topMargin);
                    }else{
                        param.topMargin = scaleWidth(param.topMargin);
                    }
                }
                if (param.bottomMargin != -1)
                {
                    if(widthOrHeight){
                        param.bottomMargin = scaleHeight(param.bottomMargin);
                    }else{
                        param.bottomMargin = scaleWidth(param.bottomMargin);
                    }
                }
            }
            else if (layoutParams instanceof LinearLayout.LayoutParams)
            {
                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) view
                        .getLayoutParams();
                if (param.leftMargin != -1)
                {
                    if(widthOrHeight){
                        param.leftMargin = scaleHeight(param.leftMargin);
                    }else{
                        param.leftMargin = scaleWidth(param.leftMargin);
                    }
                }
                if (param.rightMargin != -1)
                {
                    if(widthOrHeight){
                        param.rightMargin = scaleHeight(param.rightMargin);
                    }else{
                        param.rightMargin = scaleWidth(param.rightMargin);
                    }
                }
                if (param.topMargin != -1)
                {
                    if(widthOrHeight){
                        param.topMargin = scaleHeight(param.topMargin);
                    }else{
                        param.topMargin = scaleWidth(param.topMargin);
                    }
                }
                if (param.bottomMargin != -1)
                {
                    if(widthOrHeight){
                        param.bottomMargin = scaleHeight(param.bottomMargin);
                    }else{
                        param.bottomMargin = scaleWidth(param.bottomMargin);
                    }
                }
            }

            // Padding
            int left = view.getPaddingLeft();
            int right = view.getPaddingRight();
            int top = view.getPaddingTop();
            int bottom = view.getPaddingBottom();

            // Padding follows the same -1 rule. Example with widthScale 1.44: a padding of 30
            // becomes (int)(43.2 + 0.5) = 43.
            if (left != -1){
                if(widthOrHeight){
                    left = scaleHeight(left);
                }else{
                    left = scaleWidth(left);
                }
            }
            if (right != -1){
                if(widthOrHeight){
                    right = scaleHeight(right);
                }else{
                    right = scaleWidth(right);
                }
            }
            if (top != -1){
                if(widthOrHeight){
                    top = scaleHeight(top);
                }else{
                    top = scaleWidth(top);
                }
            }
            if (bottom != -1){
                if(widthOrHeight){
                    bottom = scaleHeight(bottom);
                }else{
                    bottom = scaleWidth(bottom);
                }
            }

            view.setPadding(left, top, right, bottom);

            // Text
            if (view instanceof EditText || view instanceof TextView)
            {
                // The TextView check alone covers EditText, which extends TextView. getTextSize
                // returns pixels, matching the COMPLEX_UNIT_PX unit that the adaptText methods
                // set.
                TextView edit = (TextView) view;
                float size = edit.getTextSize();
                if(widthOrHeight){
                    adaptTextHeight(edit, size);
                }else{
                    adaptTextWidth(edit, size);
                }
            }
            
            // Gallery spacing is always scaled from 10 with the width factor, whatever
            // widthOrHeight says.
            if(view instanceof Gallery){
                ((Gallery)view).setSpacing(scaleWidth(10));
            }
        }
    }
    
    /**
     * Adapts only the children, not the group itself, and always uses the width factor.
     */
    public static void adaptViewGroup(ViewGroup view){
        adaptChildren(view, false);
    }
    
    public static void adaptChildren(ViewGroup view,boolean widthOrHeigth)
    {
        int childCount = view.getChildCount();
        for (int i = 0; i < childCount; i++)
        {
            View child = view.getChildAt(i);
            // Child groups go through the recursive walk, which adapts the group first and then
            // its own children.
            if (child instanceof ViewGroup)
            {
                adaptViewGroupRecursive((ViewGroup) child,widthOrHeigth);
            }
            else
            {
                adaptView(child, widthOrHeigth);
            }
        }
    }

    public static void adaptTextWidth(TextView textView, float textSize)
    {
        // Example: with widthScale 1.44 and fontScale 2/3, a 42 px text becomes 1.44 × 42 × 0.667
        // ≈ 40.3 px.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (widthScale * textSize * fontScale));
    }
    
    public static void adaptTextHeight(TextView textView, float textSize)
    {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (heightScale * textSize * fontScale));
    }

    public static int getMinScreenSize()
    {
        return Math.min(screenWidth, screenHeight);
    }
    
    public static int getMaxScreenSize()
    {
        return Math.max(screenWidth, screenHeight);
    }

    public static int scaleWidth(float value)
    {
        // Adding 0.5 before truncating rounds positive results to the nearest integer, so 43.2
        // gives 43 and 43.6 gives 44. Negative results truncate toward zero.
        return (int) (widthScale * value + 0.5f);
    }

    public static int scaleHeight(float value)
    {
        return (int) (heightScale * value + 0.5f);
    }
    
    public static void adaptViewGroupRecursive(ViewGroup view, boolean widthOrHeigth)
    {
        // A null group is ignored. Unlike adaptChildren, this method also adapts the group itself
        // before its children.
        if (view != null)
        {
            adaptView(view, widthOrHeigth);
            int childCount = view.getChildCount();
            if (childCount == 0)
            {
                return;
            }
            for (int i = 0; i < childCount; i++)
            {
                View child = view.getChildAt(i);
                if (child instanceof ViewGroup)
                {
                    adaptViewGroupRecursive((ViewGroup) child, widthOrHeigth);
                }
                else
                {
                    adaptView(child, widthOrHeigth);
                }
            }
        }
    }
}
