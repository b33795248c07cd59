/*
 * Shows an image with a text watermark and saves it as PNG or JPEG. onCreate reads the source path
 * and watermark settings from the launching Intent, opens a progress dialog and starts
 * addWmThread, which renders into mDstBmp through WaterMarkUtil.AddTextWaterMark. Worker threads
 * touch no views: they post a message code to mHandler, which on the UI thread shows the preview
 * or a save-result toast and then dismisses mPd. Saving asks for a name and format, confirms
 * before overwriting an existing file, and writes mDstBmp from a storeFileThread.
 */
package com.jalbero.android.watermarker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImgPreviewActivity extends Activity
{
	/**
	 * Message codes sent from worker threads to mHandler. ADD_WATERMARK is sent whether rendering
	 * succeeded or not, so the handler always gets to dismiss the progress dialog.
	 */
	private static final int WM_MSG_ID_SAVE_SUCCESS = 1;
	private static final int WM_MSG_ID_SAVE_FAIL    = 2;
	private static final int WM_MSG_ID_ADD_WATERMARK= 3;
	
    private String mSrcFileName;
    private String mFontName;
    private String mWmText;
    private int    mFontStyle;
    private int    mFontColor;
    private int    mFontSize;
    private int    mAlpha;
    
    private ImageView mImgPreview = null;
    /**
     * Written by the render thread and read on the UI thread and by the save thread; it stays null
     * if rendering failed.
     */
    private Bitmap    mDstBmp     = null;
    
    private Button mSaveBtn   = null;
    private Button mCancelBtn = null;
    
    /**
     * Replaced each time a save starts; the handler dismisses whichever dialog this field holds
     * when a message arrives.
     */
    private ProgressDialog mPd;
    
    /**
     * Rebuilt by every saveFile call, and the save thread reads mPngBtn from the newest dialog
     * when it writes.
     */
    private View mNewnameDialogView;
    private RadioButton mPngBtn;
    private EditText    mNameEdit;
    
    private Handler mHandler = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.img_preview);
        
        mImgPreview = (ImageView) findViewById(R.id.imgPreview);

        // All settings come from the launching Intent's extras. The font size arrives as a decimal
        // string and is parsed here. WmFontColor and WmFontStyle are mapped from their display
        // strings to colour and Typeface values.
        Bundle bundle = this.getIntent().getExtras();
        mSrcFileName = bundle.getString("SrcFileName");
        mWmText      = bundle.getString("WmText");
        mFontName    = bundle.getString("WmFontName").toLowerCase();
        mFontColor   = convertFontColor(bundle.getString("WmFontColor"));
        mFontStyle   = convertFontStyle(bundle.getString("WmFontStyle"));
        mFontSize    = Integer.parseInt(bundle.getString("WmFontSize"));
        // A missing WmAlpha defaults to 255, fully opaque text.
        mAlpha       = bundle.getInt("WmAlpha", 255);
        
        // The last two arguments make the dialog indeterminate and not cancelable, so the user
        // waits until the handler dismisses it after rendering.
        mPd = ProgressDialog.show(this, 
        		                  getResources().getString(R.string.progressTitle), 
        		                  getResources().getString(R.string.progressAddWmMsg), 
        		                  true, 
        		                  false);
        mPd.show();

        initButton();

        // Created on the UI thread inside onCreate, so handleMessage runs on the main thread and
        // may update views with results from the worker threads.
        mHandler = new Handler()
        {
			@Override
            public void handleMessage(Message msg) 
            {
        		switch (msg.what)
        		{
        		case WM_MSG_ID_SAVE_SUCCESS:
        			Toast.makeText(ImgPreviewActivity.this.getApplicationContext(), 
		                           ImgPreviewActivity.this.getResources().
		                           getString(R.string.success_text), 
		                           Toast.LENGTH_LONG).show();
        			break;
        			
        		case WM_MSG_ID_SAVE_FAIL:
        			Toast.makeText(ImgPreviewActivity.this.getApplicationContext(), 
		                           ImgPreviewActivity.this.getResources().
		                           getString(R.string.fail_text), 
		                           Toast.LENGTH_LONG).show();
        			break;
        			
        		// If rendering failed, mDstBmp is null and setImageBitmap(null) leaves the preview
        		// empty.
        		case WM_MSG_ID_ADD_WATERMARK:
        			mImgPreview.setImageBitmap(mDstBmp);
        			mImgPreview.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        			break;
        		}
        		
        		// Runs after every message code, including unknown ones, so each worker reply
        		// closes the dialog opened before its thread started.
        		ImgPreviewActivity.this.mPd.dismiss();
        		super.handleMessage(msg);
            }
		};

        // Started only after mHandler is assigned, because the worker posts to it when done.
        new Thread(new addWmThread()).start();
    }
    
    private void initButton() 
    {
	    mCancelBtn = (Button) findViewById(R.id.cancelBtn);
        mCancelBtn.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) 
            {
            	ImgPreviewActivity.this.finish();
            }
        });
        
        mSaveBtn = (Button) findViewById(R.id.saveBtn);
        mSaveBtn.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) 
            {
               saveFile();
            }
          
          // Builds the naming dialog, with an edit box pre-filled from the source path and
          // PNG/JPEG radio buttons. OK leads to the save flow below, and Cancel does nothing.
          private void saveFile()
          {
        	  /* 初始化 DialogView，Edit 及 RadioButton */
        	  LayoutInflater newnameInflater = LayoutInflater.from(ImgPreviewActivity.this);
        	  mNewnameDialogView = newnameInflater.inflate(R.layout.newname_alert_dialog, null);
        	  mNameEdit = (EditText) mNewnameDialogView.findViewById(R.id.nameEdit);
        	  mPngBtn   = (RadioButton) mNewnameDialogView.findViewById(R.id.radio_png);
        	  
        	  /* 通过源文件名获得保存文件的名字 */
        	  String proposedFileName = mSrcFileName;
        	  // Only the final dot is cut, so "/sdcard/a.b.jpg" proposes "/sdcard/a.b_wm"; with no
        	  // dot the whole path is kept before "_wm".
        	  int    idx = mSrcFileName.lastIndexOf('.');
        	  
        	  if (idx != -1)
                  proposedFileName = proposedFileName.substring(0, idx);

        	  mNameEdit.setText(proposedFileName + "_wm");
        	  
	          DialogInterface.OnClickListener newnameDialogListener = 
	        	  new DialogInterface.OnClickListener()
              {
                 public void onClick(DialogInterface dialog, int which) 
                 {
                     String extension;
                     
                     /* 获得扩展名 */
                     if (mPngBtn.isChecked())
                         extension = getResources().getString(R.string.extPng);
                     else 
                    	 extension = getResources().getString(R.string.extJpg);
                     
                     /* 通过对话框上的 EditText 获得输入的文件名 */
                     String dstFileName = mNameEdit.getText().toString() + 
				                          extension;

                     // The entered text is used as a full path, so the default name puts the file
                     // in the source's directory; the extension string comes from resources
                     // according to the chosen format.
                     final File   dstFile = new File(dstFileName);
                     
                     // An existing file needs confirmation. OK overwrites it through the same save
                     // thread, while Cancel returns without saving and without reopening the
                     // naming dialog.
                     if (dstFile.exists()) 
                     {
                         /* 提示用户已存在相同名的文件 */
                         new AlertDialog.Builder(ImgPreviewActivity.this).
                             setTitle(getResources().getString(R.string.duplicateFileTitle)).
                             setMessage(getResources().getString(R.string.duplicateFileHint)).
                             setPositiveButton(getResources().getString(R.string.okBtnStr), 
                            		           new DialogInterface.OnClickListener()
                             {
                                 public void onClick(DialogInterface dialog, 
                                		             int which) 
                                 {
                                     /* 启动一个线程保存图片 */
                                	 mPd = ProgressDialog.show(ImgPreviewActivity.this, 
                                                       getResources().getString(R.string.progressTitle), 
                                                       getResources().getString(R.string.progressMsg), 
                                                       true, 
                                                       false);
                                     mPd.show();
                                     // dstFile is declared final so this inner listener can
                                     // capture it.
                                     new Thread(new storeFileThread(dstFile)).start();   
                                 }
                             }).
                             setNegativeButton(getResources().getString(R.string.cancelBtnStr), 
                                               new DialogInterface.OnClickListener()
                             {
                                 public void onClick(DialogInterface dialog, 
                                		             int which) 
                                 {
                                	/* 直接取消动作不做任何处理 */
                                 }
                             }).
                             show();
                     } 
                     else 
                     {
                    	/* 启动一个线程保存图片 */
                         mPd = ProgressDialog.show(ImgPreviewActivity.this, 
                                 getResources().getString(R.string.progressTitle), 
                                 getResources().getString(R.string.progressMsg), 
                                 true, 
                                 false);
                         mPd.show();
                         new Thread(new storeFileThread(dstFile)).start();  
                     }
                 }
                 
               /* 
                * 实现保存图片文件的线程
                */
               class storeFileThread implements Runnable
               {
            	   File mDstFile = null;
            	   
            	   public storeFileThread(File dstFile)
            	   {
            		      this.mDstFile = dstFile;
            	   }
            	   
            	   /**
            	    * Reads the PNG/JPEG choice at write time. Quality 100 only matters for JPEG,
            	    * since PNG is lossless. Any exception, including a null mDstBmp, or a failed
            	    * compress is reported as a save failure; the stream is closed and the file removed.
            	    */
            	   public void run()
            	   {
            		   FileOutputStream dstFileOs = null;
            		   try
            		   {
            			   // FileOutputStream creates the file or truncates an existing one, which
            			   // is how a confirmed overwrite takes effect.
            			   dstFileOs = new FileOutputStream(this.mDstFile);
            			   boolean compressed;
                           if (mPngBtn.isChecked())
                        	   compressed = mDstBmp.compress(Bitmap.CompressFormat.PNG, 100, dstFileOs);
                           else
                        	   compressed = mDstBmp.compress(Bitmap.CompressFormat.JPEG, 100, dstFileOs);
                           // A false result from compress is turned into an exception so it takes
                           // the same cleanup and failure path as an I/O error.
                           if (!compressed)
                        	   throw new IOException("compress failed");
                           
                           dstFileOs.flush();
                           dstFileOs.close();
		               	   
		               	   Message msg = new Message();
				           msg.what = WM_MSG_ID_SAVE_SUCCESS;
				           mHandler.sendMessage(msg);
            		   }
            		   catch(Exception e) 
		               {
						   e.printStackTrace();
						   // Cleanup runs only if the stream was opened, since before that there
						   // is no stream to close.
						   if (dstFileOs != null)
						   {
							   try { dstFileOs.close(); } catch (IOException ignored) { }
							   this.mDstFile.delete();
						   }
						   
						   Message msg = new Message();
				           msg.what = WM_MSG_ID_SAVE_FAIL;
				           mHandler.sendMessage(msg);
		               }
            	   }
            	   
               }
             };
            
            
            /* 创建新文件名对话框 */
            AlertDialog.Builder newnameDialogBuilder = 
            	new AlertDialog.Builder(ImgPreviewActivity.this);
            // The view holds the edit box and radio buttons inflated above, which the OK listener
            // reads when pressed.
            newnameDialogBuilder.setView(mNewnameDialogView);
            newnameDialogBuilder.setPositiveButton(getResources().getString(R.string.okBtnStr), 
            		                               newnameDialogListener);
            newnameDialogBuilder.setNegativeButton(getResources().getString(R.string.cancelBtnStr), 
            									   new DialogInterface.OnClickListener()
            {
                 public void onClick(DialogInterface dialog, int which) 
                 {
                	 
                 }
             });
            newnameDialogBuilder.create().show();
          }
        });
    }
    
    /**
     * Matches the display string against entries 1 to 3 of the style array; entry 0 and any
     * unmatched string give Typeface.NORMAL.
     */
    private int convertFontStyle(String fontStyleStr)
    {
        String[] fontStyleArray = getResources().getStringArray(R.array.fontStyle_array);

        if (fontStyleStr.equals(fontStyleArray[1]))
            return Typeface.ITALIC;
        else if (fontStyleStr.equals(fontStyleArray[2]))
            return Typeface.BOLD;
        else if (fontStyleStr.equals(fontStyleArray[3]))
            return Typeface.BOLD_ITALIC;
        return Typeface.NORMAL;
    }
    
    /**
     * Checks array entries 8 down to 1, using colour resources for purple and orange; entry 0 and
     * any unmatched string fall through to white. The array needs at least nine entries for this
     * indexing.
     */
    private int convertFontColor(String fontColorStr)
    {
    	String[] fontColorArray = getResources().getStringArray(R.array.fontColor_array);
    	
    	if (fontColorStr.equals(fontColorArray[8]))
    		return getResources().getColor(R.color.purple);
    	else if (fontColorStr.equals(fontColorArray[7]))
    		return Color.BLUE;
    	else if (fontColorStr.equals(fontColorArray[6]))
    		return Color.CYAN;
    	else if (fontColorStr.equals(fontColorArray[5]))
    		return Color.GREEN;
    	else if (fontColorStr.equals(fontColorArray[4]))
    		return Color.YELLOW;
    	else if (fontColorStr.equals(fontColorArray[3]))
    		return getResources().getColor(R.color.orange);
    	else if (fontColorStr.equals(fontColorArray[2]))
    		return Color.RED;
    	else if (fontColorStr.equals(fontColorArray[1]))
    		return Color.BLACK;
    	else
    		return Color.WHITE;
    }
    
    /**
     * Runs the rendering off the UI thread and posts ADD_WATERMARK on both the success and the
     * failure path.
     */
    class addWmThread implements Runnable
    {
        public void run()
        {
            try
            {
            	// The text origin is fixed at (5, 5), and WaterMarkUtil places the baseline
            	// fontSize pixels below that.
            	mDstBmp = WaterMarkUtil.AddTextWaterMark(mSrcFileName,
                                                         mWmText,
                                                         mFontName,
                                                         mFontStyle,
                                                         mFontColor,
                                                         mFontSize,
                                                         5,
                                                         5,
                                                         mAlpha);
				Message msg = new Message();
				msg.what = WM_MSG_ID_ADD_WATERMARK;
				mHandler.sendMessage(msg);
            }
            catch(Exception e)
            {
				e.printStackTrace();

				Message msg = new Message();
				msg.what = WM_MSG_ID_ADD_WATERMARK;
				mHandler.sendMessage(msg);
            }
        }
    }
}
