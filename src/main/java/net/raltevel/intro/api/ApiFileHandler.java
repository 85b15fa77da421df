/*
 * Uploads one file as a multipart/form-data POST over HTTPS and reports the outcome through
 * callbacks; Api.multiPartUpload builds the URL and calls postFile. The body is written by hand:
 * an opening boundary, a Content-Disposition header naming the part uploadedfile, a blank line,
 * the file bytes in chunks of at most 1 MiB, a line break and a closing boundary. After each chunk
 * the progress callback gets the fraction of the file sent so far. The whole exchange runs on the
 * calling thread, which blocks until the reply is read; only status 200 reaches the success
 * callback, and any other status or any exception goes to the error callback.
 */
package net.raltevel.intro.api;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;

import net.raltevel.intro.IntroApplication;
import net.raltevel.intro.R;
import net.raltevel.intro.api.callback.ErrorCallback;
import net.raltevel.intro.api.callback.ProgressCallback;
import net.raltevel.intro.api.callback.SuccessCallback;
import net.raltevel.intro.exceptions.RalteVelException;
import net.raltevel.intro.utility.JsonUtility;

/**
 * api handler for file upload
 */
public class ApiFileHandler {

    /**
     * upload a file to the server
     * @param urlString the server url
     * @param file the file that will be uploaded
     * @param successCallback on success
     * @param errorCallback on error
     * @param progressbar update the progress of the upload
     */
    public static void postFile(
            String urlString,
            File file,
            SuccessCallback successCallback,
            ErrorCallback errorCallback,
            ProgressCallback progressbar
    ) {
        HttpsURLConnection httpUrlConnection = null;
        String lineEnd = "\r\n";
        String twoHyphens = "--";
        // A fresh random boundary per call makes it unlikely to occur inside the file bytes; the
        // five asterisks plus a 36-character UUID give 41 characters.
        String boundary = "*****" + UUID.randomUUID();
        int maxBufferSize = 1024 * 1024;
        int sentBytes = 0;

        long fileSize = file.length();

        String mPartHeadBoundary = twoHyphens + boundary + lineEnd;
        String mPartFooterBoundary = twoHyphens + boundary + twoHyphens + lineEnd;
        String headerContentDisposition = "Content-Disposition: form-data; name=\"uploadedfile\";filename=\"" + file.getName() + "\"" + lineEnd;
        // Worked example for a 1000-byte file named a.png: the head boundary is 2+41+2 = 45 bytes,
        // the disposition line is 70 bytes, and the two line breaks (the blank line and the one
        // before the footer) add 4, so headLen is 1119; the footer is 47 bytes, giving a total of
        // 1166.
        long headLen = mPartHeadBoundary.getBytes().length + fileSize + headerContentDisposition.getBytes().length + lineEnd.getBytes().length * 2;
        long footerLen = mPartFooterBoundary.getBytes().length;
        long contentLength = headLen + footerLen;

        try {
            httpUrlConnection = (HttpsURLConnection) new URL(urlString).openConnection();
            httpUrlConnection.setDoInput(true);
            httpUrlConnection.setDoOutput(true);
            httpUrlConnection.setUseCaches(false);
            httpUrlConnection.setRequestMethod("POST");
            httpUrlConnection.addRequestProperty("Method", "POST");
            httpUrlConnection.addRequestProperty("Connection", "Keep-Alive");
            httpUrlConnection.addRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
            // The length is declared before any bytes are sent, so it must match exactly what is
            // written below: the head, the file, the two line breaks and the footer.
            httpUrlConnection.addRequestProperty("Content-Length", "" + ((int) contentLength));
            httpUrlConnection.addRequestProperty("Accept-Encoding", "gzip, deflate");
            httpUrlConnection.addRequestProperty("Accept", "application/json");

            // Opening the output stream starts the request, so every header must already be set
            // above this line.
            DataOutputStream outputStream = new DataOutputStream(httpUrlConnection.getOutputStream());

            // Multipart header
            outputStream.writeBytes(mPartHeadBoundary);
            outputStream.writeBytes(headerContentDisposition);
            // This blank line ends the part headers and is one of the two line breaks counted in
            // headLen.
            outputStream.writeBytes(lineEnd);

            // File content
            FileInputStream fileInputStream = new FileInputStream(file);

            // Each chunk size is taken from available() and capped at 1 MiB. For an empty file the
            // size is 0, read returns 0, and the loop below never runs.
            int bytesAvailable = fileInputStream.available();
            int bufferSize = Math.min(bytesAvailable, maxBufferSize);
            byte[] buffer = new byte[bufferSize];

            // read file and write it into form...
            int bytesRead = fileInputStream.read(buffer, 0, bufferSize);

            while (bytesRead > 0) {
                outputStream.write(buffer, 0, bufferSize);

                sentBytes += bufferSize;
                // Progress is a fraction from 0 to 1; for example, a 3 MiB file reports roughly
                // 1/3, 2/3 and then 1.
                progressbar.onProgress((double) sentBytes / fileSize);

                bytesAvailable = fileInputStream.available();
                bufferSize = Math.min(bytesAvailable, maxBufferSize);
                bytesRead = fileInputStream.read(buffer, 0, bufferSize);
            }

            // Multipart footer
            outputStream.writeBytes(lineEnd);
            // This closing boundary ends with two hyphens, which marks it as the last part of the
            // multipart body.
            outputStream.writeBytes(mPartFooterBoundary);

            // result
            int resultCode = httpUrlConnection.getResponseCode();

            // A 4xx or 5xx answer has its body in the error stream; getInputStream would throw.
            InputStream responseStream = new BufferedInputStream(resultCode >= 400 ? httpUrlConnection.getErrorStream() : httpUrlConnection.getInputStream());

            // The reply is decoded with the platform default charset.
            BufferedReader responseStreamReader =  new BufferedReader(new InputStreamReader(responseStream));

            String line ;
            StringBuilder stringBuilder = new StringBuilder();

            while ((line = responseStreamReader.readLine()) != null) {
                stringBuilder.append(line).append("\n");
            }

            String responseStr = stringBuilder.toString();
            // The body is parsed even on an error status; if parsing throws, the catch below
            // reports that exception instead of the status code.
            LinkedHashMap resultMap = JsonUtility.parseJson(responseStr, LinkedHashMap.class);

            responseStreamReader.close();
            responseStream.close();
            fileInputStream.close();

            outputStream.flush();
            outputStream.close();

            // Only exactly 200 counts as success; any other code, including other 2xx codes, goes
            // to the error callback.
            if (resultCode == 200) {
                successCallback.onSuccess(resultMap);
            } else {
                Context context = IntroApplication.getAppContext();
                // This needs the context that IntroApplication.onCreate stores, so it only works
                // after that has run.
                String errorMsg = context.getString(R.string.error_message_default);
                errorCallback.onError(RalteVelException.getException(resultCode, errorMsg));
            }

        } catch (Exception e) {
            // Any exception in the try block ends up here, including one thrown by the success
            // callback itself.
            errorCallback.onError(new RalteVelException(e));
        }
        finally {
            // The connection is released on every path, whether the upload succeeded or failed.
            if (httpUrlConnection != null) httpUrlConnection.disconnect();
        }
    }
}
