/*
 * Robolectric tests that drive the messages tab, the notification list, the conversation list and
 * the chat screen against the test backend. Each test seeds data through api() as a second seed
 * user, using a session cookie taken by cookie() before the recipient signs in. It then opens a
 * screen with messages() or chat() and polls with waitFor until the background answers reach the
 * views. Assertions read the views, the intents the screens start, or the backend's own records.
 * row() finds a message or conversation row by its visible text, and child() finds a fragment of
 * MainActivity by its class.
 */
package com.calratix.adoutian.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calratix.adoutian.JobTestBase;
import com.calratix.adoutian.R;
import com.calratix.adoutian.config.DataStorageCenter;
import com.calratix.adoutian.controller.FullMeetActivity;
import com.calratix.adoutian.controller.MainActivity;
import com.calratix.adoutian.controller.cate.CateDashActivity;
import com.calratix.adoutian.controller.message.MsgFragment;
import com.calratix.adoutian.controller.message.OtherMsgFragment;
import com.calratix.adoutian.controller.message.PMRecordActivity;
import com.calratix.adoutian.controller.message.PmListFragment;
import com.calratix.adoutian.controller.user.UserPageActivity;
import com.calratix.adoutian.utils.BaseUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/**
 * Issue 9: the messages tab, notifications, conversations and the chat, through the app's screens
 * against the backend stand-in.
 */
@Config(qualifiers = "w400dp-h3000dp")
public class MessageJobsTest extends JobTestBase {

    /**
     * The conversations tab slides the navBar indicator by half the window width, and the
     * notifications tab slides it back to zero; only the selected fragment stays visible.
     */
    @Test
    public void theMessagesTabSwitchesBetweenNotificationsAndConversations() throws Exception {
        signIn("xiaodou@example.com");
        MainActivity main = messages();
        View bar = main.findViewById(R.id.navBar);
        main.findViewById(R.id.pmNav).performClick();
        // idleFor moves the main looper clock on by 300 ms, so the slide animation and the
        // fragment show and hide finish before the translation is read. The 0.5 tolerance absorbs
        // float rounding.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(bar.getTranslationX() > 0);
        assertEquals(BaseUtils.getWinWidth() / 2f, bar.getTranslationX(), 0.5f);
        assertTrue(child(main, OtherMsgFragment.class).isHidden());
        assertFalse(child(main, PmListFragment.class).isHidden());
        main.findViewById(R.id.otherMsgNav).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(0f, bar.getTranslationX(), 0.5f);
        assertFalse(child(main, OtherMsgFragment.class).isHidden());
        assertTrue(child(main, PmListFragment.class).isHidden());
    }

    @Test
    public void theMessagesTabFirstShowsNotificationsAloneAndARefreshSignedOutKeepsOnePrompt() throws Exception {
        // No one is signed in here, so the tab is opened signed out.
        MainActivity main = messages();
        assertFalse(child(main, OtherMsgFragment.class).isHidden());
        assertTrue(child(main, PmListFragment.class).isHidden());
        // Tapping the notifications tab while it is already selected must not bring up the
        // conversations fragment.
        main.findViewById(R.id.otherMsgNav).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(child(main, PmListFragment.class).isHidden());

        // A refresh while signed out has to lead back to the sign-in prompt, whose text contains
        // 登录.
        child(main, MsgFragment.class).refresh();
        assertTrue(texts(main).contains("登录"));
    }

    @Test
    public void answersArrivingAfterTheMessagesScreenIsClosedAreDropped() throws Exception {
        // The like from 看海的人 gives xiaodou one notification to tap below.
        api("/meet/like", cookie("sea@example.com"), "{\"meet_id\":\"1\"}");
        signIn("xiaodou@example.com");
        // The screen is kept as an ActivityController rather than opened with start(), so that the
        // test can pause, stop and destroy it itself.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = enter(screen.get());
        // Index 3 is the messages tab, the same index that messages() selects.
        tab(main, 3);
        waitFor("notification", () -> row(main, "看海的人 喜欢了你的豆苗") != null);
        // The read mark, the notifications and the conversations are asked for, then the screen
        // closes before any answer.
        assertEquals(List.of(), callbackCrashes(() -> answerAfterLeaving(3, "{\"code\":\"0\",\"data\":[]}", () -> {
            row(main, "看海的人 喜欢了你的豆苗").performClick();
            child(main, MsgFragment.class).refresh();
        }, () -> screen.pause().stop().destroy())));
    }

    @Test
    public void aNotificationTapOpensItsPageAndIsMarkedRead() throws Exception {
        String sea = cookie("sea@example.com");
        api("/meet/like", sea, "{\"meet_id\":\"1\"}");
        api("/user/favor", sea, "{\"type\":\"CATE\",\"target_id\":\"4\"}");
        signIn("xiaodou@example.com");
        MainActivity main = messages();
        waitFor("notifications", () -> texts(main).contains("看海的人 喜欢了你的豆苗"));

        // The unread text color is read before the tap, so "marked read" can be detected as any
        // color change without knowing the colors.
        TextView like = (TextView) row(main, "看海的人 喜欢了你的豆苗");
        int unread = like.getCurrentTextColor();
        like.performClick();
        Intent meet = started(main);
        assertEquals(FullMeetActivity.class.getName(), meet.getComponent().getClassName());
        assertEquals("1", meet.getStringExtra("meetId"));
        waitFor("marked read", () -> ((TextView) row(main, "看海的人 喜欢了你的豆苗")).getCurrentTextColor() != unread);
        // xiaodou's messages as the backend holds them, newest first. The favor, seeded after the
        // like, sits at index 0 and stays unread, while the tapped like at index 1 is now read. So
        // only the tapped row was marked.
        JSONArray msgs = api("/api/v3/user/message", DataStorageCenter.getInstance().getCookies(), null).getJSONArray("data");
        assertEquals("FAVOR_CATE", msgs.getJSONObject(0).getString("msg_type"));
        assertEquals(false, msgs.getJSONObject(0).getBoolean("readed"));
        assertEquals(true, msgs.getJSONObject(1).getBoolean("readed"));

        // The favor row names cate 4 by its title; the tap starts CateDashActivity with cateId
        // passed as the string "4".
        row(main, "看海的人 收藏了你的豆地「城市漫步」").performClick();
        Intent cate = started(main);
        assertEquals(CateDashActivity.class.getName(), cate.getComponent().getClassName());
        assertEquals("4", cate.getStringExtra("cateId"));
    }

    @Test
    public void notificationsShowTheEmptyLabelAndPage() throws Exception {
        // The sea cookie is taken before cat signs in, because cookie() clears the stored user.
        String sea = cookie("sea@example.com");
        signIn("cat@example.com");
        MainActivity main = messages();
        waitFor("no messages label", () -> shownView(main, R.id.noMsgLabel) != null);

        // 21 comments on meet 5 make one full page of 20 plus a single row left for the next page.
        for (int i = 0; i < 21; i++) {
            api("/meet/comment", sea, "{\"meet_id\":\"5\",\"content\":\"第" + i + "条\"}");
        }
        OtherMsgFragment notifications = child(main, OtherMsgFragment.class);
        ListView list = notifications.getView().findViewById(R.id.otherMsgList);
        notifications.refresh();
        // The list is refreshed by hand because the comments arrived after the screen first
        // loaded.
        waitFor("first page", () -> list.getAdapter().getCount() == 20);
        assertNull(shownView(main, R.id.noMsgLabel));
        // The fragment's load-more callback is called directly, with null as the layout argument.
        notifications.onBGARefreshLayoutBeginLoadingMore(null);
        waitFor("second page", () -> list.getAdapter().getCount() == 21);
        // The Config window height of 3000dp lets the list lay out enough rows for texts() to find
        // ones far down.
        assertTrue(texts(main).contains("看海的人 评论了你的豆苗：第0条"));
    }

    @Test
    public void notificationsPageOnceAndRefreshAgainAfterAFailedOrRejectedLoad() throws Exception {
        String sea = cookie("sea@example.com");
        for (int i = 0; i < 21; i++) {
            api("/meet/comment", sea, "{\"meet_id\":\"5\",\"content\":\"第" + i + "条\"}");
        }
        signIn("cat@example.com");
        MainActivity main = messages();
        OtherMsgFragment notifications = child(main, OtherMsgFragment.class);
        ListView list = notifications.getView().findViewById(R.id.otherMsgList);
        BGARefreshLayout layout = notifications.getView().findViewById(R.id.msgSwipe);
        waitFor("first page", () -> list.getAdapter().getCount() == 20);
        // A second load-more while page 2 is pending asks for nothing.
        layout.beginLoadingMore();
        layout.beginLoadingMore();
        // The wait accepts 21 or more, so a duplicated page would show up as a higher count once
        // waitForNoAnswer has let any extra request finish.
        waitFor("second page", () -> list.getAdapter().getCount() >= 21);
        waitForNoAnswer();
        assertEquals(21, list.getAdapter().getCount());

        // The first answer has a null body and the second a rejected code "500". Each refresh must
        // still leave REFRESHING, or the layout would stay stuck in that state.
        for (String body : new String[] {null, "{\"code\":\"500\"}"}) {
            serverAnswers(200, body);
            layout.beginRefreshing();
            waitFor("failed refresh ends", () -> layout.getCurrentRefreshStatus() != BGARefreshLayout.RefreshStatus.REFRESHING);
        }
        // backToStandIn restores the normal backend answers. The next refresh then shows exactly
        // 20 rows, so a refresh replaces the two loaded pages with the first page instead of
        // appending to them.
        backToStandIn();
        layout.beginRefreshing();
        waitFor("refreshed first page", () -> list.getAdapter().getCount() == 20);
    }

    @Test
    public void aConversationOpensTheChatOrTheUsersPage() throws Exception {
        // Sea sends to user 1, which is xiaodou, as the with_user id checked in the chat test
        // shows.
        api("/api/v1/pm", cookie("sea@example.com"), "{\"to_uid\":1,\"content\":\"明天去海边吗\"}");
        signIn("xiaodou@example.com");
        MainActivity main = messages();
        main.findViewById(R.id.pmNav).performClick();
        waitFor("conversation", () -> texts(main).contains("明天去海边吗"));
        assertTrue(texts(main).contains("看海的人"));

        row(main, "明天去海边吗").performClick();
        // The conversation row passes the partner's name, and its id as the string "2", to the
        // chat.
        Intent chat = started(main);
        assertEquals(PMRecordActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("看海的人", chat.getStringExtra("userName"));
        assertEquals("2", chat.getStringExtra("userId"));

        ((View) row(main, "明天去海边吗").getParent().getParent()).findViewById(R.id.userAvatar).performClick();
        // Two parents up from the content text is the row holding the avatar. The user page gets
        // the same id as a long.
        Intent user = started(main);
        assertEquals(UserPageActivity.class.getName(), user.getComponent().getClassName());
        assertEquals(2L, user.getLongExtra("uid", 0));
    }

    @Test
    public void conversationsRefreshAgainAfterAFailedOrUnreadableLoad() throws Exception {
        String sea = cookie("sea@example.com");
        api("/api/v1/pm", sea, "{\"to_uid\":1,\"content\":\"明天去海边吗\"}");
        signIn("xiaodou@example.com");
        MainActivity main = messages();
        main.findViewById(R.id.pmNav).performClick();
        waitFor("conversation", () -> texts(main).contains("明天去海边吗"));
        BGARefreshLayout layout = child(main, PmListFragment.class).getView().findViewById(R.id.msgSwipe);

        // A null body and an HTML body cover a failed answer and an unreadable one.
        for (String body : new String[] {null, "<html>"}) {
            serverAnswers(200, body);
            layout.beginRefreshing();
            waitFor("failed refresh ends", () -> layout.getCurrentRefreshStatus() != BGARefreshLayout.RefreshStatus.REFRESHING);
        }
        backToStandIn();
        // A second message from sea proves the final refresh really reloaded the list.
        api("/api/v1/pm", sea, "{\"to_uid\":1,\"content\":\"几点出发\"}");
        layout.beginRefreshing();
        waitFor("refreshed", () -> texts(main).contains("几点出发"));
    }

    @Test
    public void theChatSendsReloadsAndReachesTheOtherUser() throws Exception {
        String sea = cookie("sea@example.com");
        api("/api/v1/pm", sea, "{\"to_uid\":1,\"content\":\"明天去海边吗\"}");
        signIn("xiaodou@example.com");
        PMRecordActivity chat = chat();
        assertEquals("与看海的人的豆信", text(chat, R.id.userTitle));
        ListView records = chat.findViewById(R.id.listView);
        // The single record is the message seeded by sea.
        waitFor("records", () -> records.getAdapter().getCount() == 1);

        type(chat, R.id.sendEdit, "好呀");
        chat.findViewById(R.id.sendBtn).performClick();
        waitFor("sent toast", () -> "豆信投递成功啦！".equals(ShadowToast.getTextOfLatestToast()));
        // The edit box is emptied only after a successful send, as the refused-send test confirms.
        assertEquals("", text(chat, R.id.sendEdit));
        waitFor("records reload", () -> texts(chat).contains("好呀"));
        assertEquals(2, records.getAdapter().getCount());
        // the other user's message on the left, one's own on the right
        assertEquals(View.GONE, records.getChildAt(0).findViewById(R.id.pmContentWrapRight).getVisibility());
        assertEquals(View.GONE, records.getChildAt(1).findViewById(R.id.pmContentWrap).getVisibility());
        assertEquals("好呀", ((TextView) records.getChildAt(1).findViewById(R.id.pmContentRight)).getText().toString());

        // Seen from sea's side, the newest conversation holds the reply and names user 1 as its
        // partner.
        JSONObject last = api("/api/v2/pm", sea, null).getJSONArray("data").getJSONObject(0);
        assertEquals("好呀", last.getJSONObject("pm").getString("content"));
        assertEquals(1, last.getJSONObject("with_user").getLongValue("user_id"));
    }

    @Test
    public void aChatMessageTheServerRefusesIsNotShownAsSent() throws Exception {
        // Sea blocks user 1, so the backend refuses xiaodou's message.
        api("/api/v1/user/block", cookie("sea@example.com"), "{\"block_user_id\":1,\"is_block\":1}");
        signIn("xiaodou@example.com");
        PMRecordActivity chat = chat();
        type(chat, R.id.sendEdit, "好呀");
        chat.findViewById(R.id.sendBtn).performClick();
        // A real-time sleep lets the background request finish, and idle() then runs its
        // main-thread callback. With no toast, the typed text stays in the box for another try.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());
        assertEquals("好呀", text(chat, R.id.sendEdit));
    }

    @Test
    public void anEmptyChatTextSendsNothing() throws Exception {
        signIn("xiaodou@example.com");
        PMRecordActivity chat = chat();
        // The box is left empty, so the send button has no text to send.
        chat.findViewById(R.id.sendBtn).performClick();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());
        // xiaodou's conversation list is still empty, so no request created a message.
        assertTrue(api("/api/v2/pm", DataStorageCenter.getInstance().getCookies(), null).getJSONArray("data").isEmpty());
    }

    /** The launcher, past the guide, on the messages tab. */
    private static MainActivity messages() {
        MainActivity main = enter(start(MainActivity.class));
        // Tab 3 is the messages tab.
        tab(main, 3);
        return main;
    }

    /** The chat with the seed user 看海的人, opened as the conversation list opens it. */
    private static PMRecordActivity chat() {
        // userId is a string extra, matching what a conversation row puts into the chat intent.
        Intent intent = new Intent().putExtra("userName", "看海的人").putExtra("userId", "2");
        return start(PMRecordActivity.class, intent);
    }

    /** A seed user's session cookie, leaving the app's stored user as it was. */
    private String cookie(String email) throws Exception {
        DataStorageCenter storage = DataStorageCenter.getInstance();
        // Signing in sets the singleton's cookies, which are copied out before clearUserInfo.
        signIn(email);
        String cookie = storage.getCookies();
        storage.clearUserInfo();
        return cookie;
    }

    /** The message or conversation row's text on screen that reads the text. */
    private static View row(Activity activity, String text) {
        // getTouchables returns only clickable or focusable views, so the content text views have
        // to be touchable to be found. isShown skips rows inside hidden fragments and hidden
        // parents.
        for (View v : activity.getWindow().getDecorView().getTouchables()) {
            // Both the notification id msgContent and the conversation id pmContent are matched.
            // The cast assumes that views with these ids are TextViews.
            if ((v.getId() == R.id.msgContent || v.getId() == R.id.pmContent) && v.isShown()
                    && ((TextView) v).getText().toString().equals(text)) {
                return v;
            }
        }
        // null means "not on screen yet", and the waitFor lambdas poll on it.
        return null;
    }

    private static <T extends Fragment> T child(MainActivity main, Class<T> cls) {
        // Returns the first fragment of the class found among MainActivity's fragments, or null if
        // none matches; tests then call refresh or read its views directly.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        return null;
    }
}
