/*
 * Lists a directory as a list screen and returns a chosen image's path to the caller. getFileDir
 * fills parallel name and path lists, directories first and then image files, with root and parent
 * entries in front below the root, and binds a new FileListAdapter. Tapping a directory row calls
 * getFileDir again with its path. Tapping any other row ends the activity with RESULT_OK and the
 * path under the extra key "SrcFileName". Browsing starts at "/".
 */
package com.jalbero.android.watermarker;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class FileManagerActivity extends ListActivity 
{
    private String mRootPath = "/";
    private TextView mShowXPath;
    private ArrayList<String> mItems;
    private ArrayList<String> mPaths;
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_manager);
        
        mShowXPath = (TextView) findViewById(R.id.xPath);
        getFileDir(mRootPath);
    }

    /**
     * mItems and mPaths are replaced only when listing succeeds; if the directory can't be listed
     * or anything throws, a centered error toast appears and the previous listing stays on screen
     * with its lists intact.
     */
    private void getFileDir(String path)
    {
        try
        {
            File presentFile = new File(path);
            // listFiles returns null when the path is not a directory or cannot be read, which
            // leads to the toast branch below.
            File[] files = presentFile.listFiles();
            
            if (files != null)
            {
                // File's natural order compares pathnames, so entries are sorted by name within
                // this directory before being split into folders and images.
                Arrays.sort(files);
                
                mItems = new ArrayList<String>();
                mPaths = new ArrayList<String>();
                
                ArrayList<String> file_items = new ArrayList<String>();
                ArrayList<String> file_paths = new ArrayList<String>();
                
                // Below the root, row 0 jumps to "/" and row 1 to the parent; for "/sdcard/DCIM"
                // those paths are "/" and "/sdcard".
                if (!path.equals(mRootPath))
                {
                    mItems.add(getApplicationContext().getResources().
                            getString(R.string.ret_root));
                    mPaths.add(mRootPath);
                    
                    mItems.add(getApplicationContext().getResources().
                               getString(R.string.ret_prev));
                     mPaths.add(presentFile.getParent());
                }
                
                // Entries that are neither directories nor images are dropped; images are gathered
                // separately and appended after all folders, so folders come first.
                for (File f : files)
                {
                    if (f.isDirectory())
                    {
                        mItems.add(f.getName());
                        mPaths.add(f.getPath());
                    }
                    else if (isImageFile(f))
                    {
                         file_items.add(f.getName());
                         file_paths.add(f.getPath());
                    }
                }
                mItems.addAll(file_items);
                mPaths.addAll(file_paths);
               
                mShowXPath.setText(path);
                setListAdapter(new FileListAdapter(this, mItems, mPaths));
            }
            else
            {
                
                Toast error = 
                    Toast.makeText(
                            getApplicationContext(),
                            getApplicationContext().getResources().
                                    getString(R.string.err_text),
                                    Toast.LENGTH_LONG);
                error.setGravity(Gravity.CENTER, 0, 0);
                error.show();
            }
        }
        catch (Exception e)
        {
            Toast error = Toast.makeText(
                    getApplicationContext(), 
                    getApplicationContext().getResources().
                        getString(R.string.err_text), 
                    Toast.LENGTH_LONG);
            error.setGravity(Gravity.CENTER, 0, 0);
            error.show();
        }
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        // position indexes mPaths directly, which works because the adapter was built from these
        // same lists.
        File f = new File(mPaths.get(position));
        if (f.isDirectory())
        {
            getFileDir(mPaths.get(position));
        }
        else
        {
            handleFile(f);
        }
    }

    private void handleFile(File f)
    {
        Intent result = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("SrcFileName", f.getPath());
        
        result.putExtras(bundle);
        setResult(RESULT_OK, result);
        
        finish();
    }
    
    private boolean isImageFile(File f)
    {
        String fileName = f.getName();
        // lastIndexOf returns -1 when there is no dot, so the whole lowercased name is compared;
        // for "Photo.JPG" the extension is "jpg".
        String end = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase();
        
        return (end.equals("jpg")  ||
                end.equals("gif")  ||
                end.equals("png")  ||
                end.equals("jpeg") ||
                end.equals("bmp"));
    }
}
