package com.veldavex.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.*;
import com.veldavex.sdk.model.*;
import com.veldavex.sdk.model.enums.OfferType;
import com.veldavex.sdk.network.request.*;
import com.veldavex.sdk.sdk.SdkManager;
import com.veldavex.sdk.ui.activity.MissingActivity;
import com.veldavex.sdk.ui.activity.OfferWallActivity;
import com.veldavex.sdk.ui.activity.surveys.answers.AnswerStore;
import com.veldavex.sdk.ui.activity.surveys.questions.*;
import com.veldavex.sdk.ui.adapter.*;
import com.veldavex.sdk.util.SdkUtils;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import standin.StandIn;
import standin.VeldavexServer;

@RunWith(RobolectricTestRunner.class)
public class VeldavexScreensTest extends VeldavexTestBase {
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds the click-history adapter the way the app does: got.all() holds the user-info
     * callback's results as [currency name, click list], and the casts rely on that order.
     */
    @SuppressWarnings("unchecked")
    ClickHistoryAdapter clickHistory() throws Exception {
        new UserInfoRequest().requestUserInfo(got, APP, SECRET, "user-1", OfferType.OFFER_WALL);
        Object[] info = got.all();
        ClickHistoryAdapter adapter = new ClickHistoryAdapter(app, OfferType.OFFER_WALL);
        adapter.setCurrencyName((String) info[0]);
        adapter.replaceAll((List<Click>) info[1]);
        return adapter;
    }

    /**
     * Throws if the id is missing or the view is not a TextView.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The offer wall's listener as the app sets it: keeps the credits and the errors. */
    static class WallListener implements com.veldavex.sdk.e.OfferWallListener {
        /**
         * The fields are volatile because the SDK's callbacks set them while the test polls them
         * through Got.waitFor.
         */
        volatile double credits, total;
        volatile String error;
        public void a() {}
        /**
         * Only the first error is kept, so a later error cannot overwrite the one the test checks.
         */
        public void onError(String error) { if (this.error == null) this.error = error; } // the first error
        public void b() {}
        public void onCreditsReceived(double credits, double total) { this.credits = credits; this.total = total; }
        public void c() {}
    }

    /**
     * The listener is set before the activity is built from the intent the host started, so the
     * wall has it from its first frame.
     */
    ActivityController<OfferWallActivity> openWall(Activity host, WallListener listener) {
        SdkManager.getInstance().showOfferWall(host);
        SdkManager.getInstance().setOfferWallListener(listener);
        return Robolectric.buildActivity(OfferWallActivity.class, shadowOf(host).getNextStartedActivity()).setup();
    }

    @Test
    public void offerWallListsOpensOffersAndReportsCreditsOnReturn() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        WallListener listener = new WallListener();
        ActivityController<OfferWallActivity> controller = openWall(host, listener);
        OfferWallActivity wall = controller.get();
        ListView list = wall.findViewById(R.id.ot_offers_list);
        // The list fills asynchronously from the server's offer feed, which has three offers.
        Got.waitFor(() -> list.getAdapter().getCount() == 3);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Play Tower Defense", text(row, R.id.name));
        assertEquals("Install and play", text(row, R.id.description));
        assertEquals("120", text(row, R.id.amount));
        assertEquals("Coins", text(row, R.id.currency_name));

        row.performClick();
        Intent browser = shadowOf(wall).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The offer URL carries the app id and the user id from the init in VeldavexTestBase.
        assertTrue(browser.getDataString().endsWith("/offer/101?appid=" + APP + "&USER_ID=user-1"));
        assertEquals("101", received("/api/register_impression").get("offer_id"));

        // the user completes the offer in the browser and comes back to the wall
        assertEquals(200, ((HttpURLConnection) new URL(browser.getDataString()).openConnection()).getResponseCode());
        // Credits are checked only on this full stop-and-restart cycle, so credits stays 0 until
        // it runs.
        controller.pause().stop().restart().start().resume();
        Got.waitFor(() -> listener.credits > 0);
        assertEquals(120, listener.total, 0);

        // With the wrong secret, the next wall fails. The check below holds only because no
        // earlier error was recorded, since WallListener keeps just the first one.
        VeldavexSdk.getInstance().init(APP, "wrong-secret", "user-1");
        openWall(host, listener);
        Got.waitFor(() -> listener.error != null);
        assertEquals("Invalid app id or secret key", listener.error);
        // The same message is shown to the user in an alert dialog.
        assertEquals(listener.error, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void adaptersBindRowsAndFilterByName() throws Exception {
        SdkUtils.initImageLoader(app);
        ListView parent = new ListView(app);
        new OffersRequest().requestNonIncentOffers(got);
        OfferAdapter offers = new OfferAdapter(app, null);
        // Index 2 of got.all() is the offer list from requestNonIncentOffers.
        offers.replaceAll((List<Offer>) got.all()[2]);
        View row = offers.getView(0, null, parent);
        assertEquals("Daily News", text(row, R.id.name));
        assertEquals("Install", text(row, R.id.description));

        SurveyAdapter surveys = new SurveyAdapter(app, null);
        surveys.setCurrencyName("Coins");
        // The row shows the third argument as the name and the fourth as the amount.
        surveys.replaceAll(Arrays.asList(new Survey("Tell us how you shop", "17", "Shopping habits", "25", "")));
        row = surveys.getView(0, null, parent);
        assertEquals("Shopping habits", text(row, R.id.name));
        assertEquals("25", text(row, R.id.amount));
        assertEquals("Coins", text(row, R.id.currency_name));

        ClickHistoryAdapter clicks = clickHistory();
        // Row backgrounds alternate by position: even rows take the first colour, odd rows the
        // second.
        int[] colors = {R.color.ot_list_item_first, R.color.ot_list_item_second, R.color.ot_list_item_first};
        // Only an uncompleted click that is old enough shows the missing-reward button.
        int[] missing = {View.VISIBLE, View.INVISIBLE, View.INVISIBLE}; // clicked 2 h ago, completed, clicked 10 min ago
        for (int i = 0; i < 3; i++) {
            row = clicks.getView(i, null, parent);
            assertEquals(app.getColor(colors[i]), ((ColorDrawable) row.findViewById(R.id.root).getBackground()).getColor());
            assertEquals(missing[i], row.findViewById(R.id.missing_btn).getVisibility());
        }
        // The amount and the currency name share one text.
        assertEquals("120 Coins", text(clicks.getView(0, null, parent), R.id.amount));

        // Filtering runs asynchronously. "sav" matching "Coin Saver" shows the match ignores case.
        clicks.getFilter().filter("sav");
        Got.waitFor(() -> clicks.getCount() == 1);
        assertEquals("Coin Saver", clicks.getItem(0).getOfferName());
    }

    @Test
    public void missingRewardFormPostsOnlyWhenFilledIn() throws Exception {
        // Row 0 is the click from 2 h ago, the only one whose missing button is visible.
        clickHistory().getView(0, null, new ListView(app)).findViewById(R.id.missing_btn).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MissingActivity.class.getName(), intent.getComponent().getClassName());
        MissingActivity form = Robolectric.buildActivity(MissingActivity.class, intent).setup().get();
        ((EditText) form.findViewById(R.id.ot_missing_name)).setText("Ann");
        ((EditText) form.findViewById(R.id.ot_missing_description)).setText("No coins after install");
        // With only a name and a description the form is refused with a toast. The check on
        // RECEIVED below proves nothing was posted.
        form.findViewById(R.id.ot_missing_send).performClick();
        assertEquals(app.getString(R.string.ot_missing_required), ShadowToast.getTextOfLatestToast());

        form.findViewById(R.id.ot_missing_add_photo).performClick();
        File photo = File.createTempFile("photo", ".png");
        Files.write(photo.toPath(), StandIn.data("veldavex/icon.png"));
        // The add-photo click starts an activity for a result; answering it with a file URI
        // attaches one photo.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        ((EditText) form.findViewById(R.id.ot_missing_email)).setText("ann@example.com");
        form.findViewById(R.id.ot_missing_send).performClick();
        Map<String, String> sent = received("/api/missing");
        assertEquals("ann@example.com", sent.get("email"));
        // wU carries the click's token from the user-info answer.
        assertEquals("tok-101", sent.get("wU"));
        assertEquals("1", sent.get("photos"));
        // received() took the one /api/missing post off the list. If the refused send had posted
        // too, an entry would remain here.
        assertTrue(VeldavexServer.RECEIVED.isEmpty()); // the refused form sent nothing
        // The form closes only after the server answers, and the thank-you toast comes then.
        Got.waitFor(form::isFinishing);
        assertEquals("Thank you Ann, we received your report with 1 photo(s).", ShadowToast.getTextOfLatestToast());
    }

    QuestionFragment show(Activity host, QuestionFragment fragment) {
        // commitNow attaches the fragment at once, so getView() is not null right after.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    @Test
    public void questionFragmentsGiveTheChosenAnswersForTheNextStep() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new QuestionnaireRequest().requestQuestionnaire(got);
        List<Question> profiler = got.<Questionnaire>get().getQuestions();
        Question next = new Question("q9", "Anything else?", 4, new ArrayList<>(Arrays.asList(new Answer("z", "Other"))));

        // Each fragment is shown after its next question's fragment is built. The checks confirm
        // the shown one still holds its own question and answer.
        QuestionFragment input = InputQuestionFragment.newInstance(profiler.get(0), true);
        InputQuestionFragment.newInstance(next, false); // a pager builds the next question's fragment first
        show(host, input);
        assertEquals("How old are you?", text(input.getView(), R.id.input_question_txt));
        ((EditText) input.getView().findViewById(R.id.input_answer_edit)).setText(" 33 ");
        // AnswerStore is a singleton, so it is cleared to keep earlier answers out of the payload.
        AnswerStore.getInstance().clearAnswers();
        AnswerStore.getInstance().addAnswer(input.getAnswer());

        QuestionFragment multi = MultiSelectQuestionFragment.newInstance(profiler.get(1));
        MultiSelectQuestionFragment.newInstance(next);
        show(host, multi);
        LinearLayout boxes = multi.getView().findViewById(R.id.checkbox_layout);
        // Checking children 0 and 2 gives the answer ids a1 and a3.
        assertEquals("Laptop", ((CheckBox) boxes.getChildAt(2)).getText().toString());
        ((CheckBox) boxes.getChildAt(0)).setChecked(true);
        ((CheckBox) boxes.getChildAt(2)).setChecked(true);
        AnswerStore.getInstance().addAnswer(multi.getAnswer());

        new SurveyAnswersRequest().requestSurvey(AnswerStore.getInstance().getAnswers(), "", got);
        assertEquals(2, got.<Questionnaire>get().getSurveyEntity().getSurveys().size());
        // The data maps each question id to its chosen answer ids, in the order they were added.
        assertEquals("{\"p1\":[\"33\"],\"p2\":[\"a1\",\"a3\"]}", received("/surveys_api/v1/set_answers").get("data"));

        new SurveyRequest().requestSurveys(got, "17");
        Question shopOnline = got.<SurveyRequest.SurveyResult>get().getQuestions().get(1);
        QuestionFragment single = SwitchQuestionFragment.newInstance(shopOnline);
        SwitchQuestionFragment.newInstance(next);
        show(host, single);
        RadioGroup group = single.getView().findViewById(R.id.radio_group);
        assertEquals("Do you shop online?", text(single.getView(), R.id.switch_question_txt));
        // The first option starts selected. Choosing the second gives the answer id "n".
        assertTrue(((RadioButton) group.getChildAt(0)).isChecked());
        ((RadioButton) group.getChildAt(1)).setChecked(true);
        assertEquals("n", single.getAnswer().getAnswer());
    }
}
