/*
 * Downloads an application package from a URL passed in the launching intent and hands it to the
 * system installer. onCreate checks the "url" extra, strips its leading marker character and
 * starts a DownloadTask that writes into the external cache directory. The task streams the body
 * on a worker thread and reports percentages back to the progress bar. It then calls the listener
 * with the file on success or null on failure. The listener either shows an error and closes, or
 * launches the install screen suited to the platform version and closes.
 */
package net.dradelio.android.activities.main;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import net.dradelio.android.R;
import net.dradelio.android.activities.BaseActivity;

public class UpdateActivity extends BaseActivity {
    // Views.
    @BindView(R.id.h4)
    ProgressBar progressBar;
    @BindView(R.id.kg)
    TextView textView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.af);
        ButterKnife.bind(this);
        textView.setText(getString(R.string.dz, "SampleTV"));

        Bundle b = getIntent().getExtras();
        // When the intent has no extras or no "url" value, nothing is downloaded and the activity
        // stays on screen.
        if(b != null) {
            String url = b.getString("url");

            if(url != null) {
                // The extra must begin with the character '1'; only the text after it is used as
                // the download address, so "1" followed by an address yields that address
                // unchanged.
                if(url.charAt(0) == '1') {
                    final String realUrl = url.substring(1);

                    // A fixed file name in the app's external cache is reused, and each download
                    // overwrites it because the output stream opens with append set to false.
                    final File f = new File(getExternalCacheDir(), "app-release.apk");

                    new DownloadTask(f, new DownloadListener() {
                        @Override
                        public void onProgress(int value) {
                            progressBar.setProgress(value);
                        }

                        @Override
                        public void onDownloaded(File file) {
                            // A failed download hands nothing to the installer.
                            if(file == null) {
                                Toast.makeText(UpdateActivity.this, R.string.c0, Toast.LENGTH_SHORT).show();
                                finish();
                                return;
                            }
                            // From Android N, file URIs may not be handed to other apps, so the
                            // package is shared as a content URI from the FileProvider with a
                            // temporary read grant; older versions accept a plain file URI started
                            // in a new task.
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                                intent.setDataAndType(FileProvider.getUriForFile(UpdateActivity.this,
                                                                     "net.dradelio.android.provider",
                                                                     file),
                                        "application/vnd.android.package-archive");
                                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                intent.putExtra(Intent.EXTRA_PACKAGE_NAME, "net.dradelio.android");
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }

                            // Finish the activity.
                            UpdateActivity.this.finish();
                        }
                    }).execute(realUrl);
                } else {
                    Log.e("UpdateActivity", "Url has to start with '1'");
                    finish();
                }
            }
        }
    }


    /**
     * Callbacks from DownloadTask; AsyncTask invokes both on the main thread, which is why they
     * can update views directly.
     */
    interface DownloadListener {
        void onProgress(int value);
        void onDownloaded(File file);
    }


    /**
     * The String result is null on success and the exception text on failure; onPostExecute turns
     * that into the file or null for the listener.
     */
    static class DownloadTask extends AsyncTask<String, Integer, String> {
        private final File file;
        private final DownloadListener listener;


        private DownloadTask(File file, DownloadListener listener) {
            this.file = file;
            this.listener = listener;
        }

        /**
         * Runs from doInBackground, off the main thread. The connection is opened once to read the
         * Content-Length, and a separate stream is opened from the URL for the body, copied in
         * chunks of 1024 bytes.
         */
        protected String downloadFile(String... sUrl) {
            try {
                URL url = new URL(sUrl[0]);
                URLConnection connection = url.openConnection();
                connection.connect();

                // this will be useful so that you can show a typical 0-100% progress bar
                long fileLength = connection.getContentLength();

                // download the file
                InputStream input = new BufferedInputStream(url.openStream(), 8192);
                OutputStream output = new FileOutputStream(file, false);

                byte data[] = new byte[1024];
                long total = 0;
                int count;

                // Progress is the share of bytes read so far: for example, 512000 of 1024000 bytes
                // gives publishProgress(50), which reaches reportProgress on the main thread.
                while((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    publishProgress((int) ((total * 100) / fileLength));
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();
            } catch (Exception e) {
                Log.e("DownloadingAPK", e.getMessage());
                return e.toString();
            }
            return null;
        }

        protected void finishDownload(String s) {
            // A null result means the copy loop completed, so the file is passed on; any error
            // string maps to null, which the listener treats as failure.
            if(listener != null) listener.onDownloaded(s == null ? file : null);
        }

        protected void reportProgress(Integer... progress) {
            if(listener != null) listener.onProgress(progress[0]);
        }

        @Override
        protected String doInBackground(String... sUrl) {
            return downloadFile(sUrl);
        }

        @Override
        protected void onPostExecute(String s) {
            finishDownload(s);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            reportProgress(progress);
        }
    }
}
