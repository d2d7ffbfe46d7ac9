/*
 * Shows one file in a WebView and passes toolbar clicks and the hardware back key to a WebViewTask
 * controller. onCreateView inflates one of two layouts, chosen by the menu-location preference.
 * onActivityCreated then creates the controller, wraps the view in AQuery, wires six buttons and
 * calls load, so load depends on both steps having run. For jpg, jpeg, png, bmp and gif files,
 * load works out a size that fits the screen and embeds the image in a generated HTML page; any
 * other file is opened directly by its file URL.
 */
package ru.dalvilix.safenote.fragment;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.androidquery.AQuery;

import java.io.File;

import ru.dalvilix.safenote.App;
import ru.dalvilix.safenote.R;
import ru.dalvilix.safenote.TotalActivity;
import ru.dalvilix.safenote.controller.FragmentLauncher;
import ru.dalvilix.safenote.controller.IHardBns;
import ru.dalvilix.safenote.controller.WebViewTask;
import ru.dalvilix.safenote.util.L;
import ru.dalvilix.safenote.util.XFile;

public class WebViewerFragment extends Fragment implements View.OnClickListener,
        IHardBns {
    private static final String TAG = "WebViewerFragment";
    /**
     * Inflated root view; stays null if inflation threw, and AQuery is then built on null.
     */
    View mV;
    AQuery aQuery;
    /**
     * Controller that supplies the file and handles every button action; onDetach sets it to null,
     * after which calls through it throw and the surrounding catch blocks log the error.
     */
    WebViewTask mListener;

    /**
     * Asks FragmentLauncher to switch screens using the controller's activity; any failure,
     * including a null controller, is logged instead of propagated.
     */
    @Override
    public boolean onHBBackPressed() {
        L.d(TAG, "onHBBackPressed");

        try {
            FragmentLauncher.launchIO(mListener.ac);
        } catch (Throwable e) {
            L.e(TAG, e);
        }

        return false;
    }

    @Override
    public void onHBMenuPressed() {
        L.d(TAG, "onHBMenuPressed");

    }

    @Override
    public void onResume() {
        super.onResume();

        L.d(TAG, "onResume");

    }

    @Override
    public void onStart() {
        super.onStart();

        L.d(TAG, "onStart");

    }

    /**
     * Precondition: aQuery and mListener must already be set, which onActivityCreated does before
     * calling this.
     */
    public void load() throws Exception {
        L.d(TAG, "load");

        String path = mListener.on_wviewer_getFile().getAbsolutePath();
        String file = "file://" + path;
        L.d(TAG, file);

        // The safephoto button is shown only when XFile classes the path as an image.
        aQuery.id(R.id.wviewer_safephoto).visibility(
                XFile.isImageFile(new File(path)) ? View.VISIBLE : View.GONE);

        WebView webView = aQuery.id(R.id.wviewer_iv).getWebView();
        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webView.setWebViewClient(new WVClient());

        // The extension is matched against five lowercase literals; anything else goes to the
        // plain loadUrl branch at the end.
        String ext = XFile.getExtension(file);

        if (ext.equals("jpg") || ext.equals("jpeg") || ext.equals("png")
                || ext.equals("bmp") || ext.equals("gif")) {

            BitmapFactory.Options bmf = new BitmapFactory.Options();
            // With inJustDecodeBounds set, only outWidth and outHeight are filled in and no pixel
            // data is allocated.
            bmf.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, bmf);

            float imageWidth = bmf.outWidth;
            float imageHeight = bmf.outHeight;

            L.d(TAG, "imageHeight", imageHeight);
            L.d(TAG, "imageWidth", imageWidth);

            // Height over width, e.g. a 2000 wide by 1000 high image gives 0.5.
            float imageRatio = imageHeight / imageWidth;

            L.d(TAG, "imageRatio", imageRatio);

            DisplayMetrics displayMetrics = getActivity().getResources()
                    .getDisplayMetrics();
            float density = displayMetrics.density;

            L.d(TAG, "density", density);

            float screenHeight;
            float screenWidth;
            Display display = getActivity().getWindowManager()
                    .getDefaultDisplay();
            // Display.getSize exists from API 13; older devices use the deprecated getters.
            if (Build.VERSION.SDK_INT >= 13) {
                Point size = new Point();
                display.getSize(size);
                screenWidth = size.x;
                screenHeight = size.y;
            } else {
                screenWidth = display.getWidth(); // deprecated
                screenHeight = display.getHeight(); // deprecated
            }

            L.d(TAG, "screenHeight", screenHeight);
            L.d(TAG, "screenWidth", screenWidth);

            // size of the lock icon shown in the menu bar
            bmf = new BitmapFactory.Options();
            bmf.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(getResources(), R.drawable.lock, bmf);

            int imageHeight2 = bmf.outHeight;
            int imageWidth2 = bmf.outWidth;

            L.d(TAG, "imageHeight2", imageHeight2);
            L.d(TAG, "imageWidth2", imageWidth2);

            // Example: on a 720x1280 screen with a 48 px high icon and ratio 0.5, height =
            // 1280-48-28 = 1204 and width = 1204/0.5 = 2408, so dWidth = 1688 and dHeight = -76.
            float height = screenHeight - imageHeight2 - 28;
            float width = height / imageRatio;

            float dHeight = height - screenHeight;
            float dWidth = width - screenWidth;

            // shrink the image until it fits on the screen
            while (dWidth > 0 || dHeight > 0) {
                L.d(TAG, "height", height);
                L.d(TAG, "width", width);
                L.d(TAG, "dHeight", dHeight);
                L.d(TAG, "dWidth", dWidth);

                // Height overflow is handled first. Continuing the example, the else branch gives
                // width = 2408-1688-16 = 704 and height = 704*0.5 = 352; the new dHeight = -928
                // and dWidth = -16, so the loop ends. The cast applies only to height or width,
                // not to the whole product or quotient.
                if (dHeight > 0) {
                    height = height - dHeight - 28;
                    width = (int) height / imageRatio;
                } else {
                    width = width - dWidth - 16;
                    height = (int) width * imageRatio;
                }

                dHeight = height - screenHeight;
                dWidth = width - screenWidth;
            }

            L.d(TAG, "height", height);
            L.d(TAG, "width", width);

            // Pixels are divided by density for the HTML attributes, e.g. 704x352 at density 2.0
            // becomes 352x176.
            height = (int) (height / density);
            width = (int) (width / density);

            String data = "<html><body width=\"100%\" height=\"100%\"><img src=\""
                    + file
                    + "\" width=\""
                    + String.valueOf((int) width)
                    + "\" height=\"" + String.valueOf((int) height)
                    + "\" /></body></html>";

            L.d(TAG, "data", data);

            webView.loadDataWithBaseURL("", data, "text/html", "utf-8", "");
            webView.setBackgroundColor(Color.parseColor("#000000"));
        } else
            webView.loadUrl(file);
    }

    /**
     * Loads every followed link inside this same WebView and returns true so the default handling
     * is skipped.
     */
    private class WVClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            view.loadUrl(url);

            return true; // already handled
        }
    }

    /**
     * Either layout must contain all the wviewer_* ids used by onActivityCreated and load.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        L.d(TAG, "onCreateView");

        try {
            mV = inflater.inflate(
                    App.getApp(getActivity()).getPrefs().get_menu_location_top() ? R.layout.fragment_web_viewer
                            : R.layout.fragment_web_viewer_bottom_menu,
                    container, false);
        } catch (Exception e) {
            L.e(TAG, e);
        }

        return mV;
    }

    public static WebViewerFragment newInstance() {
        L.d(TAG, "newInstance");

        WebViewerFragment fragment = new WebViewerFragment();
        return fragment;
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public WebViewerFragment() {
    }

    @Override
    public void onDetach() {
        super.onDetach();

        L.d(TAG, "onDetach");

        mListener = null;
    }

    /**
     * Order matters: the controller and AQuery must exist before load runs. An exception anywhere
     * here skips the remaining wiring and is only logged.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            mListener = new WebViewTask((TotalActivity) getActivity(), this);

            aQuery = new AQuery(mV);
            aQuery.id(R.id.wviewer_left_arrow).clicked(this);
            aQuery.id(R.id.wviewer_right_arrow).clicked(this);
            aQuery.id(R.id.wviewer_cancel).clicked(this);
            aQuery.id(R.id.wviewer_passlock).clicked(this);
            aQuery.id(R.id.wviewer_delete).clicked(this);
            aQuery.id(R.id.wviewer_safephoto).clicked(this);

            load();
        } catch (Exception e) {
            L.e(TAG, e);
        }
    }

    /**
     * Dispatches on the view id to the matching controller call; unknown ids do nothing.
     */
    @Override
    public void onClick(View v) {
        L.d(TAG, "onClick");

        try {
            if (v.getId() == R.id.wviewer_cancel) {
                mListener.on_wviewer_bn_cancel();
            } else if (v.getId() == R.id.wviewer_passlock) {
                mListener.on_wviewer_bn_passlock();
            } else if (v.getId() == R.id.wviewer_left_arrow) {
                mListener.on_wviewer_bn_previous();
            } else if (v.getId() == R.id.wviewer_right_arrow) {
                mListener.on_wviewer_bn_next();
            } else if (v.getId() == R.id.wviewer_delete) {
                mListener.on_wviewer_bn_delete();
            } else if (v.getId() == R.id.wviewer_safephoto) {
                mListener.on_wviewer_bn_safephoto();
            }
        } catch (Exception e) {
            L.e(TAG, e);
        }
    }
}
