/*
 * Shows the app's label and version name, read from the package manager for this app's own
 * package, and closes when the OK button is tapped.
 */
package com.jalbero.android.watermarker;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class AboutActivity extends Activity 
{
    private TextView mAppName;
    private TextView mAppVersion;
    private Button mOkBtn;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);

        mAppName        = (TextView) findViewById(R.id.aboutAppName);
        mAppVersion     = (TextView) findViewById(R.id.aboutAppVersion);
        mOkBtn          = (Button)   findViewById(R.id.aboutOkBtn);
        
        PackageInfo pkg;
        try 
        {
            // Flags 0 request only the basic package fields, and the label and versionName need
            // nothing more. If the lookup throws, both text views keep whatever the about layout
            // sets and the screen still opens.
            pkg = getPackageManager().getPackageInfo(getApplication().getPackageName(),
                                                     0);
            mAppName.setText(pkg.applicationInfo.loadLabel(getPackageManager()). 
                                                 toString());

            mAppVersion.setText(pkg.versionName);
        } 
        catch (PackageManager.NameNotFoundException e) 
        {
            e.printStackTrace();
        }
        
        mOkBtn.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) 
            {
                // Finishing returns to the calling activity; nothing is passed back.
                AboutActivity.this.finish();
            }
        });
    } 
}
