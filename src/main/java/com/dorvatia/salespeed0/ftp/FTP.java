/*
 * Wraps an Apache Commons Net FTPClient to talk to one server: it logs in, lists directories,
 * reads a JSON version file and downloads files to local storage. A caller runs openConnect first,
 * then listFiles, getVersion or a download method, and closeConnect at the end. All of these share
 * the single client built in the constructor. listFiles keeps its results in one list that lasts
 * across calls. The listener download streams the file itself, reporting whole-percent progress
 * and then an outcome callback, while the boolean download hands the whole transfer to
 * retrieveFile.
 */
package com.dorvatia.salespeed0.ftp;

import android.util.Log;

import com.dorvatia.salespeed0.entity.Version;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPClientConfig;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public class FTP {
	public static final String REMOTE_PATH = "\\";
	private FTPClient ftpClient;

	private String hostName;
	private String userName;
	private String password;
	/**
	 * Only listFiles adds to this list and nothing clears it, so results from successive calls
	 * pile up in this one instance.
	 */
	private List<FTPFile> list;

	public FTP(String hostName, String userName, String password) {
		this.hostName = hostName;
		this.userName = userName;
		this.password = password;
		this.ftpClient = new FTPClient();
		this.list = new ArrayList<FTPFile>();
	}

	/**
	 * Connects and logs in, then switches to passive mode and binary transfers.
	 * 
	 * @throws IOException
	 */
	public void openConnect() throws IOException {
		// Set before connect so the control connection uses UTF-8 for path names from the first
		// command on.
		ftpClient.setControlEncoding("UTF-8");
		ftpClient.connect(hostName);
		int reply = ftpClient.getReplyCode();
		if (!FTPReply.isPositiveCompletion(reply)) {
			// Disconnecting before the throw keeps a refused connection from holding its socket
			// open.
			ftpClient.disconnect();
			throw new IOException("connect fail: " + reply);
		}
		ftpClient.login(userName, password);
		reply = ftpClient.getReplyCode();
		if (!FTPReply.isPositiveCompletion(reply)) {
			ftpClient.disconnect();
			throw new IOException("connect fail: " + reply);
		}

		// Set protocol syntax
		FTPClientConfig conf = new FTPClientConfig(ftpClient.getSystemType().split(" ")[0]);
		conf.setServerLanguageCode("zh");
		ftpClient.configure(conf);

		// Set only after a successful login, so every later transfer opens its data connection
		// from the client side.
		ftpClient.enterLocalPassiveMode();
		ftpClient.setFileType(org.apache.commons.net.ftp.FTP.BINARY_FILE_TYPE);
		Log.d("ftp", "login");

	}

	/**
	 * Logs out and disconnects.
	 * 
	 * @throws IOException
	 */
	public void closeConnect() throws IOException {
		if (ftpClient != null) {
			// disconnect still runs if logout throws; that exception then propagates and the log
			// line below is skipped.
			try {
				ftpClient.logout();
			} finally {
				ftpClient.disconnect();
			}
			Log.d("ftp", "logout");
		}
	}

	/**
	 * Adds the files under the path to the accumulated list and returns it.
	 * 
	 * @param path
	 * @return
	 * @throws IOException
	 */
	public List<FTPFile> listFiles(String path) throws IOException {
		// Each call appends, so listing the same path twice adds its entries a second time.
		for (FTPFile ftpFile : ftpClient.listFiles(path)) {
			list.add(ftpFile);
		}
		return list;
	}

	/**
	 * Reads remoteFileName + name fully into memory, decodes it as UTF-8, trims whitespace and
	 * passes it to Version.parseJson; any exception is printed and gives null.
	 */
	public Version getVersion(String remoteFileName, String name) {
		ByteArrayOutputStream bout = null;
		try {
			bout = new ByteArrayOutputStream();
			ftpClient.retrieveFile(remoteFileName + name, bout);
			String s = bout.toString("utf8").trim();
			return Version.parseJson(s);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				bout.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Paths are joined by plain concatenation, so remoteFileName and localPath must already end
	 * with a separator. The listing check only asks whether remoteFileName lists anything, not
	 * whether fileName is in it; every exception returns false.
	 */
	public boolean downloadSingleFile(String remoteFileName, String localPath, String fileName) {
		try {
			if (ftpClient.listFiles(remoteFileName).length != 0) {
				File file = new File(localPath);
				if (!file.exists()) {
					file.mkdirs();
				}
				String localFileName = localPath + fileName;
				File localFile = new File(localFileName);
				if (localFile.exists()) {
					new File(localFileName).delete();
				}
				OutputStream outStream = new FileOutputStream(localFile);
				try {
					// false when the file is missing or the transfer failed
					return ftpClient.retrieveFile(remoteFileName + fileName, outStream);
				} finally {
					outStream.close();
				}
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Follows the same path rules as the boolean overload, but the file must appear by name in the
	 * listing, and its listed size drives progress. onFinish runs last on every path, including
	 * after an exception.
	 */
	public void downloadSingleFile(String remoteFileName, String localPath, String fileName, DownLoadProgressListener listener) {

		try {
			FTPFile[] files = ftpClient.listFiles(remoteFileName);
			if (files.length != 0) {
				File file = new File(localPath);
				if (!file.exists()) {
					file.mkdirs();
				}
				boolean isExit = false;
				String localFileName = localPath + fileName;
				long mUpdateFileSize = 100;
				for (FTPFile ftpFiles : files) {
					if (ftpFiles.getName().equals(fileName)) {
						isExit = true;
						mUpdateFileSize = ftpFiles.getSize();
					}
				}
				if (isExit) {
					File localFile = new File(localFileName);
					if (localFile.exists()) {
						new File(localFileName).delete();
					}
					// one step is 0.1% of the file; progress is reported every 10 steps
					long step = mUpdateFileSize / 1000;

					// Append mode writes from the start here because any old file was deleted just
					// above.
					OutputStream outStream = new FileOutputStream(localFile, true);
					InputStream in = null;
					try {
						// Offset 0 makes the server send the whole file from its first byte.
						ftpClient.setRestartOffset(0);
						in = ftpClient.retrieveFileStream(remoteFileName + fileName);
						int b = 0;
						byte[] buffer = new byte[1024];
						long process = 0;
						long localSize = 0L;
						while ((b = in.read(buffer)) != -1) {
							outStream.write(buffer, 0, b);
							localSize += b;
							// reported each time the whole percent changes, however far one read goes
							if (step > 0 && localSize / step / 10 != process / 10) {
								// For example, a 1,500,000-byte file gives step 1500; after 15
								// reads of 1024 bytes, localSize is 15,360 and localSize/step is
								// 10, so percent 1 is reported. Files under 1000 bytes give step 0
								// and report no progress.
								process = localSize / step;
								listener.onDownLoadProgress(process / 10);
							}
						}

						outStream.flush();
					} finally {
						outStream.close();
						if (in != null) {
							in.close();
						}
					}

					// completePendingCommand reads the server's closing transfer reply and must
					// come after the stream from retrieveFileStream is closed, which the finally
					// block above does.
					if (ftpClient.completePendingCommand()) {
						listener.onSuccess(new File(localFileName));
					} else {
						listener.onFaile();
					}
				} else {
					listener.onFileNotExit();
				}
			} else {
				listener.onFileNotExit();
			}
		} catch (Exception e) {
			e.printStackTrace();
			listener.onFaile();
		} finally {
			listener.onFinish();
		}

	}

	/**
	 * Callbacks for the listener download; onDownLoadProgress receives whole percents derived from
	 * the listed file size.
	 */
	public interface DownLoadProgressListener {
		public void onDownLoadProgress(long totleProgree);

		public void onFinish();

		public void onSuccess(File file);

		public void onFaile();

		public void onFileNotExit();
	}

}
