/*
 * Hosts the app's web site in a single full-screen WebView and bridges it to native features:
 * runtime permissions, camera and gallery upload, in-app billing, social login, sharing, toasts,
 * advertising-ID reporting and Play in-app updates. onCreate sets up the WebView clients and
 * JavaScript bridges, then starts asynchronous lookups whose callbacks each load the start URL
 * with extra query parameters. The web page calls back through the WebAppInterface object
 * registered as "Android". Native code calls into the page through callJavascript and
 * callRedirectUrl. The file chooser, the camera file path and the activity-result launcher share
 * filePathCallbackLollipop and currentPhotoPath, so a chooser request must finish before the next
 * one starts.
 */
package com.raltalix.score888

import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.icu.text.SimpleDateFormat
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.provider.MediaStore
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.ads.identifier.AdvertisingIdClient
import androidx.ads.identifier.AdvertisingIdInfo
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.common.util.concurrent.FutureCallback
import com.google.common.util.concurrent.Futures
import com.google.firebase.dynamiclinks.ktx.dynamicLinks
import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.FirebaseMessaging
import com.igaworks.v2.core.AdBrixRm
import com.raltalix.score888.databinding.ActivityMainBinding
import com.raltalix.score888.social.FbLogin
import com.raltalix.score888.social.GoogleLogin
import com.raltalix.score888.social.KakaoLogin
import com.raltalix.score888.social.NvLogin

import java.io.File
import java.io.IOException
import java.security.NoSuchAlgorithmException
import java.util.Date
import java.util.Timer
import java.util.TimerTask

import org.json.JSONException
import org.json.JSONObject

/**
 * Owns the main WebView through bindingActivity. Later code, the inner classes included, reads
 * bindingActivity, myBillingService and appUpdateManager, so onCreate must initialise them before
 * anything else touches the view or billing.
 */
class MainActivity : AppCompatActivity() {
    lateinit var bindingActivity: ActivityMainBinding
    private lateinit var myBillingService: MyBillingService // 인앱 결제 객체
    private lateinit var appUpdateManager: AppUpdateManager

    /**
     * Holds the most recent toast shown by WebAppInterface.showToast, so onBackPressed can cancel
     * it just before finishing.
     */
    private var toast: Toast? = null                        // 토스트 메시지 구현
    /**
     * Pending WebView file-chooser callback, set in onShowFileChooser and cleared by
     * getImageResult once it has been answered.
     */
    var filePathCallbackLollipop: ValueCallback<Array<Uri>>? = null
    var photoFile: File? = null
    /**
     * Absolute path of the temp JPEG handed to the camera, written by createImageFile and read
     * back when the camera returns without result data.
     */
    lateinit var currentPhotoPath: String
    lateinit var token: String
    /**
     * Time in epoch milliseconds of the last back press on the main page, used for the
     * press-twice-to-exit window.
     */
    private var backKeyPressedTime: Long = 0
    /**
     * Internal keys that checkPermission and requestPermission map to manifest permission strings;
     * they are not request codes, since every permission request uses request code 0.
     */
    private val constPermissionCAMERA = 2
    private val constPermissionSTORAGE = 3
    private val constPermissionNotification = 4
    /**
     * Request code passed to both in-app update flows, in onCreate and in onResume.
     */
    val MY_REQUEST_CODE = 200
    private val reqPermissionList = ArrayList<Int>()

    /**
     * Set when a hide is scheduled, so a later "show" call only touches the system bars if they
     * were hidden first.
     */
    private var isHideNavigationBars = false               // 네비게이션바 숨김 여부

    // SNS 로그인: 네이버
    val mNvLoginCallback = NvLogin(this);

    // SNS 로그인: 구글
    val mGoogleLogin = GoogleLogin(this);

    // 이미지 파일 업로드를 위해 사용
    private val getImageResult = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            // Each result answers the pending chooser callback once. A null intent means the
            // camera wrote to EXTRA_OUTPUT, so the saved file's URI is returned. Otherwise
            // parseResult pulls the picked URI from the gallery result. A cancel sends null so the
            // page sees the chooser close.
            if (null != filePathCallbackLollipop) {
                if (result.data == null) {
                    // 카메라
                    val f = File(currentPhotoPath)
                    val results = Uri.fromFile(f)
                    filePathCallbackLollipop?.onReceiveValue(arrayOf(results))
                } else {
                    // 갤러리
                    filePathCallbackLollipop?.onReceiveValue(
                        WebChromeClient.FileChooserParams.parseResult(result.resultCode, result.data)
                    )
                }
            }
        } else {
            if (null != filePathCallbackLollipop) {
                filePathCallbackLollipop?.onReceiveValue(null)
            }
        }
        // Clearing the callback after every result, success or cancel, lets the next
        // onShowFileChooser store a fresh one.
        filePathCallbackLollipop = null
    }

    override fun onStart() {
        super.onStart()
    }

    /**
     * Builds the screen, collects missing permissions, checks for an immediate update, configures
     * the WebView and its bridges, and then waits for the Firebase token before loading the start
     * page. The advertising-ID callback and the token callback each call loadUrl on their own, so
     * whichever completes later decides which URL ends up loaded.
     */
    @SuppressLint("JavascriptInterface")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bindingActivity = ActivityMainBinding.inflate(layoutInflater)
        setContentView(bindingActivity.root)

        // 하단 내비게이션바 기본적으로 감추기
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.insetsController?.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        }

        // 런타임 권한체크
        if (!this.checkPermission(constPermissionCAMERA)) {
            // Only permissions not yet granted go into reqPermissionList, so an empty list skips
            // the system dialog entirely.
            reqPermissionList.add(constPermissionCAMERA);
        }
        if (!this.checkPermission(constPermissionSTORAGE)) {
            reqPermissionList.add(constPermissionSTORAGE);
        }
        // POST_NOTIFICATIONS exists only from API 33, so older devices never ask for it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            if(!this.checkPermission(constPermissionNotification)){
                reqPermissionList.add(constPermissionNotification)
            }
        }
        if (reqPermissionList.isNotEmpty()) {
            this.requestPermission();
        }

        // 앱 업데이트 매니저 초기화
        appUpdateManager = AppUpdateManagerFactory.create(this)
        val appUpdateInfoTask = appUpdateManager.appUpdateInfo
        // An immediate update is started only when one is available and the IMMEDIATE type is
        // allowed; flexible updates are never started here.
        appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                    appUpdateManager.startUpdateFlowForResult(
                        appUpdateInfo, AppUpdateType.IMMEDIATE, this, MY_REQUEST_CODE
                    )
                }
            }
        }

        // 웹뷰 설정
        val webSettings: WebSettings = bindingActivity.mainWebView.settings
        webSettings.javaScriptEnabled = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.setSupportMultipleWindows(true);        // 새창 허용
        webSettings.domStorageEnabled = true;               // local, seesion storage 허용
        webSettings.allowFileAccess = true;                 // 웹뷰 내 파일 액세스 허용
        webSettings.textZoom = 100 // 텍스트 크기 고정
        // 혼합 콘텐츠(HTTPS 페이지의 HTTP 리소스) 차단
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }

        // 인앱 결제 초기화 및 Javascript interface 브리지 설정
        myBillingService = MyBillingService()
        myBillingService.initClient(this)
        // Exposes WebAppInterface to page scripts as window.Android.
        bindingActivity.mainWebView.addJavascriptInterface(
            WebAppInterface(this),
            "Android"
        )

        // 애드브릭스 초기화 및 Javascript interface 브리지 설정
        AdBrixRm.setEventUploadTimeInterval(AdBrixRm.SelveDexEventUploadTimeInterval.MIN);
        AdBrixRm.event("SelveDexRm_EVENT_NAME_HERE");
        // Exposes the analytics bridge to page scripts as window.AdBrixRm.
        bindingActivity.mainWebView.addJavascriptInterface(
            AbxJavascriptInterfaceBridge(this),
            "AdBrixRm");


        // 웹뷰 크롬 클라이언트 세팅
        bindingActivity.mainWebView.webChromeClient = object : WebChromeClient() {
            // 새창(window.open 등...)
            override fun onCreateWindow(
                webView: WebView?,
                isDialog: Boolean,
                isUserGesture: Boolean,
                resultMsg: Message?
            ): Boolean {
                // dialog 새창 설정
                val newWebView = WebView(this@MainActivity)
                // The popup WebView gets only JavaScript enabled, not the other settings of the
                // main view.
                newWebView.settings.javaScriptEnabled = true

                // dialog 써서 설정
                val dialog = Dialog(this@MainActivity)
                dialog.setContentView(newWebView)

                // dialog 사이즈 조정(전체화면으로)
                dialog.window!!.attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
                // Width and height are set to MATCH_PARENT after setContentView so the popup
                // dialog fills the screen.
                dialog.window!!.attributes.height = ViewGroup.LayoutParams.MATCH_PARENT

                // dialog 표시
                dialog.show()

                // 쿠키 설정
                val cookieManager = CookieManager.getInstance()
                cookieManager.setAcceptCookie(true)
                // Third-party cookies are enabled for the popup view, so sign-in pages that open
                // in a new window can keep their session.
                cookieManager.setAcceptThirdPartyCookies(newWebView, true)

                newWebView.webChromeClient = DialogWebChromeClient(dialog)      // 다이얼로그 창 설정
                newWebView.webViewClient = DialogWebViewClient(dialog, this@MainActivity)           // 다이얼로그 창 url 활용처리
                (resultMsg?.obj as WebView.WebViewTransport).webView = newWebView
                // Handing the new WebView back through WebViewTransport and sendToTarget makes
                // WebView load the opened window's content into it. Returning true tells WebView
                // the window was created.
                resultMsg.sendToTarget()
                return true
            }

            // 파일 업로드 처리(롤리팝 이상)
            override fun onShowFileChooser(
                webView: WebView,
                filePathCallback: ValueCallback<Array<Uri>>,
                fileChooserParams: FileChooserParams
            ): Boolean {
                return try {
                    // The callback is stored before the chooser opens, because getImageResult
                    // answers it later from the activity result.
                    filePathCallbackLollipop = filePathCallback
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        val handler = Handler(Looper.getMainLooper())
                        // Posting with a zero delay runs the chooser intent on the main looper
                        // after this callback returns. Returning true means the app takes
                        // responsibility for answering filePathCallback.
                        handler.postDelayed({
                            this@MainActivity.dispatchTakePictureIntent()
                        }, 0)
                    }
                    true
                } catch (e: Exception) {
                    // On failure a toast shows the exception message and false is returned, so
                    // WebView handles the request itself.
                    e.message?.let { WebAppInterface(this@MainActivity).showToast(it) }
                    false
                }
            }
        }

        // 웹뷰 웹뷰 클라이언트 세팅
        bindingActivity.mainWebView.webViewClient = object : WebViewClient() {
            override
            fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)

                // 첫번째 페이지 로딩시
                if (bindingActivity.mainIntroImagegroup.visibility != View.GONE) {
                    // The intro image group is still visible only on the first finished load.
                    // Hiding it and showing the grade group runs once, and the timer hands
                    // HideNaviTask this activity after 3000 ms.
                    bindingActivity.mainGradeImagegroup.visibility = View.VISIBLE
                    bindingActivity.mainIntroImagegroup.visibility = View.GONE

                    val timer = Timer("HideNavi", false)
                    // The bars are hidden after 4200 ms on the first load and after 1200 ms when
                    // the main URL itself finishes. Any other page calls toggleNavigationBars(0),
                    // which shows the bars again if they were hidden.
                    timer.schedule(HideNaviTask(this@MainActivity), 3000)

                    // 4.2초후 네비게이션바 감추기
                    toggleNavigationBars(4200)
                } else if (url!! == getString(R.string.site_main_url)) {
                    // url 자체가 메인일때
                    toggleNavigationBars(1200)
                } else {
                    // 나머지(에러페이지, 외부 url link 등...)
                    toggleNavigationBars(0)

                }

                // 쿠키(세션) 정보 저장
                CookieManager.getInstance().flush()
            }

            // Decides which navigations stay inside the WebView: returning false lets it load the
            // URL, returning true means the app handled it. The checks run in order, so intent:
            // URIs, the /oauth2.0/ path and the fixed app-link prefix are settled before the
            // main-domain test sends other domains to an outside app.
            @Suppress("DEPRECATION")
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                url: String?
            ): Boolean {
                // IMP URL 처리
                if (url!!.startsWith("intent:")) {
                    try {
                        // URI_INTENT_SCHEME turns the intent: URI into an Intent with its action,
                        // data and extras.
                        val intent = Intent.parseUri(
                            url, Intent.URI_INTENT_SCHEME
                        )
                        val data = intent.data

                        // 파이어베이스 딥링크 처리
                        if (intent.action == "com.google.firebase.dynamiclinks.VIEW_DYNAMIC_LINK") {
                            // A dynamic-link intent is reopened as a plain ACTION_VIEW of its data
                            // URI.
                            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("$data")))
                        }
                        // 표준 인텐트 열기(브라우저처럼 BROWSABLE로만, 지정 컴포넌트 없이)
                        else {
                            // Adding CATEGORY_BROWSABLE and clearing component and selector means
                            // only activities that accept browsable links can receive it, as a
                            // browser would launch it.
                            intent.addCategory(Intent.CATEGORY_BROWSABLE)
                            intent.component = null
                            intent.selector = null
                            this@MainActivity.startActivity(intent)
                        }
                    } catch (e: java.lang.Exception) {
                        Log.e("intenttest", "Exception")
                        e.printStackTrace()
                    }
                    // intent: URIs are always consumed, even when parsing or launching fails, so
                    // the WebView never tries to load them.
                    return true
                }
                // 네이버카페 SNS 로그인 링크는 브라우져열기 제외
                else if (url.contains("/oauth2.0/")) {
                    // Login pages with /oauth2.0/ in the URL stay in the WebView so the sign-in
                    // finishes in-app.
                    return false
                }
                // 딥링크처럼 무조건 실제 APP에서 오픈하고 싶은경우
                else if (url.startsWith("https://applink.example/")) {
                    return false
                }
                // 메인도메인이 아닐 경우(전혀 다른 도메인일 경우만 브라우저로 오픈시킴)
                else if (!url.startsWith(getString(R.string.site_main_url))) {
                    // 카카오 및 기타 url을 브라우저로 열기
                    try {
                        // Any URL outside site_main_url goes to ACTION_VIEW. If no app can handle
                        // it, the URL is only logged and the WebView still does not load it.
                        this@MainActivity.startActivity(
                            Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        )
                    } catch (e: ActivityNotFoundException) {
                        Log.e("shouldOverrideUrlLoading", "no app for $url")
                    }
                    return true
                }
                // url이 http 프로토콜과 관련없이 컨트롤되는경우(river://, line:// 등등)
                else if (!(url.startsWith("http://") || url.startsWith("https://"))) {
                    // URLs that reach this branch start with site_main_url but use neither http
                    // nor https, and are handed to ACTION_VIEW in the same way.
                    try {
                        this@MainActivity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    } catch (e: ActivityNotFoundException) {
                        Log.e("shouldOverrideUrlLoading", "no app for $url")
                    }
                    return true
                }

                // 메인도메인 내의 일반적인 url(로딩 url을 변경하지 않음)
                return false
            }
        }

        // 접속될 페이지 URL 선언 및 초기화
        val goMainUrl =
            getString(R.string.site_url) + "?app=1&device=a&brand=${Build.BRAND}&model=${Build.MODEL}&release=${Build.VERSION.RELEASE}&sdk=${Build.VERSION.SDK_INT}&version_code=${BuildConfig.VERSION_CODE}"

        // 앱 사용자 IDFA 정보 가져오기(광고용)
        if (AdvertisingIdClient.isAdvertisingIdProviderAvailable(this)) {
            // The ID lookup returns a future. The callback runs on the main executor, so
            // AdvertisingIdCallback can touch the WebView.
            val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(applicationContext)

            Futures.addCallback(
                adInfo, AdvertisingIdCallback(goMainUrl), ContextCompat.getMainExecutor(this)
            )
        }


        // 파이어베이스 링크 및 토큰 발급
        FirebaseMessaging.getInstance().token.addOnCompleteListener(OnCompleteListener { task ->
            if (!task.isSuccessful) {
                // Without a messaging token the activity shows a toast and closes, and no page is
                // loaded through this path.
                WebAppInterface(this).showToast("일시적인 네트워크 오류발생")
                finish()
                return@OnCompleteListener
            }

            // 파이어베이스 토큰과 함께 URL 로딩
            token = task.result
            // stopLoading cancels any load still in progress, such as the adid URL, before the
            // token URL replaces it.
            bindingActivity.mainWebView.stopLoading()
            bindingActivity.mainWebView.loadUrl("$goMainUrl&appToken=$token")

            // 파이어베이스 링크 처리
            try {
                Firebase.dynamicLinks.getDynamicLink(intent)
                    .addOnSuccessListener(this) { pendingDynamicLinkData ->
                        // Get deep link from result (may be null if no link is found)
                        var deepLink: Uri? = null
                        // When the launch intent carried a dynamic link, the page is reloaded with
                        // the link URI-encoded in the link parameter. Encoding keeps its own ? and
                        // & from splitting the outer query string.
                        if (pendingDynamicLinkData != null) {
                            bindingActivity.mainWebView.stopLoading()
                            deepLink = pendingDynamicLinkData.link       // 딥링크 uri 가져오기
                            bindingActivity.mainWebView.loadUrl("$goMainUrl&appToken=$token&link=${Uri.encode("$deepLink")}")
                        }
                    }
                    .addOnFailureListener(this) { e -> Log.e("dynamicLinks", "getDynamicLink:onFailure", e) }
            } catch (e: IOException) {
            }
        })
    }

    override fun onDestroy() {
        // Flushing persists cookies, and with them the web session, before the activity is
        // destroyed.
        CookieManager.getInstance().flush()
        super.onDestroy()
    }

    // 뒤로가기 버튼 자체 이벤트 처리(버튼을 두번 클릭시 앱 종료)
    override fun onBackPressed() {
        // 메인화면과 관련된 url체크
        var mainBaseUrl = getString(R.string.site_main_url) + "/"

        // Back walks WebView history until the page is exactly site_main_url plus "/". From any
        // other page with no history it loads that main page. On the main page, a first press at
        // t=10,000 ms shows a toast and records the time. A second press by 12,000 ms finishes the
        // activity, while one at 12,500 ms only shows the toast again.
        if (bindingActivity.mainWebView.canGoBack() && bindingActivity.mainWebView.url != mainBaseUrl) {
            bindingActivity.mainWebView.goBack()
        } else {
            // 뒤로가기 입력시 메인화면 표시
            if (bindingActivity.mainWebView.url != mainBaseUrl) {
                bindingActivity.mainWebView.loadUrl(mainBaseUrl)
            } else {
                if (System.currentTimeMillis() > backKeyPressedTime + 2000) {
                    backKeyPressedTime = System.currentTimeMillis()
                    WebAppInterface(this).showToast("'뒤로' 버튼을 한번 더 누르시면 종료됩니다.")
                } else {
                    toast?.cancel()
                    finish()
                }
            }
        }
    }

    // 여기서는 인앱결제와 앱 업데이트를 실행시킨다.
    override fun onResume() {
        // This runs on every resume, so owned purchases are queried each time the user returns to
        // the app.
        super.onResume()

        try {
            // 인앱결제 로컬상품 리스트 얻기
            myBillingService.purchasesAsync()

            // 구글 앱업데이트 체크로직
            appUpdateManager.appUpdateInfo.addOnSuccessListener { info ->
                if (info.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                    // Only an update that is already in progress is resumed here. Starting a new
                    // update is left to onCreate.
                    appUpdateManager.startUpdateFlowForResult(info, AppUpdateType.IMMEDIATE, this, MY_REQUEST_CODE)
                }
            }
        } catch (e: IOException) {
        }
    }

    // 런타임 권한처리를 위한 체크 함수
    private fun checkPermission(type: Int): Boolean {
        // Answers whether the permission behind an internal key is granted. Storage means
        // READ_MEDIA_IMAGES from API 33 and READ_EXTERNAL_STORAGE below it. Unknown keys return
        // false.
        if (type == constPermissionCAMERA) {
            return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
        } else if (type == constPermissionSTORAGE) {
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED
            }
            else{
                return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED

            }
        }
        else if(type == constPermissionNotification){
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.POST_NOTIFICATIONS)){
                // When the system would show a rationale for notifications, this counts as
                // granted, so onCreate does not add notifications to the request list.
                return true
            }
            return ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
        }

        return false
    }

    // 런타임 권한 요청 함수
    private fun requestPermission() {
        // Maps reqPermissionList into manifest strings in the same order; on API 33, for example,
        // [CAMERA, STORAGE] becomes [CAMERA, READ_MEDIA_IMAGES]. The request uses code 0, which
        // onRequestPermissionsResult checks for.
        val strArray = arrayOfNulls<String>(reqPermissionList.size)

        var perIdx = 0;
        reqPermissionList.forEach(){
            if(it == constPermissionCAMERA)
                strArray[perIdx] = Manifest.permission.CAMERA
            else if(it == constPermissionSTORAGE){
                if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                    strArray[perIdx] = Manifest.permission.READ_MEDIA_IMAGES
                }
                else{
                    strArray[perIdx] = Manifest.permission.READ_EXTERNAL_STORAGE
                }
            }
            else if(it == constPermissionNotification){
                strArray[perIdx] = Manifest.permission.POST_NOTIFICATIONS
            }
            perIdx++
        }
        ActivityCompat.requestPermissions(this, strArray, 0)
    }

    // 런타임 권한 요청 완료이벤트
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Denied permissions other than notifications are asked again while the system still
        // offers a rationale. If a rationale is no longer offered, which happens when the user has
        // chosen not to be asked again, the app shows a toast and finishes, and the loop stops at
        // that permission.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val retryPermArray = ArrayList<String>() // 권한체크 재시도를 위한 문자열 배열

        // 권한 요청에 대한 콜백 클래스
        if (requestCode == 0 && grantResults.isNotEmpty()) {
            for (grantResultIdx in grantResults.indices) {
                val perm = permissions[grantResultIdx]
                if (grantResults[grantResultIdx] == PackageManager.PERMISSION_DENIED &&
                    perm != Manifest.permission.POST_NOTIFICATIONS) {

                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, perm)){
                        WebAppInterface(this).showToast("필수 접근 권한이 거부되었습니다.")
                        finish()
                        break
                    }
                    retryPermArray.add(perm)
                }
            }

            // Retried permissions reuse request code 0, so their answers come back through this
            // same method.
            if(retryPermArray.isNotEmpty()){
                ActivityCompat.requestPermissions(this, retryPermArray.toTypedArray(), 0)
            }
        }
    }

    // 사진찍기를 위한 실질적 구현함수
    @Suppress("DEPRECATION")
    private fun dispatchTakePictureIntent() {

        // 사진찍기 인텐트
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // Nothing launches when no camera app resolves or the temp file cannot be created.
        if (takePictureIntent.resolveActivity(packageManager) != null) {
            photoFile = try {
                createImageFile()
            } catch (ex: IOException) {
                null
            }

            // Continue only if the File was successfully created
            if (photoFile != null) {
                    // The file is shared through a FileProvider under the "<package>.fileprovider"
                    // authority, so the camera app can write into it.
                    val photoURI = FileProvider.getUriForFile(
                        this, applicationContext.packageName + ".fileprovider", photoFile!!
                    )

                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)

                // 갤러리 바로선택 및 카메라 선택 인테트 생성
                val pickPhoto = Intent(Intent.ACTION_PICK)
                pickPhoto.type = MediaStore.Images.Media.CONTENT_TYPE
                pickPhoto.data = MediaStore.Images.Media.EXTERNAL_CONTENT_URI

                // The chooser's main choice is the gallery picker, and the camera intent is added
                // through EXTRA_INITIAL_INTENTS, so both appear in one dialog.
                val chooserIntent = Intent.createChooser(pickPhoto, "사진 가져올 방법을 선택하세요.")
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(takePictureIntent))
                getImageResult.launch(chooserIntent)
            }
        }
    }

    // 사진 저장용 임시 이미지 파일 생성
    @Throws(IOException::class)
    private fun createImageFile(): File {
        // Create an image file name
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        // The photo goes into the shared public Pictures directory.
        val storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {

        }

        val imageFileName = "JPEG_" + timeStamp + "_"
        // createTempFile adds its own unique digits between the timestamped prefix and ".jpg", so
        // two photos taken in the same second still get different names.
        val image = File.createTempFile(imageFileName, ".jpg", storageDir)
        currentPhotoPath = image.absolutePath

        return image
    }

    // 디바이스 고유 UUID 얻기
    private fun getDeviceUuid(): String? {
        // Returns Settings.Secure.ANDROID_ID for this app and device.
        return Settings.Secure.getString(applicationContext.contentResolver, Settings.Secure.ANDROID_ID)
    }

    // 하단 내비게이션바 보이기/감추기
    // hideDelay가 0보다 클경우 ms 숨기기 핸들러가 작동함
    // hideDelay가 0보다 작거나 같을경우 항상 보이기
    private fun toggleNavigationBars(hideDelay: Long) {
        // Hide the navigation bars
        if (hideDelay > 0) {
            // The hide runs on a Timer thread after hideDelay milliseconds and is moved back to
            // the UI thread with runOnUiThread, because window changes must happen there. Each
            // call starts a new Timer.
            isHideNavigationBars = true

            // API 30이상
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val timer = Timer("HideNavi", false)
                timer.schedule(object : TimerTask() {
                    override fun run() {
                        runOnUiThread(NavigationBarsRunnable30(this@MainActivity))        // 30버전
                    }
                }, hideDelay)
            } else {
                val timer = Timer("HideNavi", false)
                timer.schedule(object : TimerTask() {
                    override fun run() {
                        runOnUiThread(NavigationBarsRunnable(this@MainActivity))          // else
                    }
                }, hideDelay)

                // API 30미만
                window.decorView.setOnSystemUiVisibilityChangeListener { }
            }
        }
        // Show the navigation bars
        else {
            if (isHideNavigationBars) {
                // Showing resets the flag first, so a repeated show request does nothing.
                isHideNavigationBars = false

                // API 30이상
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    window.insetsController?.show(WindowInsets.Type.navigationBars())
                } else {
                    // API 30미만
                    window.decorView.systemUiVisibility = 0
                }
            }
        }
    }

    // 웹뷰에서 자바스크립트 실행
    fun callJavascript(scriptText: String) {
        // The javascript: scheme runs scriptText in the currently loaded page. Posting to the view
        // makes this callable from any thread.
        bindingActivity.mainWebView.post(Runnable { bindingActivity.mainWebView.loadUrl("javascript:$scriptText") })
    }

    // 인증 완료 후 리다이렉션 될 URL 처리
    fun callRedirectUrl(path: String) {
        WebAppInterface(this).showToast("인증완료. 로그인 처리중...", false)
        // path is appended directly to site_main_url, so it must carry its own leading slash if
        // one is needed.
        bindingActivity.mainWebView.post(Runnable { bindingActivity.mainWebView.loadUrl(getString(R.string.site_main_url) + path) })
    }

    // 광고 ID 조회 결과: 성공시 adid를 붙여 메인 URL 로딩
    inner class AdvertisingIdCallback(private val goMainUrl: String) : FutureCallback<AdvertisingIdInfo> {
        /**
         * On success the main URL is loaded with the adid parameter on the UI thread. On failure
         * the error is only logged, and the page is loaded by the token callback alone.
         */
        override fun onSuccess(result: AdvertisingIdInfo) {
            runOnUiThread { bindingActivity.mainWebView.loadUrl("$goMainUrl&adid=${result.id}") }
        }

        override fun onFailure(t: Throwable) {
            Log.e("AdvertisingIdCallback", "getAdvertisingIdInfo:onFailure", t)
        }
    }

    // 웹뷰와 안드로이드 통신을 위한 위한 객체 정의 사용법은 매우 간단하다. 예를 들어서 아래와 같이 호출이 가능하다.
    // window.Android.showToast(JSON.stringify("프로토파일"));
    inner class WebAppInterface(private val mContext: Context) {
        /** Show a toast from the web page  */
        @JavascriptInterface
        @JvmOverloads
        fun showToast(msg: String, isLong: Boolean = true) {
            // Methods here are called from page JavaScript, not from the UI thread. The toast is
            // kept in the activity's toast field so it can be cancelled later, and isLong defaults
            // to a long toast.
            toast = Toast.makeText(mContext, msg, if (isLong) Toast.LENGTH_LONG else Toast.LENGTH_SHORT)
            toast?.show()
        }


        // 웹 브라우저에서 공유기능
        @JavascriptInterface
        fun onShare(sendMessage: String) {
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "text/plain"
            shareIntent.putExtra(Intent.EXTRA_TEXT, sendMessage)

            // The chooser lets the user pick which app receives the plain-text message.
            startActivity(Intent.createChooser(shareIntent, "공유"))
        }

        // 캐시 삭제 처리
        @JavascriptInterface
        fun onCacheClear() {
            // clearCache(true) also removes disk files. It is posted because WebView methods must
            // run on the UI thread.
            bindingActivity.mainWebView.post { bindingActivity.mainWebView.clearCache(true) }
        }

        // 조회된 인앱 상품 목록을 JSON으로 변환하여 웹뷰에 전달
        @JavascriptInterface
        @Throws(JSONException::class)
        fun getProductList(): String {
            // Returns a JSON array string with one object per product. If the list is null the
            // result is "[]". For a one-time product priced 1.2 currency units, price is 1200000
            // because the amount is in micros. When offer details are missing, putting null drops
            // the price and formattedPrice keys.
            var products = myBillingService.getProductDetailsList()

            val jsonList = mutableListOf<JSONObject>()

            products?.let {
                for (prod in products) {
                    val productItem = prod.oneTimePurchaseOfferDetails
                    val jsonObject = JSONObject()
                        .put("productId", prod.productId)
                        .put("name", prod.name)
                        .put("price", productItem?.priceAmountMicros)
                        .put("formattedPrice", productItem?.formattedPrice)
                        .put("description", prod.description)

                    jsonList.add(jsonObject)
                }
            }

            // List.toString joins each JSONObject's JSON text with ", " inside brackets, so the
            // page receives a parsable JSON array.
            return jsonList.toString()
        }

        // Purchase product item in web app
        @JavascriptInterface
        fun onPurchaseProduct(productId: String, userIdx: Int) {
            // userIdx is passed through to the billing service together with the product ID.
            myBillingService.purchaseProduct(productId, userIdx)
        }

        /**
         * Google and Naver reuse the activity's login objects, while Kakao and Facebook get a new
         * object on each call. Each onLogin is posted to the main looper because this method runs
         * on the JavaScript bridge thread. An unknown site value does nothing.
         */
        @JavascriptInterface
        @Throws(PackageManager.NameNotFoundException::class, NoSuchAlgorithmException::class)
        fun onSocialLogin(site: String){
            if(site == "google"){
                mGoogleLogin.init();
                val handler = Handler(Looper.getMainLooper())
                handler.postDelayed({
                    mGoogleLogin.onLogin()
                }, 0)

            }
            else if(site == "kakao"){
                val kakao = KakaoLogin(this@MainActivity);
                kakao.init();
                val handler = Handler(Looper.getMainLooper())
                handler.postDelayed({
                    kakao.onLogin()
                }, 0)
            }
            else if(site == "naver"){
                mNvLoginCallback.init();
                val handler = Handler(Looper.getMainLooper())
                handler.postDelayed({
                    mNvLoginCallback.onLogin()
                }, 0)
            }
            else if(site == "facebook"){
                val fb = FbLogin(this@MainActivity);
                // Facebook login is driven by the layout's fbLoginButton and is called directly,
                // without posting to the main looper.
                fb.onLogin(bindingActivity.fbLoginButton)
            }
        }

        /**
         * Only "facebook", "naver" and "google" are handled; any other value does nothing. The
         * Naver and Google objects are initialised again before logout.
         */
        @JavascriptInterface
        fun onSocialLogout(site: String){
            if(site == "facebook"){
                FbLogin(this@MainActivity).onLogout();
            }
            else if(site == "naver"){
                mNvLoginCallback.init();
                mNvLoginCallback.onLogout();
            }
            else if(site == "google"){
                mGoogleLogin.init();
                mGoogleLogin.onLogout();
            }
        }
    }

}
