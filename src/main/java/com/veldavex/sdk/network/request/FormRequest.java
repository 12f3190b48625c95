/*
 * Submits a user's missing-offer report as one multipart request on a background thread: text
 * fields plus any photos. submitForm starts a FormTask with the MissingForm. runRequest adds the
 * fields, then loads each image path synchronously through the ImageLoader singleton, shrinks
 * large bitmaps and attaches them before sending and reading the JSON reply. Each caught exception
 * becomes a FormTaskResult holding an ApiException. deliverResult then calls the FormListener's
 * onSuccess or onError on the main thread.
 */
package com.veldavex.sdk.network.request;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.veldavex.sdk.api.ApiUrls;
import com.veldavex.sdk.error.ErrorFactory;
import com.veldavex.sdk.exception.ApiException;
import com.veldavex.sdk.exception.ErrorLevel;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.veldavex.sdk.model.MissingForm;
import com.veldavex.sdk.model.enums.OfferType;
import com.veldavex.sdk.network.MultipartRequest;
import com.veldavex.sdk.sdk.ErrorLogger;
import com.veldavex.sdk.util.ImageUtils;
import com.veldavex.sdk.util.Logger;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FormRequest extends ApiRequest {

    public FormTask submitForm(MissingForm missingForm, FormListener listener) {
        FormTask requestAsyncTask = new FormTask(listener);
        // The typed MissingForm[] array reaches doInBackground as is, which is what lets its cast
        // to MissingForm[] succeed.
        requestAsyncTask.execute(new MissingForm[]{missingForm});

        return requestAsyncTask;
    }

    public class FormTask extends AsyncTask {
        private FormListener listener;
        private String url;
        private String responseBody;

        public FormTask(FormListener listener) {
            this.listener = listener;
        }

        protected FormTaskResult runRequest(MissingForm... requests) {
            FormTaskResult result = null;

            String charset = "UTF-8";
            try {
                // Only the first form is sent. An empty array falls through to the generic handler
                // as code 1000.
                MissingForm formParams = requests[0];

                String url = ApiUrls.buildMissingUrl();
                this.url = url;

                MultipartRequest multipart = new MultipartRequest(url, charset);
                multipart.addHeader("User-Agent", "VeldaVexAndroidSdk");

                multipart.addFormField("wU", formParams.getClickId());
                multipart.addFormField("app_id", formParams.getAppId());
                multipart.addFormField("offer_id", Long.toString(formParams.getOfferId()));
                multipart.addFormField("username", formParams.getUsername());
                multipart.addFormField("email", formParams.getEmail());
                multipart.addFormField("description", formParams.getDescription());

                // The multipart log is added only to the URL kept for JSON error logging.
                this.url += multipart.getLog();

                // Part names come from the list position, so skipped images leave gaps. If paths 0
                // and 2 load and path 1 does not, the parts are named photo_file+0 and
                // photo_file+2.
                ArrayList<String> imagesPath = formParams.getImagePaths();
                for (int i = 0; i < imagesPath.size(); i ++) {
                    String path = imagesPath.get(i);
                    // Blocks this worker thread until the image is decoded. A null bitmap is
                    // skipped rather than failing the whole form.
                    Bitmap image = ImageLoader.getInstance().loadImageSync(path);

                    if (image == null) {
                        continue;
                    }

                    // A side above 1200 px sends the bitmap through downscaleBitmap with 1200. A
                    // 1600x900 image qualifies, while a 1200x1200 image is attached as loaded.
                    if (image.getHeight() > 1200 || image.getWidth() > 1200) {
                        image = ImageUtils.downscaleBitmap(1200, image);
                    }

                    // Every photo shares the field name photo_files[], so the photos arrive as one
                    // repeated field.
                    multipart.addBitmapPart("photo_files[]", "photo_file+" + i, image);
                }

                List<String> response = multipart.finish();

                // A non-empty error_desc becomes the description of a success result, which
                // deliverResult sends to onSuccess.
                if (response != null && response.size() > 0) {
                    this.responseBody = response.get(0);
                    JSONObject jsonObject = new JSONObject(response.get(0));
                    String errorMsg = jsonObject.optString("error_desc");
                    if (!TextUtils.isEmpty(errorMsg)) {
                        result = new FormTaskResult(errorMsg);
                        return result;
                    }
                }

                throw new Exception();
            } catch (UnknownHostException e) {
                result = new FormTaskResult(ErrorFactory.create(1005,
                        "Connection failed. Please check your internet connection.", ErrorLevel.ERROR));
            } catch (SocketTimeoutException e) {
                result = new FormTaskResult(ErrorFactory.create(1006,
                        "Connection closed due to timeout. Please check your internet connection.", ErrorLevel.ERROR));
            } catch (JSONException e) {
                // Logs the URL with the multipart log and the raw body, tagged REWARDED_VIDEO
                // whatever the form concerns.
                ErrorLogger.getInstance().logJsonError(OfferType.REWARDED_VIDEO, this.url, this.responseBody);
                result = new FormTaskResult(ErrorFactory.create(1007,
                        "The request did not succeed, unable to parse the response", ErrorLevel.ERROR));
            } catch (Exception e) {
                Logger.log(e.getMessage());
                result = new FormTaskResult(ErrorFactory.create(1000,
                        "Sorry, something went wrong. We've been notified about this issue and we'll take a look at it shortly.",
                        ErrorLevel.ERROR));
            }

            return result;
        }

        protected void deliverResult(FormTaskResult result) {
            // Runs on the main thread via onPostExecute. Results built from a description keep a
            // null error.
            if (result.getError() == null) {
                listener.onSuccess(result.getDescription());
            } else {
                listener.onError(result.getError());
            }
        }

        class FormTaskResult {
            private ApiException error;
            private String description;

            public FormTaskResult(String description) {
                this.description = description;
            }

            public FormTaskResult(ApiException error) {
                this.error = error;
            }

            public ApiException getError() {
                return error;
            }

            public String getDescription() {
                return description;
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return runRequest((MissingForm[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            deliverResult((FormTaskResult) result);
        }
    }

    public interface FormListener {
        void onSuccess(String msg);
        void onError(ApiException e);
    }
}
