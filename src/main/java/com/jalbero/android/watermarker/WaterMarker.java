/*
 * Main settings screen for a watermark: it gathers a source file path, watermark text, font name,
 * colour, style and size, and an alpha value, then passes them to ImgPreviewActivity. The file
 * path comes back from FileManagerActivity through onActivityResult, which also sets
 * mFileSelected. Preview is refused until that flag is set. Text, spinner positions and alpha are
 * saved to private SharedPreferences in onPause and loaded again in onResume. onCreate must bind
 * the views and adapters before onResume writes into them.
 */
package com.jalbero.android.watermarker;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

public class WaterMarker extends Activity {

	/** Request Code */
	protected static final int SELECT_SRC_FILE_REQUEST = 1;

	/** UI View */
	private Button mPreviewBtn = null;
	private Button mFileSelectBtn = null;
	private Button mAboutBtn = null;
	private TextView mSrcFileNameView = null;
	private EditText mWmText = null;
	private Spinner mFontColorSpinner = null;
	private Spinner mFontNameSpinner = null;
	private Spinner mFontStyleSpinner = null;
	private Spinner mFontSizeSpinner = null;
	/**
	 * Becomes true only after a successful file pick. onCreate resets it and onPause does not save
	 * it, so a recreated screen asks for a file again.
	 */
	private boolean mFileSelected = false;
	/**
	 * Name of the preferences file that onPause writes and onResume reads.
	 */
	private String mSettings = "WaterMarkerSettings";

	/** 调节水印透明度 */
	private SeekBar mAlpha = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		mSrcFileNameView = (TextView) findViewById(R.id.srcFileNameHint);
		mWmText = (EditText) findViewById(R.id.wmText);
		mAlpha = (SeekBar) findViewById(R.id.alpha_seekbar);
		mFileSelected = false;
		// Spinners need their adapters before onResume calls setSelection on them, and onCreate
		// always runs before onResume.
		initSpinner();
		initButton();
	}

	/** 初始化控制Button */
	private void initButton() {
		mPreviewBtn = (Button) findViewById(R.id.previewBtn);
		mPreviewBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Until a file has been picked, the file name view holds no chosen path, so a
				// toast asks for one instead of opening the preview.
				if (!mFileSelected) {
					Toast.makeText(
							getApplicationContext(),
							getResources().getString(
									R.string.srcFileNameHintStr),
							Toast.LENGTH_LONG).show();
				} else {
					Intent intent = new Intent(getApplicationContext(),
							ImgPreviewActivity.class);
					Bundle bundle = new Bundle();
					// Spinner values go into the bundle as the text of the selected entry, not its
					// index; alpha is the only int, taken from the seek bar's progress.
					bundle.putString("SrcFileName", mSrcFileNameView.getText()
							.toString());
					bundle.putString("WmText", mWmText.getText().toString());
					bundle.putString("WmFontName", mFontNameSpinner
							.getSelectedItem().toString());
					bundle.putString("WmFontColor", mFontColorSpinner
							.getSelectedItem().toString());
					bundle.putString("WmFontStyle", mFontStyleSpinner
							.getSelectedItem().toString());
					bundle.putString("WmFontSize", mFontSizeSpinner
							.getSelectedItem().toString());
					bundle.putInt("WmAlpha", mAlpha.getProgress());
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
		mFileSelectBtn = (Button) findViewById(R.id.fileSelectBtn);
		mFileSelectBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						FileManagerActivity.class);
				// The chosen file comes back through onActivityResult under
				// SELECT_SRC_FILE_REQUEST.
				startActivityForResult(intent, SELECT_SRC_FILE_REQUEST);
			}
		});
		mAboutBtn = (Button) findViewById(R.id.aboutBtn);
		mAboutBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						AboutActivity.class);
				startActivity(intent);
			}
		});
	}

	/** 初始化Spinner下拉列表 */
	private void initSpinner() {
		mFontColorSpinner = (Spinner) findViewById(R.id.fontColorSpinner);
		ArrayAdapter<CharSequence> fontColorAdapter = ArrayAdapter
				.createFromResource(this, R.array.fontColor_array,
						android.R.layout.simple_spinner_item);
		fontColorAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mFontColorSpinner.setAdapter(fontColorAdapter);
		// Every listener here is a no-op; the spinner values are only read when Preview is clicked
		// and in onPause.
		mFontColorSpinner.setOnItemSelectedListener(new MyOnItemSelectedListener());

		mFontNameSpinner = (Spinner) findViewById(R.id.fontNameSpinner);
		ArrayAdapter<CharSequence> fontNameAdapter = ArrayAdapter
				.createFromResource(this, R.array.fontName_array,
						android.R.layout.simple_spinner_item);
		fontNameAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mFontNameSpinner.setAdapter(fontNameAdapter);
		mFontNameSpinner.setOnItemSelectedListener(new MyOnItemSelectedListener());

		mFontStyleSpinner = (Spinner) findViewById(R.id.fontStyleSpinner);
		ArrayAdapter<CharSequence> fontStyleAdapter = ArrayAdapter
				.createFromResource(this, R.array.fontStyle_array,
						android.R.layout.simple_spinner_item);
		fontStyleAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mFontStyleSpinner.setAdapter(fontStyleAdapter);
		mFontStyleSpinner.setOnItemSelectedListener(new MyOnItemSelectedListener());

		mFontSizeSpinner = (Spinner) findViewById(R.id.fontSizeSpinner);
		ArrayAdapter<CharSequence> fontSizeAdapter = ArrayAdapter
				.createFromResource(this, R.array.fontSize_array,
						android.R.layout.simple_spinner_item);
		fontSizeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mFontSizeSpinner.setAdapter(fontSizeAdapter);
		mFontSizeSpinner.setOnItemSelectedListener(new MyOnItemSelectedListener());
	}

	/** 选择源文件的返回结果 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SELECT_SRC_FILE_REQUEST:
			// A cancelled pick leaves the previous path and flag unchanged. On RESULT_OK the
			// returned intent is expected to carry a "SrcFileName" extra.
			if (resultCode == Activity.RESULT_OK) {
				Bundle bundle = data.getExtras();
				mSrcFileNameView.setText(bundle.getString("SrcFileName"));
				mFileSelected = true;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 当主activity暂停（或者切换到后台推出）时保存用户设置的选项
	 * 
	 */
	@Override
	protected void onPause() {
		super.onPause();
		SharedPreferences settings = getSharedPreferences(mSettings,
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Spinner choices are stored with getSelectedItemId, which for ArrayAdapter equals the
		// position. onResume can therefore pass the stored value straight to setSelection, e.g.
		// stored 2 selects the third entry again.
		editor.putString("setting_WmText", mWmText.getText().toString());
		editor.putInt("setting_FontName",
				(int) mFontNameSpinner.getSelectedItemId());
		editor.putInt("setting_FontColor",
				(int) mFontColorSpinner.getSelectedItemId());
		editor.putInt("setting_FontStyle",
				(int) mFontStyleSpinner.getSelectedItemId());
		editor.putInt("setting_FontSize",
				(int) mFontSizeSpinner.getSelectedItemId());
		editor.putInt("setting_Alpha", mAlpha.getProgress());
		// commit writes the values synchronously before onPause returns.
		editor.commit();
	}

	/**
	 * 重新进入到主activity中，读取上一次的设置
	 */
	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences settings = getSharedPreferences(mSettings,
				Activity.MODE_PRIVATE);
		// On first run no text is stored, so null is passed to setText and the field shows empty.
		mWmText.setText(settings.getString("setting_WmText", null));
		mFontNameSpinner.setSelection(settings.getInt("setting_FontName", 0));
		mFontColorSpinner.setSelection(settings.getInt("setting_FontColor", 0));
		mFontStyleSpinner.setSelection(settings.getInt("setting_FontStyle", 0));
		mFontSizeSpinner.setSelection(settings.getInt("setting_FontSize", 0));
		// Each spinner falls back to its first entry and alpha to 123 when nothing has been saved
		// yet.
		mAlpha.setProgress(settings.getInt("setting_Alpha", 123));
	}

    /**
     * 下拉列表选择监听（不做处理）
     */
	public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
	
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			
		}
	
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	
	}
	
}
