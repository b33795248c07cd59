/*
 * Renders a directory listing as rows of icon plus name for the file browser. It takes two
 * parallel lists, display names and full paths, matched by index. Rows whose name equals the
 * "root" or "previous" resource string get navigation icons. Every other row is checked on disk at
 * its path, so directories get a folder icon and everything else a document icon. Row views are
 * recycled through a ViewHolder stored in the view's tag.
 */
package com.jalbero.android.watermarker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

public class FileListAdapter extends BaseAdapter 
{
    private Context mCtx;
    /**
     * mItems and mPaths must have equal length and matching order, since getView reads both at one
     * position while getCount uses only mItems.
     */
    private List<String> mItems;
    private List<String> mPaths;
    private LayoutInflater mInflater;
    private Bitmap mRootIcon;
    private Bitmap mPrevIcon;
    private Bitmap mDocIcon;
    private Bitmap mFolderIcon;
    
    public FileListAdapter(){}
    
    public FileListAdapter(Context ctx, 
                           List<String> items, 
                           List<String> paths) 
    {
        mCtx = ctx;
        mInflater = LayoutInflater.from(ctx);
        this.mItems = items;
        this.mPaths = paths;

        // The four icons are decoded once here and shared by every row, rather than decoded on
        // each getView call.
        this.mRootIcon = BitmapFactory.decodeResource(ctx.getResources(), 
                                                  R.drawable.back_root);
        this.mPrevIcon = BitmapFactory.decodeResource(ctx.getResources(), 
                                                  R.drawable.back_prev);
        this.mDocIcon = BitmapFactory.decodeResource(ctx.getResources(), 
                                                  R.drawable.doc);
        this.mFolderIcon = BitmapFactory.decodeResource(ctx.getResources(), 
                                                  R.drawable.folder);
    }
    
    @Override
    public int getCount() 
    {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) 
    {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) 
    {
        return position;
    }

    @Override
    public View getView(int position, 
                        View convertView, 
                        ViewGroup parent) 
    {
        ViewHolder holder;
        // A null convertView means no row is available to reuse, so a new one is inflated and its
        // child views are looked up once and cached in the tag; a reused row skips findViewById.
        if (convertView == null) 
        {
            convertView = mInflater.inflate(R.layout.list_row, null);
            holder = new ViewHolder();
            holder.mText = (TextView) convertView.findViewById(R.id.fileNameText);
            holder.mImageIcon = (ImageView) convertView.findViewById(R.id.imageIcon);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
    
        String name = mItems.get(position);
        // Navigation entries are recognised by their displayed text alone, not by their path.
        if (mItems.get(position).equals(mCtx.getResources().getString(R.string.ret_root)))
        {    
            holder.mImageIcon.setImageBitmap(mRootIcon);
        }
        else if(mItems.get(position).equals(mCtx.getResources().getString(R.string.ret_prev)))
        {
            holder.mImageIcon.setImageBitmap(mPrevIcon);
        }
        else
        {
            // isDirectory queries the file system on every bind, so the icon reflects the path's
            // state at display time; a path that no longer exists shows the document icon.
            File f = new File(mPaths.get(position));
            if (f.isDirectory())
            {
                holder.mImageIcon.setImageBitmap(mFolderIcon);
            }
            else
            {
                holder.mImageIcon.setImageBitmap(mDocIcon);
            }
        }
        holder.mText.setText(name);
    
        return convertView;
    }
    
    private class ViewHolder
    {
        TextView mText;
        ImageView mImageIcon;
    }
}
