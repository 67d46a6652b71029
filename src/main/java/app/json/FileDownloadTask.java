/*
 * Downloads a URL into a file as a Runnable and reports the outcome through a Handler. run opens
 * an HTTP connection and copies the body to the file in reads of up to 1024 bytes. Along the way
 * it posts Messages whose what field is a progress percentage. At the end it sends MSG_DONE when
 * the byte count matches the Content-Length. It sends MSG_ERROR when storage is not mounted, no
 * connection opens, or copying fails. cancel sets a flag that is checked before each read, and
 * getFile and isFinished expose the result only after a complete download.
 */
package app.json;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

@SuppressLint("NewApi")
public class FileDownloadTask implements Runnable {
	public static final String THREAD_NAME = "DownFileThread";
	/**
	 * These share the what field with progress percentages, so handlers tell them apart by value.
	 */
	static public final int MSG_ERROR = -1, MSG_DONE = -2;
	public Handler handler;
	public String url;
	public File file;
	public boolean finished;
	/**
	 * Once set, the copy loop stops reading. Total then falls short of the length, so no MSG_DONE
	 * follows.
	 */
	public boolean cancelled = false;

	public FileDownloadTask(Handler returnHandler, String url, String sFile) {
		this.handler = returnHandler;
		this.url = url;
		this.file = new File(sFile);
		this.finished = false;
	}

	public File getFile() {
		// Returns null until a download has completed, so a partly written file is never handed
		// out.
		if (finished)
			return this.file;
		else
			return null;
	}

	public void cancel() {
		this.cancelled = true;
	}

	public boolean isFinished() {
		return finished;
	}

	@Override
	public void run() {
		// Without mounted external storage, no connection is tried and only MSG_ERROR is sent.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			URL aUrl = null;
			HttpURLConnection conn = null;
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				aUrl = new URL(url);

				conn = (HttpURLConnection) aUrl.openConnection();

				conn.setConnectTimeout(5 * 1000);//设置连接超时时间为5秒
				// A read that stalls longer than 20 seconds throws inside the copy loop, which
				// turns it into MSG_ERROR.
				conn.setReadTimeout(20 * 1000);

				is = conn.getInputStream();
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			} catch (Exception e2) {
				e2.printStackTrace();
			}

			// A failed URL parse or openConnection leaves conn null, and that path sends
			// MSG_ERROR.
			if (null != conn) {

				try {
					fos = new FileOutputStream(file);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}

        BufferedInputStream bis = new BufferedInputStream(is);
        byte[] buffer = new byte[1024];
        int len;
        int total=0;
        int contentLength=conn.getContentLength();

        // Scale factor from bytes to percent: with a length of 2048, reading 1024 bytes gives 50.
        double proportion = (double)100/(double)contentLength;
        int offset=0;
				// Counts reads since the last report. Reads may return fewer than 1024 bytes, so
				// this is not a byte count.
				int perProgress=0;
        try{
					while (!cancelled && (len=bis.read(buffer))!=-1) {
						fos.write(buffer, 0, len);
						total+=len;
						double dProgress=(double)total*proportion;
						int progress=(int)dProgress;
						// report progress every 512 reads and on completion
						if(perProgress>=512||progress==100){
							Message m = Message.obtain();
							m.what =progress;
							handler.sendMessage(m);
							perProgress=0;
						}
						perProgress++;
					}
					// An unknown length of -1 never equals total, so such a download ends without
					// MSG_DONE and finished stays false.
					if(total==contentLength){
						finished = true;
						handler.sendEmptyMessage(MSG_DONE);
					}
				}catch(Exception e){
        	handler.sendEmptyMessage(MSG_ERROR);
        	e.printStackTrace();
				}
	finally {
          // Close errors are ignored, because the outcome message has already been sent by this
          // point.
          try {
						if (fos != null) fos.close();
						bis.close();
						is.close();
					} catch (Exception e2) {
					}
				}
			} else {
				handler.sendEmptyMessage(MSG_ERROR);
			}
		} else {
			handler.sendEmptyMessage(MSG_ERROR);
		}
	}
}
