/*
 * Exercises the chat screens end to end against StubServer, which answers the login, like, chat
 * and report endpoints the app calls. http makes raw requests as either side of a conversation.
 * signInMatchedWithMia creates a new user, likes the MIA user to make a match, and loads both into
 * UserManager so the screens have an account and a partner. Each test opens ChatActivity or
 * ChatListActivity through Robolectric, then alternates draining the main looper with polling the
 * server or the rendered rows from rowTexts until the expected text appears. Each test signs in
 * with a distinct uuid, so each gets a new user.
 */
package com.cydelor.challenge.chat;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cydelor.challenge.R;
import com.cydelor.challenge.base.ActivityManager;
import com.cydelor.challenge.manager.UserManager;
import com.cydelor.challenge.server.model.MatchUser;
import com.cydelor.common.network.RetrofitManager;
import com.cydelor.common.push.pushCore.FireBaseMessagingData;
import com.cydelor.login.UserInfo;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A chat with a match, titled with the match's name, sends a message to the message server
 * and shows the match's answer, after which the chat list shows the match among the chats;
 * the chat's report action reaches the server.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    /**
     * Every new user is matched with this user id. MIA_TOKEN is that user's token, used to sign
     * requests sent as them.
     */
    private static final String MIA = "1001";
    private static final String MIA_TOKEN = "seed-token-1001";

    /**
     * Started once for the whole class, before any test runs.
     */
    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    /**
     * Sends one request and returns the response body as UTF-8 text. With a form, it is posted
     * url-encoded; with null, nothing is written. getInputStream throws on an error status, so a
     * failing endpoint fails the test.
     */
    public static String http(String method, String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] b = new byte[4096];
            // read returns -1 at end of stream. The > 0 check ends the loop there, and it never
            // meets 0 with a 4096-byte buffer.
            for (int n; (n = in.read(b)) > 0; ) {
                body.write(b, 0, n);
            }
        }
        return body.toString("UTF-8");
    }

    /** A new user signs in at the login server, likes Mia (who likes everyone) and is signed in on the device. */
    public static UserInfo signInMatchedWithMia(String uuid) throws Exception {
        // The login answer wraps the new account in a "d" object, from which uid, token and
        // headImg are read.
        JsonObject d = new JsonParser().parse(http("POST", "http://login-api.example/userApi/postData",
                "type=1&uuid=" + uuid + "&userName=Sam&gender=1&headImg=" + URLEncoder.encode("http://cpi.example/img/photo_1002.png", "UTF-8")))
                .getAsJsonObject().getAsJsonObject("d");
        UserInfo me = new UserInfo();
        me.uid = d.get("uid").getAsString();
        me.token = d.get("token").getAsString();
        me.userName = "Sam";
        me.gender = 1;
        me.addHeadImage(d.get("headImg").getAsString());
        // Signed with RetrofitManager.sign over the request path and the new user's token, the
        // same signature the app puts on its own calls.
        JsonObject like = new JsonParser().parse(http("GET", "http://cpi.example/snsActApi/like?type=1&fUid=" + MIA
                + "&uid=" + me.uid + "&sign=" + RetrofitManager.sign("/snsActApi/like", me.token), null)).getAsJsonObject();
        // The MIA user likes everyone, so this like must already report a match. Without it the
        // chat screens have no partner.
        assertTrue(like.getAsJsonObject("d").get("isMatched").getAsBoolean());

        Application app = RuntimeEnvironment.getApplication();
        // init comes before the two updates that store the signed-in account and the chat partner
        // the screens read.
        UserManager.getInstance().init(app);
        UserManager.getInstance().updateMyAccount(me);
        MatchUser mia = new MatchUser();
        mia.uid = MIA;
        mia.userName = "Mia";
        mia.headImg = "http://cpi.example/img/photo_1001.png";
        UserManager.getInstance().updateChatUser(mia);
        return me;
    }

    private static ChatActivity openChat() {
        ChatActivity.ActivityBundleInfo info = new ChatActivity.ActivityBundleInfo();
        info.uid = MIA;
        info.userName = "Mia";
        info.headImage = "http://cpi.example/img/photo_1001.png";
        // The bundle info travels in the intent, and the activity takes its partner's uid, name
        // and picture from it.
        Intent intent = ActivityManager.getIntent(RuntimeEnvironment.getApplication(), ChatActivity.class, info);
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    /**
     * Each round runs the queued main-thread work, then sleeps 25 ms so background requests can
     * post their results.
     */
    private static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    /**
     * Reads the conversation from MIA's side, signed with MIA's token, so it shows what the server
     * stored, independent of any screen.
     */
    private static String miasMessages(String withUid) throws Exception {
        return http("GET", "http://cpi.example/chatApi/listChatMsg?toUid=" + withUid + "&page=1&pageSize=20&uid=" + MIA
                + "&sign=" + RetrofitManager.sign("/chatApi/listChatMsg", MIA_TOKEN), null);
    }

    @Test
    public void aSentMessageReachesTheMatchAndTheAnswerShowsWhenTheChatOpens() throws Exception {
        UserInfo me = signInMatchedWithMia("chat-test-sam");
        ChatActivity chat = openChat();
        idle(40);
        // the screen shows the match's name, and no "no messages" view above the greeting row
        assertEquals("Mia", ((TextView) chat.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.GONE, chat.findViewById(R.id.iv_no_data).getVisibility());

        ((EditText) chat.findViewById(R.id.et_input_text)).setText("Hi Mia");
        chat.findViewById(R.id.tv_send).performClick();
        // Polls the server for up to 400 rounds, over 10 seconds, until the sent text has been
        // stored.
        for (int i = 0; i < 400 && !miasMessages(me.uid).contains("Hi Mia"); i++) {
            idle(1);
        }
        // The stored message's fuid is the signed-in user, which shows it was sent under that
        // account.
        assertTrue(miasMessages(me.uid).contains("\"fuid\":\"" + me.uid + "\""));

        // Sent as MIA. In the form encoding, + stands for a space, so the chat is expected to show
        // "Hello Sam".
        http("POST", "http://api.example/chatApi/sendMsg", "uid=" + MIA + "&toUid=" + me.uid + "&msg=Hello+Sam&msgType=1&sign="
                + RetrofitManager.sign("/chatApi/sendMsg", MIA_TOKEN));
        // A new activity instance loads the history from the server, so it shows both the sent and
        // the received message.
        ChatActivity again = openChat();
        RecyclerView list = again.findViewById(R.id.rv_message_list);
        String texts = "";
        for (int i = 0; i < 400 && !texts.contains("Hello Sam"); i++) {
            idle(1);
            // rowTexts lays the list out on every call, so rows bound since the last check are
            // picked up.
            texts = String.valueOf(rowTexts(list, R.id.tv_message));
        }
        assertTrue(texts, texts.contains("Hello Sam"));
        assertTrue(texts, texts.contains("Hi Mia"));

        // Leo likes back too, but nothing is sent to him: he stays among the new matches
        http("GET", "http://cpi.example/snsActApi/like?type=1&fUid=" + me.uid + "&uid=1002&sign="
                + RetrofitManager.sign("/snsActApi/like", "seed-token-1002"), null);
        http("GET", "http://cpi.example/snsActApi/like?type=1&fUid=1002&uid=" + me.uid + "&sign="
                + RetrofitManager.sign("/snsActApi/like", me.token), null);
        ChatListActivity chats = Robolectric.buildActivity(ChatListActivity.class, ActivityManager.getIntent(
                RuntimeEnvironment.getApplication(), ChatListActivity.class, new ChatListActivity.ActivityBundleInfo())).setup().get();
        RecyclerView chatRow = chats.findViewById(R.id.rlv_chat_list);
        String shown = "";
        for (int i = 0; i < 400 && !shown.contains("Hello Sam"); i++) {
            idle(1);
            shown = String.valueOf(rowTexts(chatRow, R.id.tv_user_name, R.id.tv_last_message));
        }
        // Only the partner with messages is in the chat list, as name then last message. User 1002
        // appears only among the new matches.
        assertEquals("Mia|Hello Sam|", shown);
        assertEquals("Leo|", String.valueOf(rowTexts(chats.findViewById(R.id.rlv_compare_list), R.id.tv_user_name)));
    }

    /**
     * Gives the list a fixed 1080×4000 size and lays it out so it creates its rows without a
     * window. Rows that fall past 4000 pixels are never created and are left out. For each row, in
     * the order of ids, it appends every non-empty TextView text followed by "|". So "Mia|Hello
     * Sam|" is one row with both texts, and an empty list gives "".
     */
    private static StringBuilder rowTexts(RecyclerView list, int... ids) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            for (int id : ids) {
                View text = list.getChildAt(i).findViewById(id);
                if (text instanceof TextView && ((TextView) text).getText().length() > 0) {
                    texts.append(((TextView) text).getText()).append('|');
                }
            }
        }
        return texts;
    }

    @Test
    public void reportingTheMatchFromTheChatMenuReachesTheServer() throws Exception {
        UserInfo me = signInMatchedWithMia("report-test-sam");
        ChatActivity chat = openChat();
        idle(20);

        // The menu's report item opens a dialog; getLatestDialog returns the one just shown.
        chat.findViewById(R.id.tv_report_in_menu).performClick();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_report_bad_picture).performClick();
        // reports() stays empty until the server has received a report, so this polls for at most
        // 400 rounds.
        for (int i = 0; i < 400 && stubserver.SigninEndpoints.reports().isEmpty(); i++) {
            idle(1);
        }
        // Each report is recorded as reporter, reported user, type and a last part. The
        // bad-picture choice arrives as type 2 with that last part null.
        assertEquals(me.uid + " -> " + MIA + " type 2: null", stubserver.SigninEndpoints.reports().get(0));
    }

    @Test
    public void pastingAPictureIntoTheMessageFieldKeepsTheTextAndPutsTheCaretAfterThePaste() throws Exception {
        signInMatchedWithMia("paste-test-sam");
        ChatActivity chat = openChat();
        idle(20);
        ((ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newRawUri("photo", Uri.parse("content://media/external/images/media/7")));
        EditText input = chat.findViewById(R.id.et_input_text);
        input.setText("Look ");
        // Puts the caret after the five characters of "Look ", so the paste lands after them.
        input.setSelection(5);
        input.onTextContextMenuItem(android.R.id.paste);
        assertTrue(input.getText().toString(), input.getText().toString().startsWith("Look "));
        // The caret is expected at the very end, right after whatever the paste inserted.
        assertEquals(input.getText().length(), input.getSelectionStart());
    }

    @Test
    public void aMessageFromTheOnlyNewMatchMovesItAmongTheChats() throws Exception {
        UserInfo me = signInMatchedWithMia("move-test-sam");
        ChatListActivity chats = Robolectric.buildActivity(ChatListActivity.class, ActivityManager.getIntent(
                RuntimeEnvironment.getApplication(), ChatListActivity.class, new ChatListActivity.ActivityBundleInfo())).setup().get();
        RecyclerView matches = chats.findViewById(R.id.rlv_compare_list);
        // Before any message, the matched user must appear alone in the new-match list.
        for (int i = 0; i < 400 && !String.valueOf(rowTexts(matches, R.id.tv_user_name)).equals("Mia|"); i++) {
            idle(1);
        }
        assertEquals("Mia|", String.valueOf(rowTexts(matches, R.id.tv_user_name)));

        // A push message built as the messaging service would deliver it, handed straight to the
        // app's handler: type 1, from MIA to the signed-in user. The + in the text is expected to
        // show as a space.
        new FireBaseMessagingData(RuntimeEnvironment.getApplication(), new RemoteMessage.Builder("app")
                .addData("msgType", "1").addData("toUid", me.uid).addData("fromId", MIA)
                .addData("msg", "Hi+Sam").addData("time", "1700000000").build());
        idle(5);
        // After the push, the match has left the new-match list for the chat list, with the
        // decoded message as its last message.
        assertEquals("Mia|Hi Sam|", String.valueOf(rowTexts(chats.findViewById(R.id.rlv_chat_list), R.id.tv_user_name, R.id.tv_last_message)));
    }
}
