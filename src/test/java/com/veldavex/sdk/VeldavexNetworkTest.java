package com.veldavex.sdk;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import org.robolectric.RuntimeEnvironment;
import com.veldavex.sdk.error.ErrorFactory;
import com.veldavex.sdk.exception.ApiException;
import com.veldavex.sdk.model.*;
import com.veldavex.sdk.model.enums.AnswerType;
import com.veldavex.sdk.model.enums.OfferType;
import com.veldavex.sdk.network.MultipartRequest;
import com.veldavex.sdk.network.request.*;
import com.veldavex.sdk.util.DateParser;
import com.veldavex.sdk.util.ImageUtils;
import com.veldavex.sdk.util.SdkUtils;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class VeldavexNetworkTest extends VeldavexTestBase {

    static SurveyAnswer answer(String questionId, AnswerType type, String... values) {
        SurveyAnswer answer = new SurveyAnswer(questionId, type);
        // Only MULTI_PUNCH takes all values; every other type takes the first one, so at least one
        // value is required.
        if (type == AnswerType.MULTI_PUNCH) answer.setValues(Arrays.asList(values));
        else answer.setValue(values[0]);
        return answer;
    }

    @Test
    public void initFillsSettingsAndInitsEachToolOrReportsWhatIsMissing() throws Exception {
        assertEquals("user-1", SurveysSettings.getInstance().getUserId());
        assertEquals(APP, RewardedVideoSettings.getInstance().getAppId());
        assertEquals(SECRET, NonIncentWallSettings.getInstance().getSecretKey());
        // Waits until four tools have logged a successful init from the base setup.
        Got.waitFor(() -> ShadowLog.getLogsForTag("VeldaVexSdk").stream().filter(l -> l.msg.endsWith("init: Success")).count() == 4);

        VeldavexSdk.getInstance().init("", SECRET, "user-1");
        String missingApp = ErrorFactory.missingAppIdException().getMessage();
        assertTrue(ShadowLog.getLogsForTag("VeldaVexSdk").stream().anyMatch(l -> l.msg.equals("OFFER_WALL init: " + missingApp)));
        // Each row is app id, secret, user, then the expected code: 1002 for no app, 1001 for no
        // secret, 1003 for no user. These fail by throwing, not through onError.
        String[][] missing = {{"", SECRET, "u", "1002"}, {APP, "", "u", "1001"}, {APP, SECRET, "", "1003"}};
        for (String[] m : missing) {
            VeldavexSdk.getInstance().init(m[0], m[1], m[2]);
            try {
                new OffersRequest().requestOffers(got);
                fail();
            } catch (ApiException e) {
                assertEquals(Integer.parseInt(m[3]), e.getCode());
            }
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void offerListsOfTheWallVideosAndNonIncent() throws Exception {
        new OffersRequest().requestOffers(got);
        Object[] wall = got.all();
        List<Offer> offers = (List<Offer>) wall[2];
        assertEquals("Coins", wall[0]);
        assertEquals(3, wall[1]);
        assertEquals("Play Tower Defense", offers.get(0).getName());
        assertEquals("Games", offers.get(0).getCategory().getName());
        assertEquals(45.5, offers.get(1).getAmount(), 0);

        // With the flag set, a different list comes back, whose first offer has id 101.
        new OffersRequest().requestOffers(got, true);
        assertEquals(101, ((List<Offer>) got.all()[2]).get(0).getId());
        new OffersRequest().requestNonIncentOffers(got);
        offers = (List<Offer>) got.all()[2];
        assertEquals(1, offers.size());
        assertEquals("Install", offers.get(0).getCallToAction());
    }

    @Test
    public void offerCount() throws Exception {
        new OfferCountRequest().requestOfferCount(got);
        assertArrayEquals(new Object[]{"Coins", 1}, got.all());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void creditsFollowTheOffersCompleted() throws Exception {
        new CreditsRequest().requestCredits(got, OfferType.OFFER_WALL);
        assertArrayEquals(new Object[]{0.0, 0.0}, got.all());

        new OffersRequest().requestOffers(got);
        Offer offer = ((List<Offer>) got.all()[2]).get(0);
        // Fetching the offer URL with the user filled in is what completes the offer at the
        // server.
        String url = SdkUtils.injectUserId(offer.getOfferUrl(), "user-1");
        assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());

        new CreditsRequest().requestCredits(got, OfferType.OFFER_WALL);
        // The first read reports 120 new and 120 in total. The second read reports 0 new and the
        // same total, so new credits are reported only once.
        assertArrayEquals(new Object[]{120.0, 120.0}, got.all());
        new CreditsRequest().requestCredits(got, OfferType.OFFER_WALL);
        assertArrayEquals(new Object[]{0.0, 120.0}, got.all());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void clickHistoryListsTheOffersEachUserOpened() throws Exception {
        new UserInfoRequest().requestUserInfo(got, APP, SECRET, "user-1", OfferType.OFFER_WALL);
        Object[] info = got.all();
        List<Click> clicks = (List<Click>) info[1];
        assertEquals("Coins", info[0]);
        assertEquals(3, clicks.size()); // the earlier clicks that the data file names for user-1
        assertEquals("tok-101", clicks.get(0).getClickId());
        // Recorded about 120 minutes ago, within one minute.
        assertEquals(120, DateParser.getDateDiff(clicks.get(0).getDate(), new Date(), TimeUnit.MINUTES), 1);

        new OffersRequest().requestOffers(got);
        List<Offer> offers = (List<Offer>) got.all()[2];
        String[] users = {"user-2", "user-3"};
        // Each user opens a different offer, and each history must then hold just that one
        // completed click, dated now.
        for (int i = 0; i < 2; i++) {
            URL url = new URL(SdkUtils.injectUserId(offers.get(i).getOfferUrl(), users[i]));
            assertEquals(200, ((HttpURLConnection) url.openConnection()).getResponseCode());
        }
        for (int i = 0; i < 2; i++) {
            new UserInfoRequest().requestUserInfo(got, APP, SECRET, users[i], OfferType.OFFER_WALL);
            clicks = (List<Click>) got.all()[1];
            assertEquals(1, clicks.size());
            assertEquals(offers.get(i).getName(), clicks.get(0).getOfferName());
            assertEquals("completed", clicks.get(0).getStatus());
            assertEquals(0, DateParser.getDateDiff(clicks.get(0).getDate(), new Date(), TimeUnit.MINUTES), 1);
        }
    }

    @Test
    public void missingRewardFormPostsFieldsAndPhotos() throws Exception {
        SdkUtils.initImageLoader(RuntimeEnvironment.getApplication());
        ArrayList<String> photos = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            File file = File.createTempFile("photo", ".png");
            Files.write(file.toPath(), StandIn.data("veldavex/icon.png"));
            photos.add("file://" + file.getPath());
        }
        new FormRequest().submitForm(new MissingForm("tok-101", APP, 101, "Ann", "ann@example.com", "No coins", photos), got);
        assertEquals("Thank you Ann, we received your report with 2 photo(s).", got.get());
        // The form fields as the server received them at this path.
        Map<String, String> form = received("/api/missing");
        assertEquals("ann@example.com", form.get("email"));
        assertEquals("101", form.get("offer_id"));
        assertEquals("tok-101", form.get("wU"));
    }

    @Test
    public void photosOverTheLimitAreScaledUnderIt() {
        // For example, 2400x1800 must come back with neither side over 1200.
        int[][] sizes = {{2400, 1800}, {500, 3000}, {2000, 800}}; // both sides over, one side over, each way
        for (int[] size : sizes) {
            Bitmap scaled = ImageUtils.downscaleBitmap(1200, Bitmap.createBitmap(size[0], size[1], Bitmap.Config.RGB_565));
            assertTrue(size[0] + "x" + size[1], Math.max(scaled.getWidth(), scaled.getHeight()) <= 1200);
        }
    }

    @Test
    public void eventsAndImpressionsReachTheServer() throws Exception {
        new EventRequest().logEvent(101, "video_started", got);
        // Logging an event answers with an empty message.
        assertEquals("", got.get());
        Map<String, String> event = received("/api/log_event");
        assertEquals("video_started", event.get("event_name"));
        assertEquals("user-1", event.get("pub_user_id"));
        assertEquals(APP, event.get("app_id"));

        new StringRequest().send("102", OfferType.OFFER_WALL);
        Map<String, String> impression = received("/api/register_impression");
        assertEquals("102", impression.get("offer_id"));
        assertEquals("user-1", impression.get("USER_ID"));

        MultipartRequest multipart = new MultipartRequest(StandIn.base(server) + "/api/log_event", "UTF-8");
        multipart.addFormField("event_name", "video_ended");
        multipart.addHeader("X-Token", "t-1"); // a header after a part stays out of the body
        multipart.finish();
        assertEquals("video_ended", received("/api/log_event").get("event_name"));
    }

    @Test
    public void surveysFromProfilerToRedirect() throws Exception {
        new QuestionnaireRequest().requestQuestionnaire(got);
        Questionnaire profiler = got.get();
        assertEquals("About you", profiler.getIntro().getEntryTitle());
        assertEquals(AnswerType.MULTI_PUNCH, profiler.getQuestions().get(1).getType());
        assertEquals("Tablet", profiler.getQuestions().get(1).getAnswers().get(1).getText());

        // With no answers, the server names the first question it wants, and the error arrives
        // through onError.
        new SurveyAnswersRequest().requestSurvey(new ArrayList<SurveyAnswer>(), "", got);
        assertEquals("Please answer: How old are you?", got.<ApiException>get().getMessage());
        new SurveyAnswersRequest().requestSurvey(Arrays.asList(answer("p1", AnswerType.NUMERIC, "33"),
                answer("p2", AnswerType.MULTI_PUNCH, "a1", "a3")), "", got);
        assertEquals("Shopping habits", got.<Questionnaire>get().getSurveyEntity().getSurveys().get(0).getName());
        // Answers are sent as a JSON map from question id to an array of strings, so the numeric
        // answer is sent as "33" as well.
        assertEquals("{\"p1\":[\"33\"],\"p2\":[\"a1\",\"a3\"]}", received("/surveys_api/v1/set_answers").get("data"));

        new SurveyRequest().requestSurveys(got, "17");
        SurveyRequest.SurveyResult survey = got.get();
        assertEquals(AnswerType.SINGLE_PUNCH, survey.getQuestions().get(1).getType());
        new SurveyAnswersRequest().requestSurvey(Arrays.asList(answer("s1", AnswerType.TEXT, "Berlin"),
                answer("s2", AnswerType.SINGLE_PUNCH, "y")), "17", got);
        // Answering s1 and s2 brings the next question, s3. Answering s3 ends the survey with a
        // redirect.
        assertEquals("s3", got.<Questionnaire>get().getQuestions().get(0).getId());
        new SurveyAnswersRequest().requestSurvey(Arrays.asList(answer("s3", AnswerType.MULTI_PUNCH, "b2")), "17", got);
        assertEquals(StandIn.base(server) + "/survey_done/17", got.<Questionnaire>get().getRedirectUrl());
    }

    @Test
    public void serverErrorsAndUnparsableAnswers() throws Exception {
        VeldavexSdk.getInstance().init(APP, "wrong-secret", "user-1");
        new OffersRequest().requestOffers(got);
        ApiException error = got.get();
        // A wrong secret gives code 1008 from the server.
        assertEquals(1008, error.getCode());
        assertEquals("Invalid app id or secret key", error.getMessage());

        VeldavexSdk.getInstance().init(APP, SECRET, "user-1");
        // An HTML body with status 200 cannot be parsed, so the SDK reports 1007 and posts the
        // request and raw response to log_error.
        server.createContext("/api/usertotals", ex -> StandIn.send(ex, 200, "text/html", "<html>Maintenance</html>".getBytes()));
        new CreditsRequest().requestCredits(got, OfferType.OFFER_WALL);
        assertEquals(1007, got.<ApiException>get().getCode());
        Map<String, String> log = received("/surveys_api/v1/log_error");
        assertEquals("<html>Maintenance</html>", log.get("response"));
        assertTrue(log.get("request").contains("/api/usertotals?"));

        // When log_error itself answers with an error status, submitting reports 1010.
        server.createContext("/surveys_api/v1/log_error", ex -> StandIn.sendJson(ex, "{\"status\":\"error\"}"));
        new SubmitOfferRequest().submitOffer(OfferType.OFFER_WALL, "req", "resp", "", new SubmitOfferRequest.SubmitListener() {
            public void onSuccess() { got.onSuccess("success"); }
            public void onError(ApiException e) { got.onError(e); }
        });
        assertEquals(1010, got.<ApiException>get().getCode());
    }
}
