/*
 * Runs a video call inside a WebView. onCreate reads the two parties from the launching intent,
 * shows a blurred picture of the contact with a waiting message, and asks NetworkOperationsService
 * to notify the contact. The call page loads only once a room id is known. On the called side the
 * id comes in the intent, so the page loads at once; on the calling side it arrives later in a
 * NotifyForCallWithRoomIdEvent. EventBus handlers, registered from onResume to onPause, swap the
 * waiting views for the WebView when live-call events come in. The mute and camera buttons keep
 * their state in view tags and run matching scripts in the page.
 */
package gr.fenlavel.guythegnetwork;

import android.app.ActionBar;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import at.markushi.ui.CircleButton;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.imagepipeline.request.Postprocessor;

import de.greenrobot.event.EventBus;

import gr.fenlavel.guythegnetwork.Services.EventsProvider;
import gr.fenlavel.guythegnetwork.Services.NetworkOperationsService;
import gr.fenlavel.guythegnetwork.Singletons.Singleton;
import gr.fenlavel.guythegnetwork.Utils.Constants;
import gr.fenlavel.guythegnetwork.Utils.Lolas;
import gr.fenlavel.guythegnetwork.Utils.Utilities;

import jp.wasabeef.fresco.processors.BlurPostprocessor;

public class VideocallActivity extends FragmentActivity {

	private String currUserID, contactID, roomID, contactName, contactPicture;
	private Lolas calledUser, currUser;
	private TextView userWaiting;

	private Intent intent;
	private CircleButton hangupBtn, muteBtn, closeCamBtn;
	/**
	 * Tag values stored on muteBtn and closeCamBtn; the toggle methods compare the current tag
	 * with these to choose which script to run and which tag to set next.
	 */
	private static final String UNMUTED = "unmuted", MUTED = "muted", PAUSED = "paused", UNPAUSED = "unpaused";
	private Utilities mUtilities;
	private WebView VideoWebView;
	private FrameLayout frLayout;
	private LinearLayout waitingForUser;
	/**
	 * Stays false unless the intent carries call_from_notifications set to true. It decides which
	 * extras name the contact and whether the call page loads in onCreate or waits for the room-id
	 * event.
	 */
	private boolean fromNotifications = false;
	private NotificationManagerCompat notificationManager;
	private Postprocessor processor = null;
	private SimpleDraweeView draweeView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fresco has to be initialized before setContentView inflates the layout that holds the
		// SimpleDraweeView.
		Fresco.initialize(this);
		setContentView(R.layout.activity_videocall);
		// Blur with radius 25, applied to the contact picture request below, so the picture shows
		// blurred behind the waiting text.
		processor = new BlurPostprocessor(this, 25);

		ActionBar mActionBar = getActionBar();
		View mCustomView = LayoutInflater.from(this).inflate(R.layout.custom_actionbar, null);
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setDisplayShowTitleEnabled(false);
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		mActionBar.setCustomView(mCustomView, params);
		TextView header = (TextView) mCustomView.findViewById(R.id.textheader);
		header.setVisibility(View.INVISIBLE);
		ImageView right_btn = (ImageView) mCustomView.findViewById(R.id.right_button_actionbar);
		right_btn.setVisibility(View.INVISIBLE);

		hangupBtn = (CircleButton) findViewById(R.id.hangup);
		muteBtn = (CircleButton) findViewById(R.id.mute);
		closeCamBtn = (CircleButton) findViewById(R.id.camera);
		mUtilities = new Utilities(this);
		VideoWebView = (WebView) findViewById(R.id.user_webview);
		frLayout = (FrameLayout) findViewById(R.id.video_fl);
		waitingForUser = (LinearLayout) findViewById(R.id.waiting_accept_video_ll);
		userWaiting = (TextView) findViewById(R.id.video_waiting_tv);
		// Starting tags mean the microphone is on and the camera is running, so the first press
		// mutes or pauses.
		muteBtn.setTag(UNMUTED);
		closeCamBtn.setTag(UNPAUSED);

		notificationManager = NotificationManagerCompat.from(this);

		intent = getIntent();
		if (intent != null) {
			contactPicture = intent.getStringExtra("callerpicture");
			Log.e("VideoCallTest", "user picture is " + contactPicture);
			Uri uri = Uri.parse("http://cdn.example/"+contactPicture);
			draweeView = (SimpleDraweeView) findViewById(R.id.my_image_view);
			draweeView.setImageURI(uri);

			// This request carries the blur postprocessor and replaces the plain image set by
			// setImageURI. setOldController hands the drawee's previous controller to the builder
			// so it can be reused.
			ImageRequest request = ImageRequestBuilder
					.newBuilderWithSource(uri)
					.setPostprocessor(processor)
					.build();

			PipelineDraweeController controller = (PipelineDraweeController)
					Fresco.newDraweeControllerBuilder()
							.setImageRequest(request)
							.setOldController(draweeView.getController())
							.build();
			draweeView.setController(controller);

			if (intent.hasExtra("call_from_notifications"))
				fromNotifications = getIntent().getBooleanExtra("call_from_notifications", false);

			// Coming from a notification means the current user is the one being called, so
			// "caller" and "called" swap roles compared with the else branch. For example, if A
			// calls B, then on B's device contactID is A from "caller" and currUserID is B from
			// "called". The notification id is the caller's id parsed as an int, so a non-numeric
			// id throws NumberFormatException.
			if (fromNotifications) {
				Log.e("VideoCallTest", "Activity began from notification");
				contactName = intent.getStringExtra("callerUsername");
				contactID = intent.getStringExtra("caller");
				currUserID = intent.getStringExtra("called");
				waitingForUser.setVisibility(View.VISIBLE);
				userWaiting.setText("Connecting to " + contactName +"...");

				roomID = getIntent().getStringExtra("roomId");
				notificationManager.cancel(Integer.parseInt(contactID));
				initializeWebRTCView();
			} else {
				// Calling side: roomID stays null here until onEvent receives it, so neither
				// onCreate nor onResume loads the page yet.
				Log.e("VideoCallTest", "Activity didn't begin from notification");
				contactName = intent.getStringExtra("calledUsername");
				contactID = intent.getStringExtra("called");
				currUserID = intent.getStringExtra("caller");
				waitingForUser.setVisibility(View.VISIBLE);
				userWaiting.setText("Waiting for " + contactName +" to respond...");
			}
			Log.e("VideoCallTest", "contact who made the call --> " + contactName + " user who should receive the call " + currUserID);
			// Runs in both branches with the other party's id.
			NetworkOperationsService.startActionNotifyForCall(this, contactID);

		}
		// Falls back to the stored current user when the intent gave no id for this side, or when
		// there was no intent at all.
		currUser = Singleton.getInstance(this).getCurrLola();
		if (currUserID == null && currUser != null) {
			currUserID = currUser.getUserid();
		}
		hangupBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// finish leads to onPause, which blanks the page, and then to onDestroy, which
				// destroys the WebView.
				finish(); //stops activity thus stops java script
			}
		});

		muteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkAndToggleMic();
			}
		});

		closeCamBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkAndToggleVideo();
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registering here and unregistering in onPause means call events reach this activity only
		// while it is in the foreground.
		EventBus.getDefault().register(this);
		VideoWebView = (WebView) findViewById(R.id.user_webview);
		// onPause replaced the call page with a blank page, so each resume reloads the room once
		// its id is known.
		if (roomID != null)
			initializeWebRTCView();
	}

	// The call page is left while paused, which ends its camera and microphone, and onResume loads
	// it again; the WebView itself is released at destroy.
	@Override
	protected void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
		VideoWebView.loadUrl("about:blank");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		VideoWebView.destroy();
	}

	/**
	 * Both live-call events end in notifyForLiveCall; the second one only adds logging.
	 */
	public void onEventMainThread(EventsProvider.NotifyForLiveCallNotificationEvent event) {
		notifyForLiveCall(event.getData());
	}

	public void onEventMainThread(EventsProvider.NotifyForLiveCallEvent event) {
		Log.e("VideoCallTest", "activity was running..!");
		if (event.isNotified())
			Log.e("VideoCallTest", "event received " + event.getData());
		notifyForLiveCall(event.getData());
	}

	/**
	 * Only the calling side loads the page here, because the called side already loaded it from
	 * the intent's roomId.
	 */
	public void onEvent(EventsProvider.NotifyForCallWithRoomIdEvent event) {
		roomID = event.getRoomID();
		if (!fromNotifications)
			initializeWebRTCView();
	}

	/**
	 * Hides the picture and waiting views and shows the WebView. The data bundle must hold
	 * forUserId and callerId, or toString fails on null, and currUser must already be set.
	 */
	private void notifyForLiveCall(Bundle data) {
		Log.d("VideoCallTest LiveCallNot", "processing to connect people to the room");
		draweeView.setVisibility(View.GONE);
		VideoWebView.setVisibility(View.VISIBLE);
		if(waitingForUser.getVisibility() == View.VISIBLE) {
			Log.d("VideoCallTest", "hiding view text");
			waitingForUser.setVisibility(View.GONE);
		}
		String forUserId = data.get("forUserId").toString();
		Log.e(getClass().getSimpleName(), "For user id:"+forUserId);
		Log.e(getClass().getSimpleName(), "Other user id:"+contactID);
		// If A called B, then on A's device forUserId equals B (contactID) and callerId equals A,
		// so the notification with id A is cancelled.
		if (forUserId.equals(contactID) && currUser.getUserid().equals(data.get("callerId").toString())) {
			Log.d("VideoCallTest LiveCallNot", "current user made the call, so the notification is canceled");
			notificationManager.cancel(Integer.parseInt(data.get("callerId").toString()));
		}
		Log.d("VideoCallTest checkCurrentActivity", "boolean is "+fromNotifications);
	}

	private void initializeWebRTCView() {
		// On the calling side the same swap of views happens in notifyForLiveCall instead.
		if (fromNotifications) {
			waitingForUser.setVisibility(View.INVISIBLE);
			draweeView.setVisibility(View.GONE);
			VideoWebView.setVisibility(View.VISIBLE);
		}
		Log.e("VideoCallTest", "initializing webrtc view..");
		Log.e("VideoCallTest", "..with room id " + roomID);
		if (currUser == null)
			currUser = Singleton.getInstance(this).getCurrLola();
		setUpWebViewDefaults(VideoWebView);
		// The room id is appended to the livestream_url resource as it is, with no separator
		// added.
		VideoWebView.loadUrl(getString(R.string.livestream_url) + roomID);
		Log.e("VideoCallTest", "url for video call is " + getString(R.string.livestream_url) + roomID);
		VideoWebView.setWebChromeClient(new WebChromeClient(){
			// Camera and microphone go only to the call page's own origin; any other page is denied.
			@Override
			public void onPermissionRequest(PermissionRequest request) {
				Uri callPage = Uri.parse(getString(R.string.livestream_url));
				// Only scheme and authority (host and port) are compared, so any path on the call
				// page's origin gets every resource it asks for.
				if (callPage.getScheme().equals(request.getOrigin().getScheme()) && callPage.getAuthority().equals(request.getOrigin().getAuthority()))
					request.grant(request.getResources());
				else
					request.deny();
			}
		});

		// Swallow move gestures so the call page cannot be scrolled
		VideoWebView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only move events are consumed; taps and other events pass through, so controls
				// inside the page still respond.
				if(event.getAction() == MotionEvent.ACTION_MOVE) {
					return true;
				} else {
					return false;
				}
			}
		});
	}

	private void setUpWebViewDefaults(WebView webView) {
		WebSettings settings = webView.getSettings();
		// Enable Javascript
		settings.setJavaScriptEnabled(true);

		// Use WideViewport and Zoom out if there is no viewport defined
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);

		settings.setBuiltInZoomControls(false);

		// Allow use of Local Storage
		settings.setDomStorageEnabled(true);

		// A plain WebViewClient keeps navigation inside this WebView instead of handing links to
		// another app.
		webView.setWebViewClient(new WebViewClient());
		WebView.setWebContentsDebuggingEnabled(true);
		// Allow cookies
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptThirdPartyCookies(VideoWebView, true);

	}

	/**
	 * The tag holds the current state. Each press flips it, runs the matching Constants script
	 * with no result callback, and swaps the icon: microphone_small after muting,
	 * microphone_off_small after unmuting.
	 */
	private void checkAndToggleMic() {
		Log.e("buttons", "mic is " + muteBtn.getTag().toString());
		if (muteBtn.getTag().equals(UNMUTED)) {
			muteBtn.setTag(MUTED);
			VideoWebView.evaluateJavascript(Constants.MUTE_MIC_SCRIPT, null);
			muteBtn.setImageDrawable(this.getDrawable(R.drawable.microphone_small));
			Log.e("buttons", "mic is muted now");
		} else {
			muteBtn.setTag(UNMUTED);
			VideoWebView.evaluateJavascript(Constants.UNMUTE_MIC_SCRIPT, null);
			muteBtn.setImageDrawable(this.getDrawable(R.drawable.microphone_off_small));
			Log.e("buttons", "mic is unmuted now");
		}
	}

	/**
	 * Same pattern as the microphone: video_small after pausing, video_off_small after resuming.
	 */
	private void checkAndToggleVideo() {
		Log.e("buttons", "cam is " + closeCamBtn.getTag().toString());
		if (closeCamBtn.getTag().equals(UNPAUSED)) {
			closeCamBtn.setImageDrawable(this.getDrawable(R.drawable.video_small));
			VideoWebView.evaluateJavascript(Constants.PAUSE_VIDEO_SCRIPT, null);
			closeCamBtn.setTag(PAUSED);
			Log.e("buttons", "cam is paused now");
		} else {
			closeCamBtn.setImageDrawable(this.getDrawable(R.drawable.video_off_small));
			VideoWebView.evaluateJavascript(Constants.RESUME_VIDEO_SCRIPT, null);
			closeCamBtn.setTag(UNPAUSED);
			Log.e("buttons", "cam is unpaused now");
		}
	}
}
