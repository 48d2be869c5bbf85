/*
 * Lets the user pick an office document on external storage, uploads it as a multipart POST on a
 * worker thread, and saves the returned PDF in a DocToPdf folder on external storage, from where
 * it can be opened or shared. ConvertToPDF creates a Handler on the UI thread and starts a worker
 * that runs D2P. D2P reports back through message codes 1 (saved), 2 (failed) and 3 (downloading),
 * so only the handler touches views. Browsing state lives in mPath and mFileList, which
 * CreateFileDialog and loadFileList share and rebuild on each step. Ad controllers are set up in
 * onCreate, and the back-press dialog either shows the cached interstitial or finishes at once.
 */
package com.lannevia.DocToPdf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.appfireworks.android.listener.AppModuleListener;
import com.appfireworks.android.track.AppTracker;
import com.kjfubcpmhgk.AdController;
import com.kjfubcpmhgk.AdListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class DocToPdf extends Activity {

	/**
	 * Selector values for CreateFileDialog: 1000 builds the document picker and 1001 builds the
	 * picker for PDFs to share.
	 */
	private static final int DIALOG_LOAD_FILE = 1000;
	private static final int DIALOG_SHARE_FILE = 1001;
	
	private static final String FTYPE = ".*";

	TextView fname;
	TextView foname;
	/**
	 * Output PDF of the last conversion. D2P sets it, onSaveInstanceState persists its path, and
	 * OpenFolder and SharePDF read it, so those two expect it to be non-null.
	 */
	File fout;
	File fout2share;
	/**
	 * Created on the UI thread in ConvertToPDF before the worker starts. D2P and the worker's
	 * catch block send it codes 1, 2 and 3.
	 */
	Handler handler;
	TextView open;
	TextView share;
	/**
	 * Document chosen in the picker. ConvertToPDF refuses to run while it is null, and D2P derives
	 * the output file name from it.
	 */
	File Selectedfile = null;
	File Selectedfile2Share = null;
	/**
	 * Progress dialog shown during a conversion. Every dismissal sets it back to null, so a later
	 * dismissal is skipped.
	 */
	ProgressDialog dialog = null;
	/**
	 * Set by the interstitial's onAdCached. loadDisplayAd only shows the interstitial when this is
	 * true.
	 */
	boolean Adcached = false;
	
	private AdController interstitial;
	/**
	 * Fallback ad, created only when the tracking session reports onModuleFailed. It stays null
	 * otherwise, which the back dialog's No button checks.
	 */
	private AdController ad_success = null;
	private Activity act = this;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		// The banner and tracking session start before the views are wired, and the interstitial
		// is cached at the end of initializeD2P.
		initializeLeadBolt(savedInstanceState);
		initializeD2P(savedInstanceState);
						
	}
	
	private void initializeD2P(Bundle savedInstanceState){
		fname = (TextView) findViewById(R.id.filename);
		foname = (TextView) findViewById(R.id.outfilename);
		open = (TextView) findViewById(R.id.openfolder);
		share = (TextView) findViewById(R.id.share);
		
		// On recreation, a saved output path restores the result label and reveals the open and
		// share actions. If no path was saved, visibility is left as the layout set it.
		if(savedInstanceState != null)
		{
			String strValue = savedInstanceState.getString("fout");
			if(strValue != null)
			{
				fout = new File(strValue);
				TextView tv = (TextView)findViewById(R.id.outfilename);
				tv.setText("Path: " + fout.getPath());
				open.setVisibility(View.VISIBLE);
				share.setVisibility(View.VISIBLE);
			}			
		}
		else
		{
			// First launch: nothing has been converted yet, so open and share are hidden.
			open.setVisibility(View.INVISIBLE);
			share.setVisibility(View.INVISIBLE);
		}

		// Only a hint to the user; ConvertToPDF checks connectivity again before uploading.
		if (!isOnline())
		{
			Toast.makeText(getApplicationContext(), "Internet connection not available, please enable it !", Toast.LENGTH_LONG).show();
		} else Toast.makeText(getApplicationContext(), "Welcome !", Toast.LENGTH_SHORT).show();
		
		final ImageView openImage = (ImageView) findViewById(R.id.Open);

		// Highlights the button blue while pressed and white on release. Returning false leaves
		// the event unconsumed, so the view's normal click handling still runs; the three
		// listeners below work the same way.
		openImage.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent m) {
				switch (m.getAction()) {
				case MotionEvent.ACTION_DOWN:
					openImage.setBackgroundColor(Color.BLUE);
					break;
				case MotionEvent.ACTION_UP:
					openImage.setBackgroundColor(Color.WHITE);
					break;
				}
				return false;
			}

		});

		final ImageView convertImage = (ImageView) findViewById(R.id.Convert);

		convertImage.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent m) {
				switch (m.getAction()) {
				case MotionEvent.ACTION_DOWN:
					convertImage.setBackgroundColor(Color.BLUE);
					break;
				case MotionEvent.ACTION_UP:
					convertImage.setBackgroundColor(Color.WHITE);
					break;
				}
				return false;
			}

		});

		final ImageView rateImage = (ImageView) findViewById(R.id.Rate);

		rateImage.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent m) {
				switch (m.getAction()) {
				case MotionEvent.ACTION_DOWN:
					rateImage.setBackgroundColor(Color.BLUE);
					break;
				case MotionEvent.ACTION_UP:
					rateImage.setBackgroundColor(Color.WHITE);
					break;
				}
				return false;
			}

		});

		final ImageView upgradeImage = (ImageView) findViewById(R.id.Upgrade);

		upgradeImage.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent m) {
				switch (m.getAction()) {
				case MotionEvent.ACTION_DOWN:
					upgradeImage.setBackgroundColor(Color.BLUE);
					break;
				case MotionEvent.ACTION_UP:
					upgradeImage.setBackgroundColor(Color.WHITE);
					break;
				}
				return false;
			}

		});
		
		interstitial = new AdController(
				act, "YOUR_INTERSTITIAL_SECTION_ID",
				new AdListener() {

					public void onAdAlreadyCompleted() {
					}

					@Override
					public void onAdClicked() {
						// Clicking or closing the interstitial ends the activity, because it is
						// only shown after the user has confirmed exit.
						finish();
					}

					@Override
					public void onAdClosed() {
						finish();
					}

					public void onAdCompleted() {
					}

					@Override
					public void onAdFailed() {
					}

					public void onAdHidden() {
					}

					@Override
					public void onAdLoaded() {
					}

					public void onAdPaused() {
					}

					public void onAdProgress() {
					}

					public void onAdResumed() {
					}

					@Override
					public void onAdCached() {
						Adcached = true;
					}
				});
		
			// Caching starts now so the ad is ready when the user confirms exit. Until onAdCached
			// fires, exit finishes without an ad.
			interstitial.loadAdToCache();
	
	}
	
	private void initializeLeadBolt(Bundle savedInstanceState){
	
		// The banner ad loads immediately and is not kept in a field.
		final AdController adban = new com.kjfubcpmhgk.AdController(this, "YOUR_BANNER_SECTION_ID");     
        adban.loadAd();
        
		AppTracker.startSession(act,"YOUR_APPFIREWORKS_API_KEY", new AppModuleListener() {
                public void onModuleLoaded() {}
                // When the tracking module fails, a fallback ad is cached for the back dialog's No
                // button to show.
                public void onModuleFailed() {
                    ad_success = new AdController(DocToPdf.this, "YOUR_FALLBACK_SECTION_ID");
                    ad_success.loadAdToCache();
                }
                public void onModuleCached() {}
                public void onModuleClosed() {}
            });
		
	}
	
	private void loadDisplayAd(){
		// Called only from the exit confirmation. It shows the interstitial, whose close or click
		// listener then finishes the activity, or it finishes directly if nothing was cached.
		if(Adcached)
			interstitial.loadAd();
		else
			finish();
	}
	
	@Override
    public void onPause(){
        super.onPause();
        // Tracker pausing is skipped when the activity is finishing.
        if(!this.isFinishing()){
            AppTracker.pause(getApplicationContext());
        }
    }
     
    @Override
    public void onResume(){
        super.onResume();
        AppTracker.resume(getApplicationContext());
    } 
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.layout.menu, menu);
        return true;
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        
        // Handle item selection
        switch (item.getItemId()) {
        case R.id.share_menu:
        	// Starts the share picker in the folder where D2P writes converted PDFs.
        	mPath = new File(Environment.getExternalStorageDirectory() + "//DocToPdf");
			Dialog diag = CreateFileDialog(DIALOG_SHARE_FILE); 
			diag.show();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
	
	@Override
    public void onBackPressed() {
        // Exit is confirmed first. Yes goes to loadDisplayAd; No stays on screen and shows the
        // fallback ad if one was created.
        new AlertDialog.Builder(this)
            .setMessage("Are you sure want to exit?")
            .setCancelable(false)
            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    loadDisplayAd();  
                }
            })
            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                	if(ad_success != null)
                		ad_success.loadAd();
                }
            })
        .show();
    }
	
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
    	//Save data for rotation
    	 if(savedInstanceState != null && fout!=null)
    	 {
    		 savedInstanceState.putString("fout", fout.getPath());
    	 }    		 
    }
    
    public void OpenDocFile(View v){
    	
    	// Browsing for a document always starts at the external storage root.
    	mPath = new File(Environment.getExternalStorageDirectory() + "//");
    	
		Dialog diag = CreateFileDialog(DIALOG_LOAD_FILE);
		diag.show();
		
	}

	public void ConvertToPDF(View v){
		
		//Validate selected file
		if (Selectedfile == null) {
			Toast.makeText(getApplicationContext(),"Please select a file...",
							Toast.LENGTH_SHORT).show();
		} else {

			//Check internet is there
			if (!isOnline()) {
				Toast.makeText(
						getApplicationContext(),
						"Internet connection not available, please enable it !",
						Toast.LENGTH_SHORT).show();
			} else {
	
				//Download
		        handler = new Handler() {
		            @Override
		            public void handleMessage(Message msg) {
		               // Code 1: the PDF is fully written and fout points at it.
		               if (msg.what == 1){
		            	   TextView tv = (TextView)findViewById(R.id.outfilename);
		                   tv.setText("Path: " + fout.getPath());
		           		   open.setVisibility(View.VISIBLE);
		           		   share.setVisibility(View.VISIBLE);	                       
		                   
		                   if(dialog != null)
		                   {
		                	   dialog.cancel();
		                	   dialog.dismiss();
			                   dialog = null; 
		                   }
		                   
		                   Toast.makeText(
		   						getApplicationContext(),
		   						"Done !",
		   						Toast.LENGTH_LONG).show();	
		                        
		               }
		               else if(msg.what == 2){
		            	   
			               if(dialog != null)
			               {
			            	   dialog.cancel();
			            	   dialog.dismiss();
			            	   dialog = null; 
			               }
		               }
		               //Change progress dialog title
		               else if(msg.what == 3){
		            	   // Code 3: a 200 response arrived and the body is being saved. This step
		            	   // assumes the progress dialog is still showing.
		            	   dialog.setTitle("Downloading your PDF");
		               }

		               }
		        };
		 
		        // A dialog left from an earlier run is closed before the new one replaces the
		        // field.
		        if(dialog != null)
		        {
		        	dialog.cancel();
		        	dialog.dismiss();
		        	dialog = null;
		        }
		        
		        dialog = ProgressDialog.show(this, "Uploading file",
		                        "Please Wait...");
		 
		        // Captures the current selection for the worker thread; the upload body is read
		        // from this file.
		        final File f = Selectedfile;
			
		        //Start the thread
			    new Thread() {
				   public void run() {		
				      try { 
				    	  D2P(f);
				       }
				       catch (Exception exp) {
				                    Log.v("<ALL FAileED>", "");
				                    exp.printStackTrace();
				                    // Any exception from D2P, whether from the network or from
				                    // file I/O, becomes code 2 so the progress dialog is
				                    // dismissed.
				                    Message msg = Message.obtain();
				                    msg.what = 2;
				                    handler.sendMessage(msg);
			       }
			    }
				}.start();     
			}
		}
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{

	}
	
	public void SharePDF(View v){
		
		// Shares fout as a file URI built from its path, so fout must already be set by a
		// conversion or a restore.
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("application/pdf");
		Uri hacked_uri = Uri.parse("file:///"+ fout.getPath());
		share.putExtra(Intent.EXTRA_STREAM, hacked_uri);
		startActivity(Intent.createChooser(share, "Share PDF"));
		
	}
	
	public void OpenFolder(View v) {	
		
			// Asks any installed viewer to open fout as a PDF. If no app matches, the launch
			// throws ActivityNotFoundException, which is shown as a toast.
			Uri path = Uri.fromFile(fout);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			
			intent.setDataAndType(path, "application/pdf");
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			try {
				startActivityForResult(intent, 0);
			} catch (ActivityNotFoundException ex) {
				
				Toast.makeText(getApplicationContext(), "You don't have any PDF Viewer App installed!", Toast.LENGTH_LONG).show();
			
		}

	}	

	/**
	 * Runs on the worker thread. Builds a multipart POST with an outputFormat field of pdf and the
	 * document bytes under doc_file; the endpoint comes from the doctopdf.url system property or
	 * the built-in default. Only a 200 response is saved; any other status posts an error toast
	 * and code 2. Exceptions propagate to the worker's catch.
	 */
	public void D2P(final File file) throws Exception {
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost postRequest = new HttpPost(System.getProperty("doctopdf.url",
				"http://www.doc-pdf.net/?action=convert"));

		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		reqEntity.addPart("outputFormat", new StringBody("pdf"));
		
		try {			
			// The whole file is loaded into memory. A file over Integer.MAX_VALUE bytes, or a
			// short read, throws here and is rethrown.
			byte[] data = getBytesFromFile(file);		
			
			ByteArrayBody bab = new ByteArrayBody(data,file.getName());
			reqEntity.addPart("doc_file", bab);
		
		} catch (Exception e) {
			Log.v("Exception in Image", ""+e);
			throw e;
		}
		
		postRequest.setEntity(reqEntity);
		Log.v("<REQ DONE>", "");
		HttpResponse response = httpClient.execute(postRequest);
	    int res = response.getStatusLine().getStatusCode();
	    
		if (res == 200) {
			
		    //Change alert text
			Message msg = Message.obtain();
            msg.what = 3;
            handler.sendMessage(msg);
						
			Log.v("<RES DONE>", "");
			InputStream inStream = response.getEntity().getContent();
			
			Log.v("<ST DWN>", "");
			File StorageDir = new File(Environment
					.getExternalStorageDirectory().getAbsolutePath()
					+ "/DocToPdf");
			Log.v("file",
					Environment.getExternalStorageDirectory().getAbsolutePath());
			// A failure to create the directory is only logged; creating or opening the output
			// file below would then throw.
			if (StorageDir.exists()
					|| StorageDir.mkdirs())
			{
				
			}
			else Log.d("DocTopdf", "failed to create directory");
			
			// Replacement order matters: .docx and .xlsx are replaced before .doc and .xls. For
			// example, report.docx becomes report.pdf, whereas replacing .doc first would give
			// report.pdfx.
			String name = Selectedfile.getName().replace(".docx", ".pdf").replace(".doc", ".pdf").replace(".rtf", ".pdf").replace(".xlsx", ".pdf").replace(".xls", ".pdf").replace(".odt", ".pdf").replace(".ods", ".pdf");

			// An existing PDF with the same name is overwritten.
			fout = new File(StorageDir, name);
			if (!fout.exists())
				fout.createNewFile();
			FileOutputStream fileWriter = new FileOutputStream(fout);

			// Both streams are closed even if copying fails, and the exception still reaches the
			// worker's catch.
			try {
				inputStreamToFile(inStream, fileWriter);
			} finally {
				fileWriter.close();
				inStream.close();
			}

			Log.v("<SP DWN>", "");

			// Sent only after the file is fully written and closed, so the handler's use of fout
			// sees the finished file.
			msg = Message.obtain();
			msg.what = 1;

			handler.sendMessage(msg);

		} else { // if response signifies an error 

			// The toast is posted to the handler because this code runs off the UI thread.
			handler.post(new Runnable() {
				public void run() {
					Toast.makeText(getApplicationContext(), "Connection error, try again later !", Toast.LENGTH_LONG).show(); 
				}
			});
			handler.sendEmptyMessage(2);
			Log.v("<RES FAIL>", "");
		}

	}

	/**
	 * Copies in chunks of up to 1024 bytes until read returns a count of zero or less. The caller
	 * owns and closes both streams.
	 */
	private static void inputStreamToFile(InputStream input,
			FileOutputStream output) throws IOException {
		try {
			final byte[] buffer = new byte[1024];
			int size;

			while ((size = input.read(buffer)) > 0) {
				output.write(buffer, 0, size);
				
			}
			return;
		} catch (Exception e) {
			throw e;
		}

	}

	// Returns the contents of the file in a byte array.
	public static byte[] getBytesFromFile(File file) throws IOException {
		// Get the size of the file
		long length = file.length();

		// Guards the int cast below, since a larger file would not fit in one array.
		if (length > Integer.MAX_VALUE) {
			throw new IOException("File is too large!");
		}

		// Create the byte array to hold the data
		byte[] bytes = new byte[(int) length];

		// Read in the bytes
		int offset = 0;
		int numRead = 0;
		InputStream is = new FileInputStream(file);
		try {
			// read may return fewer bytes than requested, so the loop advances offset until the
			// array is full or the stream ends with -1. For example, a 3000-byte file read as
			// 1024, 1024 and 952 bytes ends with offset 3000.
			while (offset < bytes.length
					&& (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0) {
				offset += numRead;
			}
		} finally {
			// Close the input stream
			is.close();
		}

		// Ensure all the bytes have been read in
		if (offset < bytes.length) {
			throw new IOException("Could not completely read file "
					+ file.getName());
		}

		return bytes;
	}

	/**
	 * Entry names inside mPath that loadFileList accepted. The picker's click handlers index into
	 * this array, so it is rebuilt on every dialog refresh.
	 */
	private String[] mFileList;
	/**
	 * Directory currently being browsed, shared by both pickers. Each click or GoBack reassigns it
	 * before the dialog is rebuilt.
	 */
	private File mPath = new File(Environment.getExternalStorageDirectory() + "//");
	private String mChosenFile;
	private String root = Environment.getExternalStorageDirectory().getPath() + "//";

	private void loadFileList() {
		try {
			// mkdirs does nothing for an existing directory. A SecurityException is logged and
			// listing continues.
			mPath.mkdirs();
		} catch (SecurityException e) {
			Log.e("D2P", "unable to write on the sd card "
					+ e.toString());
		}
		// A missing directory gives an empty list rather than null.
		if (mPath.exists()) {
			FilenameFilter filter = new FilenameFilter() {
				public boolean accept(File dir, String filename) {
				boolean result = false;
					File sel = new File(dir, filename);
					boolean correctfile = false;
					if(sel.isFile()){
						// These are substring tests, not suffix tests: .doc also matches .docx and
						// a name like a.doc.txt. PDFs are listed so the share picker can show
						// them; the document picker rejects them on click.
						if(filename.contains(".doc") || filename.contains(".docx") || filename.contains(".xls") || filename.contains(".xlsx") || filename.contains(".rtf") || filename.contains(".ods") || filename.contains(".odt") || filename.contains(".pdf")) {
							correctfile = true;
						}
					}
					// Directories are always listed so the user can navigate into them.
					return correctfile || sel.isDirectory();
			   }
			};
		
			// File.list returns null when the directory cannot be read, and CreateFileDialog
			// checks for that.
			mFileList = mPath.list(filter);
			
		}
		else {
			mFileList= new String[0];
		}
	}
	
	/**
	 * Builds and shows a picker over mPath for DIALOG_LOAD_FILE or DIALOG_SHARE_FILE. Navigation
	 * works by recursion: each click changes mPath and calls this method again, which reloads the
	 * list and shows a fresh dialog. Any other id shows an empty dialog with no title.
	 */
	public Dialog CreateFileDialog(int id) {
		Dialog dialog = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch(id) {
			case DIALOG_LOAD_FILE:
				loadFileList();
				builder.setTitle("Choose your file");
				// When listing failed, an empty dialog is returned without being shown.
				if(mFileList == null) {
					Log.e("D2P", "Showing file picker before loading the file list");
					dialog = builder.create();
					return dialog;
				}
				// Do not show if no parent		
				if(mPath.getParentFile() != null){
					builder.setPositiveButton("<< GoBack", new android.content.DialogInterface.OnClickListener() {
	
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							mPath = mPath.getParentFile();
						    CreateFileDialog(DIALOG_LOAD_FILE);						
						}
					});
				}
				builder.setItems(mFileList, new DialogInterface.OnClickListener() {
			
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The index is resolved against the list this dialog was built from, so
						// mFileList must not change while the dialog is shown.
						mChosenFile = mPath.getPath() + "/" + mFileList[which];
						mPath = new File(mChosenFile);
						if(mPath.isDirectory()) {
							if(mPath.canRead())
								CreateFileDialog(DIALOG_LOAD_FILE);
							else {
								Toast.makeText(getApplicationContext(), "System Folder/No Access", Toast.LENGTH_SHORT).show();
								// An unreadable folder sends the picker back to its parent and
								// shows that folder again.
								mPath = mPath.getParentFile();
								CreateFileDialog(DIALOG_LOAD_FILE);
							}
						}
						else{
							if(mPath.canRead()) {
								String file2convert = mPath.getPath();
								// Uses the same substring rule as the filter but without .pdf, so
								// PDFs that appear in the list are refused here.
								if

								(file2convert.contains(".doc") || file2convert.contains(".docx") || file2convert.contains(".rtf") || file2convert.contains(".ods") || file2convert.contains(".odt") || file2convert.contains(".xls") || file2convert.contains(".xlsx"))
								{
									Selectedfile = mPath;
									
									//Show selected file text
									fname.setText("Selected: " + Selectedfile.getName());
									foname.setText("");
									
									Toast.makeText(getApplicationContext(),
											"File successfully selected",
											Toast.LENGTH_LONG).show();
									
									// Open and share are hidden because fout still refers to the
									// previous conversion, not to this selection.
									open.setVisibility(View.INVISIBLE);
									share.setVisibility(View.INVISIBLE);
								}							
								else{
									Toast.makeText(getApplicationContext(), "Select .doc .docx .rtf .xls .xlsx .ods .odt Only", Toast.LENGTH_LONG).show();
									mPath = mPath.getParentFile();
									CreateFileDialog(DIALOG_LOAD_FILE);
								}
							}
							else {
								Toast.makeText(getApplicationContext(), "System File/No Access", Toast.LENGTH_SHORT).show();
								mPath = mPath.getParentFile();
								CreateFileDialog(DIALOG_LOAD_FILE);
							}
						}
					}});
				break;
				
		case DIALOG_SHARE_FILE:
			
			loadFileList();
			builder.setTitle("Recent PDF files to share");
			if(mFileList == null) {
				Log.e("D2P", "Showing file picker before loading the file list");
				dialog = builder.create();
				return dialog;
			}
			// Do not show if no parent		
			if(mPath.getParentFile() != null){
				builder.setPositiveButton("<< GoBack", new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						mPath = mPath.getParentFile();
					    CreateFileDialog(DIALOG_SHARE_FILE);						
					}
				});
			}
			builder.setItems(mFileList, new DialogInterface.OnClickListener() {
		
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mChosenFile = mPath.getPath() + "/" + mFileList[which];
					mPath = new File(mChosenFile);
					if(mPath.isDirectory()) {
						if(mPath.canRead())
							CreateFileDialog(DIALOG_SHARE_FILE);
						else {
							Toast.makeText(getApplicationContext(), "System Folder/No Access", Toast.LENGTH_SHORT).show();
							mPath = mPath.getParentFile();
							CreateFileDialog(DIALOG_SHARE_FILE);
						}
					}
					else{
						if(mPath.canRead()) {
							String file2convert = mPath.getPath();
							// A selected PDF goes straight to a share chooser as a file URI, and
							// the dialog is not rebuilt.
							if(file2convert.contains(".pdf")){
								Selectedfile2Share = mPath;
								
								Intent share = new Intent(Intent.ACTION_SEND);
								share.setType("application/pdf");
								fout2share = new File(file2convert);
								Uri hacked_uri = Uri.parse("file:///"+ file2convert);
								share.putExtra(Intent.EXTRA_STREAM, hacked_uri);
								startActivity(Intent.createChooser(share, "Share PDF"));										
								}							
							else{
								Toast.makeText(getApplicationContext(), "Select .doc .docx .rtf .xls .xlsx .odt .ods Only", Toast.LENGTH_LONG).show();
								mPath = mPath.getParentFile();
								CreateFileDialog(DIALOG_SHARE_FILE);
							}
						}
						else {
							Toast.makeText(getApplicationContext(), "System File/No Access", Toast.LENGTH_SHORT).show();
							mPath = mPath.getParentFile();
							CreateFileDialog(DIALOG_SHARE_FILE);
						}
					}
				}});
			break;
			}
		// builder.show both creates and displays the dialog, so callers receive a dialog that is
		// already showing.
		dialog = builder.show();
		return dialog;
	}

	public boolean isOnline() {
		// Reports online only when there is an active network and it says it is connected; no
		// active network counts as offline.
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected()) {
			return true;
		}
		return false;
	}	
	
	public void RateMe(View v){
		
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Rate us on Google Play !");
		alert.setMessage("This is a free App, help us to grow by your positive rating. Please don't complain about Notification Ads, you can disable Ads with the Pro version. Thank You.");

		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
		
			// Opens this app's store listing through the market URI scheme.
			startActivity(new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("market://details?id=com.lannevia.DocToPdf")));	
		}
		});
		alert.show();			
	}
	
	public void UpgradeMe(View v) {

		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Upgrade Now !");
		alert.setMessage("Download the Ad free pro version of DocToPdf. Thank You.");

		alert.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						// Opens the pro package's store listing through the same scheme.
						startActivity(new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("market://details?id=com.lannevia.DocToPdfPro")));
						
					}});
		alert.show();
	}

}
