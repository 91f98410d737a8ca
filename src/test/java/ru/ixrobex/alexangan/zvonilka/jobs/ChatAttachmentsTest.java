package ru.ixrobex.alexangan.zvonilka.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.aditya.filebrowser.FileChooser;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ru.ixrobex.alexangan.zvonilka.AppTestRunner;
import ru.ixrobex.alexangan.zvonilka.R;
import ru.ixrobex.alexangan.zvonilka.TestSupport;
import ru.ixrobex.alexangan.zvonilka.api.tasks.DeleteMessageTask;
import ru.ixrobex.alexangan.zvonilka.api.tasks.GetOneConversationTask;
import ru.ixrobex.alexangan.zvonilka.managers.DownloadManager;
import ru.ixrobex.alexangan.zvonilka.model.chats.CDNResource;
import ru.ixrobex.alexangan.zvonilka.model.chats.ChatMessage;
import ru.ixrobex.alexangan.zvonilka.realm.ConversationsRealm;
import ru.ixrobex.alexangan.zvonilka.realm.MessagesRealm;
import ru.ixrobex.alexangan.zvonilka.ui.activities.OneChatActivity;
import ru.ixrobex.alexangan.zvonilka.ui.activities.PreviewFileActivity;
import servers.Portal;

/** J32 send a photo / video / file, J33 open / download / share an attachment, copy or delete a message. */
@RunWith(AppTestRunner.class)
public class ChatAttachmentsTest {

    /** The app signed in as me, on the screen of the conversation (as the chat list opens it). */
    static OneChatActivity openChat(Portal.Account me, long chat) {
        ChatPeer.openApp(me, null);
        TestSupport.waitFor("conversation", () -> ConversationsRealm.getInstance().getConversation(chat) != null);
        return Robolectric.buildActivity(OneChatActivity.class,
                new Intent().putExtra(OneChatActivity.CONVERSATION_ID_KEY, chat)).setup().get();
    }

    static View row(ListView messages, int position) {
        return messages.getAdapter().getView(position, null, messages);
    }

    /** The file name shown in the message's row, which a tap opens. */
    static TextView file(ListView messages, int position) {
        return row(messages, position).findViewById(R.id.lim_tv_file);
    }

    /** Picks the item of the dialog shown last. */
    static void choose(int item) {
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(item);
    }

    /** The attach button, then photo (0) or file (1): the picker the app starts for a result. */
    static Intent picker(OneChatActivity screen, int item) {
        screen.onFileTransferClick(null);
        choose(item);
        return shadowOf(screen).getNextStartedActivityForResult().intent;
    }

    static File cacheFile(String name, byte[] bytes) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    static byte[] fetch(JsonElement url) throws IOException {
        return new URL(url.getAsString()).openStream().readAllBytes();
    }

    /** The attachment of the next message the peer receives. */
    static JsonObject received(ChatPeer peer, long chat) {
        return peer.awaitEvent("/conversation/write/" + chat).getAsJsonObject("data").getAsJsonObject("message")
                .getAsJsonArray("attachments").get(0).getAsJsonObject();
    }

    /** J32 */
    @Test
    public void sendPhotoAndFile() throws Exception {
        Portal.Account ann = TestSupport.newAccount("Ann");
        ChatPeer bob = new ChatPeer("Bob");
        long chat = bob.createChat("", ann);
        OneChatActivity screen = openChat(ann, chat);
        ListView messages = screen.findViewById(R.id.oca_list);

        // a photo from the picker: shown at once with its progress, uploaded, then sent
        Intent pick = picker(screen, 0);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        ImageIO.write(new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB), "png", photo);
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertEquals(1, messages.getAdapter().getCount());
        assertEquals("photo.png", file(messages, 0).getText().toString());
        assertEquals(View.VISIBLE, row(messages, 0).findViewById(R.id.lim_pb_progress).getVisibility());
        JsonObject attachment = received(bob, chat);
        assertArrayEquals(Files.readAllBytes(photo.toPath()), fetch(attachment.get("url")));
        ChatMessage mine = (ChatMessage) messages.getAdapter().getItem(0);
        TestSupport.waitFor("sent", () -> mine.getStatus() == ChatMessage.STATUS_SENT);
        assertEquals(attachment.get("resource").getAsString(), mine.getAttachments().get(0).getResource());
        assertEquals(View.GONE, row(messages, 0).findViewById(R.id.lim_pb_progress).getVisibility());
        // the own photo opens in the preview (J33)
        file(messages, 0).performClick();
        Intent preview = shadowOf(screen).getNextStartedActivity();
        assertEquals(PreviewFileActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(photo.getPath(), preview.getStringExtra(PreviewFileActivity.FILE_KEY));

        // a tap on a file still uploading cancels the upload and drops the message
        Intent browse = picker(screen, 1);
        assertEquals(FileChooser.class.getName(), browse.getComponent().getClassName());
        File big = cacheFile("big.bin", new byte[1 << 20]);
        shadowOf(screen).receiveResult(browse, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(big)));
        assertEquals(2, messages.getAdapter().getCount());
        file(messages, 1).performClick();
        assertEquals(1, messages.getAdapter().getCount());

        // a cancelled pick, or one without a file, sends nothing; a picked file is sent
        shadowOf(screen).receiveResult(browse, Activity.RESULT_CANCELED, new Intent());
        shadowOf(screen).receiveResult(browse, Activity.RESULT_OK, new Intent());
        assertEquals(1, messages.getAdapter().getCount());
        byte[] notes = "shopping list".getBytes(StandardCharsets.UTF_8);
        shadowOf(screen).receiveResult(browse, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(cacheFile("notes.txt", notes))));
        assertEquals("notes.txt", file(messages, 1).getText().toString());
        // uploads run one after another: the cancelled one never became a message
        assertArrayEquals(notes, fetch(received(bob, chat).get("url")));
        assertEquals(2, bob.rest("/conversation/history/" + chat, null).getAsJsonArray("messages").size());

        // a picked file that cannot be read: its upload ends as failed and nothing is sent
        File gone = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.txt");
        shadowOf(screen).receiveResult(browse, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gone)));
        assertEquals("gone.txt", file(messages, 2).getText().toString());
        TestSupport.waitFor("upload ended", () -> row(messages, 2).findViewById(R.id.lim_pb_progress).getVisibility() == View.GONE);
        assertEquals(2, bob.rest("/conversation/history/" + chat, null).getAsJsonArray("messages").size());
        bob.close();
    }

    /** J33 */
    @Test
    public void downloadShareCopyAndDelete() throws Exception {
        Portal.Account ann = TestSupport.newAccount("Ann");
        ChatPeer bob = new ChatPeer("Bob");
        long chat = bob.createChat("", ann);
        byte[] pdf = "%PDF-1.4 report".getBytes(StandardCharsets.UTF_8);
        bob.writeFile(chat, "photo.png", new byte[64]);
        bob.writeFile(chat, "report.pdf", pdf);
        ChatPeer annElsewhere = new ChatPeer(ann);
        annElsewhere.write(chat, "first");
        annElsewhere.write(chat, "second");
        ContactsCalleeTest.ApiResults results = new ContactsCalleeTest.ApiResults();
        OneChatActivity screen = openChat(ann, chat);
        ListView messages = screen.findViewById(R.id.oca_list);
        TestSupport.waitFor("history", () -> messages.getAdapter().getCount() == 4);
        // the screen fetches the conversation on opening and again once joined: both stored before any delete
        TestSupport.waitFor("conversation fetches", () -> results.events.stream()
                .filter(event -> event.getBaseApiTask() instanceof GetOneConversationTask).count() == 2);
        assertEquals("report.pdf", file(messages, 1).getText().toString());
        ChatMessage report = (ChatMessage) messages.getAdapter().getItem(1);
        CDNResource file = report.getAttachments().get(0);

        // a tap downloads the file, the next one shares it (not an image or video)
        file(messages, 1).performClick();
        TestSupport.waitFor("download", () -> file.getLocalUrl() != null);
        File local = new File(file.getLocalUrl());
        assertEquals(new File(RuntimeEnvironment.getApplication().getFilesDir(), "downloads/report.pdf"), local);
        assertArrayEquals(pdf, Files.readAllBytes(local.toPath()));
        file(messages, 1).performClick();
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("application/pdf", share.getType());
        assertEquals("content://ru.ixrobex.alexangan.zvonilka.provider/files/downloads/report.pdf",
                share.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        // long press: others' messages can only be copied (a file message copies its file name)
        file(messages, 1).performLongClick();
        assertEquals(1, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getCount());
        choose(0);
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("report.pdf", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // without a network the delete fails: the message stays here
        try {
            System.setProperty("https.proxyHost", "no-network.invalid");
            System.setProperty("https.proxyPort", "3128");
            messages.getOnItemLongClickListener().onItemLongClick(messages, null, 3, 3);
            choose(1);
            TestSupport.waitFor("delete failed", () -> results.events.stream()
                    .anyMatch(event -> event.getBaseApiTask() instanceof DeleteMessageTask));
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
        assertEquals(4, messages.getAdapter().getCount());

        // own messages can be deleted: on the server and here; the one before becomes the last message
        messages.getOnItemLongClickListener().onItemLongClick(messages, null, 3, 3);
        choose(1);
        TestSupport.waitFor("deleted", () -> messages.getAdapter().getCount() == 3);
        JsonObject history = bob.rest("/conversation/history/" + chat, null);
        assertEquals(3, history.getAsJsonArray("messages").size());
        assertEquals("first", ConversationsRealm.getInstance().getConversation(chat).getLastMessage().getContent());
        // already deleted on another device: the server refuses, it goes here all the same
        long first = history.getAsJsonArray("messages").get(2).getAsJsonObject().get("id").getAsLong();
        annElsewhere.rest("/message/delete/" + first, new JsonObject());
        messages.getOnItemLongClickListener().onItemLongClick(messages, null, 2, 2);
        choose(1);
        TestSupport.waitFor("deleted", () -> messages.getAdapter().getCount() == 2);
        assertNull(MessagesRealm.getInstance().getMessageWithId(first));
        assertEquals(report.getLocalId(), ConversationsRealm.getInstance().getConversation(chat).getLastMessage().getLocalId());

        // a tap on a file downloading cancels the download; the message stays
        TextView photo = file(messages, 0);
        photo.performClick();
        photo.performClick();
        assertFalse(DownloadManager.getInstance().isDownloadingForId(((ChatMessage) messages.getAdapter().getItem(0)).getLocalId()));
        assertEquals(View.GONE, row(messages, 0).findViewById(R.id.lim_pb_progress).getVisibility());
        assertEquals(2, messages.getAdapter().getCount());
        bob.close();
        annElsewhere.close();
    }
}
