/*
 * Runs as a started service that watches the clipboard, translates each new text clip and shows
 * the result in an overlay window at the bottom of the screen. onCreate puts the service in the
 * foreground on API 26+. onStartCommand loads preferences and registers the clipboard listener,
 * which passes text to micTranslator. The result comes back through getTranslateCallBack, which
 * opens the overlay or refreshes it. The overlay's buttons close it, copy the translation, or open
 * a language dialog that saves the output language to shared preferences and translates the stored
 * clip again. The fields text, myview and prefs are shared across these steps.
 */
package com.my.translate.languagetranslator.Service;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.my.translate.languagetranslator.Adapter.ItemSpinner;
import com.my.translate.languagetranslator.Adapter.SpinnerAdapter;
import com.my.translate.languagetranslator.R;
import com.my.translate.languagetranslator.callback.YTranslatorCallBack;
import com.my.translate.languagetranslator.mic.micTranslator;
import com.my.translate.languagetranslator.translation.LanguageY;

import java.util.ArrayList;

public class Clipboard extends Service implements YTranslatorCallBack, View.OnClickListener, View.OnKeyListener {
    String TAG ="ClipBoard Service";
    /**
     * Latest clip text. It is shown as the original in a newly opened overlay and is the source
     * for re-translation after a language change.
     */
    String text = "hello";
    WindowManager windowManager;

    private ClipboardManager mCM;
    SharedPreferences prefs;
    /**
     * Non-null exactly while the overlay is attached; the listener and the callback use it to
     * choose between opening and updating.
     */
    View myview;
    TextView txtPopUpOld;
    TextView txtPopUpNew;
    ClipboardManager clipboardManager;
    TextView PopUpCopy;
    TextView txttranslateLang;
    LinearLayout PopUpChangeLang;
    /**
     * micTranslator results are delivered to this service's own getTranslateCallBack.
     */
    private YTranslatorCallBack mYCallBack = this;
    /**
     * Holds the last toast so showToast can cancel it before showing another.
     */
    private Toast mThongBao;
    public Context context = this;
    SharedPreferences.Editor editor;
    private InputMethodManager imm;
    /**
     * Kept so a repeated start or onDestroy can unregister the same listener instance.
     */
    private ClipboardManager.OnPrimaryClipChangedListener mClipListener;

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

         // prefs is first set here, so translateWithText depends on onStartCommand having run; it
         // is only reached from the listener registered below or from the overlay.
         prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
         imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        //Register ClipBoardListener
        mCM = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Only text clips are handled. Each change is always saved in text, but it is translated
        // only while no overlay is showing. An open overlay keeps the latest clip for a later
        // language change. A later start replaces the listener, so each clip is handled once.
        if (mClipListener != null) mCM.removePrimaryClipChangedListener(mClipListener);
        mCM.addPrimaryClipChangedListener(mClipListener = new ClipboardManager.OnPrimaryClipChangedListener() {
            public void onPrimaryClipChanged() {
                // Null when there is no primary clip.
                CharSequence clip = mCM.getText();
                if (clip == null) {
                    return;
                }
                final String resultString = clip.toString();
                Log.i("LOG", "Clipboard changed");
                text = resultString;
                if(myview==null) {
                    translateWithText(resultString);
                }
            }
        });

        // After the process is killed the system recreates the service and calls onStartCommand
        // again, which registers the listener anew.
        return START_STICKY;
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service only runs when started.
        return null;
    }
    @Override
    public void onCreate() {

        // Called before super.onCreate; below API 26 nothing happens, so the service is not put in
        // the foreground there.
        createNotificationChannel();

        super.onCreate();



    }

    public void createNotificationChannel(){

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            String NOTIFICATION_CHANNEL_ID = "my_channel_01";
            String channelName = "Channel human readable title";
            NotificationChannel chan = new
                    NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT);


            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(chan);


            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
            Notification notification = notificationBuilder.setContentTitle("")
                    .setContentText("")
                    .build();
            // Notification id 1 with empty title and text keeps the service in the foreground
            // while it listens.
            startForeground(1, notification);
        }

    }
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);

    }

    @Override
    public void onDestroy() {
        // A window added through WindowManager stays on screen after the service ends unless it is
        // removed here.
        if (mClipListener != null) mCM.removePrimaryClipChangedListener(mClipListener);
        if (myview != null) {
            windowManager.removeView(myview);
            myview = null;
        }
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

    }


    private void translateWithText(String sourceText) {

        if (isOnline()) {
            // Input and output codes come from preferences and default to "en". The "TEXT" tag
            // routes the async result to the TEXT branch of getTranslateCallBack.
            new micTranslator(this, sourceText, LanguageY.fromString(prefs.getString("LangInCode","en")), LanguageY.fromString(prefs.getString("LangOutCode","en")), mYCallBack, "TEXT").execute();
        } else {
            showToast("No Internet Access, Please Try Again! ", Toast.LENGTH_LONG);
        }
    }

    void showToast(String message, int duration) {
        // Cancelling first keeps toasts from queuing; an empty message only cancels.
        if (mThongBao != null) mThongBao.cancel();
        if(message.equalsIgnoreCase("")){
            if (mThongBao != null) mThongBao.cancel();
        }else {
            mThongBao = Toast.makeText(this, message, duration);
            mThongBao.show();
        }
    }
    public boolean isOnline() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active.
        return (networkInfo != null && networkInfo.isConnected());
    }


    @Override
    public void getTranslateCallBack(String result, String type, String sourceText) {

        // A null result is dropped without any toast or overlay.
        if (result != null){
            if (type.equalsIgnoreCase("TEXT")) {
                showToast(result, Toast.LENGTH_LONG);
                // The first result opens the overlay. Later ones, such as those after a language
                // change, overwrite its two text fields.
                if(myview==null){
                openLayout(result);
                }else {
                    // sourceText belongs to this result, which may come from a newer clip.
                    txtPopUpOld.setText(sourceText);
                    txtPopUpNew.setText(result);

                }
            } else if (type.equalsIgnoreCase("CAMERA")) {
            } else if (type.equalsIgnoreCase("SPEECH")) {
            } else {
                showToast("The specified translation is not supported",Toast.LENGTH_LONG);
            }
        }
    }


    private void openLayout(String result){


     // windowManager must be set here before onClick and onDestroy use it to remove the view.
     windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
    myview = LayoutInflater.from(context).inflate(R.layout.service_transnlat_text_pop_up, null);
    WindowManager.LayoutParams params;
    // Below API 26 the overlay uses TYPE_PHONE; from API 26 apps must use
    // TYPE_APPLICATION_OVERLAY. Both require the draw-over-other-apps permission, without which
    // addView throws.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
         params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
        );
    } else {
         params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
        );
    }
    // Gravity
    params.gravity = Gravity.BOTTOM;
    windowManager.addView(myview, params);
    RelativeLayout ivPopUpClose = myview.findViewById(R.id.ivPopUpClose);
    ivPopUpClose.setOnClickListener(this);

    txtPopUpOld = myview.findViewById(R.id.txtPopUpOld);
    // Shows the stored clip text, because openLayout receives only the translation.
    txtPopUpOld.setText(text);


    txtPopUpNew = myview.findViewById(R.id.txtPopUpNew);
    txtPopUpNew.setText(result);

    txttranslateLang = myview.findViewById(R.id.txttranslateLang);
    // Shows the saved output language name, defaulting to "English".
    txttranslateLang.setText(prefs.getString("LangOut", "English"));

    PopUpCopy = myview.findViewById(R.id.PopUpCopy);
    PopUpCopy.setOnClickListener(this);

    PopUpChangeLang = myview.findViewById(R.id.PopUpChangeLang);
    PopUpChangeLang.setOnClickListener(this);
}

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            // Clearing myview lets the next clip be translated again.
            case R.id.ivPopUpClose:
                windowManager.removeView(myview);
                myview=null;
                break;
            case R.id.PopUpCopy:
                // Putting the translation on the clipboard fires the listener; with the overlay
                // open, that only stores the translation in text.
                ClipData clipData = ClipData.newPlainText("copy_in", txtPopUpNew.getText());
                clipboardManager.setPrimaryClip(clipData);
                showToast("Translate Copied", Toast.LENGTH_LONG);
                break;
            case R.id.PopUpChangeLang:
                LanguageDilogout();
                break;
            default:
        }
    }

    /**
     * Shows a searchable list of output languages over other apps. Picking one saves its name and
     * code, then translates text again.
     */
    void LanguageDilogout() {
        // One-element arrays let the anonymous listeners below replace the adapter and the dialog.
        final SpinnerAdapter[] adapter = new SpinnerAdapter[1];
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.language_list_dialog, null);
        final ListView LanguageList = dialogView.findViewById(R.id.lv_Lang_list);
        final ArrayList<ItemSpinner> itemSpinners = new ArrayList<>();
        String[] Languages = getResources().getStringArray(R.array.str_language_out);
        // Index of the last case-insensitive match of the saved name, or 0 when none matches.
        int selected = 0;
        for (int i = 0; i < Languages.length; i++) {
            if (prefs.getString("LangOut", "English").equalsIgnoreCase(Languages[i])) {
                selected = i;
            }
        }
        adapter[0] = new SpinnerAdapter(getApplicationContext(),
                R.layout.language_list_item, R.id.namelanguage, itemSpinners, selected,null);
        // The list is filled after the adapter is created and before it is set on the ListView.
        for (int i = 0; i < Languages.length; i++) {
            try {
                // Flags come from a parallel resource array by the same index; any exception adds
                // the item with resource id 0.
                TypedArray flag = getResources().obtainTypedArray(R.array.id_language_out);
                int resId = flag.getResourceId(i, 0);
                itemSpinners.add(new ItemSpinner(Languages[i], resId));
            } catch (Exception ex) {
        itemSpinners.add(new ItemSpinner(Languages[i], 0));
            }
        }
        LanguageList.setAdapter(adapter[0]);

        final AlertDialog.Builder mbuilder;
        // A dialog built on the application context has no window token, so it can only be shown
        // because its window type is set to an overlay type before show().
        mbuilder = new AlertDialog.Builder(getApplicationContext(), R.style.RobotoTextViewStyle);
        mbuilder.setView(dialogView);
        final AlertDialog[] dialog = {mbuilder.create()};
        Window dialogWindow = dialog[0].getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(lp);

        // 280dp in pixels; at density 2.0 this gives 560px.
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 280, getResources().getDisplayMetrics());
        layoutParams.width=width;
        layoutParams.height= ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog[0].getWindow().setAttributes(layoutParams);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            dialogWindow.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        } else {
            dialogWindow.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }

        dialog[0].show();

        final EditText inputSearch = dialogView.findViewById(R.id.etsearch);
        ImageView close = dialogView.findViewById(R.id.close);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the field fires onTextChanged with "", which every name contains, so
                // the full list comes back.
                inputSearch.setText("");
            }
        });
        inputSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // When user changed the Text
                String text = cs.toString().toLowerCase();
                ArrayList<ItemSpinner> textlist = new ArrayList<ItemSpinner>();
                for (int i = 0; i < itemSpinners.size(); i++) {
                    if (itemSpinners.get(i).getText().toLowerCase().contains(text)) {
                        textlist.add(itemSpinners.get(i));
                    }
                }
                // Stays -1 when the saved language is filtered out. This comparison is
                // case-sensitive, unlike the one in the initial selection loop.
                int sId= -1;
                for (int i = 0; i < textlist.size(); i++) {
                    if (textlist.get(i).getText().equals(prefs.getString("LangOut", "English"))) {
                        sId = i;
                    }
                }

                adapter[0] = new SpinnerAdapter(getApplicationContext(),
                        R.layout.language_list_item, R.id.namelanguage, textlist, sId,null);
                LanguageList.setAdapter(adapter[0]);
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        LanguageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The name is read from the clicked row rather than by position, because positions
                // refer to the filtered list.
                String LangName  = ((TextView) view.findViewById(R.id.txt_lang)).getText().toString();
                txttranslateLang.setText(LangName);
                dialog[0].dismiss();
               dialog[0] = null;
                String LangCode = "en";

                // Maps the name to a code through the parallel arrays str_language_out and
                // str_code_language_out; the last match wins, and "en" is kept if nothing matches.
                for (int i = 0; i < getResources().getStringArray(R.array.str_language_out).length; i++) {
                    if(LangName.equalsIgnoreCase(getResources().getStringArray(R.array.str_language_out)[i])){
                        LangCode = getResources().getStringArray(R.array.str_code_language_out)[i];
                    }
                }

                editor = prefs.edit();
                editor.putString("LangOut", LangName);
                editor.putString("LangOutCode", LangCode);
                // commit writes synchronously; translateWithText then reads LangOutCode back from
                // prefs.
                editor.commit();

                // With the overlay open, the result only updates the overlay's text fields.
                translateWithText(text);

            }
        });
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // Returning false leaves every key event unconsumed.
        return false;
    }
}
