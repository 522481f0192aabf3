/*
 * Translates one string off the main thread and hands the result to a callback. The constructor
 * stores the text and both languages. onPreExecute shows a progress dialog when the context is an
 * Activity. doInBackground then runs callApi, which sends a blocking GET and keeps the first
 * translated segment in the static utils.str. onPostExecute passes that value (null on failure),
 * the progress name and the original text to the callback, then dismisses the dialog.
 */
package com.my.translate.languagetranslator.mic;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;
import com.my.translate.languagetranslator.callback.YTranslatorCallBack;
import com.my.translate.languagetranslator.common.Common_Resource;
import com.my.translate.languagetranslator.translation.IBMTranslationAPI;
import com.my.translate.languagetranslator.translation.LanguageY;
import com.my.translate.languagetranslator.utils;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Random;

import org.json.JSONArray;

public class micTranslator extends AsyncTask<Void, Integer, String> {

    private String str_In;
    private LanguageY lg_In;
    private LanguageY lg_Out;
    private int server = 0;
    private YTranslatorCallBack mYTranslatorCallBack;
    private Common_Resource commonResource;
    private String mProgressingName;
    /**
     * Created only when the context is an Activity, so it stays null otherwise; both uses check
     * the same condition.
     */
    ProgressDialog pd;

    public micTranslator(Context context, String str_In, LanguageY lg_In, LanguageY lg_Out,
                               YTranslatorCallBack translatorCallBack, String progressingName) {
        this.str_In = str_In;
        this.lg_In = lg_In;
        this.lg_Out = lg_Out;
        this.context = context;
        commonResource = new Common_Resource(context);
        // The key list must not be empty: a length of 0 gives randInt(-1), and nextInt(0) throws.
        // With 3 keys, randInt(2) picks 0, 1 or 2.
        server = randInt(commonResource.getListKeyYTranslate().length - 1);
        mYTranslatorCallBack = translatorCallBack;
        mProgressingName = progressingName;
    }

    Context context;

    @Override
    protected String doInBackground(Void... params) {
        Log.e("Translate Engine", "Yandex");
        return yandexTranslate();
    }

    /**
     * The bound is inclusive because nextInt excludes its argument, so max + 1 is passed.
     */
    private static int randInt(int max) {
        Random rand = new Random();
        return rand.nextInt(max + 1);
    }

    @Override
    protected void onPreExecute() {
        if (context instanceof Activity) {
            pd = new ProgressDialog(context);
            pd.setTitle("Wait...");
            pd.show();
        }
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(String res) {
        // The callback runs before the dialog is dismissed and must accept a null result.
        mYTranslatorCallBack.getTranslateCallBack(res, mProgressingName,
                this.str_In);
        if (context instanceof Activity) {
            pd.dismiss();
        }
        super.onPostExecute(res);
    }

    private boolean isIBMTranslate(String languageIn, String languageOut) {
        if (Build.VERSION.SDK_INT <= 18) {
            return false;
        } else {
            Log.e("Language In", languageIn);
            Log.e("Language Out", languageOut);
            String[] supported = commonResource.getContriesIBMSupoort();
            if (languageIn.equalsIgnoreCase("en")
                    || (Arrays.asList(supported).contains(languageIn)
                    && languageOut.equalsIgnoreCase("en"))) {
                return Arrays.asList(supported).contains(languageOut);
            }
        }
        return false;
    }

    private String ibmTranslate() {
        IBMTranslationAPI mIBMTranslation = new IBMTranslationAPI(str_In, lg_In.toString(), lg_Out.toString());

        return mIBMTranslation.execute();
    }

    // The request finishes before this returns, so utils.str holds its answer, or null when it
    // failed.
    public String callApi(){
        String query;
        try {
            // String.valueOf turns a null input into the text "null". Spaces become '+', so "hi
            // there" is sent as "hi+there".
            query = URLEncoder.encode(String.valueOf(str_In), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this fallback sends the raw
            // text unencoded.
            query = String.valueOf(str_In);
        }
        // loopj builds its response handlers only on a thread with a Looper.
        if (Looper.myLooper() == null) Looper.prepare();
        AsyncHttpClient client = new SyncHttpClient();
        // Cleared first so that a failed request returns null rather than a value left by an
        // earlier call.
        utils.str = null;
        // The source and target languages go into sl and tl through LanguageY.toString.
        client.get(utils.translateBaseUrl + "translate_a/single?client=gtx&sl="+lg_In+"&tl="
                +lg_Out+"&dt=t&q="+query, new JsonHttpResponseHandler() {
            // A failed request leaves utils.str null.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // Reads element [0][0][0]. If any level is missing, the exception is caught
                    // and utils.str stays null.
                    utils.str = response.optJSONArray(0).optJSONArray(0).getString(0);
                    Log.e("str",utils.str);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
            }
        });
        // Returns the shared static field, which holds whatever the handler wrote during the
        // blocking get.
        return utils.str;
    }

    private String yandexTranslate() {
        return callApi();
    }

}
