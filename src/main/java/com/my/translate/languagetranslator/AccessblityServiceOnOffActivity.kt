/*
 * Screen where the user switches the floating translation ball on or off and picks its input and
 * output languages. onCreate sets up ads and views, then builds the two language holders from
 * Common_Preferences. getPreference then replaces their values with the ones saved in default
 * SharedPreferences and loads the on/off flag. The toggle calls FloatBallHelper and saves
 * "CopiAccessService". DilogIn and DilogOut show searchable language lists, and a pick writes the
 * result to Common_Preferences, to the label and to the default preferences. A dialog asks for the
 * accessibility permission whenever TextRecognizeService is not among the enabled accessibility
 * services.
 */
package com.my.translate.languagetranslator

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Typeface
import android.os.Bundle
import android.os.Vibrator
import android.preference.PreferenceManager
import android.provider.Settings
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.my.translate.languagetranslator.Adapter.ItemSpinner
import com.my.translate.languagetranslator.Adapter.SpinnerAdapter
import com.my.translate.languagetranslator.common.Common_Preferences
import com.my.translate.languagetranslator.common.Common_Resource
import com.my.translate.languagetranslator.floatball.FloatBallHelper
import com.my.translate.languagetranslator.ngonngu.NgonNguIn
import com.my.translate.languagetranslator.ngonngu.NgonNguOut
import com.my.translate.languagetranslator.service.TextRecognizeService

class AccessblityServiceOnOffActivity : AppCompatActivity() {
    /**
     * These are static, so they are shared by every instance and assigned only in onCreate;
     * reading one before onCreate has run throws UninitializedPropertyAccessException.
     */
    companion object {
        lateinit var commonResource: Common_Resource
        lateinit var mCommon_Preferences: Common_Preferences
        lateinit var mNgonNguIn: NgonNguIn
        lateinit var mNgonNguOut: NgonNguOut
    }

    internal lateinit var txtBallLangIn: TextView
    internal lateinit var txtOnOffService: TextView
    internal lateinit var txtBallLangOut: TextView
    internal lateinit var imgOnOffService: ImageView
    internal lateinit var ivback: ImageView

    /**
     * Holds the application context, not the activity, and is assigned in onCreate before the ad
     * handler is built from it.
     */
    var context: Context? = null
    internal lateinit var prefs: SharedPreferences
    internal lateinit var editor: SharedPreferences.Editor
    var adhandler_fb: AdRequestHandler_Fb? = null
    /**
     * Mirrors the "CopiAccessService" preference. getPreference loads it and every toggle click
     * flips it, so the click listener can pick the right branch without reading preferences again.
     */
    private var serviceOn: Boolean = false
    private var vib: Vibrator? = null
    private val TAG = "AccessblityServiceOnOffActivity"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_accessblity_service_on_off)
        // Keeps the screen awake and hides the status bar while this screen is visible.
        this.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        this.window?.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        context = this@AccessblityServiceOnOffActivity.applicationContext
        adhandler_fb = AdRequestHandler_Fb(context, this)
        // The non-null assertion holds because context was assigned two lines above.
        adhandler_fb?.requestIntrestial_handler(context!!)
        adhandler_fb?.bannerad(this)
        txtBallLangIn = findViewById(R.id.txtBallLangIn);
        txtBallLangOut = findViewById(R.id.txtBallLangOut);
        txtOnOffService = findViewById(R.id.txtOnOffService);
        imgOnOffService = findViewById(R.id.imgOnOffService)
        ivback = findViewById(R.id.ivback1)
        vib = getSystemService(VIBRATOR_SERVICE) as Vibrator;
        commonResource = Common_Resource(applicationContext)
        mCommon_Preferences =
                Common_Preferences(this@AccessblityServiceOnOffActivity)
        // These saved names only seed the constructors; getPreference overwrites both holders
        // right after with the "BallLangIn"/"BallLangOut" values.
        val ballLangIn = mCommon_Preferences.getmContryNameIn()
        val ballLangOut = mCommon_Preferences.getmContryNameOut()

        mNgonNguIn = NgonNguIn(this@AccessblityServiceOnOffActivity, ballLangIn)
        mNgonNguOut = NgonNguOut(this@AccessblityServiceOnOffActivity, ballLangOut)

        // This must run after mNgonNguIn and mNgonNguOut are built, because it calls their update
        // methods. It must also run before serviceOn is read below, and it sets prefs, which the
        // toggle and both dialogs use.
        getPreference()
        if (serviceOn)
        {
            imgOnOffService.setImageResource(R.drawable.on);
            txtOnOffService.setText("Open quick translation")
        } else {
            imgOnOffService.setImageResource(R.drawable.off);
            txtOnOffService.setText("Close quick translation")

        }

        // This check runs on every onCreate, so the dialog appears each time the screen opens
        // while the service is off in system settings.
        if (!isAccessibilitySettingsOn(applicationContext)) {
            showPermissionDialog()
        }
        ivback.setOnClickListener(View.OnClickListener { onBackPressed()  })
        // Each branch updates the icon and text, tells FloatBallHelper, flips serviceOn and
        // persists the new state. All four steps must stay together or the label, the ball and the
        // stored flag drift apart.
        imgOnOffService.setOnClickListener {
            if (serviceOn) {

                imgOnOffService.setImageResource(R.drawable.off);
                txtOnOffService.setText("Close quick translation")

                FloatBallHelper.handleFloatBallSwitch(applicationContext, false);
                serviceOn = false
                // commit() writes synchronously, so a new onCreate reads the updated flag right
                // away.
                editor = prefs.edit()
                editor.putBoolean("CopiAccessService", false)
                editor.commit()

            } else {
                imgOnOffService.setImageResource(R.drawable.on);
                txtOnOffService.setText("Open quick translation")

                FloatBallHelper.handleFloatBallSwitch(applicationContext, true);
                serviceOn = true
                editor = prefs.edit()
                editor.putBoolean("CopiAccessService", true)
                editor.commit()

            }
        }
        // Labels are set after getPreference, so they show the default-preference languages rather
        // than the Common_Preferences ones used at construction.
        txtBallLangIn.text = mNgonNguIn.getmLanguageName();
        txtBallLangOut.text = mNgonNguOut.getmLanguageName();

    }

    /**
     * Must run after mNgonNguIn and mNgonNguOut exist, and it initialises prefs, which every later
     * edit() call relies on.
     */
    private fun getPreference() {

        prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        // A missing key falls back to "English" for either language.
        mNgonNguIn.updateNgonNguIn(prefs.getString("BallLangIn", "English"))
        mNgonNguOut.updateNgonNguOut(prefs.getString("BallLangOut", "English"))
        serviceOn = prefs.getBoolean("CopiAccessService", false)
    }

    /**
     * Returns true only when global accessibility is enabled and this app's TextRecognizeService
     * is listed. The service id is built as packageName + "/" + canonical class name. For example,
     * the setting
     * "a/a.X:<packageName>/com.my.translate.languagetranslator.service.TextRecognizeService"
     * splits on ':' into two tokens, and the second one matches.
     */
    fun isAccessibilitySettingsOn(mContext: Context): Boolean {
        var accessibilityEnabled = 0
        val service = packageName + "/" + TextRecognizeService::class.java.canonicalName
        try {
            // If the setting is missing, the exception is logged and accessibilityEnabled stays 0,
            // so the method returns false.
            accessibilityEnabled = Settings.Secure.getInt(
                    mContext.applicationContext.contentResolver,
                    Settings.Secure.ACCESSIBILITY_ENABLED
            )
            Log.v(TAG, "accessibilityEnabled = $accessibilityEnabled")
        } catch (e: Settings.SettingNotFoundException) {
            Log.e(TAG, "Error finding setting, default accessibility to not found: " + e.message)
        }

        val mStringColonSplitter = TextUtils.SimpleStringSplitter(':')

        if (accessibilityEnabled == 1) {
            Log.v(TAG, "***ACCESSIBILITY IS ENABLED*** -----------------")
            val settingValue = Settings.Secure.getString(
                    mContext.applicationContext.contentResolver,
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES
            )
            // A null service list means nothing is enabled, so the loop is skipped and false is
            // returned.
            if (settingValue != null) {
                mStringColonSplitter.setString(settingValue)
                while (mStringColonSplitter.hasNext()) {
                    val accessibilityService = mStringColonSplitter.next()

                    Log.v(
                            TAG,
                            "-------------- > accessibilityService :: $accessibilityService $service"
                    )
                    // The comparison ignores case, so a token differing only in letter case still
                    // counts as a match.
                    if (accessibilityService.equals(service, ignoreCase = true)) {
                        Log.v(
                                TAG,
                                "We've found the correct setting - accessibility is switched on!"
                        )
                        return true
                    }
                }
            }
        } else {
            Log.v(TAG, "***ACCESSIBILITY IS DISABLED***")
        }

        return false
    }

    /**
     * Opens a searchable dialog of input languages. A tap updates mNgonNguIn, the input label,
     * Common_Preferences and the "BallLangIn"/"BallLangInCode" preferences, then closes the
     * dialog.
     */
    public fun DilogIn(anchorView: View) {
        this.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        var adapter: SpinnerAdapter? = null
        val customView = layoutInflater.inflate(R.layout.language_list_dialog, null)
        val languageList = customView.findViewById<ListView>(R.id.lv_Lang_list)
        val itemList = ArrayList<ItemSpinner>()
        // The current input language's position is passed so the adapter can mark it in the
        // unfiltered list.
        val selectedPosition = mNgonNguIn.getmPosition()
        adapter = SpinnerAdapter(
                applicationContext,
                R.layout.language_list_item,
                R.id.namelanguage,
                itemList,
                selectedPosition, null
        )
        for (i in 0 until commonResource.getContriesin().size) {
            try {
                val name = commonResource.getContriesin()[i]
                // getResourceId returns 0 when the flag array has no resource at i. The catch also
                // adds the name with icon 0, so every language name gets a row even if the flag
                // lookup throws.
                val icon = commonResource.getFlagcontriesin().getResourceId(i, 0)
                val item = ItemSpinner(name, icon)
                itemList.add(item)
            } catch (e: Exception) {
                val name = commonResource.getContriesin()[i]
                val icon = 0
                val item = ItemSpinner(name, icon)
                itemList.add(item)
            }

        }

        languageList.adapter = adapter
        val alertDialogBuilder =
                AlertDialog.Builder(this@AccessblityServiceOnOffActivity, R.style.RobotoTextViewStyle)
        alertDialogBuilder.setView(customView)
        val alert = alertDialogBuilder.create()
        alert.show()
        val edSearch = customView.findViewById<EditText>(R.id.etsearch)
        val btnclose = customView.findViewById<ImageView>(R.id.close)
        btnclose.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Clearing the field fires onTextChanged with an empty filter. Every name contains
                // "", so the full list comes back.
                edSearch.setText("")
            }
        })
        edSearch.addTextChangedListener(object : TextWatcher {
            // Filters by case-insensitive substring; for example, typing "EN" becomes "en" and
            // keeps both "English" and "French". The selection index is recomputed within the
            // filtered list: it is -1 when the current language is filtered out, and the last
            // match wins on duplicates.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                val originalItems = itemList

                var filterSequence = s.toString()

                filterSequence = filterSequence.toLowerCase()
                val filteredItem = ArrayList<ItemSpinner>()

                for (i in 0 until originalItems.size) {
                    val text = originalItems[i].getText()
                    val comparisonString = text.toLowerCase()
                    if (comparisonString.contains(filterSequence)) {
                        filteredItem.add(originalItems[i])
                    }
                }
                var selectedPosition = -1
                for (i in 0 until filteredItem.size) {
                    if (filteredItem[i].getText() == mNgonNguIn.getmLanguageName()) {
                        selectedPosition = i
                    }
                }
                // A new adapter is built on every keystroke because the filtered list and the
                // selected index both change.
                adapter = SpinnerAdapter(
                        applicationContext,
                        R.layout.language_list_item,
                        R.id.namelanguage,
                        filteredItem,
                        selectedPosition, null
                )
                languageList.setAdapter(adapter)


            }

            override fun afterTextChanged(s: Editable) {}


            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        })

        languageList.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(
                    parent: AdapterView<*>,
                    itemView: View,
                    position: Int,
                    id: Long
            ) {

                // The name is read from the tapped row's text, not looked up by position, because
                // after filtering the positions no longer line up with the full list.
                val name = itemView.findViewById<TextView>(R.id.txt_lang).text.toString()

                mNgonNguIn.updateNgonNguIn(name)

                // The choice is stored in two places: Common_Preferences, which seeds the
                // constructors next time, and the default preferences, which getPreference reads
                // and which override it.
                mCommon_Preferences.setmContryNameIn(mNgonNguIn.getmLanguageName())
                txtBallLangIn.text = mNgonNguIn.getmLanguageName()
                alert.dismiss()

                editor = prefs.edit()

                // The language code is saved next to the name so other readers of these
                // preferences need not map the name again.
                editor.putString("BallLangIn", mNgonNguIn.getmLanguageName())
                editor.putString("BallLangInCode", mNgonNguIn.getmCodeLanguage())
                editor.commit()
            }
        })


    }

    /**
     * Mirrors DilogIn for the output side: it uses the "out" country and flag lists and
     * mNgonNguOut, and writes "BallLangOut"/"BallLangOutCode".
     */
    public fun DilogOut(anchorView: View) {
        this.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        var adapter: SpinnerAdapter? = null
        val customView = layoutInflater.inflate(R.layout.language_list_dialog, null)
        val languageList = customView.findViewById<ListView>(R.id.lv_Lang_list)
        val itemList = ArrayList<ItemSpinner>()
        // The current output language is highlighted in the list when it first opens.
        val selectedPosition = mNgonNguOut.getmPosition()
        adapter = SpinnerAdapter(
                applicationContext,
                R.layout.language_list_item,
                R.id.namelanguage,
                itemList,
                selectedPosition, null
        )
        for (i in 0 until commonResource.getContriesout().size) {
            try {
                val name = commonResource.getContriesout()[i]
                // Same fallback as the input list: a flag lookup failure still adds the row, with
                // icon 0.
                val icon = commonResource.getFlagcontriesout().getResourceId(i, 0)
                val item = ItemSpinner(name, icon)
                itemList.add(item)
            } catch (e: Exception) {
                val name = commonResource.getContriesout()[i]
                val icon = 0
                val item = ItemSpinner(name, icon)
                itemList.add(item)
            }

        }

        languageList.adapter = adapter
        val alertDialogBuilder =
                AlertDialog.Builder(this@AccessblityServiceOnOffActivity, R.style.RobotoTextViewStyle)
        alertDialogBuilder.setView(customView)
        val alert = alertDialogBuilder.create()
        alert.show()
        val edSearch = customView.findViewById<EditText>(R.id.etsearch)
        val btnclose = customView.findViewById<ImageView>(R.id.close)
        btnclose.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                edSearch.setText("")
            }
        })
        edSearch.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                // Filtering always starts from the full list, so deleting characters brings back
                // rows an earlier filter removed.
                val originalItems = itemList

                var filterSequence = s.toString()

                filterSequence = filterSequence.toLowerCase()
                val filteredItem = ArrayList<ItemSpinner>()

                for (i in 0 until originalItems.size) {
                    val text = originalItems[i].getText()
                    val comparisonString = text.toLowerCase()
                    if (comparisonString.contains(filterSequence)) {
                        filteredItem.add(originalItems[i])
                    }
                }
                var selectedPosition = -1
                for (i in 0 until filteredItem.size) {
                    // Matches by exact name against the output holder, so only a name equal to
                    // getmLanguageName() is marked.
                    if (filteredItem[i].getText() == mNgonNguOut.getmLanguageName()) {
                        selectedPosition = i
                    }
                }
                adapter = SpinnerAdapter(
                        applicationContext,
                        R.layout.language_list_item,
                        R.id.namelanguage,
                        filteredItem,
                        selectedPosition, null
                )
                languageList.setAdapter(adapter)


            }

            override fun afterTextChanged(s: Editable) {}


            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        })

        languageList.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(
                    parent: AdapterView<*>,
                    itemView: View,
                    position: Int,
                    id: Long
            ) {
                // Reads the label from the tapped row for the same reason as the input dialog:
                // positions shift once the list is filtered.
                val name = itemView.findViewById<TextView>(R.id.txt_lang).text.toString()

                mNgonNguOut.updateNgonNguOut(name)
                mCommon_Preferences.setmContryNameOut(mNgonNguOut.getmLanguageName())

                txtBallLangOut.text = mNgonNguOut.getmLanguageName()
                alert.dismiss()
                // Written with commit() after the dialog is dismissed, so the write happens
                // whether or not the dialog is still showing.
                editor = prefs.edit()
                editor.putString("BallLangOut", mNgonNguOut.getmLanguageName())
                editor.putString("BallLangOutCode", mNgonNguOut.getmCodeLanguage())
                editor.commit()
            }
        })


    }



    /*----------------------------Show Permission Dialog----------------------------*/
    private fun showPermissionDialog() {
        // Inflates the permission layout and wires its two buttons. Calling setView before show()
        // is what makes the custom layout appear.
        val dialogView = LayoutInflater.from(this).inflate(R.layout.dilog, null)
        // Alert Dialog Builder
        val alertDialogBuilder =
                AlertDialog.Builder(this@AccessblityServiceOnOffActivity, R.style.RobotoTextViewStyle)

        // Set Dialog Layout & components
        val permissionDialog = alertDialogBuilder.create()
        permissionDialog.setView(dialogView)
        // The font is loaded from assets on each call and applied to both title and subtitle.
        val tftext = Typeface.createFromAsset(assets, "AvertaStd-Semibold.ttf")
        val txttitle = dialogView.findViewById<TextView>(R.id.txtMaintitle)
        txttitle.setTypeface(tftext)
        val txtSubtitle = dialogView.findViewById<TextView>(R.id.txtSubtitle)
        txtSubtitle.setTypeface(tftext)
        txtSubtitle.setText("Allow this App to Accessblity Permission")
        val btnYes = dialogView.findViewById<View>(R.id.imgyes)
        val btnCancel = dialogView.findViewById<View>(R.id.imgno)

        // Opens the system accessibility settings list, where the user enables the service. The
        // check in onCreate does not re-run when the user returns to this screen.
        btnYes.setOnClickListener {
            startActivity(Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));

            permissionDialog.dismiss()
        }

        btnCancel.setOnClickListener {
            permissionDialog.dismiss()
        }
        // Show Alert Dialog
        permissionDialog.setCancelable(false)
        // Because setCancelable(false) is set above, neither back press nor an outside tap closes
        // it; only the yes or cancel button dismisses it.
        permissionDialog.show()
    }

}
