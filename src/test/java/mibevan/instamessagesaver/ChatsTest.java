/*
 * Exercises the chats tab end to end. A shared seeding helper writes three title rows, one name
 * twice, and three messages for one name into ChatDatabase. Each test then starts the app through
 * TestSupport.startApp and drives the chat list, the single-chat screen or the list's selection
 * mode. The tests expect duplicate titles to collapse to one row, with rows ordered by their
 * latest stamp and messages newest first. They also expect deletion to reach both titles and
 * messages, and closed or recreated screens to leave one broadcast receiver per action.
 */
package mibevan.instamessagesaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ActionMode;
import android.view.View;
import android.widget.ListView;

import mibevan.instamessagesaver.c.CachePaths;
import mibevan.instamessagesaver.c.Chat;
import mibevan.instamessagesaver.c.ChatDatabase;
import mibevan.instamessagesaver.c.ChatMessage;
import mibevan.instasaver.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ChatsTest extends TestSupport {

    /**
     * Alice gets two title rows, holding the earliest and the latest stamps, and Bob one in
     * between, so ordering by last stamp puts Alice first. Only Alice gets messages, inserted one,
     * two, three.
     */
    private static ChatDatabase storeChats() {
        ChatDatabase db = new ChatDatabase(RuntimeEnvironment.getApplication());
        db.insertChatTitle("Alice", "2026-01-01 10:00:00.000");
        db.insertChatTitle("Bob", "2026-02-01 10:00:00.000");
        db.insertChatTitle("Alice", "2026-03-01 10:00:00.000");
        db.insertChatMessage("Alice", "one");
        db.insertChatMessage("Alice", "two");
        db.insertChatMessage("Alice", "three");
        return db;
    }

    private static ListView chatList(final MainActivity main) throws Exception {
        final ListView list = main.findViewById(R.id.listviewchat);
        // The adapter may not exist right after start, so the helper polls through waitFor until
        // it does instead of reading it at once.
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    private static String rowTitle(ListView list, int position) {
        return ((Chat) list.getAdapter().getItem(position)).getTitle();
    }

    @Test
    public void databaseKeepsDuplicateTitlesTheLastMessageAndDeletesTitlesAndMessagesApart() {
        ChatDatabase db = storeChats();
        // All three title rows are kept, duplicates included; it is the list on screen that shows
        // each name once, as the next test expects.
        assertEquals(3, db.getChatTitles().size());
        assertEquals("three", db.getLastMessage("Alice"));
        assertEquals("2026-03-01 10:00:00.000", db.getLastDate("Alice"));
        // Bob has a title but no messages, and his last message is expected as an empty string
        // rather than null.
        assertEquals("", db.getLastMessage("Bob"));

        // Deleting a title leaves that name's messages in place; they go only through
        // deleteChatMessages, so the two deletes are independent of each other.
        db.deleteChatTitle("Alice");
        assertFalse(db.hasChatTitle("Alice"));
        assertTrue(db.hasChatTitle("Bob"));
        assertEquals(3, db.getChatMessages("Alice").size());
        db.deleteChatMessages("Alice");
        assertEquals(0, db.getChatMessages("Alice").size());
    }

    @Test
    public void chatsTabListsEachTitleOnceNewestFirstAndOpensTheChatWithItsPicture() throws Exception {
        storeChats();
        // A picture file named after the title, in the cache folder, is what the chat screen is
        // expected to receive; only Bob gets one here.
        CachePaths.cacheDir.mkdirs();
        File bobPicture = new File(CachePaths.cacheDir, "Bob.jpg");
        bobPicture.createNewFile();
        MainActivity main = startApp();
        ListView list = chatList(main);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Alice", rowTitle(list, 0));
        assertEquals("Bob", rowTitle(list, 1));
        // hideLayout, which the last test sees shown once every chat is gone, stays hidden while
        // chats exist.
        assertEquals(View.GONE, main.hideLayout.getVisibility());

        // Position 1 is Bob, so the started intent must carry his title and the absolute path of
        // his picture as a string extra.
        list.performItemClick(null, 1, 1);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(AllChatActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Bob", opened.getStringExtra("title"));
        assertEquals(bobPicture.getAbsolutePath(), opened.getStringExtra("user_icon"));

        // Alice has no picture, so the same extra is expected as an int drawable id instead; a
        // missing extra would read as the default -1.
        list.performItemClick(null, 0, 0);
        assertEquals(R.drawable.ic_default_user, shadowOf(main).getNextStartedActivity().getIntExtra("user_icon", -1));
    }

    @Test
    public void oneChatShowsItsMessagesNewestFirstCopiesOneAndErasesTheChat() throws Exception {
        storeChats();
        MainActivity main = startApp();
        final ListView chats = chatList(main);
        // Row 0 is Alice, the only chat with messages.
        chats.performItemClick(null, 0, 0);
        // The intent the main screen fired is fed to a new AllChatActivity, as the system would do
        // on a device.
        AllChatActivity chat = Robolectric.buildActivity(AllChatActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        final ListView messages = chat.findViewById(R.id.lv_text);
        waitFor(() -> messages.getAdapter() != null);
        assertEquals(3, messages.getAdapter().getCount());
        // Messages were inserted one, two, three, so newest first puts three at position 0.
        assertEquals("three", ((ChatMessage) messages.getAdapter().getItem(0)).getText());

        // The listener is called directly with position 1, which is two in newest-first order, and
        // that text should land on the clipboard.
        messages.getOnItemLongClickListener().onItemLongClick(messages, null, 1, 1);
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("two", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        chat.findViewById(R.id.rl_delete).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // Both waits matter: the chat screen must finish, and the main list, still alive behind
        // it, must drop to the single remaining row.
        waitFor(chat::isFinishing);
        waitFor(() -> chats.getAdapter().getCount() == 1);
        assertEquals("Bob", rowTitle(chats, 0));
        // Fresh ChatDatabase instances confirm that the title and the messages left storage, not
        // only the list.
        assertFalse(new ChatDatabase(chat).hasChatTitle("Alice"));
        assertEquals(0, new ChatDatabase(chat).getChatMessages("Alice").size());
    }

    @Test
    public void aClosedChatScreenAndARotatedChatListLeaveOneReceiverEach() throws Exception {
        storeChats();
        MainActivity main = startApp();
        chatList(main).performItemClick(null, 0, 0);
        // The chat screen is built and destroyed at once, then the main screen is recreated as on
        // rotation; each should unregister what it registered.
        Robolectric.buildActivity(AllChatActivity.class, shadowOf(main).getNextStartedActivity()).setup().destroy();
        mainScreen.recreate();
        chatList(mainScreen.get());
        // A count above one would mean a receiver from an earlier screen is still registered next
        // to the recreated one.
        assertEquals(1, receiversFor("mibevan.instasaver.USER_ACTION"));
        assertEquals(1, receiversFor("mibevan.instasaver.purchasing_check"));
    }

    private static long receiversFor(String action) {
        // Counts the application's registered receivers whose intent filter includes the action.
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(receiver -> receiver.intentFilter.hasAction(action)).count();
    }

    @Test
    public void selectAllThenConfirmedDeleteRemovesEveryChatAndShowsTheEmptyState() throws Exception {
        storeChats();
        MainActivity main = startApp();
        final ListView list = chatList(main);
        // Checking an item starts the list's multi-choice action mode, which actionModeOf then
        // reads out.
        list.setItemChecked(0, true);
        ActionMode mode = actionModeOf(list);
        // The share action is expected to be hidden for chats.
        assertFalse(mode.getMenu().findItem(R.id.share).isVisible());
        mode.getMenu().performIdentifierAction(R.id.select_all, 0);
        // The mode title is the checked count: select all on two rows gives 2.
        assertEquals("2", mode.getTitle().toString());

        mode.getMenu().performIdentifierAction(R.id.delete, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        // Waits for the list to empty and for the empty-state view to appear, then checks storage.
        waitFor(() -> list.getAdapter().getCount() == 0);
        waitFor(() -> main.hideLayout.getVisibility() == View.VISIBLE);
        assertEquals(0, new ChatDatabase(main).getChatTitles().size());
    }
}
