/*
 * Shows text that another app shares with ACTION_SEND and type "text/plain" in the text view, and
 * reveals panel _1 when such text arrives. onCreate and onNewIntent both send the current intent
 * through handleACTION_SEND. The folder views and cancel_pass switch between two stacked panels,
 * _1 and _2. Each switch calls XAnimation.expand on the panel being left, sized to the other
 * panel's height, and then makes only the other panel visible.
 */
package ru.dalvilix.safenote.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;

import ru.dalvilix.safenote.R;
import ru.dalvilix.safenote.util.L;
import ru.dalvilix.safenote.util.animation.XAnimation;
import ru.dalvilix.safenote.util.listener.OnSingleClickListener;

/**Receives plain text shared from other apps.*/
public class AdActivity extends AppCompatActivity {
    private static final String TAG = AdActivity.class.getSimpleName();

    private AdActivity getActivity() {
        return this;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            L.d(TAG,"onNewIntent");

            // handleACTION_SEND reads getIntent(), so the new intent must be stored first or the
            // launch intent would be handled again.
            setIntent(intent);
            handleACTION_SEND();
        } catch (Exception e) {
            L.e(TAG, e);
        }
    }

    void handleACTION_SEND() throws Exception {
        L.d(TAG,"handleACTION_SEND");

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        // Only the exact MIME type "text/plain" is handled; "text/html", any other type or a
        // missing type is ignored without a message.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                handleSendText(intent);
            }
        }
    }

    void handleSendText(Intent intent) {
        L.d(TAG,"handleSendText: ");

        // A send intent with no EXTRA_TEXT gives null here, and the views are then left unchanged.
        String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (sharedText != null) {
            L.d(TAG,"handleSendText: sharedText = " + sharedText);

            AQuery aq = new AQuery(getActivity());
            aq.id(R.id.text).text(sharedText);
            aq.id(R.id._1).visible();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            L.d(TAG,"onCreate: ");

            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_handle_text);

            // This runs after setContentView, so the ids that handleSendText looks up already
            // exist in the layout.
            handleACTION_SEND();

            final AQuery aq = new AQuery(getActivity());

            final RelativeLayout _1 = (RelativeLayout) findViewById(R.id._1);
            final RelativeLayout _2 = (RelativeLayout)findViewById(R.id._2);

            // One listener serves both the folder icon and the folder name, so either tap starts
            // the same switch from _1 to _2.
            OnSingleClickListener l = new OnSingleClickListener() {
                @SuppressWarnings("NullableProblems")
                @Override
                public void onSingleClick(View v) {
                    // The children of both panels are made invisible before _1 is expanded to _2's
                    // current height. The Runnable given to expand then shows _2's children and
                    // swaps which panel is visible.
                    XAnimation.setChildInvisible(_1, true, 1, null);
                    XAnimation.setChildInvisible(_2, true, 1, null);


                    XAnimation.expand(_1, _2.getHeight(), new Runnable() {
                        @Override
                        public void run() {
                            XAnimation.setChildInvisible(_2, false, 60, null);
                            // Clearing the animation before setVisibility stops a leftover
                            // animation from drawing the panel in its animated state after the
                            // swap.
                            _2.clearAnimation();
                            _2.setVisibility(View.VISIBLE);
                            _1.clearAnimation();
                            _1.setVisibility(View.INVISIBLE);
                        }
                    }, 250);
                }
            };
            aq.id(R.id.folder).clicked(l);
            aq.id(R.id.folderName).clicked(l);

            // This mirrors the folder listener with the panels reversed, expanding _2 to _1's
            // height and bringing _1 back.
            aq.id(R.id.cancel_pass).clicked(new OnSingleClickListener() {
                @SuppressWarnings("NullableProblems")
                @Override
                public void onSingleClick(View v) {
                    XAnimation.setChildInvisible(_2, true, 1, null);

                    XAnimation.expand(_2, _1.getHeight(), new Runnable() {
                        @Override
                        public void run() {
                            XAnimation.setChildInvisible(_1, false, 60, null);
                            _1.clearAnimation();
                            _1.setVisibility(View.VISIBLE);
                            _2.clearAnimation();
                            _2.setVisibility(View.INVISIBLE);
                        }
                    }, 250);
                }
            });
        } catch (Exception e) {
            // Any failure during setup is logged, and the screen keeps whatever views and
            // listeners were set up before the failure.
            L.e(TAG, e);
        }
    }

    @Override
    public void onPause() {
        L.d(TAG,"onPause");

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        L.d(TAG,"onResume");

    }

    @Override
    public void onDestroy () {
        L.d(TAG,"onDestroy");

        super.onDestroy ();
    }
}
