/*
 * Shows a titled page in a WebView, filled one of two ways: from HTML the server returns for a
 * config name, or by loading a URL directly. The launcher that is used decides which extra is
 * present, and initData acts on whichever one it finds. In name mode, the request goes through
 * OtherViewMode and initViewMode's observer loads the returned content; a failure shows a toast.
 * In URL mode, a custom client keeps web links inside the WebView and hands any other scheme to an
 * external app.
 */
package com.ixronia.hunt.mine

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory
import com.module.lemlin.base.BaseAbstractActivity
import com.module.lemlin.base.BaseApplication
import com.module.lemlin.mode.ViewModeActivity
import com.module.lemlin.rxhttp.Status
import com.module.lemlin.rxhttp.getMsg
import com.ixronia.hunt.R
import com.ixronia.hunt.mode.OtherViewMode

class MineConfigActivity : ViewModeActivity<OtherViewMode>() {


    companion object {

        private const val EXTRA_KEY_TITLE = "EXTRA_KEY_TITLE"
        private const val EXTRA_KEY_NAME = "EXTRA_KEY_NAME"
        private const val EXTRA_KEY_URL = "EXTRA_KEY_URL"

        /**
         * Name mode: only the name extra is set, so initData requests the config and the WebView
         * keeps the plain client from initView.
         */
        fun open(activity: Activity, title: String?, name: String?) {
            val intent = Intent(activity, MineConfigActivity::class.java)
            intent.putExtra(EXTRA_KEY_TITLE, title)
            intent.putExtra(EXTRA_KEY_NAME, name)
            activity.startActivity(intent)
        }
        /**
         * URL mode: only the URL extra is set, so no config request is made and initData installs
         * the link-routing client.
         */
        fun openUrl(activity: Activity, title: String?, url: String?) {
            val intent = Intent(activity, MineConfigActivity::class.java)
            intent.putExtra(EXTRA_KEY_TITLE, title)
            intent.putExtra(EXTRA_KEY_URL, url)
            activity.startActivity(intent)
        }
    }

    /**
     * The ViewModel is built with an application-scoped factory, so it survives configuration
     * changes of this activity.
     */
    override fun viewModel() = ViewModelProvider(this, AndroidViewModelFactory(BaseApplication.INSTANCE)).get(OtherViewMode::class.java)

    override fun stateBar() = BaseAbstractActivity.StatusBar(false, color = R.color.FF_020027)

    override fun getLayoutResId(): Int = R.layout.activity_config

    override fun initView() {

        findViewById<ImageView>(R.id.ivConfigBack).setOnClickListener { finish() }

        // If the title extra is absent, the header keeps whatever text the layout gives it.
        intent?.getStringExtra(EXTRA_KEY_TITLE)?.let {
            findViewById<TextView>(R.id.tvConfigTitle).text = it
        }

        findViewById<WebView>(R.id.wvConfigWeb).webViewClient = WebViewClient()
        val webSettings = findViewById<WebView>(R.id.wvConfigWeb).settings
        webSettings.setSupportZoom(false) //支持缩放，默认为true。
        webSettings.useWideViewPort = true //调整到适合webView大小
        webSettings.loadWithOverviewMode = true // 缩放至屏幕的大小
        webSettings.defaultTextEncodingName = "utf-8"
        webSettings.loadsImagesAutomatically = true //支持自动加载图片
        webSettings.allowFileAccess = true
        webSettings.javaScriptEnabled = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        // A cached copy is used whenever one exists, even if it is stale; the network is used only
        // when nothing is cached.
        webSettings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK


    }

    override fun initData() {
        // Each extra is checked on its own, so a missing extra simply skips that branch.
        intent?.getStringExtra(EXTRA_KEY_NAME)?.let {
            viewModel.otherGetConfig(it)
        }
        intent?.getStringExtra(EXTRA_KEY_URL)?.let { url ->
            findViewById<WebView>(R.id.wvConfigWeb).webViewClient = object : WebViewClient() {
                // Returning true tells the WebView the app handled the navigation; returning false
                // lets the WebView try to load it itself.
                override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    request: WebResourceRequest?
                ): Boolean {
                    // The link that was followed, not the page first opened.
                    val url = request?.url?.toString() ?: url
                    val uri = Uri.parse(url)
                    // Web links stay in the WebView, other schemes go to an external app
                    if (url.startsWith("http:") || url.startsWith("https:")) {
                        view!!.loadUrl(url)
                        return true
                    }
                    return try {
                        // A link such as tel:123 falls through to here and is offered to whatever
                        // app handles that scheme.
                        val intent = Intent(Intent.ACTION_VIEW, uri)
                        // When no app can handle the URI, startActivity throws, and the catch
                        // below reports the link as unhandled.
                        startActivity(intent)
                        true
                    } catch (e: Exception) {
                        false //没有安装相应的应用处理不了这个URI
                    }
                }
            }
            // The first page goes straight through loadUrl; shouldOverrideUrlLoading only sees
            // links followed after that.
            findViewById<WebView>(R.id.wvConfigWeb).loadUrl(url)
        }

    }

    override fun initViewMode() {
        viewModel.apply {

            // The observer is bound to this activity's lifecycle, so updates stop when it is
            // destroyed.
            otherConfigLiveData.observe(this@MineConfigActivity, Observer {
                when (it.status) {
                    Status.SUCCESS -> {
                        // A null httpData or data shows nothing; the charset travels in the MIME
                        // type, so the encoding argument is null. Any status other than SUCCESS or
                        // FAILURE is ignored.
                        it.httpData?.data?.let { response ->
                            findViewById<WebView>(R.id.wvConfigWeb).loadData(response.content, "text/html; charset=UTF-8", null)
                        }
                    }
                    Status.FAILURE -> {
                        // The fallback text is used when there is no throwable or its message
                        // comes back null.
                        toast(it.throwable?.getMsg() ?: "未知错误")
                    }
                }
            })
        }
    }

}
