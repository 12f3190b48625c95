package com.veldavex.sdk.network;

import android.graphics.Bitmap;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class MultipartRequest {
	private final String boundary;
	private String charset;
	private HttpURLConnection connection;
	private ByteArrayOutputStream outputStream;
	private PrintWriter writer;
	private StringBuilder log;

	/**
	 * Opens the connection; the body is gathered as parts are added and sent by finish(), so
	 * headers can be added until then.
	 */
	public MultipartRequest(String requestURL, String charset)
			throws IOException {
		this.charset = charset;

		// creates a unique boundary based on time stamp
		boundary = "===" + System.currentTimeMillis() + "===";

		URL url = new URL(requestURL);
		connection = (HttpURLConnection) url.openConnection();
		connection.setUseCaches(false);
		connection.setDoOutput(true); // indicates POST method
		connection.setDoInput(true);
		connection.setRequestProperty("Content-Type",
				"multipart/form-data; boundary=" + boundary);
		connection.setRequestProperty("User-Agent", "VeldaVexAndroidSdk");
		outputStream = new ByteArrayOutputStream();
		// Autoflush is on, but append() does not trigger it, so each method flushes explicitly
		// before anything else writes to outputStream.
		writer = new PrintWriter(new OutputStreamWriter(outputStream, charset),
				true);

		log = new StringBuilder();
	}

	/**
	 * Adds a form field to the request
	 * 
	 * @param name  field name
	 * @param value field value
	 */
	public void addFormField(String name, String value) {
		writer.append("--" + boundary).append("\r\n");
		writer.append("Content-Disposition: form-data; name=\"" + name + "\"")
				.append("\r\n");
		writer.append("Content-Type: text/plain; charset=" + charset).append(
				"\r\n");
		writer.append("\r\n");
		writer.append(value).append("\r\n");
		writer.flush();

		// Only values and headers are logged; the boundary lines and part headers are not, so
		// getLog() is not a copy of the body.
		log.append("\r\n");
		log.append(value).append("\r\n");
	}

	/**
	 * Adds a upload file section to the request
	 * 
	 * @param fieldName  name attribute in <input type="file" name="..." />
	 * @param fileName   name of FileName attribute
	 * @param bitmap 	 the bitmap to be uploaded
	 * @throws IOException
	 */
	public void addBitmapPart(String fieldName, String fileName, Bitmap bitmap) throws IOException {
		String fileNameNew = fileName + ".jpeg";
		
		writer.append("--" + boundary).append("\r\n");
		writer.append(
				"Content-Disposition: form-data; name=\"" + fieldName
						+ "\"; filename=\"" + fileNameNew + "\"")
				.append("\r\n");
		writer.append(
				"Content-Type: "
						+ URLConnection.guessContentTypeFromName(fileNameNew))
				.append("\r\n");
		writer.append("Content-Transfer-Encoding: binary").append("\r\n");
		writer.append("\r\n");
		// The text headers must be flushed before the JPEG bytes go straight to outputStream, or
		// they would arrive after the image data.
		writer.flush();
		
		// Quality 100 is the highest JPEG setting, so the part can be large; the bytes bypass the
		// writer and its charset.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
		outputStream.flush();
		writer.append("\r\n");
		writer.flush();
	}
	
	/**
	 * Adds a header field to the request.
	 * 
	 * @param name  - name of the header field
	 * @param value - value of the header field
	 */
	public void addHeader(String name, String value) {
		connection.setRequestProperty(name, value);

		log.append(name + ": " + value).append("\r\n");
	}

	/**
	 * Completes the request and receives response from the server.
	 * 
	 * @return a list of Strings as response in case the server returned status
	 *         OK, otherwise an exception is thrown.
	 * @throws IOException
	 */
	public List<String> finish() throws IOException {
		// Must be called once and last: it closes the writer, after which no further part can be
		// added.
		List<String> response = new ArrayList<String>();

		writer.append("--" + boundary + "--").append("\r\n");
		writer.close();
		OutputStream body = connection.getOutputStream();
		outputStream.writeTo(body);
		body.close();

		// checks server's status code first
		int status = connection.getResponseCode();
		// Any status other than 200 throws, after disconnecting.
		if (status == HttpURLConnection.HTTP_OK) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					connection.getInputStream()));
			String line = null;
			while ((line = reader.readLine()) != null) {
				response.add(line);
			}
			reader.close();
			connection.disconnect();
		} else {
			connection.disconnect();
			throw new IOException("Server returned non-OK status: " + status);
		}

		return response;
	}

	public String getLog() {
		return log.toString();
	}
}
