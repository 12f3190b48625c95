package ly.persona.sdk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends one HttpRequest over HttpURLConnection and gives back its status code and body.
 */
final class HttpClient {

    RestResponse execute(HttpRequest request) throws IOException {
        // Base URL, path and encoded params are simply concatenated.
        URL url = new URL(request.getBaseUrl() + request.getUrl() + request.getEncodedParams());
        HttpURLConnection con = createConnection(url);
        try {
            // Applied before any body is written, since request settings cannot change once output
            // starts.
            request.applyTo(con);
            if (request.getJsonBody() != null) {
                // A request without a JSON body sends none.
                con.setDoOutput(true);
                OutputStream out = con.getOutputStream();
                out.write(request.getJsonBody().getBytes("UTF-8"));
                out.close();
            }
            int code = con.getResponseCode();
            // Codes of 400 and above read the error stream, as getInputStream throws for them; a
            // missing stream gives an empty body.
            InputStream in = code >= 400 ? con.getErrorStream() : con.getInputStream();
            RestResponse response = new RestResponse(code, in == null ? "" : read(in));
            PersonaLogger.debug(request.getLogTag(), url + " -> " + code + " " + response.getBody());
            return response;
        } finally {
            // Runs even when the request throws, so the connection is always released.
            con.disconnect();
        }
    }

    HttpURLConnection createConnection(URL url) throws IOException {
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        // 15 s to connect, 30 s for each read.
        con.setConnectTimeout(15000);
        con.setReadTimeout(30000);
        return con;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buff = new byte[8 * 1024];
        // Only -1 ends the loop; a zero-byte read continues.
        for (int cnt; (cnt = in.read(buff)) >= 0; ) {
            out.write(buff, 0, cnt);
        }
        in.close();
        return out.toString("UTF-8");
    }

    static final class RestResponse {
        private final int code;
        private final String body;

        RestResponse(int code, String body) {
            this.code = code;
            this.body = body;
        }

        int getCode() {
            return code;
        }

        String getBody() {
            return body;
        }

        /**
         * Same rule as BaseResponse.isError: any code of 201 or above.
         */
        static boolean isError(RestResponse response) {
            // 201 and above is an error, 201 itself included; a null response is not.
            return response != null && response.code >= 201;
        }
    }
}
