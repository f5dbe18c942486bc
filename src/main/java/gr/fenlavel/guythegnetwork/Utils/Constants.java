package gr.fenlavel.guythegnetwork.Utils;

import android.content.Context;

import gr.fenlavel.guythegnetwork.R;

import java.util.HashMap;

/**
 * Per-mood resources: for each of the four moods a map of the mood's drawables, and one map of the
 * mood colours. Also the scripts the call screen runs on its page's local media stream.
 */
public class Constants {

    /**
     * Each script wraps itself in a function and runs at once. It does nothing when the page has
     * no local stream.
     */
    public static final String MUTE_MIC_SCRIPT = localTracks("Audio", false);
    public static final String UNMUTE_MIC_SCRIPT = localTracks("Audio", true);
    public static final String PAUSE_VIDEO_SCRIPT = localTracks("Video", false);
    public static final String RESUME_VIDEO_SCRIPT = localTracks("Video", true);

    /**
     * Order matters: moodHashmap pairs the i-th drawable with the i-th key, so every mood must
     * list its drawables in this order. Fewer than ten arguments throws
     * ArrayIndexOutOfBoundsException; extra ones are ignored.
     */
    private static final String[] KEYS = {"positive_icon", "favorite_icon", "marker", "bubble_out", "bubble_mood",
            "mood_circle", "menu_message", "menu_upgrade", "save_changes", "profile_replaced"};

    private HashMap<String, HashMap<String, Integer>> moodHashmaps = new HashMap<String, HashMap<String, Integer>>();
    private HashMap<String, Integer> colHashmap = new HashMap<String, Integer>();

    public Constants(Context context) {
        moodHashmaps.put("Friendly", moodHashmap(R.drawable.positive_icon_friendly, R.drawable.favorite_icon_friendly,
                R.drawable.marker_friendly, R.drawable.bubble_out_friendly, R.drawable.bubble_mood_friendly,
                R.drawable.mood_circle_friendly, R.drawable.menu_message_friendly, R.drawable.menu_upgrade_friendly,
                R.drawable.save_changes_friendly, R.drawable.profile_replaced_friendly));
        moodHashmaps.put("Curious", moodHashmap(R.drawable.positive_icon_curious, R.drawable.favorite_icon_curious,
                R.drawable.marker_curious, R.drawable.bubble_out_curious, R.drawable.bubble_mood_curious,
                R.drawable.mood_circle_curious, R.drawable.menu_message_curious, R.drawable.menu_upgrade_curious,
                R.drawable.save_changes_curious, R.drawable.profile_replaced_curious));
        moodHashmaps.put("Sexy", moodHashmap(R.drawable.positive_icon_sexy, R.drawable.favorite_icon_sexy,
                R.drawable.marker_sexy, R.drawable.bubble_out_sexy, R.drawable.bubble_mood_sexy,
                R.drawable.mood_circle_sexy, R.drawable.menu_message_sexy, R.drawable.menu_upgrade_sexy,
                R.drawable.save_changes_sexy, R.drawable.profile_replaced_sexy));
        moodHashmaps.put("Naughty", moodHashmap(R.drawable.positive_icon_naughty, R.drawable.favorite_icon_naughty,
                R.drawable.marker_naughty, R.drawable.bubble_out_naughty, R.drawable.bubble_mood_naughty,
                R.drawable.mood_circle_naughty, R.drawable.menu_message_naughty, R.drawable.menu_upgrade_naughty,
                R.drawable.save_changes_naughty, R.drawable.profile_replaced_naughty));
        colHashmap.put("Friendly", R.color.mood_friendly);
        colHashmap.put("Curious", R.color.mood_curious);
        colHashmap.put("Sexy", R.color.mood_sexy);
        colHashmap.put("Naughty", R.color.mood_naughty);
    }

    private static HashMap<String, Integer> moodHashmap(int... drawables) {
        HashMap<String, Integer> hashmap = new HashMap<String, Integer>();
        for (int i = 0; i < KEYS.length; i++) {
            hashmap.put(KEYS[i], drawables[i]);
        }
        return hashmap;
    }

    /**
     * A mood that is not set yet (null) or unknown gets the Friendly drawables.
     */
    public HashMap<String, Integer> getHashmap(String mood) {
        HashMap<String, Integer> hashmap = moodHashmaps.get(mood);
        return hashmap != null ? hashmap : moodHashmaps.get("Friendly");
    }

    /**
     * The same map instance on every call. An unknown or null mood gets null from it, with no
     * Friendly fallback as getHashmap has.
     */
    public HashMap<String, Integer> getColHashmap() {
        return colHashmap;
    }

    /**
     * Enables or disables the audio or video tracks of the page's local stream: window.localStream,
     * else the stream of the page's muted (local preview) video element.
     */
    private static String localTracks(String kind, boolean enabled) {
        // kind must be "Audio" or "Video" to form getAudioTracks or getVideoTracks, and enabled
        // prints as the literal true or false. The "{}" keeps .srcObject from failing when no
        // muted video exists. For example, ("Video", false) sets enabled=false on every video
        // track.
        return "(function(){var s=window.localStream||(document.querySelector('video[muted]')||{}).srcObject;"
                + "if(s){s.get" + kind + "Tracks().forEach(function(t){t.enabled=" + enabled + ";});}})();";
    }
}
