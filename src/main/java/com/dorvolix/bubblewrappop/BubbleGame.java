package com.dorvolix.bubblewrappop;

import android.app.Application;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Chronometer;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Arrays;
import java.util.Random;

/**
 * The game itself: a wrap of bubbles shown in MainActivity's grid. A tap pops a bubble. A round ends
 * when the wrap is clear or, in lucky mode, when the one lucky bubble is found. The results are kept
 * in MyPrefsFile, where NewGameScreen reads them to post to the leaderboards.
 */
public class BubbleGame extends Application {

    /**
     * A pop picks its image and its sound at random, each independently of the other.
     */
    static final int[] POPPED_IMAGES = {R.drawable.popped_1, R.drawable.popped_2, R.drawable.popped_3, R.drawable.popped_4};
    static final int[] POP_SOUNDS = {R.raw.pop_sound_1, R.raw.pop_sound_2, R.raw.pop_sound_3, R.raw.pop_sound_4};

    // The number of bubbles in the wrap: the medium wrap, 6 columns by 8 rows
    int currentWrap = 48;

    String mode;
    // The image each cell shows: un_popped until it is popped
    int[] bubbles = new int[0];
    /**
     * Index of the lucky cell in lucky mode. It is -1 in other modes, so no position ever matches.
     */
    int luckyBubble = -1;
    int popped;
    boolean done;

    Random random = new Random();
    SoundPool soundPool;
    int[] soundIds = new int[POP_SOUNDS.length];

    TextView poppedNumber;
    Chronometer chronometer;

    /**
     * The adapter reads bubbles directly, so every change must be followed by notifyDataSetChanged
     * in updateUi.
     */
    BaseAdapter adapter = new BaseAdapter() {
        public int getCount() {
            return bubbles.length;
        }

        public Object getItem(int position) {
            return bubbles[position];
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView bubble = (ImageView) convertView;
            if (bubble == null) {
                bubble = new ImageView(parent.getContext());
                bubble.setAdjustViewBounds(true);
            }
            // A recycled cell may still show another bubble's state, so the image is always set.
            bubble.setImageResource(bubbles[position]);
            return bubble;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Up to four pop sounds can play at once, so quick taps overlap.
        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        for (int i = 0; i < POP_SOUNDS.length; i++) {
            soundIds[i] = soundPool.load(this, POP_SOUNDS[i], 1);
        }
    }

    /** Binds the game to a (new) game screen. */
    public void initializeUi(MainActivity activity) {
        poppedNumber = (TextView) activity.findViewById(R.id.poppedNumber);
        chronometer = (Chronometer) activity.findViewById(R.id.chronometer);
        GridView gridview = (GridView) activity.findViewById(R.id.gridview);
        gridview.setAdapter(adapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pop(position);
            }
        });
    }

    /** Starts a round on a fresh wrap; mode is "freePlay", "timed" or "lucky". */
    public void newGame(int wrap, String mode) {
        this.mode = mode;
        bubbles = new int[wrap];
        Arrays.fill(bubbles, R.drawable.un_popped);
        // wrap must be positive for nextInt. The lucky index lies between 0 and wrap - 1.
        luckyBubble = mode.equals("lucky") ? random.nextInt(wrap) : -1;
        popped = 0;
        done = false;
        // The base is reset in every mode, but only timed mode shows and runs the clock.
        chronometer.setBase(SystemClock.elapsedRealtime());
        if (mode.equals("timed")) {
            chronometer.setVisibility(View.VISIBLE);
            chronometer.start();
        } else {
            chronometer.stop();
            chronometer.setVisibility(View.INVISIBLE);
        }
        updateUi();
    }

    void pop(int position) {
        // Taps after the round ends, or on a bubble already popped, are ignored, so popped counts
        // each bubble once.
        if (done || bubbles[position] != R.drawable.un_popped) {
            return;
        }
        popped++;
        bubbles[position] = position == luckyBubble ? R.drawable.popped_lucky : POPPED_IMAGES[random.nextInt(POPPED_IMAGES.length)];
        soundPool.play(soundIds[random.nextInt(soundIds.length)], 1, 1, 1, 0, 1);

        SharedPreferences settings = getSharedPreferences(LocalAdvertisingActivity.PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        // Counts every pop in every mode and every round.
        editor.putInt("totalBubblesPopped", settings.getInt("totalBubblesPopped", 0) + 1);
        if (position == luckyBubble) {
            // Fewest pops that found the lucky bubble; 500 means none yet
            if (popped < settings.getInt("luckiest", 500)) {
                editor.putInt("luckiest", popped);
            }
            done = true;
        } else if (popped == bubbles.length) {
            if (mode.equals("timed")) {
                chronometer.stop();
                // Time since newGame set the base: a base of 1000 and a clock of 46000 give 45000
                // ms.
                long time = SystemClock.elapsedRealtime() - chronometer.getBase();
                // -1 means no record yet.
                long fastest = settings.getLong("fastestTimeInMilis", -1);
                if (fastest == -1 || time < fastest) {
                    editor.putLong("fastestTimeInMilis", time);
                }
            }
            done = true;
        }
        // commit writes synchronously, so the results are stored before the round is reported
        // done.
        editor.commit();
        updateUi();
        if (done) {
            Toast.makeText(this, R.string.done_text, Toast.LENGTH_LONG).show();
        }
    }

    void updateUi() {
        poppedNumber.setText(getString(R.string.popped_number, popped));
        adapter.notifyDataSetChanged();
    }
}
