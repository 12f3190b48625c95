package com.veldavex.sdk.videolab;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.veldavex.sdk.R;
import com.veldavex.sdk.sdk.SdkManager;

import java.util.Timer;
import java.util.TimerTask;

public class VideolabActivity extends AppCompatActivity {
    final String version = "0.1_0.12beta";
    private String timeLabel;
    private int rewardCountdown;
    private String secretKey;
    private String appId;
    private String publisherUid;
    private WebView videoWebView;
    private WebView tpWebView;
    Button startButton;
    TextView playText;
    TextView timeLeftView;
    TextView connectionText;
    Thread logicThread;
    Context context;

    int minWait;
    int maxWait;
    int iterations;
    private int sorryWait = 300;

    SharedPreferences preferences;

    private volatile VideoLabListener controller;
    private ResponseCallback timeCallback = new ResponseCallback() {
        @Override
        public void onResult(String string) {
            if (rewardCountdown > 0) {
                timeLabel = "You have been rewarded!";
                rewardCountdown--;
            } else {
                String timeMin = String.valueOf(Integer.valueOf(string) / 60);
                String timeSec = String.valueOf(Integer.valueOf(string) % 60);

                if (timeMin.length() == 1)
                    timeLabel = "0" + timeMin;
                else
                    timeLabel = timeMin;

                timeLabel += ":";

                if (timeSec.length() == 1)
                    timeLabel = timeLabel + "0" + timeSec;
                else
                    timeLabel = timeLabel + timeSec;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (timeLeftView != null) {
                        timeLeftView.setText(timeLabel);
                    }
                }
            });
        }
    };
    private ResponseCallback userAgentCallback = new ResponseCallback() {
        @Override
        public void onResult(String string) {
            logger.onMessage("may change user agent to: " + string);
            userAgent = string;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (videoWebView != null && !videoWebView.getSettings().getUserAgentString().equals(userAgent)) {
                        videoWebView.getSettings().setUserAgentString(userAgent);
                        logger.onMessage("user agent was changed to: " + videoWebView.getSettings().getUserAgentString());
                    }
                }
            });
        }
    };
    VideoLabListener.VisibilityState visibility;

    private String userAgent;
    VideoLabStatusListener logger;

    HtmlBridge htmlBridge;

    AlertDialog errorDialog;
    AlertDialog connectionDialog;

    final String errorTitle = "ERROR";
    final String connectionProblemMessage = "connection problem";
    final String tryLaterMessage = "OK, I will try later";
    final String fulfillErrorMessage = "Fulfill Error";
    final String ipNotApprovedMessage = "This IP is not approved for Videolab at the moment. Please try later again in a couple of minutes";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_video_lab);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (getSupportActionBar() != null)
            getSupportActionBar().hide(); // hide action bar
        Intent intent = getIntent();
        secretKey = intent.getStringExtra("SECRETKEY");
        publisherUid = intent.getStringExtra("PUBUID");
        appId = intent.getStringExtra("APPID");
        minWait = 2;
        maxWait = 300;
        iterations = 3;
        timeLeftView = (TextView) findViewById(R.id.ot_vl_timeLeft);
        timeLeftView.setText("");
        controller = null;
        context = this;
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        logger = SdkManager.getInstance().getStatusListener();
        logger.onMessage("onCreate");

        findViewById(R.id.ot_vl_btn_close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishSafely();
            }
        });

        connectionText = (TextView) findViewById(R.id.conn_str);

        tpWebView = (WebView) findViewById(R.id.tp_web_view);
        tpWebView.setVisibility(View.INVISIBLE);
        tpWebView.getSettings().setJavaScriptEnabled(true);

        videoWebView = (WebView) findViewById(R.id.ot_vl_webview);
        videoWebView.setVisibility(View.INVISIBLE);
        WebSettings webSettings = videoWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setBlockNetworkLoads(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setAllowContentAccess(true);

        videoWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                logger.onMessage("console message of webchrome client: " + consoleMessage.message());
                return super.onConsoleMessage(consoleMessage);
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            videoWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }

        CookieManager.getInstance().setAcceptCookie(true);

        htmlBridge = new HtmlBridge();
        htmlBridge.callback = new ResponseCallback() {
            @Override
            public void onResult(String string) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        logger.onMessage("the html was empty or Webpage not was presented");
                        if (controller != null) {
                            controller.onUrlBroken();
                        }
                    }
                }).start();

            }
        };

        videoWebView.addJavascriptInterface(htmlBridge, "HTMLOUT");

        videoWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    logger.onMessage("error on video webView: " + error.getErrorCode());
                    logger.onMessage("error on video webView: " + error.getDescription());
                } else {
                    logger.onMessage("error on video webView: " + error.toString());
                }
                view.loadUrl("javascript:window.HTMLOUT.processHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                videoWebView.loadUrl("javascript:window.HTMLOUT.processHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
                            }
                        });
                    }
                }, 2000);
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                if (url.contains("/ws/2/media/sorry")) {
                    logger.onMessage("sorry load was detected");
                    if (controller != null) {
                        controller.onSorryPage();
                    }
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                logger.onMessage("http error on request: " + request.toString() + " response: " + errorResponse.getData());
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                logger.onMessage("ssl error: " + error.toString());
            }
        });
        // make the video webview background nearly transparent
        videoWebView.setBackgroundColor(Color.argb(1, 0, 0, 0));

        playText = (TextView) findViewById(R.id.play_text);
        startButton = (Button) findViewById(R.id.ot_vl_btn_start);
        logger.onMessage("after btn is set to visible");

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showVideo();
                startLogicThread();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        logger.onMessage("onPause");
        if (controller != null) {
            setUiVisibility(VideoLabListener.VisibilityState.unvisible);
        }
        if (connectionDialog != null && connectionDialog.isShowing())
            connectionDialog.dismiss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        logger.onMessage("onResume");
        if (controller != null) {
            setUiVisibility(isWebViewVisible() ? VideoLabListener.VisibilityState.visible : VideoLabListener.VisibilityState.unvisible);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        logger.onMessage("onStop");
        hideVideo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        logger.onMessage("onDestroy");
        finishSafely();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        logger.onMessage("onRestart");
    }

    private void finishSafely() {
        if (controller != null) {
            controller.onClose();
            // interrupt the logic thread and finish after a short delay
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        logger.onMessage("interrupting logic thread");
                        logicThread.interrupt();
                    } catch (Exception e) {
                        logger.onMessage("interrupting logic thread failed ");
                    }

                    finish();
                }
            }, 300);
        } else
            finish();
    }

    private Boolean isWebViewVisible() {
        return videoWebView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            if (controller != null) {
                setUiVisibility(isWebViewVisible() ? VideoLabListener.VisibilityState.visible : VideoLabListener.VisibilityState.unvisible);
            }
        } else {
            setUiVisibility(VideoLabListener.VisibilityState.demi);
        }
    }

    private void showVideo() {
        startButton.setVisibility(View.GONE);
        playText.setVisibility(View.GONE);
        connectionText.setVisibility(View.VISIBLE);
        videoWebView.setVisibility(View.VISIBLE);
        setUiVisibility(VideoLabListener.VisibilityState.visible);
        if (controller != null)
            connectionText.setVisibility(View.GONE);
    }

    private void hideVideo() {
        startButton.setVisibility(View.VISIBLE);
        playText.setVisibility(View.VISIBLE);
        videoWebView.setVisibility(View.INVISIBLE);
        timeLeftView.setText("");
    }

    private void resumeController() {
        if (controller != null) {
            setUiVisibility(visibility);
            controller.onStartClicked();
        }
    }

    private void startLogicThread() {
        logicThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (controller == null) {
                    controller = new VideoLabManager(secretKey, appId, publisherUid, timeCallback, userAgentCallback, minWait, maxWait, iterations, sorryWait, "1", version);
                    controller.setStatusListener(logger);
                }
                resumeController();
                controller.create(new ResponseCallback() {
                    @Override
                    public void onResult(final String string) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tpWebView.loadUrl(string);
                            }
                        });
                        logger.onMessage("tp url was loaded");
                    }
                }, new ResponseCallback() {
                    @Override
                    public void onResult(final String string) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (connectionText.getVisibility() == View.VISIBLE)
                                    connectionText.setVisibility(View.GONE);
                                videoWebView.loadUrl(string);
                            }
                        });
                    }
                }, new ResponseCallback() {
                    @Override
                    public void onResult(String string) {
                        showErrorDialog(string);
                    }
                }, new ResponseCallback() {
                    @Override
                    public void onResult(String string) {
                        showConnectionDialog();
                    }
                }, new ResponseCallback() {
                    @Override
                    public void onResult(String string) {
                        dismissConnectionDialog();
                    }
                }, new ResponseCallback() {
                    @Override
                    public void onResult(String string) {
                        resetRewardCountdown();
                    }
                }, new PreferenceStore() {
                    @Override
                    public void save(String key, String string) {
                        preferences.edit().putString(key, string).commit();
                        logger.onMessage("wrote to shared preferences");
                    }

                    @Override
                    public String load(String key) {
                        logger.onMessage("read from shared preferences");
                        return preferences.getString(key, "");
                    }
                });
            }
        });
        logicThread.start();
    }

    private void showErrorDialog(final String string) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                logger.onMessage("on show error");
                setUiVisibility(VideoLabListener.VisibilityState.demi);
                if (errorDialog == null || !errorDialog.isShowing()) {
                    errorDialog = new AlertDialog.Builder(VideolabActivity.this).create();
                    errorDialog.setCanceledOnTouchOutside(false);
                    errorDialog.setCancelable(false);
                    errorDialog.setTitle(errorTitle);
                    errorDialog.setButton(DialogInterface.BUTTON_NEUTRAL, tryLaterMessage, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finishSafely();
                            dialogInterface.dismiss();
                        }
                    });
                    errorDialog.setMessage(string);
                    if (!((Activity) context).isFinishing())
                        errorDialog.show();
                }
            }
        });
    }

    private void showConnectionDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setUiVisibility(VideoLabListener.VisibilityState.demi);
                if (connectionDialog == null || !connectionDialog.isShowing()) {
                    connectionDialog = new AlertDialog.Builder(VideolabActivity.this).create();
                    connectionDialog.setCanceledOnTouchOutside(false);
                    connectionDialog.setTitle("");
                    connectionDialog.setMessage(connectionProblemMessage);
                    connectionDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            dialogInterface.dismiss();
                            finishSafely();
                        }
                    });
                    if (!((Activity) context).isFinishing())
                        connectionDialog.show();
                }
            }
        });
    }

    private void dismissConnectionDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!((Activity) context).isFinishing()) {
                    if (connectionDialog != null && connectionDialog.isShowing())
                        connectionDialog.dismiss();
                }
            }
        });
    }

    private void setUiVisibility(VideoLabListener.VisibilityState newVisibility) {
        if (controller != null)
            controller.onVisibilityChanged(newVisibility);
        visibility = newVisibility;
    }

    private void resetRewardCountdown() {
        rewardCountdown = 3;
    }

    class HtmlBridge {
        public ResponseCallback callback;

        @JavascriptInterface
        @SuppressWarnings("unused")
        public void processHTML(String body) {
            logger.onMessage(body);
            if (body == null || body.length() <= 0 || body.contains("Webpage not")) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (videoWebView.getTitle().contains("Webpage not")) {
                            if (callback != null)
                                callback.onResult("empty");
                        }
                    }
                });
            }
        }
    }
}
