/*
 * Downloads scene archives on a background service. onHandleIntent takes the file names from the
 * intent extras and calls downloadFiles. For each name, downloadFiles fetches the archive into
 * files/scenes with a progress notification, checks that every zip entry stays inside files/data,
 * extracts it there, and reports success or failure to the application. A final notification then
 * reports whether every file succeeded. The progress and final notifications share one builder and
 * id 137, so each update replaces the last; serviceState is true from onCreate until onDestroy.
 */
package com.jalsario.planets.download;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.badlogic.gdx.utils.StreamUtils;
import com.bugsense.trace.BugSenseHandler;
import com.jalsario.planets.application.FishApplication;
import com.jalsario.planets.application.MainSettings;
import com.velrilio.live.wallpaper.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

public class HttpDownloadService extends IntentService {
	private static final String ZIP_EXTENSION = ".zip";
	public static final String SERVICE_NAME = HttpDownloadService.class.getName();
	public static final String TAG = HttpDownloadService.class.getName();

	public static final String FILENAMES_LIST = "fileNamesList";
	public static final String FILE_URLS_LIST = "fileUrlsList";
	public static final String FILE_SIZES_LIST = "fileSizes";

	/**
	 * Static flag that other code can read to tell whether the service is alive.
	 */
	public static boolean serviceState = false;

	private String[] fileUrlsToDownload;
	private String[] fileNamesToDownload;

	private FishApplication application;

	private NotificationManager mNotificationManager;
	private NotificationCompat.Builder builder;

	long messagesCounter = 0L;

	public HttpDownloadService() {
		super(SERVICE_NAME);
	}
	@Override
	public void onCreate() {
		super.onCreate();
		
		Log.e(TAG, "onCreate()");

		application = (FishApplication) getApplication();

		HttpDownloadService.serviceState = true;
		this.mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// Created once and changed in place by every later progress and completion update.
		builder = new NotificationCompat.Builder(this).setContentText(getResources().getString(R.string.notification_message_download_generic_text)).setContentTitle(getResources().getString(R.string.notification_message_download_complete_title)).setSmallIcon(R.drawable.icon);
	}

	@Override
	public void onDestroy() {
		HttpDownloadService.serviceState = false;
		super.onDestroy();
	}

	/**
	 * Turns the shared notification into a finished one: not ongoing, with a full bar. It replaces
	 * the progress notification under the same id, and tapping it opens MainSettings.
	 */
	void showNotification(String contentMessage, String detail) {
		Intent notificationIntent = new Intent(this, MainSettings.class);

		PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, 0);
		builder.setContentIntent(pendingIntent);

			builder.setContentTitle(detail);
			builder.setOngoing(false);
			builder.setContentText(contentMessage);
			builder.setProgress(100, 100, false);
			mNotificationManager.notify(137, builder.build());


	}

	/**
	 * Returns true only if every file downloads and extracts. A failure is reported and the loop
	 * moves on to the next name. Streams are closed in finally for each file.
	 */
	public boolean downloadFiles() {
		boolean downloadingOK = true;

		fileNumber = 0;
		InputStream input = null;
		OutputStream output = null;

		File scenesDir = new File(getFilesDir() + "/scenes/");
		if(!scenesDir.exists()) {
			scenesDir.mkdirs();
		}

		for (int i = 0; i < fileNamesToDownload.length; i++) {
		
			Log.e(TAG, "Download File Number = " + fileNumber);
			try {
				mNotificationManager.notify(137, builder.build());

				// Rejects names whose canonical path leaves the scenes directory, such as "../x".
				// The IOException is handled below as a failure for that name.
				if (!isInsideDirectory(scenesDir, new File(getFilesDir() + "/scenes/" + fileNamesToDownload[i] + ZIP_EXTENSION))) {
					throw new IOException("Invalid file name: " + fileNamesToDownload[i]);
				}

				// The request URL is the scenes_url resource, then SCENE_FILES_VERSION, "/", the
				// name and ".zip".
				String tempURL = getString(R.string.scenes_url) + FishApplication.SCENE_FILES_VERSION + "/";
				URLConnection connection = new URL(tempURL + fileNamesToDownload[i] + ZIP_EXTENSION).openConnection();
				((HttpURLConnection) connection).setRequestMethod("GET");
				((HttpURLConnection) connection).getResponseCode();
				connection.connect();
				// getting file length
				((HttpURLConnection) connection).getResponseCode();
				// URLConnection returns -1 when the server sends no length, which makes the
				// progress maximum 0 KB.
				int lengthOfFile = connection.getContentLength();
				

				this.builder.setOngoing(true);
				this.builder.setContentText(getString(R.string.downloading_notification_prefix));
				this.builder.setProgress(100, 0, false);

				// input stream to read file - with 8k buffer
				((HttpURLConnection) connection).getResponseCode();
				input = new BufferedInputStream(connection.getInputStream());

				// Output stream to write file
				((HttpURLConnection) connection).getResponseCode();
				output = new FileOutputStream(getFilesDir() + "/scenes/" + fileNamesToDownload[i] + ZIP_EXTENSION);
				Log.e(TAG, fileNamesToDownload[i]);

				byte data[] = new byte[1024];

				long total = 0;
				int progressIterator = 0;
				int count;
				// Each read takes up to 1024 bytes. Progress is published on reads 0, 100, 200 and
				// so on, roughly every 100 KB.
				while ((count = input.read(data)) != -1) {
					total += count;
					// publishing the progress....
					if (progressIterator % 100 == 0) {
						// after every 100 iterations (means every ~ 100 Kb)
						// keep notify during service is in progress
						notifyProgress(total, lengthOfFile);
					}
					// writing data to file
					output.write(data, 0, count);
					progressIterator++;
				}

				// flushing output
				output.flush();
				// closing streams
				output.close();
				input.close();
				// Forces a full bar once the file is written.
				notifyProgress(lengthOfFile, lengthOfFile);

				ZipFile zipFile = new ZipFile(getFilesDir() + "/scenes/" + fileNamesToDownload[i] + ZIP_EXTENSION);
				if (zipFile.isEncrypted()) {
				   zipFile.setPassword("ZIP_PASSWORD_PLACEHOLDER");
				}
				File dataDir = new File(getFilesDir() + "/data/");
				// Every entry is checked before anything is extracted. A single entry that
				// resolves outside files/data, such as "../x", aborts the whole archive with a
				// ZipException, and no files are written.
				for (Object headerObject : zipFile.getFileHeaders()) {
					FileHeader header = (FileHeader) headerObject;
					if (!isInsideDirectory(dataDir, new File(dataDir, header.getFileName()))) {
						throw new ZipException("Invalid zip entry: " + header.getFileName());
					}
				}
				zipFile.extractAll(getFilesDir() + "/data/");

				// The application is told of success only after extraction completes.
				application.downloadComplete(fileNamesToDownload[i]);
			} catch (IOException e) {
				downloadingOK = false;
				e.printStackTrace();
				BugSenseHandler.sendExceptionMessage("File download error", "File download error", e);
				Log.e(TAG, "Error while downloading file", e);


				application.downloadFailed(fileNamesToDownload[i]);
			} catch (ZipException e) {
				downloadingOK = false;
				e.printStackTrace();
				BugSenseHandler.sendExceptionMessage("File download error", "File download error", e);
				Log.e(TAG, "Error while unzipping file", e);


				application.downloadFailed(fileNamesToDownload[i]);
			} catch (Exception e) {
				downloadingOK = false;
				e.printStackTrace();
				BugSenseHandler.sendExceptionMessage("File download error", "File download error", e);
				Log.e(TAG, "Error while downloading/unzipping file", e);


				application.downloadFailed(fileNamesToDownload[i]);
			} finally {
				// A failed read or write skips the closes above; closing twice does no harm.
				StreamUtils.closeQuietly(output);
				StreamUtils.closeQuietly(input);
			}



			
			fileNumber++;
		}
		return downloadingOK;
	}

	/**
	 * Canonical paths resolve ".." and symbolic links. The separator suffix stops a sibling such
	 * as "/f/scenes2" from matching the base "/f/scenes".
	 */
	private static boolean isInsideDirectory(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
	}

	private String getDirectoryFromPath(String path) {
		// get the containing directory
		File file = new File(path);
		String directoryName = file.getParent();

		// return the containing directory
		return directoryName;
	}

	/**
	 * Both values are shown in whole kilobytes. Example: 51200 of 204800 bytes displays as 50 of
	 * 200 KB.
	 */
	private void notifyProgress(long progressValue, long total) {
		Log.e(TAG, "Downloaded = " + (int) (progressValue / 1024.0f) + " of " + (int) (total / 1024.0f) + "Kb");

		builder.setProgress((int) (total / 1024.0f), (int) (progressValue / 1024.0f), false);
		mNotificationManager.notify(137, builder.build());
	}

	/**
	 * Counts processed files for logging and is reset to 0 at the start of each downloadFiles
	 * call.
	 */
	int fileNumber;


	/**
	 * IntentService runs this on a worker thread, one intent at a time. If an intent has no
	 * extras, fileNamesToDownload keeps its earlier value, or stays null on a new instance.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {

		Bundle extras = intent.getExtras();
		if (extras != null) {
			fileNamesToDownload = extras.getStringArray(FILENAMES_LIST);
		}
		
		boolean downloadingOK = downloadFiles();
		if(downloadingOK) {
			showNotification(getResources().getString(R.string.notification_message_download_complete), getResources().getString(R.string.notification_message_download_complete_title));
		}	else {
			showNotification(getResources().getString(R.string.notification_message_download_failed), getResources().getString(R.string.notification_message_download_complete_title));
		}
	}

}
