/*
 * Sends one file and optional text fields as a multipart/form-data POST over HttpURLConnection,
 * blocking the calling thread. A shared instance holds the preferences for the session header and
 * an optional listener. uploadFile writes each text field as its own part, then the file part,
 * then the closing boundary. It reports the file size first, then the running byte count after
 * each chunk, and finally one onUploadDone with the status code and the response body or error
 * text.
 */
package com.pelbetia.utils;

import android.content.SharedPreferences;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * 单个文件上传（multipart/form-data），同步执行，须在子线程中调用；结果通过OnUploadProcessListener回调
 */
public class UpLoadSingleUtil {

	/**
	 * A single process-wide instance, so the preferences and listener set by one caller apply to
	 * the next upload from anywhere.
	 */
	private static UpLoadSingleUtil instance;
	/**
	 * Replaced on every getInstance call. The most recent caller's preferences decide the session
	 * header.
	 */
	private SharedPreferences prefrences;
	/**
	 * Read once at the start of each upload, so changing it during a transfer affects only later
	 * uploads.
	 */
	private OnUploadProcessListener onUploadProcessListener;

	/**
	 * Used for both connect and read, in milliseconds.
	 */
	private static final int TIME_OUT = 30 * 1000;
	private static final String LINE_END = "\r\n";
	private static final String PREFIX = "--";

	private UpLoadSingleUtil() {
	}

	/**
	 * @param prefrences 读取登录会话 login_sessionkey，作为请求头 x-etcm-sid
	 */
	public static synchronized UpLoadSingleUtil getInstance(SharedPreferences prefrences) {
		// Creation is guarded by the class lock.
		if (instance == null) {
			instance = new UpLoadSingleUtil();
		}
		instance.prefrences = prefrences;
		return instance;
	}

	public void setUploadProcessListener(OnUploadProcessListener listener) {
		this.onUploadProcessListener = listener;
	}

	/**
	 * 上传文件
	 *
	 * @param file 文件
	 * @param fileType 文件类型（扩展名），如 "jpg"、"png"
	 * @param fileKey 文件在表单中的字段名
	 * @param requestURL 上传地址
	 * @param param 其他表单字段
	 */
	public void uploadFile(File file, String fileType, String fileKey, String requestURL, Map<String, String> param) {
		// A local copy so the whole upload reports to one listener.
		OnUploadProcessListener listener = onUploadProcessListener;
		// A random UUID serves as the part separator. It appears in the Content-Type header and
		// before every part.
		String boundary = UUID.randomUUID().toString();
		// Stays -1 if anything fails before the server answers. If a failure comes while reading
		// the body, the real code is kept and the message becomes the failure text.
		int responseCode = -1;
		String message;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(requestURL).openConnection();
			conn.setConnectTimeout(TIME_OUT);
			conn.setReadTimeout(TIME_OUT);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Charset", "UTF-8");
			// Tells the server which boundary string separates the parts in the body.
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			// The session header is sent only when preferences were given. A missing key is sent
			// as an empty value.
			if (prefrences != null) {
				conn.setRequestProperty("x-etcm-sid", prefrences.getString("login_sessionkey", ""));
			}

			// Getting the output stream opens the connection. Headers can no longer be changed
			// after this line.
			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			// Each text field becomes its own part: boundary line, disposition header, a blank
			// line, then the value and CRLF.
			if (param != null) {
				for (Map.Entry<String, String> entry : param.entrySet()) {
					StringBuilder sb = new StringBuilder();
					sb.append(PREFIX).append(boundary).append(LINE_END);
					sb.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"").append(LINE_END);
					sb.append(LINE_END);
					sb.append(entry.getValue()).append(LINE_END);
					dos.write(sb.toString().getBytes("UTF-8"));
				}
			}
			// The file part header carries the field name and the file's own name. The raw bytes
			// follow the blank line.
			StringBuilder sb = new StringBuilder();
			sb.append(PREFIX).append(boundary).append(LINE_END);
			sb.append("Content-Disposition: form-data; name=\"").append(fileKey).append("\"; filename=\"")
					.append(file.getName()).append("\"").append(LINE_END);
			// Only "jpg" is renamed, to image/jpeg. Any other type is used as given, so "png"
			// gives image/png.
			sb.append("Content-Type: image/").append("jpg".equalsIgnoreCase(fileType) ? "jpeg" : fileType).append(LINE_END);
			sb.append(LINE_END);
			dos.write(sb.toString().getBytes("UTF-8"));

			// Reports the file's size on disk before streaming, for progress totals.
			if (listener != null) {
				listener.initUpload(file.length());
			}
			// Streamed in 4096-byte chunks, so the file is never held whole in memory.
			InputStream is = new FileInputStream(file);
			byte[] buffer = new byte[4096];
			int len;
			int uploaded = 0;
			// The running total is reported after every chunk. It counts bytes written to the
			// stream, not bytes confirmed by the server.
			while ((len = is.read(buffer)) != -1) {
				dos.write(buffer, 0, len);
				uploaded += len;
				if (listener != null) {
					listener.onUploadProcess(uploaded);
				}
			}
			is.close();
			// CRLF ends the file data. The closing boundary then follows with "--" on both sides
			// to mark the end of the body.
			dos.write(LINE_END.getBytes());
			dos.write((PREFIX + boundary + PREFIX + LINE_END).getBytes());
			dos.flush();
			dos.close();

			// This waits for the server's reply after the body is sent.
			responseCode = conn.getResponseCode();
			// Codes of 400 and above put the body on the error stream. That stream may be null,
			// which leaves the message empty.
			InputStream in = responseCode < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			if (in != null) {
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				in.close();
			}
			// For a normal reply, message is the server's body text.
			message = out.toString("UTF-8");
			conn.disconnect();
		} catch (Exception e) {
			// Every exception lands here, including a bad URL, a missing file and timeouts.
			e.printStackTrace();
			message = "上传失败：" + e.getMessage();
		}
		// Always reached after the try, so a set listener gets exactly one onUploadDone, on
		// success or failure.
		if (listener != null) {
			listener.onUploadDone(responseCode, message, file.getPath());
		}
	}

	/**
	 * Callbacks run on the uploading thread, not on the main thread.
	 */
	public interface OnUploadProcessListener {
		/**
		 * 开始上传
		 *
		 * @param fileSize 文件大小（字节）
		 */
		void initUpload(long fileSize);

		/**
		 * 上传中
		 *
		 * @param uploadSize 已上传的字节数
		 */
		void onUploadProcess(int uploadSize);

		/**
		 * 上传结束
		 *
		 * @param responseCode HTTP状态码，连接失败时为-1
		 * @param message 服务器返回的内容，失败时为错误说明
		 * @param filePath 上传的文件路径
		 */
		void onUploadDone(int responseCode, String message, String filePath);
	}
}
