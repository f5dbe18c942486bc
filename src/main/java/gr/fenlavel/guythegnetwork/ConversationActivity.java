package gr.fenlavel.guythegnetwork;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.koushikdutta.async.http.body.FilePart;
import com.koushikdutta.async.http.body.Part;

import de.greenrobot.event.EventBus;

import gr.fenlavel.guythegnetwork.Adapters.ConversationAdapter;
import gr.fenlavel.guythegnetwork.DB.Messages;
import gr.fenlavel.guythegnetwork.Services.EventsProvider;
import gr.fenlavel.guythegnetwork.Services.NetworkOperationsService;
import gr.fenlavel.guythegnetwork.Singletons.IASingleton;
import gr.fenlavel.guythegnetwork.Singletons.Singleton;
import gr.fenlavel.guythegnetwork.Utils.Lolas;
import gr.fenlavel.guythegnetwork.Utils.Utilities;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * The chat with one user, started with the other user's id (EXTRA_MESSAGE), username
 * (EXTRA_MESSAGE2) and thumb (TEMP). The rows are the stored messages of both directions, oldest
 * first, and then the texts still being sent.
 */
public class ConversationActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * EXTRA_MESSAGE carries the other user's id into this screen; the profile intent built below
     * reuses the key for the username.
     */
    private static final String EXTRA_MESSAGE = "gr.fenlavel.guythegnetwork.EXTRA_MESSAGE";
    private static final String EXTRA_MESSAGE2 = "gr.fenlavel.guythegnetwork.EXTRA_MESSAGE2";
    private static final String TEMP = "gr.fenlavel.guythegnetwork.TEMP";
    private static final int PICK_IMAGE = 1;
    private static final int PICK_FLASH = 2;
    // Seconds a flash picture stays on screen; voice durations are in seconds too.
    private static final long FLASH_DURATION = 5;

    private ListView mListView;
    private SwipeRefreshLayout swipeLayout;
    private EditText mMessageText;
    private Button mVoiceButton;
    private Dialog dialog;
    private ConversationAdapter mAdapter;
    /**
     * The adapter's list. It is refilled in place and never replaced, so every adapter made in
     * openConversation shows this same object.
     */
    private ArrayList<Message> mConversation = new ArrayList<>();
    /**
     * Texts typed here and not yet stored. They are kept across reloads until their send succeeds.
     */
    private ArrayList<Message> unsentMessages = new ArrayList<>();
    // One entry per message sent from here, in order: the text row, or null for a media message.
    private ArrayList<Message> mSends = new ArrayList<>();
    private Realm realm;
    private Utilities mUtilities;
    private Lolas currUser;
    private String otherUserId;
    private String otherUsername;
    /**
     * loadingOlder and loadingNewer let only one request of each kind run at a time.
     * noOlderMessages stops asking for older messages for the current user.
     */
    private boolean resumed, loadingOlder, noOlderMessages, loadingNewer;
    /**
     * Decremented for each text, so local ids run -1, -2, ... The older-messages check treats only
     * positive ids as stored rows.
     */
    private int localIds = 0;
    // The message type, file name and duration of the media message waiting for its upload.
    private String[] pendingMedia;
    private MediaRecorder mRecorder;
    private File mVoiceFile;
    private long mRecordStart;
    private MediaPlayer mPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fresco.initialize(this);
        setContentView(R.layout.activity_conversation);
        // Registered for the whole life of the screen, so a send answered while another screen is
        // on top still updates its row.
        EventBus.getDefault().register(this);
        mUtilities = new Utilities(this);
        currUser = mUtilities.getCurrentUser();
        // One Realm for the screen's life, closed in onDestroy. It is used only from the main
        // thread, where all handlers here run.
        realm = Realm.getInstance(this);

        mListView = (ListView) findViewById(R.id.conversation_listview);
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.conversation_swipe);
        swipeLayout.setOnRefreshListener(this);
        mMessageText = (EditText) findViewById(R.id.conversation_edittext);
        mVoiceButton = (Button) findViewById(R.id.conversation_voice);

        findViewById(R.id.conversation_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank or whitespace-only input sends nothing; anything else is sent trimmed.
                String text = mMessageText.getText().toString().trim();
                if (text.length() == 0) return;
                Date now = new Date();
                Message message = new Message(currUser.getUsername(), text, now, now);
                message.setSenderID(currUser.getUserid());
                message.setReceiver(otherUserId);
                // Local rows get negative ids until the stored row replaces them.
                message.setMessageId(--localIds);
                mMessageText.setText("");
                // Added before sendText, whose reload then shows the row at the bottom.
                unsentMessages.add(message);
                sendText(message);
            }
        });
        findViewById(R.id.conversation_picture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickPicture(PICK_IMAGE);
            }
        });
        findViewById(R.id.conversation_flash).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasCredit(false)) pickPicture(PICK_FLASH);
                else showUpgrade("You have no flash pictures left!");
            }
        });
        mVoiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRecorder == null) {
                    if (hasCredit(true)) startRecording();
                    else showUpgrade("You have no voice messages left!");
                } else {
                    stopRecording();
                }
            }
        });

        // The adapter gives images and invitations their own listeners; a tap on the rest of a row
        // retries a text, opens a flash picture, plays a voice message or enlarges a picture.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Message mess = mConversation.get(position);
                switch (mess.getType()) {
                    case "text":
                        // Only a failed text is resent; tapping one still in flight does nothing.
                        if (mess.isRetry()) sendText(mess);
                        break;
                    case "snap":
                        // Only the receiver opens a flash picture, and only once the adapter holds
                        // its bitmap.
                        if (!mess.getSenderID().equals(currUser.getUserid()) && mAdapter.getIfLoaded(mess.getMessageId()) != null)
                            openSnap(mess);
                        break;
                    case "sound":
                        playVoice(mess);
                        break;
                    case "image":
                        if (mess.getImageBt() != null) showFullScreen(mess.getImageBt());
                        break;
                }
            }
        });

        openConversation(getIntent());
    }

    /**
     * A notification tap for another user reloads the screen for that user.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (!otherUserId.equals(intent.getStringExtra(EXTRA_MESSAGE))) {
            setIntent(intent);
            openConversation(intent);
        } else {
            // Same user: the screen stays as it is and only the notification is cancelled.
            cancelNotification();
        }
    }

    private void openConversation(Intent intent) {
        otherUserId = intent.getStringExtra(EXTRA_MESSAGE);
        otherUsername = intent.getStringExtra(EXTRA_MESSAGE2);
        setTitle(otherUsername);
        // Unsent texts belong to the previous user. mSends is kept, so answers still pair with
        // their sends in order.
        unsentMessages.clear();
        // A late older-messages answer meant for the previous user is then ignored.
        loadingOlder = false;
        noOlderMessages = false;
        // A new adapter for the new user's thumb, over the same mConversation list.
        mAdapter = new ConversationAdapter(this, this, mConversation, intent.getStringExtra(TEMP));
        mListView.setAdapter(mAdapter);
        cancelNotification();
        loadConversation();
    }

    /**
     * Cancels the notification whose id is otherUserId parsed as an int. A non-numeric id throws
     * NumberFormatException.
     */
    private void cancelNotification() {
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(Integer.valueOf(otherUserId));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // resumed gates the adapter's requests. The reload picks up messages stored while the
        // screen was away.
        resumed = true;
        loadConversation();
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register in onCreate. A recording still running is dropped together with its
        // recorder.
        EventBus.getDefault().unregister(this);
        if (mRecorder != null) mRecorder.release();
        if (mPlayer != null) mPlayer.release();
        realm.close();
    }

    /**
     * Rebuilds the rows from the stored messages of both directions, in msgid order.
     */
    private void loadConversation() {
        RealmResults<Messages> msgs = realm.where(Messages.class)
                .beginGroup()
                .equalTo("fromuserid", otherUserId)
                .equalTo("touserid", currUser.getUserid())
                .or()
                .equalTo("fromuserid", currUser.getUserid())
                .equalTo("touserid", otherUserId)
                .endGroup()
                .findAll();
        // Ascending msgid puts the oldest row at the top. Its id is the one older messages are
        // requested before.
        msgs.sort("msgid", true);
        mConversation.clear();
        for (Messages ms : msgs) {
            String sender = ms.getFromuserid().equals(currUser.getUserid()) ? currUser.getUsername() : otherUsername;
            mConversation.add(new Message(sender, ms.getFromuserid(), ms.getTouserid(), ms.getBody(), ms.getType(), null,
                    ms.getMsgid(), ms.getReplyid(), ms.getLocation(), ms.getDuration(), ms.getInvisseen(), ms.getMsgdate(),
                    ms.getIsread(), ms.getSnapisseen()));
        }
        // Appended after the stored rows, so texts still being sent always sit at the bottom.
        mConversation.addAll(unsentMessages);
        mAdapter.notifyDataSetChanged();
    }

    private void sendText(Message message) {
        // A resent text loses its retry mark and is queued again like a new one.
        message.setRetry(false);
        message.setmSent(false);
        // Its answer is matched by position in mSends, so this add must come before the request.
        mSends.add(message);
        NetworkOperationsService.startSendingMessage(this, currUser.getUserid(), otherUserId, "0", message.getMessage(), 0L, 0, 0);
        loadConversation();
        // Scrolls to the newest row, the text just sent.
        mListView.setSelection(mConversation.size() - 1);
    }

    /**
     * Sends are answered in the order they were made. A sent text leaves the local rows, as its
     * stored row now shows; a failed one stays with a retry.
     */
    public void onEventMainThread(EventsProvider.SendMessageEvent event) {
        // Answers are paired with mSends oldest first. An answer with no queued send still shows a
        // toast if it failed.
        Message sent = mSends.isEmpty() ? null : mSends.remove(0);
        if (sent != null) {
            if (event.result == 1) unsentMessages.remove(sent);
            else sent.setRetry(true);
        } else if (event.result != 1) {
            Toast.makeText(getApplicationContext(), "Message not sent! Please check your internet connection.", Toast.LENGTH_SHORT).show();
        }
        loadConversation();
    }

    public void onEventMainThread(EventsProvider.FindUserMessages event) {
        // Cleared on any result, so a failed refresh can be tried again.
        loadingNewer = false;
        swipeLayout.setRefreshing(false);
        if (event.getResult() == 0) loadConversation();
    }

    public void onEventMainThread(EventsProvider.FiftyFirstMessagesFound event) {
        if (event.getResult() == 0 || event.getResult() == 1) loadConversation();
    }

    /**
     * The older messages are stored by now and go above the rows, which keep their place on screen.
     */
    public void onEventMainThread(EventsProvider.LoadOlderMessagesEvent event) {
        // Ignores answers this screen did not ask for, and those arriving after a switch of user.
        if (!loadingOlder) return;
        loadingOlder = false;
        if (event.getResult() == 0) {
            int top = mListView.getFirstVisiblePosition();
            loadConversation();
            // Keeps the same message at the top. Example: first visible row 3 plus 20 older
            // messages selects row 23.
            mListView.setSelection(top + event.getOlderMessages().size());
        } else if (event.getResult() == 1) {
            // After result 1 the top of the list asks nothing more, until the next
            // openConversation.
            noOlderMessages = true;
        }
    }

    /**
     * The adapter asks for older rows at the top, newer ones at the bottom, and for the other
     * user's profile on a tap of their picture. Only the screen in front answers.
     */
    public void onEventMainThread(EventsProvider.CommunicationBetweenActivities event) {
        if (!resumed) return;
        switch (event.message) {
            case "firstItem":
                // Only a stored top row (positive id) is requested before; local texts have
                // negative ids.
                if (!loadingOlder && !noOlderMessages && mConversation.get(0).getMessageId() > 0) {
                    loadingOlder = true;
                    NetworkOperationsService.startLoadOlderMessages(this, currUser.getUserid(), otherUserId, mConversation.get(0).getMessageId());
                }
                break;
            case "lastItem":
                // Reaching the bottom checks for new messages, the same as a pull.
                onRefresh();
                break;
            case "newActivity":
                Intent i = new Intent(this, ProfileActivity.class);
                i.setAction("gr.fenlavel.guythegnetwork.ACTIONSMESS");
                i.putExtra(EXTRA_MESSAGE, otherUsername);
                i.putExtra("gr.fenlavel.guythegnetwork.userid", otherUserId);
                i.putExtra("gr.fenlavel.guythegnetwork.navigateToMap", true);
                startActivity(i);
                break;
        }
    }

    /**
     * The profile opened from here asked to show the user on the map, which the main screen does.
     */
    public void onEventMainThread(EventsProvider.ShowLocationStickyEvent event) {
        finish();
    }

    @Override
    public void onRefresh() {
        if (loadingNewer) return;
        loadingNewer = true;
        NetworkOperationsService.startFindNewMessages(this, currUser.getUserid(), mUtilities.getLastMsgID(currUser.getUserid()), "1000");
    }

    private void pickPicture(int requestCode) {
        // One media upload at a time: pendingMedia holds a single one until its answer arrives.
        if (pendingMedia != null) {
            Toast.makeText(getApplicationContext(), "Please wait, sending..", Toast.LENGTH_SHORT).show();
            return;
        }
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and other request codes do nothing.
        if (resultCode != RESULT_OK || data == null || (requestCode != PICK_IMAGE && requestCode != PICK_FLASH)) return;
        File f = new File(getCacheDir(), mUtilities.randomFileName(currUser.getUsername()) + ".jpg");
        try {
            // The picked image is decoded in full and rewritten as JPEG at quality 90 in the
            // cache, whatever its own format.
            Bitmap picture = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
            FileOutputStream fos = new FileOutputStream(f);
            picture.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.close();
        } catch (IOException e) {
            Log.e("Conversation", "Cannot read the picture " + e.getMessage());
            return;
        }
        // Flash pictures go as type "7" with FLASH_DURATION; plain pictures go as "4" with no
        // duration.
        if (requestCode == PICK_FLASH) upload(f, "7", FLASH_DURATION);
        else upload(f, "4", 0);
    }

    private void startRecording() {
        // No recording while an upload waits, since it would replace pendingMedia.
        if (pendingMedia != null) return;
        mVoiceFile = new File(getCacheDir(), mUtilities.randomFileName(currUser.getUsername()) + ".3gp");
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mRecorder.setOutputFile(mVoiceFile.getAbsolutePath());
        try {
            mRecorder.prepare();
        } catch (IOException e) {
            Log.e("Conversation", "Cannot record " + e.getMessage());
            mRecorder.release();
            mRecorder = null;
            return;
        }
        mRecorder.start();
        // Start time for the duration sent with the message.
        mRecordStart = System.currentTimeMillis();
        mVoiceButton.setText("Stop");
    }

    private void stopRecording() {
        mRecorder.stop();
        mRecorder.release();
        mRecorder = null;
        mVoiceButton.setText("Voice");
        // Whole seconds, truncated: a 4.8 s recording is sent as 4.
        upload(mVoiceFile, "6", (System.currentTimeMillis() - mRecordStart) / 1000);
    }

    /**
     * The file goes up as the user's pictures do; the message naming it is sent once it is there.
     */
    private void upload(File file, String type, long duration) {
        ArrayList<Part> parts = new ArrayList<>();
        parts.add(new FilePart("chatMedia", file));
        Singleton.getInstance(this).setTempPics(parts);
        Singleton.getInstance(this).setTempThumbs(new ArrayList<Part>());
        // Kept until the upload's answer, which then sends the message naming this file.
        pendingMedia = new String[]{type, file.getName(), String.valueOf(duration)};
        NetworkOperationsService.startUploadingPictures(this, currUser.getUserid(), false);
    }

    public void onEventMainThread(EventsProvider.PicturesUploadedSuccess event) {
        // Upload answers arriving with nothing pending here are ignored.
        if (pendingMedia == null) return;
        if (event.result == 0) {
            // Credit is used only after the upload succeeds; hasCredit was checked before picking
            // or recording.
            if (pendingMedia[0].equals("6")) consume(true);
            if (pendingMedia[0].equals("7")) consume(false);
            // A null keeps mSends in step with the answers, since this send has no row to update.
            mSends.add(null);
            NetworkOperationsService.startSendingMessage(this, currUser.getUserid(), otherUserId, pendingMedia[0], pendingMedia[1],
                    Long.parseLong(pendingMedia[2]), 0, 0);
        } else {
            Toast.makeText(getApplicationContext(), "Upload failed! Please check your internet connection.", Toast.LENGTH_SHORT).show();
        }
        // Cleared on failure too, so another picture or recording can start.
        pendingMedia = null;
    }

    /**
     * Voice messages and flash pictures need an unlimited package or a pack with some left.
     */
    private boolean hasCredit(boolean voice) {
        IASingleton ia = IASingleton.getInstance(this);
        if (voice) return ia.isUnlimited_soundmsgs_inapp() || ia.getSound_messages_inapp() > 0;
        return ia.isUnlimited_flashpics_inapp() || ia.getFlash_pics_inapp() > 0;
    }

    /**
     * Uses one message of the first pack with some left, a gift before a purchase.
     */
    private void consume(boolean voice) {
        IASingleton ia = IASingleton.getInstance(this);
        // Unlimited packages use up nothing.
        if (voice ? ia.isUnlimited_soundmsgs_inapp() : ia.isUnlimited_flashpics_inapp()) return;
        HashMap<String, Integer> packs = voice ? ia.getVoice() : ia.getFlash();
        // When several packs have some left, which one is charged follows HashMap iteration order.
        for (String pack : packs.keySet()) {
            if (packs.get(pack) > 0) {
                // Example: voice pack "10" gives "gr.fenlavel.guythegnetwork.voice.10", the SKU
                // MainActivity.unlock counted under "10".
                String product = "gr.fenlavel.guythegnetwork." + (voice ? "voice." : "sneaks.") + pack;
                // The gift is used whenever its transaction is not "0".
                boolean gift = !ia.getGifts(product).equals("0");
                ia.consumeIA(gift, gift ? ia.getGifts(product) : ia.getPurchases(product), product);
                return;
            }
        }
    }

    /**
     * A flash picture shows for its duration and is then gone, from the rows and from the store.
     */
    private void openSnap(final Message mess) {
        showFullScreen(mAdapter.getIfLoaded(mess.getMessageId()));
        realm.beginTransaction();
        // The stored row is deleted at once, so a reload before the delay already leaves it out.
        realm.where(Messages.class).equalTo("msgid", mess.getMessageId()).findAll().clear();
        realm.commitTransaction();
        // The delay is the duration in milliseconds: 5 seconds gives 5000.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialog.isShowing()) dialog.dismiss();
                int position = mConversation.indexOf(mess);
                // indexOf gives -1 when the row is no longer in the list.
                if (position >= 0) mAdapter.deleteSnap(position);
            }
        }, mess.getDuration() * 1000);
    }

    private void playVoice(Message mess) {
        // One player at a time: a new tap frees the previous one.
        if (mPlayer != null) mPlayer.release();
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource("http://media-cdn.example/" + mess.getUrl());
        } catch (IOException e) {
            Log.e("Conversation", "Cannot play " + e.getMessage());
            return;
        }
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Starts only once prepared; prepareAsync keeps fetching the stream off the main
                // thread.
                mp.start();
            }
        });
        mPlayer.prepareAsync();
    }

    private void showFullScreen(Bitmap picture) {
        // Fullscreen, with no title; a tap on the picture closes it.
        dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ImageView image = new ImageView(this);
        image.setImageBitmap(picture);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(image);
        dialog.show();
    }

    public void showUpgrade(String message) {
        dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.custom_upgrade_window);

        TextView mTitle = (TextView) dialog.findViewById(R.id.title_text);
        TextView mFooter = (TextView) dialog.findViewById(R.id.footer_text);
        mTitle.setTypeface(mUtilities.getFont(getApplicationContext()));
        mFooter.setTypeface(mUtilities.getFont(getApplicationContext()));
        mFooter.setText("*Going to upgrades screen will not charge you.");
        mTitle.setText(message);

        Button positive = (Button) dialog.findViewById(R.id.possitive_button);
        Button negative = (Button) dialog.findViewById(R.id.negative_button);
        // The positive button's picture follows the user's mood.
        int buttondrawable = Singleton.getInstance(this).getCon().getHashmap(currUser.getMood()).get("positive_icon");
        positive.setBackground(new BitmapDrawable(mUtilities.downscaleBitmapUsingDensities(this, 1, buttondrawable)));
        negative.setBackground(new BitmapDrawable(mUtilities.downscaleBitmapUsingDensities(this, 1, R.drawable.cancelbutton)));
        positive.setTypeface(mUtilities.getFont(getApplicationContext()));
        negative.setTypeface(mUtilities.getFont(getApplicationContext()));
        positive.setText("Take me to Upgrades");
        negative.setText("Cancel");

        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), UpgradeActivity.class));
                dialog.dismiss();
            }
        });
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
