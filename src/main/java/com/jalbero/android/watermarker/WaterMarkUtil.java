/*
 * Draws a watermark, either a line of text or a second image, onto a copy of an image file and
 * returns the new bitmap. Each method decodes the source and creates a blank ARGB_8888 bitmap of
 * the same size. It paints the source at the origin, then paints the watermark over it with the
 * given alpha. Any exception during this, including a file that fails to decode, yields null
 * instead of a thrown error.
 */
package com.jalbero.android.watermarker;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

public class WaterMarkUtil 
{
    public static Bitmap AddTextWaterMark(String srcImgName,
                                          String waterMarkText,
                                          String fontName,
                                          int    fontStyle,
                                          int    fontColor,
                                          int    fontSize,
                                          int    orgX,
                                          int    orgY,
                                          int    alpha)
    {
        Bitmap srcBmp;
        Bitmap dstBmp = null;
        
        try 
        {
            srcBmp      = BitmapFactory.decodeFile(srcImgName);
            // decodeFile returns null for an unreadable or non-image file, so getWidth throws here
            // and the catch returns null.
            dstBmp      = Bitmap.createBitmap(srcBmp.getWidth(),
                                              srcBmp.getHeight(),
                                              Bitmap.Config.ARGB_8888);
            Typeface f  = Typeface.create(fontName, fontStyle);
            
            Paint p     = new Paint();
            p.setColor(fontColor);
            p.setTypeface(f);
            p.setTextSize(fontSize);
            // setAlpha comes after setColor because it overrides the colour's alpha byte; 255 is
            // opaque and 0 invisible.
            p.setAlpha(alpha);
            
            Canvas cv = new Canvas(dstBmp);
            cv.drawBitmap(srcBmp, 0, 0, null);
            // drawText's y is the text baseline, so adding fontSize moves it down about one line
            // height. With orgY 5 and size 20 the baseline is at y 25, and the glyphs sit near the
            // top-left corner.
            cv.drawText(waterMarkText, orgX, orgY + fontSize , p);
            
            cv.save(Canvas.ALL_SAVE_FLAG);
            cv.restore();
            
        }
        catch(Exception e)
        {
            dstBmp = null;
            e.printStackTrace();
        }
        
        return dstBmp;
    }

    public static Bitmap AddImageWaterMark(String srcImgName,
                                           String waterMarkImageName,
                                           int    orgX,
                                           int    orgY,
                                           int    alpha)
    {
        Bitmap dstBmp;
        
        try
        {
            Bitmap srcBmp       = BitmapFactory.decodeFile(srcImgName);
            Bitmap waterMarkBmp = BitmapFactory.decodeFile(waterMarkImageName);
            dstBmp              = Bitmap.createBitmap(srcBmp.getWidth(),
                                                      srcBmp.getHeight(),
                                                      Bitmap.Config.ARGB_8888);
            
            Paint p = new Paint();
            // Only the watermark drawing uses this paint, so alpha fades the overlay while the
            // source, drawn with a null paint, stays fully opaque.
            p.setAlpha(alpha);
            
            Canvas cv = new Canvas(dstBmp);
            cv.drawBitmap(srcBmp, 0, 0, null);
            cv.drawBitmap(waterMarkBmp, orgX, orgY, p);
            
            cv.save(Canvas.ALL_SAVE_FLAG);
            cv.restore();
            
        }
        catch(Exception e)
        {
            dstBmp = null;
            e.printStackTrace();
        }
        
        return dstBmp;
    }
}
