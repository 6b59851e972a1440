/*
 * Drives the assistant's rooms, each a ChattingActivity chosen by its roomType extra, against the
 * backend Store with a signed-in user. texts reads the shown contents in order, and answer clicks
 * a chooser button. choose makes a full round trip through MenuActivity: the toolbar starts the
 * menu for result, the menu is started from that intent, an item is clicked, and its result goes
 * back to the room. The tests cover the personality test with undo, three rounds of tags feeding
 * the profile, the Sera menu's recommendation, test and result items, finishing a test from 178
 * answers, and the result room.
 */
package com.dorredor.faceting.chatting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.dorredor.faceting.AppTest;
import com.dorredor.faceting.R;
import com.dorredor.faceting.menu.MenuActivity;
import com.dorredor.faceting.user.ProfileActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.stream.Collectors;

import api.ContentType;
import app.chatting.ChatMessage;
import backend.Store;

/** The assistant's rooms: the personality test, personal tags, the Sera menu and the result. */
@RunWith(RobolectricTestRunner.class)
public class SeraRoomsTest {
    private Store store;
    private Store.User me;

    @Before
    public void signIn() throws Exception {
        store = AppTest.backend();
        me = AppTest.signedIn(store);
    }

    private static ChattingActivity open(Intent intent) {
        return AppTest.start(ChattingActivity.class, intent).get();
    }

    private static List<String> texts(ChattingActivity activity) {
        return activity.messages.stream().map(ChatMessage::getContent).collect(Collectors.toList());
    }

    private static String last(ChattingActivity activity) {
        List<String> texts = texts(activity);
        // Gives null on an empty list, so waits keep polling instead of throwing.
        return texts.isEmpty() ? null : texts.get(texts.size() - 1);
    }

    private static void answer(ChattingActivity activity, int button) {
        activity.findViewById(button).performClick();
    }

    @Test
    public void theTestAsksSixQuestionsWithUndoThenShowsTheResultAndCloses() throws Exception {
        ChattingActivity activity = open(new Intent().putExtra("roomType", ContentType.Test));
        // The greeting is the first entry of a pipe-separated string; the pipe is escaped because
        // split takes a regular expression.
        String greeting = activity.getString(R.string.test_greetings).split("\\|")[0];
        AppTest.waitFor(() -> greeting.equals(last(activity)));
        // test_question is formatted with the question number and its statement, for example 1 and
        // Statement 1.
        AppTest.waitFor(() -> activity.getString(R.string.test_question, 1, "Statement 1").equals(last(activity)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.chatting_test_chooser).getVisibility());
        assertEquals(activity.getString(R.string.test_not_very), ((Button) activity.findViewById(R.id.chatting_test_chooser_fourth)).getText().toString());

        answer(activity, R.id.chatting_test_chooser_fourth);
        AppTest.waitFor(() -> activity.getString(R.string.test_question, 2, "Statement 2").equals(last(activity)));
        // The chosen answer shows as the second text, directly after the first question.
        assertEquals(activity.getString(R.string.test_not_very), texts(activity).get(1));

        RecyclerView list = activity.findViewById(R.id.chatting_list);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // The undo control sits on the first question's row.
        View undo = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_chat_you_undo);
        assertEquals(View.VISIBLE, undo.getVisibility());
        AppTest.assertPictured(undo);
        undo.performClick();
        AppTest.waitFor(() -> activity.getString(R.string.test_question, 1, "Statement 1").equals(last(activity)));
        // Undo removes the answer and the second question, leaving only the first question.
        assertEquals(1, texts(activity).size());

        int[] buttons = {R.id.chatting_test_chooser_first, R.id.chatting_test_chooser_second,
                R.id.chatting_test_chooser_third, R.id.chatting_test_chooser_fourth};
        for (int question = 1; question <= 6; question++) {
            int asked = texts(activity).size();
            // buttons[question % 4] cycles through the second, third, fourth, first, second and
            // third buttons for questions 1 to 6.
            answer(activity, buttons[question % 4]);
            // Each answer adds two texts, the answer and the next question; after the last answer
            // the room finishes instead.
            AppTest.waitFor(() -> texts(activity).size() > asked + 1 || activity.isFinishing());
        }
        AppTest.waitFor(activity::isFinishing);
        // The backend counts six answers; the undone answer is not counted.
        assertEquals(6, me.qaNum);
        assertTrue(texts(activity).contains("You answered 6 of 180 statements."));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void threeRoundsOfTagsAreChosenAndTheProfileShowsThem() throws Exception {
        // The profile is opened for the user's own seqId; its toolbar and reselect button then
        // start the tag room for result.
        ProfileActivity profile = AppTest.start(ProfileActivity.class, new Intent().putExtra("userSeqId", me.seqId)).get();
        AppTest.waitFor(() -> profile.matchUserInfo != null);
        profile.findViewById(R.id.toolbar_image_right).performClick();
        profile.findViewById(R.id.profile_my_tag_reselect).performClick();
        Intent tagRoom = shadowOf(profile).getNextStartedActivityForResult().intent;

        ChattingActivity activity = open(tagRoom);
        for (int round = 1; round <= 3; round++) {
            String label = "Tag " + round + "-3";
            Button third = activity.findViewById(R.id.chatting_test_chooser_third);
            // In round n, the third button reads Tag n-3 once that round's tags are shown.
            AppTest.waitFor(() -> label.equals(third.getText().toString()));
            third.performClick();
            int chosen = round;
            // Each pick must add one tag on the backend before the next round starts, unless the
            // room has finished.
            AppTest.waitFor(() -> me.tags.size() == chosen || activity.isFinishing());
        }
        AppTest.waitFor(activity::isFinishing);
        // Tags are kept in the order they were picked.
        assertEquals(List.of("Tag 1-3", "Tag 2-3", "Tag 3-3"), me.tags);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // Handing the tag room's result to the profile must redraw its chips, one per tag.
        shadowOf(profile).receiveResult(tagRoom, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        android.widget.LinearLayout chips = profile.findViewById(R.id.profile_my_tag_view);
        AppTest.waitFor(() -> chips.getChildCount() == 3);
    }

    /** Opens the Sera menu from the room's toolbar and picks an item; the room gets its answer. */
    private static void choose(ChattingActivity activity, int item) {
        activity.findViewById(R.id.toolbar_image_right).performClick();
        Intent menu = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MenuActivity.AlertMenu.Sera, menu.getSerializableExtra("menuType"));
        MenuActivity menuActivity = AppTest.start(MenuActivity.class, menu).get();
        menuActivity.findViewById(item).performClick();
        shadowOf(activity).receiveResult(menu, shadowOf(menuActivity).getResultCode(), shadowOf(menuActivity).getResultIntent());
    }

    @Test
    public void theSeraRoomGreetsAndItsMenuRecommendsShowsTheResultAndRetakesTheTest() throws Exception {
        Store.User mina = store.findAccount("0000000101", "mina@mail.example");
        // The account found here gets a photo URL, which the recommendation is expected to show as
        // a message.
        mina.url = "https://www.server.example:11512/img/mina.jpg";
        ChattingActivity activity = open(new Intent().putExtra("roomType", ContentType.Sera).putExtra("qCnt", 3));
        // The Sera room starts the menu by itself on opening.
        AppTest.waitFor(() -> AppTest.started(activity) != null);
        assertEquals(MenuActivity.class.getName(), AppTest.started(activity).getComponent().getClassName());
        assertTrue(texts(activity).contains(activity.getString(R.string.sera_greetings).split("\\|")[0]));
        // Clearing the started activities lets choose pick up the menu intent that it starts
        // itself.
        shadowOf(activity).clearNextStartedActivities();

        choose(activity, R.id.menu_sera_get_introduction);
        AppTest.waitFor(() -> texts(activity).contains(mina.url));
        // getItemMap links the shown photo URL to the recommended user's seqId.
        assertEquals(Integer.valueOf(mina.seqId), activity.getItemMap().get(mina.url));

        choose(activity, R.id.menu_sera_test);
        AppTest.waitFor(() -> activity.getString(R.string.test_question, 1, "Statement 1").equals(last(activity)));
        // Choosing the test switches this same room to the test room type.
        assertEquals(ContentType.Test, activity.roomType);

        // A second room is used for the result item, because the first has become a test room.
        ChattingActivity result = open(new Intent().putExtra("roomType", ContentType.Sera).putExtra("qCnt", 3));
        choose(result, R.id.menu_sera_see_result_again);
        AppTest.waitFor(result::isFinishing);
        // The result counts 0 answers, since no question was answered in the earlier room.
        assertTrue(texts(result).contains("You answered 0 of 180 statements."));
    }

    @Test
    public void theLastTwoQuestionsTakenFromTheSeraMenuEndTheTestWithTheResult() throws Exception {
        String token = store.issueTokens(me)[0];
        okhttp3.OkHttpClient client = new okhttp3.OkHttpClient();
        // 178 answers are sent straight to the backend, so only questions 179 and 180 remain.
        for (int answered = 0; answered < 178; answered++) {
            client.newCall(new okhttp3.Request.Builder().url("https://www.chatservice.example:11512/api/v1.0/questions")
                    .header("Authorization", "Bearer " + token)
                    .put(okhttp3.RequestBody.create("{\"answer\":\"2\"}", okhttp3.MediaType.get("application/json"))).build()).execute().close();
        }
        // qCnt matches the 178 answers already recorded.
        ChattingActivity activity = open(new Intent().putExtra("roomType", ContentType.Sera).putExtra("qCnt", 178));
        AppTest.waitFor(() -> AppTest.started(activity) != null);
        shadowOf(activity).clearNextStartedActivities();

        choose(activity, R.id.menu_sera_test);
        for (int question = 179; question <= 180; question++) {
            String asked = activity.getString(R.string.test_question, question, "Statement " + question);
            AppTest.waitFor(() -> asked.equals(last(activity)));
            answer(activity, R.id.chatting_test_chooser_second);
        }
        AppTest.waitFor(activity::isFinishing);
        // The backend total reaches 180 after the last two answers.
        assertEquals(180, me.qaNum);
        assertTrue(texts(activity).contains("You answered 180 of 180 statements."));
    }

    @Test
    public void theResultRoomShowsTheResult() throws Exception {
        ChattingActivity activity = open(new Intent().putExtra("roomType", ContentType.Result));
        // The result room finishes by itself after showing both summary lines.
        AppTest.waitFor(activity::isFinishing);
        assertEquals(List.of("You answered 0 of 180 statements.", "You agreed with 0 and disagreed with 0."), texts(activity));
    }
}
